/*
 * Abstract Room database that exposes two DAO accessors; YzjRoomDatabase_Impl supplies the tables
 * and DAO instances.
 */
package com.galvonex.room.base;

import androidx.room.RoomDatabase;

import com.galvonex.room.appcenter.AppEntityDao;
import com.galvonex.room.search.SearchHistoryDao;

public abstract class YzjRoomDatabase extends RoomDatabase {

    public abstract SearchHistoryDao getSearchDao();

    public abstract AppEntityDao getAppDao();
}
