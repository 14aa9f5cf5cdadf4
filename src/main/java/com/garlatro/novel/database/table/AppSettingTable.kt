/*
 * Room entity for the app_setting table with app and merchant fields, all nullable. The key is
 * declared outside the constructor, so callers build a row without an id.
 */
package com.garlatro.novel.database.table

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "app_setting")
class AppSettingTable(
    // 应用id
    @ColumnInfo(name = "app_id", typeAffinity = ColumnInfo.TEXT) var app_id: String?,
    // 应用密钥
    @ColumnInfo(name = "app_secret", typeAffinity = ColumnInfo.TEXT) var app_secret: String?,
    // 商户号
    @ColumnInfo(name = "mch_id", typeAffinity = ColumnInfo.INTEGER) var mch_id: Int?,
    // 商户秘钥
    @ColumnInfo(name = "mch_key", typeAffinity = ColumnInfo.TEXT) var mch_key: String?
) {
    /**
     * Stays null until Room assigns the key on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Int? = null
}
