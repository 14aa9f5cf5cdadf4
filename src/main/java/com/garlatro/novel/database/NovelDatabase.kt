/*
 * Room database at schema version 1 holding the search-record and app-setting tables, both reached
 * through the single DAO it exposes.
 */
package com.garlatro.novel.database

import androidx.room.Database
import androidx.room.RoomDatabase

import com.garlatro.novel.database.dao.SearchRecordDao
import com.garlatro.novel.database.table.AppSettingTable
import com.garlatro.novel.database.table.SearchRecordTable

@Database(entities = [SearchRecordTable::class, AppSettingTable::class], version = 1)
abstract class NovelDatabase: RoomDatabase() {
    /**
     * 搜索记录
     */
    abstract fun searchRecordDao(): SearchRecordDao

}
