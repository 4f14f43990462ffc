/*
 * Records which time ranges of a chat group's messages are stored, as slices in the MsgSlice table
 * of the group's account database, each with begin and end message ids and times. saveSlice keeps
 * one row per joined range. It joins the new slice to a neighbour named by an adjacent message id
 * and fuses it with stored slices whose times overlap. It then deletes those rows and inserts one
 * merged row. findSliceAt and getLatestSlice read slices back through fromCursor, and deleteGroup
 * drops all of a group's slices. Times are TEXT and are compared as strings in both SQL and Java,
 * so their text must sort in time order.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;
import android.text.TextUtils;

import com.melvenix.android.data.database.Column;
import com.melvenix.android.data.database.TableBuilder;
import com.melvenix.android.data.database.TableDefinition;
import com.melvenix.android.data.database.TableSchema;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.galvonex.im.msgslice.MsgSlice;
import com.galvonex.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class MsgSliceDao {

    /**
     * Returns the first slice whose range covers time, inclusive at both ends. It returns null
     * when no slice matches or when the query throws, because errors are only printed.
     */
    public static MsgSlice findSliceAt(String time, String groupId) {
        List<MsgSlice> sliceList = new ArrayList<MsgSlice>();
        try {
            SQLiteDatabase db = MelvenixDbBuilder.getAccountDatabase(groupId, false);
            String selection = "groupId=? and beginMsgTime <= ? and endMsgTime >= ?";
            String[] args = new String[] { groupId, time, time };
            try (Cursor cursor = db.query("MsgSlice", null, selection, args, null, null, null)) {
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    MsgSlice slice = fromCursor(cursor);
                    sliceList.add(slice);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (sliceList.size() == 0) {
            return null;
        }
        return sliceList.get(0);

    }

    /**
     * rowId is not written, so the database assigns _id, and pairKey is never set here.
     */
    private static ContentValues toValues(MsgSlice msgSlice) {
        ContentValues values = new ContentValues();
        values.put("groupId", msgSlice.groupId);
        values.put("beginMsgId", msgSlice.beginMsgId);
        values.put("beginMsgTime", msgSlice.beginMsgTime);
        values.put("endMsgId", msgSlice.endMsgId);
        values.put("endMsgTime", msgSlice.endMsgTime);
        return values;
    }

    /**
     * Reads columns by name, so the cursor must come from a query over all MsgSlice columns, as
     * every caller here does with a null projection.
     */
    private static MsgSlice fromCursor(Cursor cursor) {
        MsgSlice slice = new MsgSlice();
        slice.rowId = cursor.getInt(cursor.getColumnIndex("_id"));
        slice.groupId = cursor.getString(cursor.getColumnIndex("groupId"));
        slice.beginMsgId = cursor.getString(cursor.getColumnIndex("beginMsgId"));
        slice.beginMsgTime = cursor.getString(cursor.getColumnIndex("beginMsgTime"));
        slice.endMsgId = cursor.getString(cursor.getColumnIndex("endMsgId"));
        slice.endMsgTime = cursor.getString(cursor.getColumnIndex("endMsgTime"));
        return slice;
    }

    /**
     * A null db is replaced by the group's account database. When both are non-empty, preMsgId
     * takes priority over afterMsgId.
     */
    public static void saveSlice(SQLiteDatabase db, MsgSlice slice, String preMsgId, String afterMsgId) {
        Logger.db("yzj-im", "saveSlice start, preMsgId = " + preMsgId + ", afterMsgId = " + afterMsgId + ", slice = " + slice.toString());
        MsgSlice mergedSlice;
        List<MsgSlice> intersectingSlices = new ArrayList<MsgSlice>();
        MsgSlice joinableSlice = null;
        if (db == null) {
            db = MelvenixDbBuilder.getAccountDatabase(slice.groupId, true);
        }
        String joinableSliceWhere = null;
        String joinableMsgId = null;
        // A non-empty preMsgId looks for the slice ending at that message, so the new slice
        // extends it forward. Otherwise afterMsgId looks for the slice starting there, so the new
        // slice extends it backward. With both empty, no join is attempted.
        if (!TextUtils.isEmpty(preMsgId)) {
            joinableSliceWhere = "groupId = ? and endMsgId = ?";
            joinableMsgId = preMsgId;
        } else if (!TextUtils.isEmpty(afterMsgId)) {
            joinableSliceWhere = "groupId = ? and beginMsgId = ?";
            joinableMsgId = afterMsgId;
        }
        if (joinableSliceWhere != null) {
            try (Cursor cursor = db.query("MsgSlice", null, joinableSliceWhere, new String[] { slice.groupId, joinableMsgId }, null, null, null)) {
                if (cursor.moveToFirst()) {
                    joinableSlice = fromCursor(cursor);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Logger.db("yzj-im", "saveSlice, joinableSlice is " + (joinableSlice == null ? "null" : joinableSlice.toString()));

        // A stored slice overlaps when its end is not before the new begin and its begin is not
        // after the new end, so touching endpoints count. The query uses the incoming slice's
        // times, not the joined range.
        String intersectionWhere = "groupId = ? and (endMsgTime >= ? and beginMsgTime <= ?)";
        String[] intersectionWhereArgs = new String[] { slice.groupId, slice.beginMsgTime, slice.endMsgTime };
        try (Cursor cursor = db.query("MsgSlice", null, intersectionWhere, intersectionWhereArgs, null, null, null)) {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                MsgSlice addSlice = fromCursor(cursor);
                intersectingSlices.add(addSlice);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.db("yzj-im", "saveSlice, intersectingSlices.size is " + intersectingSlices.size());
        if (joinableSlice != null) {
            mergedSlice = new MsgSlice();
            // Example: a stored slice runs t10 to t20 and ends at m20, and a new slice runs t21 to
            // t30 with preMsgId m20. The joined slice runs t10 to t30, taking its begin from the
            // stored slice and its end from the new one.
            if (!TextUtils.isEmpty(preMsgId)) {
                mergedSlice.groupId = slice.groupId;
                mergedSlice.beginMsgTime = joinableSlice.beginMsgTime;
                mergedSlice.beginMsgId = joinableSlice.beginMsgId;
                mergedSlice.endMsgTime = slice.endMsgTime;
                mergedSlice.endMsgId = slice.endMsgId;
            } else {
                mergedSlice.groupId = slice.groupId;
                mergedSlice.beginMsgTime = slice.beginMsgTime;
                mergedSlice.beginMsgId = slice.beginMsgId;
                mergedSlice.endMsgTime = joinableSlice.endMsgTime;
                mergedSlice.endMsgId = joinableSlice.endMsgId;
            }
        } else {
            mergedSlice = new MsgSlice(slice);
        }
        Logger.db("yzj-im", "saveSlice, jointSlice is " + mergedSlice.toString());
        // The joined slice and every overlapping slice are reduced to the earliest begin and the
        // latest end, and each id travels with its time. Continuing the example, an overlapping
        // stored slice running t25 to t40 gives t10 to t40.
        if (intersectingSlices.size() > 0) {
            List<MsgSlice> fuseSlices = new ArrayList<MsgSlice>(intersectingSlices);
            fuseSlices.add(mergedSlice);
            MsgSlice minBeginSlice = null;
            MsgSlice maxEndSlice = null;
            for (MsgSlice fuseSlice : fuseSlices) {
                if (minBeginSlice == null || fuseSlice.beginMsgTime.compareTo(minBeginSlice.beginMsgTime) < 0) {
                    minBeginSlice = fuseSlice;
                }
                if (maxEndSlice == null || fuseSlice.endMsgTime.compareTo(maxEndSlice.endMsgTime) > 0) {
                    maxEndSlice = fuseSlice;
                }
            }
            mergedSlice = new MsgSlice();
            mergedSlice.groupId = slice.groupId;
            mergedSlice.beginMsgTime = minBeginSlice.beginMsgTime;
            mergedSlice.beginMsgId = minBeginSlice.beginMsgId;
            mergedSlice.endMsgTime = maxEndSlice.endMsgTime;
            mergedSlice.endMsgId = maxEndSlice.endMsgId;
        }
        Logger.db("yzj-im", "saveSlice, mergedSlice: " + mergedSlice.toString());
        // delete slices which will be replaced with mergedSlice
        int slicesCount = intersectingSlices.size();
        if (joinableSlice != null) {
            slicesCount++;
        }
        String[] sliceRowIds = new String[slicesCount];
        for (int i = 0; i < intersectingSlices.size(); i++) {
            sliceRowIds[i] = String.valueOf(intersectingSlices.get(i).rowId);
        }
        if (joinableSlice != null) {
            sliceRowIds[sliceRowIds.length - 1] = String.valueOf(joinableSlice.rowId);
        }
        if (sliceRowIds.length > 0) {
            String whereValue = "(" + TextUtils.join(",", sliceRowIds) + ")";
            Logger.db("yzj-im", "saveSlice, delete _id in " + whereValue);
            // The ids are integers taken from rowId, so the IN list is written into the clause and
            // no arguments are bound.
            db.delete("MsgSlice", "_id in " + whereValue, null);

        } else {
            Logger.db("yzj-im", "saveSlice, nothing to delete");
        }
        Logger.db("yzj-im", "saveSlice, do insertion");
        // The merged row is inserted after the replaced rows are deleted and receives a new _id.
        db.insert("MsgSlice", null, toValues(mergedSlice));

    }

    /**
     * 查询最新的一条MsgSlice记录
     */
    public static MsgSlice getLatestSlice(String groupId) {
        // Sorting by endMsgTime descending with a limit of 1 returns the slice that reaches
        // furthest forward. The result is null if the group has no slices or the query fails.
        MsgSlice slice = null;
        try {
            SQLiteDatabase db = MelvenixDbBuilder.getAccountDatabase(groupId, false);
            String selection = "groupId=?";
            String[] args = new String[] { groupId };
            String sortOrder = "endMsgTime desc";
            try (Cursor cursor = db.query("MsgSlice", null, selection, args, null, null, sortOrder, "1")){
                if (cursor.moveToFirst()) {
                    slice = fromCursor(cursor);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return slice;

    }

    /**
     * Unlike the read methods, this does not catch database errors.
     */
    public static void deleteGroup(String groupId) {
        SQLiteDatabase db = MelvenixDbBuilder.getAccountDatabase(groupId, true);
        String whereClause = "groupId = ?";
        db.delete("MsgSlice", whereClause, new String[] { groupId });
    }

    /**
     * pairKey is declared in the table but is neither written nor read by this class.
     */
    public final static class MsgSliceTable implements TableSchema {
        public static final TableDefinition TABLE = new TableBuilder("MsgSlice")
                .addColumn("groupId", Column.DataType.TEXT, "NOT NULL")
                .addColumn("beginMsgId", Column.DataType.TEXT)
                .addColumn("beginMsgTime", Column.DataType.TEXT)
                .addColumn("endMsgId", Column.DataType.TEXT)
                .addColumn("endMsgTime", Column.DataType.TEXT)
                .addColumn("pairKey", Column.DataType.TEXT);
    }
}
