/*
 * Caches recently used files as JSON rows in myfile_recent, scoped by network, category and file
 * type. saveAll and insertNew read the stored files of one type through getRecent and insert only
 * files whose id is not yet stored. fromCursor rebuilds each KdFileInfo from the json column
 * alone, while the other columns serve as filters.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;

import com.melvenix.android.data.database.Column;
import com.melvenix.android.data.database.TableBuilder;
import com.melvenix.android.data.database.TableDefinition;
import com.melvenix.android.data.database.TableSchema;
import com.melvenix.android.domain.KdFileInfo;
import com.tencent.wcdb.Cursor;

import java.util.ArrayList;
import java.util.List;

public class RecentFileDao extends BaseDao<KdFileInfo> {

    public RecentFileDao(String category) {
        super(category);
    }

    /**
     * network and category come from the DAO, not from the file. id and myfile_type copy values
     * that the json also holds.
     */
    private ContentValues toValues(KdFileInfo t) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("network", mNetwork);
        contentValues.put("category", mCategory);
        contentValues.put("json", t.toJson());
        contentValues.put("id", t.getFileId());
        contentValues.put("myfile_type", t.getFileType());
        return contentValues;
    }

    /**
     * 插入不存在的记录
     */
    public void insertNew(List<KdFileInfo> ts, String type) {
        // The type argument only chooses which stored files to compare against; each row's
        // myfile_type comes from its own file. Files within ts are not checked against each other,
        // so an id appearing twice in ts is inserted twice. Each contains call scans every stored
        // id of the type.
        ContentValues[] values;
        List<ContentValues> vs = new ArrayList<>();
        List<KdFileInfo> recentFiles = getRecent(type);
        List<String> recentFilesId = new ArrayList<>();
        for (int i = 0; i < recentFiles.size(); i++) {
            recentFilesId.add(recentFiles.get(i).getFileId());
        }
        for (KdFileInfo kdFileInfo : ts) {
            boolean isExist = recentFilesId.contains(kdFileInfo.getFileId());
            if (isExist) {
                continue;
            }
            vs.add(toValues(kdFileInfo));
        }
        values = new ContentValues[vs.size()];
        vs.toArray(values);
        bulkInsert("myfile_recent", values);

    }

    public void saveAll(List<KdFileInfo> ts, String type) {
        // A null or empty list returns without querying the table.
        if (ts != null && ts.size() > 0) {
            insertNew(ts, type);
        }
    }

    public List<KdFileInfo> getRecent(String fileType) {
        List<KdFileInfo> vs = new ArrayList<>();
        // A null cursor avoids the loop and is not closed.
        Cursor cursor = query("myfile_recent", null, "network=? AND category=? AND myfile_type=?", new String[]{mNetwork, mCategory, fileType}, null);
        if (cursor != null && cursor.getCount() > 0) {
            // Starting before the first row, moveToNext visits every row in turn.
            while (cursor.moveToNext()) {
                vs.add(fromCursor(cursor));
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return vs;
    }

    /**
     * Only the json column is read, so the id and myfile_type columns play no part in the rebuilt
     * object.
     */
    public KdFileInfo fromCursor(android.database.Cursor cursor) {
        String json = cursor.getString(cursor.getColumnIndex("json"));
        KdFileInfo info = new KdFileInfo(json);
        return info;
    }


    public final static class RecentFileTable implements TableSchema {
        public static final TableDefinition TABLE = new TableBuilder("myfile_recent")
                .addColumn("network", Column.DataType.TEXT)
                .addColumn("category", Column.DataType.TEXT)
                .addColumn("id", Column.DataType.TEXT)
                .addColumn("json", Column.DataType.TEXT)
                .addColumn("myfile_type", Column.DataType.TEXT);
    }
}
