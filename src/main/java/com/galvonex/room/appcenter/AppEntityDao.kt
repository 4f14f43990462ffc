package com.galvonex.room.appcenter

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update

/**
 * 工作台中的应用数据处理
 */
@Dao
interface AppEntityDao {

    @Query("select * from  application_info")
    fun getAllApps(): LiveData<List<AppEntity>>

    @Insert
    fun insertAll(entity: List<AppEntity>)

    @Insert
    fun insert(entity: AppEntity)

    @Query("delete from application_info")
    fun deleteAll()

    //如果本地存在了该数据应用，更新
    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateAll(entity: MutableList<AppEntity>)


    /**
     * Returns null when no row has this appId.
     */
    @Query("select * from application_info where appId = :appId")
    fun findById(appId: String): AppEntity?

    @Query("delete from application_info")
    fun clearAll()

    // 清空后重新插入全部应用
    @Transaction
    fun replaceAll(appList: MutableList<AppEntity>) {
        // Delete runs before insert so that re-sent apps with existing keys don't conflict. The
        // two calls run in one transaction, so a failing insert leaves the table as it was.
        deleteAll()
        insertAll(appList)
    }

}
