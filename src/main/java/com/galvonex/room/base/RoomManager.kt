/*
 * Keeps one lazily built Room database per process, stored in a file named after the person id
 * given to init, and hands out its DAOs. init must run before the first getDatabase call, because
 * buildDatabase reads context and personId. reset closes and drops the instance, so the next call
 * builds the database for the current person id.
 */
package com.galvonex.room.base

import android.app.Application
import androidx.room.Room
import androidx.room.RoomDatabase
import com.tencent.wcdb.room.db.WCDBOpenHelperFactory
import com.galvonex.room.appcenter.AppEntityDao
import com.galvonex.room.search.SearchHistoryDao
import com.galvonex.log.Logger

object RoomManager {
    private lateinit var context: Application
    private var personId: String = ""

    // For Singleton instantiation
    @Volatile
    private var database: YzjRoomDatabase? = null

    @JvmStatic
    fun init(context: Application, personId: String) {
        this.context = context
        this.personId = personId
    }

    @JvmStatic
    fun getSearchDao(): SearchHistoryDao {
        return getDatabase().getSearchDao()
    }

    @JvmStatic
    fun getAppCenterDao(): AppEntityDao {
        return getDatabase().getAppDao()
    }

    @JvmStatic
    fun getDatabase(): YzjRoomDatabase =
        database ?: synchronized(this) {
            database ?: buildDatabase().also { this.database = it }
        }

    private fun buildDatabase(): YzjRoomDatabase {
        val dbName = "yzj-room-$personId.db"

        Logger.f("YzjRoomManager", "YzjRoomDatabase instance onCreate dbName = $dbName")
        return Room.databaseBuilder(
            context.applicationContext,
            YzjRoomDatabase::class.java, dbName
        )
            .openHelperFactory(WCDBOpenHelperFactory())
            .setJournalMode(RoomDatabase.JournalMode.TRUNCATE)
            .fallbackToDestructiveMigration()
            .allowMainThreadQueries()
            .build()

    }

    /**
     * 重置数据库相关实例，下次获取时按当前用户重新创建
     */
    @JvmStatic
    fun reset() {
        synchronized(this) {
            database?.close()
            database = null
        }
    }

}
