package com.garlatro.novel.database.table

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "search_record")
class SearchRecordTable(
    // 搜索内容
    @ColumnInfo(name = "record", typeAffinity = ColumnInfo.TEXT) var record: String
) {
    /**
     * Left null so Room assigns the id on insert; newer records get larger ids.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id", typeAffinity = ColumnInfo.INTEGER)
    var id: Int? = null
}
