/*
 * Supplies the CREATE TABLE SQL for checkinsignofflinedb to the Store layer; DASignOfflineHelper
 * reads and writes the same table through the provider.
 */
package com.galvonex.checkin.data.database;

import com.dornemex.eas.eclite.commons.store.Store;

public class DASignOfflineItem extends Store {

    private static final long serialVersionUID = 1L;
    public static final DASignOfflineItem DUMY = new DASignOfflineItem();

    @Override
    public String getStoreName() {
        return "checkinsignofflinedb";
    }

    /**
     * Besides the autoincrement _id, declares id and category plus the 16 columns of
     * SignOfflineDBInfo, all VARCHAR with no index or uniqueness, so one row per id depends on
     * DASignOfflineHelper.insert updating before inserting.
     */
    @Override
    public String getCreateSQL() {
        return "CREATE TABLE " + getStoreName()
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "id VARCHAR ,"
                + "category VARCHAR ,"
                + "attachmentjson VARCHAR ,"
                + "longitude VARCHAR ,"
                + "latitude VARCHAR ,"
                + "ssid VARCHAR ,"
                + "bssid VARCHAR ,"
                + "photoids VARCHAR ,"
                + "token VARCHAR ,"
                + "configid VARCHAR ,"
                + "feature VARCHAR ,"
                + "featuredetail VARCHAR ,"
                + "remark VARCHAR ,"
                + "recordid VARCHAR ,"
                + "time VARCHAR ,"
                + "clockintype VARCHAR ,"
                + "xtoken VARCHAR ,"
                + "positionid VARCHAR )";
    }

    @Override
    public String getPostCreatSQL() {
        return null;
    }

}
