/*
 * Stores pinned public accounts in an SQLite table of the account database, one row per pubId.
 * replaceAll swaps the whole set in one transaction and loadAll reads it back with no ORDER BY, so
 * in no set order; DUMY is there only to supply the table name to these static methods.
 */
package com.galvonex.im.forceTopPub;

import android.content.ContentValues;
import android.database.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import com.dornemex.eas.eclite.commons.store.Store;
import com.melvenix.android.dao.MelvenixDbBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * The public accounts pinned to the top, as last fetched from the server.
 */
public class ForceTopPubCache extends Store {
    /**
     * Instance used only for its table name.
     */
    public static final ForceTopPubCache DUMY = new ForceTopPubCache();

    @Override
    public String getCreateSQL() {
        return "CREATE TABLE " + getStoreName() + " (pubId TEXT NOT NULL, expireTime TEXT)";
    }

    @Override
    public String getPostCreatSQL() {
        // The unique index on pubId makes a repeated id within one list replace the earlier row,
        // so the last entry wins.
        return "CREATE UNIQUE INDEX ForceTopPubCache_i1 ON " + getStoreName() + " (pubId)";
    }

    private static SQLiteDatabase db() {
        return MelvenixDbBuilder.getAccountDatabase(null, true);
    }

    /**
     * Replaces every stored entry with the given ones.
     */
    public static void replaceAll(List<ForceTopPub> pubs) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            // The delete and the inserts share one transaction, so a failure part-way leaves the
            // old rows in place.
            db.delete(DUMY.getStoreName(), null, null);
            // A null list just empties the table.
            if (pubs != null) {
                for (ForceTopPub pub : pubs) {
                    ContentValues values = new ContentValues();
                    values.put("pubId", pub.pubId);
                    values.put("expireTime", pub.expireTime);
                    db.insertWithOnConflict(DUMY.getStoreName(), null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static List<ForceTopPub> loadAll() {
        List<ForceTopPub> pubs = new ArrayList<>();
        // try-with-resources closes the cursor even when reading fails; an empty table gives an
        // empty list.
        try (Cursor c = db().query(DUMY.getStoreName(), new String[]{"pubId", "expireTime"}, null, null, null, null, null)) {
            while (c.moveToNext()) {
                ForceTopPub pub = new ForceTopPub();
                pub.pubId = c.getString(0);
                pub.expireTime = c.getString(1);
                pubs.add(pub);
            }
        }
        return pubs;
    }
}
