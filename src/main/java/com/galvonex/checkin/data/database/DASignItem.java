/*
 * Describes the checkinsigndb table to the Store base class. getCreateSQL builds a CREATE TABLE
 * statement with an autoincrement _id, the id and category columns, and every SignDBInfo column as
 * VARCHAR. getStoreName returns SignDBInfo.TABLE_NAME. These columns need to match the ones
 * DASignHelper.getContentValues writes and DASignData.fromCursor reads. Otherwise writes to the
 * missing columns fail and reads of them fall back to field defaults.
 */
package com.galvonex.checkin.data.database;

import com.dornemex.eas.eclite.commons.store.Store;
import com.galvonex.checkin.data.database.DASignHelper.SignDBInfo;

public class DASignItem extends Store
{

    /**
     * One shared instance, for code that needs the table description rather than a record.
     */
    public static final DASignItem DUMY = new DASignItem();

    private static final long serialVersionUID = 1L;

    public DASignItem()
    {
    }

    @Override
    public String getCreateSQL()
    {
        StringBuilder sbSQL = new StringBuilder();

        sbSQL.append("CREATE TABLE ");
        // Taking the name from SignDBInfo keeps this statement, getStoreName and DASignHelper on
        // one table.
        sbSQL.append(SignDBInfo.TABLE_NAME);
        sbSQL.append("(");
        // _id is the table's integer key. The separate id column below holds the UUID text that
        // DASignHelper.update and query(String) match on.
        sbSQL.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        sbSQL.append(",");
        sbSQL.append("id").append(" VARCHAR ");
        sbSQL.append(",");
        // The category column holds the helper's category and backs the filters in deleteAll and
        // getCursorLoader.
        sbSQL.append("category").append(" VARCHAR ");
        sbSQL.append(",");
        // Both config_id and configid are created, because DASignHelper writes configId into each
        // of them.
        sbSQL.append(SignDBInfo.CONFIG_ID).append(" VARCHAR ");
        sbSQL.append(",");
        sbSQL.append(SignDBInfo.LONGITUDE).append(" VARCHAR ");
        sbSQL.append(",");
        sbSQL.append(SignDBInfo.LATITUDE).append(" VARCHAR ");
        sbSQL.append(",");
        sbSQL.append(SignDBInfo.SSID).append(" VARCHAR ");
        sbSQL.append(",");
        sbSQL.append(SignDBInfo.BSSID).append(" VARCHAR ");
        sbSQL.append(",");
        sbSQL.append(SignDBInfo.PHOTOIDS).append(" VARCHAR ");
        sbSQL.append(",");
        sbSQL.append(SignDBInfo.TOKEN).append(" VARCHAR ");
        sbSQL.append(",");
        sbSQL.append(SignDBInfo.CONFIGID).append(" VARCHAR ");
        sbSQL.append(",");
        sbSQL.append(SignDBInfo.FEATURE).append(" VARCHAR ");
        sbSQL.append(",");
        sbSQL.append(SignDBInfo.FEATUREDETAIL).append(" VARCHAR ");
        sbSQL.append(",");
        sbSQL.append(SignDBInfo.REMARK).append(" VARCHAR ");
        sbSQL.append(",");
        sbSQL.append(SignDBInfo.RECORDID).append(" VARCHAR ");
        sbSQL.append(",");
        // With VARCHAR, SQLite gives the column TEXT affinity, so the numeric time and clock-in
        // type values that DASignHelper puts here are kept as text and parsed back by
        // DASignData.fromCursor.
        sbSQL.append(SignDBInfo.TIME).append(" VARCHAR ");
        sbSQL.append(",");
        sbSQL.append(SignDBInfo.CLOCKINTYPE).append(" VARCHAR ");
        sbSQL.append(",");
        sbSQL.append(SignDBInfo.SIGN_DATE).append(" VARCHAR ");
        sbSQL.append(",");
        sbSQL.append(SignDBInfo.POINTID).append(" VARCHAR ");
        sbSQL.append(",");
        sbSQL.append(SignDBInfo.POINTINDEX).append(" VARCHAR ");
        sbSQL.append(",");
        sbSQL.append(SignDBInfo.POINTTYPE).append(" VARCHAR ");
        sbSQL.append(",");
        sbSQL.append(SignDBInfo.FACE_RECOGNITION).append(" VARCHAR ");
        sbSQL.append(")");

        return sbSQL.toString();
    }

    @Override
    public String getPostCreatSQL()
    {
        // Returns null, so no statement is supplied to run after creation.
        return null;
    }

    @Override
    public String getStoreName()
    {
        return SignDBInfo.TABLE_NAME;
    }
}
