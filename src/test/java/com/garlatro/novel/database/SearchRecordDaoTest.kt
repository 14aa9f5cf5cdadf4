package com.garlatro.novel.database

import androidx.room.Room

import com.garlatro.novel.database.table.SearchRecordTable
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SearchRecordDaoTest {

    @Test
    fun newestFirstLimitedAndDeleteAllEmpties() {
        val db = Room.databaseBuilder(RuntimeEnvironment.getApplication(), NovelDatabase::class.java, "room_novel.db")
            .allowMainThreadQueries()
            .build()
        val dao = db.searchRecordDao()
        dao.insertRecord(SearchRecordTable("剑"), SearchRecordTable("山"), SearchRecordTable("海"))
        assertEquals(listOf("海", "山"), dao.getLastRow(2))
        dao.deleteAll()
        assertEquals(emptyList<String>(), dao.getLastRow(10))
        db.close()
    }
}
