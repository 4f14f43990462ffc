/*
 * Declares the table for cached group robots; its CREATE statement adds no index, so the schema
 * does not keep rows for the same groupId and robotId unique.
 */
package com.dornemex.eas.eclite.cache;

import com.dornemex.eas.eclite.commons.store.Store;

/**
 * 群机器人（列与 GroupRobotCache.RobotTableSchema 一致）
 */
public class GroupRobotCacheItem extends Store {
    public static final GroupRobotCacheItem DUMY = new GroupRobotCacheItem();

    @Override
    public String getCreateSQL() {
        return "CREATE TABLE " + getStoreName() + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "groupId TEXT, robotId TEXT, robotName TEXT, robotImg TEXT, robotDesc TEXT, previewUrl TEXT, "
                + "createTime INTEGER, lastUpdateTime INTEGER, type INTEGER, isAdd INTEGER, status INTEGER, "
                + "fullWebhook TEXT, createUserId TEXT, softDel INTEGER, bizType INTEGER, reply INTEGER)";
    }
}
