/*
 * Stores search keywords per user (eid) and type in the SearchHistory SQLite table through
 * BaseDao. saveHistory writes a keyword with the current time, queryHistory reads the newest rows
 * for the current user, and clearHistory deletes one type for that user.
 */
package com.galvonex.search.history;

import android.content.ContentValues;
import android.text.TextUtils;

import com.melvenix.android.dao.BaseDao;
import com.melvenix.android.data.database.Column;
import com.melvenix.android.data.database.TableBuilder;
import com.melvenix.android.data.database.TableDefinition;
import com.melvenix.android.data.database.TableSchema;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.model.Me;
import com.tencent.wcdb.Cursor;
import com.melvenix.android.dao.MelvenixDbBuilder;
import com.galvonex.search.entity.SearchHistoryItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Keyword history of the older search screens (CRM customer search), kept in the SearchHistory table
 * of the melvenix database; the search pages record their history in Room (SearchHistoryManager).
 */
public class SearchHistoryService extends BaseDao<SearchHistoryItem> {
    /**
     * Static, so it is shared by every instance; only clearHistory takes it.
     */
    private static final Object LOCK = new Object();

    public SearchHistoryService() {
        super("");
    }

    public static final class SearchHistoryTable implements TableSchema {
        /**
         * Every column is TEXT, including update_time, so update_time DESC sorts strings; this
         * matches numeric order only while the stored millisecond strings have equal length.
         */
        public static final TableDefinition TABLE = new TableBuilder("SearchHistory")
                .addColumn("key_word", Column.DataType.TEXT)
                .addColumn("update_time", Column.DataType.TEXT)
                .addColumn("eid", Column.DataType.TEXT)
                .addColumn("type", Column.DataType.TEXT);
    }

    public List<SearchHistoryItem> queryHistory(int num, String whereType) {
        // A non-positive limit returns null rather than an empty list; null is also returned when
        // no row matches.
        if (num <= 0) return null;
        Cursor c;
        // "0" selects every type except "1", including rows with a null type; any other value must
        // match exactly, e.g. "2" returns only type "2" rows.
        if ("0".equals(whereType)) {
            c = queryWithLimit("SearchHistory", null,
                    "eid = ? and (type <> ? or type is null)", new String[]{Me.get().open_eid, "1"},
                    "update_time DESC", String.valueOf(num));
        } else {
            c = queryWithLimit("SearchHistory", null,
                    "eid = ? and type =  ?", new String[]{Me.get().open_eid, whereType},
                    "update_time DESC", String.valueOf(num));
        }

        List<SearchHistoryItem> historyItems = null;
        if (c.moveToFirst()) {
            historyItems = new ArrayList<>();
            while (!c.isAfterLast()) {
                SearchHistoryItem item = new SearchHistoryItem();
                item.keyWord = c.getString(c.getColumnIndex("key_word"));
                item.updateTime = c.getString(c.getColumnIndex("update_time"));
                item.eid = c.getString(c.getColumnIndex("eid"));
                item.type = c.getString(c.getColumnIndex("type"));
                historyItems.add(item);
                c.moveToNext();
            }
        }
        // The cursor is closed here after all rows are copied into items.
        c.close();
        return historyItems;
    }

    public void saveHistory(String key, String type) {
        // Empty or null keywords are not recorded.
        if (TextUtils.isEmpty(key)) return;
        ContentValues values = new ContentValues();
        values.put("key_word", key);
        values.put("update_time", String.valueOf(System.currentTimeMillis()));
        values.put("type", type);
        // With an empty open_eid the row is written with a null eid, and queryHistory's eid = ?
        // filter never returns such rows.
        if (!StringUtils2.isEmpty(Me.get().open_eid)) {
            values.put("eid", Me.get().open_eid);
        }
        // 已存在同一关键字则更新，否则插入
        List<String> args = new ArrayList<>();
        args.add(key);
        String where = "key_word =?";
        if (values.containsKey("eid")) {
            where += " and eid = ?";
            args.add(values.getAsString("eid"));
        } else {
            where += " and eid is null";
        }
        // A null type is matched with "is null", because "type = ?" never matches a NULL column.
        if (type != null) {
            where += " and type = ?";
            args.add(type);
        } else {
            where += " and type is null";
        }
        // Saving "abc" with type "2" twice updates the first row's update_time, so one row
        // remains; insertRow runs only when no row was updated.
        int uValue = update("SearchHistory", values, where, args.toArray(new String[0]));
        if (uValue <= 0) {
            insertRow("SearchHistory", values);
        }
    }

    /**
     * Returns the number of deleted rows; the delete goes straight to the writable database.
     */
    public int clearHistory(String type) {
        synchronized (LOCK) {
            return MelvenixDbBuilder.getHelper().getWritableDatabase().delete(
                    "SearchHistory",
                    "eid = ? and type = ?",
                    new String[]{Me.get().open_eid, type});
        }
    }
}
