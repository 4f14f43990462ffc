/*
 * Describes the signconfigoffline table to the Store base class. getCreateSQL builds its CREATE
 * TABLE statement, getStoreName returns the same table name, and getPostCreatSQL supplies no
 * further SQL. The columns are the ones DASignConfigDBData.fromCursor reads, plus category.
 */
package com.galvonex.checkin.data.database;

import com.dornemex.eas.eclite.commons.store.Store;

/**
 * description: 打卡配置缓存
 */

public class DASignConfigOfflineItem extends Store {

    /**
     * One shared instance, for code that needs the table description rather than a record.
     */
    public static final DASignConfigOfflineItem DUMY = new DASignConfigOfflineItem();

    private static final long serialVersionUID = 1L;

    public DASignConfigOfflineItem() {
    }

    @Override
    public String getCreateSQL() {
        StringBuilder sbSQL = new StringBuilder();

        sbSQL.append("CREATE TABLE ");
        // Keep this name equal to the value of getStoreName so that the created table and the
        // store name agree.
        sbSQL.append("signconfigoffline");
        sbSQL.append("(");
        // Every column besides _id is VARCHAR, so the latitude and longitude are kept as text.
        sbSQL.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        sbSQL.append(",");
        sbSQL.append("category").append(" VARCHAR ");
        sbSQL.append(",");
        sbSQL.append("configid").append(" VARCHAR ");
        sbSQL.append(",");
        sbSQL.append("configlat").append(" VARCHAR ");
        sbSQL.append(",");
        sbSQL.append("configlon").append(" VARCHAR ");
        sbSQL.append(",");
        sbSQL.append("savedate").append(" VARCHAR ");
        sbSQL.append(")");
        return sbSQL.toString();
    }

    @Override
    public String getPostCreatSQL() {
        return null;
    }

    @Override
    public String getStoreName() {
        return "signconfigoffline";
    }
}
