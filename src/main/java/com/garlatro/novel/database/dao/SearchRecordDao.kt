/*
 * Room DAO that keeps search history and one app-setting row behind a single interface. Room
 * generates the implementation, and these non-suspending methods block the calling thread.
 */
package com.garlatro.novel.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.garlatro.novel.bean.pay.AppSettingParamBean
import com.garlatro.novel.database.table.AppSettingTable
import com.garlatro.novel.database.table.SearchRecordTable

@Dao
interface SearchRecordDao {
    /**
     * 增加一条搜索记录
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertRecord(vararg searchRecord: SearchRecordTable)

    /**
     * 查询最后lastNum条记录
     */
    @Query("SELECT record FROM search_record ORDER BY _id DESC LIMIT :lastNum ")
    fun getLastRow(lastNum: Int): List<String>

    /**
     * 删除全部搜索记录
     */
    @Query("DELETE FROM search_record")
    fun deleteAll()

    /**
     * 查询appSetting数据
     */
    @Query("SELECT * FROM app_setting WHERE id = 1")
    fun queryAppSetting(): AppSettingParamBean?

    /**
     * 插入或者覆盖一条appSetting记录
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAppSetting(vararg appSetting: AppSettingTable)

    /**
     * 删除后台设置
     */
    @Query("DELETE FROM app_setting")
    fun deleteAllAppSetting()
}
