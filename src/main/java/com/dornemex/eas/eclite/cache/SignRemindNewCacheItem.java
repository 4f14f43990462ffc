/*
 * Declares the sign-in reminder table's columns under the name DASignRemindHelper defines.
 */
package com.dornemex.eas.eclite.cache;

import com.dornemex.eas.eclite.commons.store.Store;
import com.galvonex.checkin.data.database.DASignRemindHelper;

/**
 * 签到提醒设置（与 DASignRemindHelper 的提醒表同列）
 */
public class SignRemindNewCacheItem extends Store {
    public static final SignRemindNewCacheItem DUMY = new SignRemindNewCacheItem();

    @Override
    public String getStoreName() {
        // Taking the name from DASignRemindHelper.SignRemindNewDbInfo.TABLE_NAME keeps this schema
        // and that helper pointed at the same table.
        return DASignRemindHelper.SignRemindNewDbInfo.TABLE_NAME;
    }

    @Override
    public String getCreateSQL() {
        // Flags such as isremind and isSmartWork are INTEGER columns.
        return "CREATE TABLE " + getStoreName() + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "id TEXT, network TEXT, category TEXT, json TEXT, "
                + "isremind INTEGER, remindTime TEXT, remindDays TEXT, isSmartWork INTEGER)";
    }
}
