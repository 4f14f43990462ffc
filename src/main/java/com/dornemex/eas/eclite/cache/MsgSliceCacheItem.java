/*
 * Fixes the table name to MsgSlice and declares its columns.
 */
package com.dornemex.eas.eclite.cache;

import com.dornemex.eas.eclite.commons.store.Store;

/**
 * 群消息已连续拉取的区间（与 MsgSlice 表同列）
 */
public class MsgSliceCacheItem extends Store {
    public static final MsgSliceCacheItem DUMY = new MsgSliceCacheItem();

    @Override
    public String getStoreName() {
        return "MsgSlice";
    }

    @Override
    public String getCreateSQL() {
        // Only groupId is required, and with no unique index a group can hold many slice rows;
        // message times are stored as TEXT.
        return "CREATE TABLE " + getStoreName() + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "groupId TEXT NOT NULL, beginMsgId TEXT, beginMsgTime TEXT, endMsgId TEXT, endMsgTime TEXT, pairKey TEXT)";
    }
}
