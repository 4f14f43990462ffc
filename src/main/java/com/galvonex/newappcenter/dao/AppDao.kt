package com.galvonex.newappcenter.dao

import com.galvonex.room.appcenter.AppEntity
import com.galvonex.room.base.RoomManager

/**
 * The app center's local app store, over the Room app table.
 */
object AppDao {

    @JvmStatic
    fun queryById(appId: String): AppEntity? = RoomManager.getAppCenterDao().findById(appId)

    /** The table's insert replaces a row with the same appId. */
    fun saveOrUpdate(appEntity: AppEntity) = RoomManager.getAppCenterDao().insert(appEntity)

    fun deleteAll() = RoomManager.getAppCenterDao().deleteAll()
}
