package com.melvenix.android.dao;

import android.content.ContentValues;
import android.text.TextUtils;

import com.melvenix.android.data.database.Column;
import com.melvenix.android.data.database.TableBuilder;
import com.melvenix.android.data.database.TableDefinition;
import com.melvenix.android.data.database.TableSchema;
import com.melvenix.android.util.ResourceUtils;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * Extra per-group values (one JSON text per group) in the GroupExtra table of the main
 * database. The table is created, cleared and dropped with the others by
 * {@link MelvenixDbBuilder}.
 */
public class GroupExtraDao {

    public static final class GroupExtraTable implements TableSchema {
        public static final String NAME = "GroupExtra";
        public static final TableDefinition TABLE = new TableBuilder(NAME)
                .addColumn("groupId", Column.DataType.TEXT, "NOT NULL")
                .addColumn("extra", Column.DataType.TEXT)
                .addColumn("updateTime", Column.DataType.INTEGER);
    }

    private GroupExtraDao() {
    }

    private static SQLiteDatabase db() {
        return MelvenixDbBuilder.getHelper().getWritableDatabase();
    }

    /** The stored extra of the group, null when there is none. */
    public static String getExtra(String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = db().query(GroupExtraTable.NAME, new String[]{"extra"}, "groupId = ?",
                    new String[]{groupId}, null, null, null);
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (Exception e) {
            return null;
        } finally {
            ResourceUtils.closeQuietly(cursor);
        }
    }

    /** Replaces the extra of the group; null removes it. */
    public static void saveExtra(String groupId, String extra) {
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        SQLiteDatabase db = db();
        db.delete(GroupExtraTable.NAME, "groupId = ?", new String[]{groupId});
        if (extra != null) {
            ContentValues values = new ContentValues();
            values.put("groupId", groupId);
            values.put("extra", extra);
            values.put("updateTime", System.currentTimeMillis());
            db.insert(GroupExtraTable.NAME, null, values);
        }
    }
}
