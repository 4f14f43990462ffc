/*
 * Keeps a table of per-group member nicknames, with one row per groupId and personId pair because
 * of the unique index from getPostCreatSQL. The upsert methods write through a caller's database
 * or the group's account database. They replace an existing pair's row, or delete it when the
 * nickname is empty. The two readers open the same account database with false instead of true,
 * and they swallow query errors. DUMY is the shared instance whose getStoreName supplies the table
 * name to every static method.
 */
package com.dornemex.eas.eclite.cache;

import android.content.ContentValues;
import android.text.TextUtils;

import com.melvenix.android.dao.MelvenixDbBuilder;
import com.dornemex.eas.eclite.commons.store.Store;
import com.dornemex.eas.eclite.model.Group;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

/**
 * 群昵称：每个群里成员自己设置的昵称（groupId + personId -> nickname）
 */
public class GroupNicknameStore extends Store {
    public static final GroupNicknameStore DUMY = new GroupNicknameStore();

    /**
     * Saves every nickname the group carries; a group without nicknames changes nothing.
     */
    public static void upsert(SQLiteDatabase db, Group group) {
        if (group == null || TextUtils.isEmpty(group.groupId) || group.nicknames == null) {
            return;
        }
        for (Map.Entry<String, String> entry : group.nicknames.entrySet()) {
            // Passes db on unchanged, so with a null db each entry opens the group's account
            // database separately.
            upsert(db, group.groupId, entry.getKey(), entry.getValue());
        }
    }

    /**
     * With a null db the group's own database is used. An empty nickname removes the row.
     */
    public static void upsert(SQLiteDatabase db, String groupId, String personId, String nickname) {
        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(personId)) {
            return;
        }
        if (db == null) {
            db = MelvenixDbBuilder.getAccountDatabase(groupId, true);
        }
        if (TextUtils.isEmpty(nickname)) {
            db.delete(DUMY.getStoreName(), "groupId=? and personId=?", new String[]{groupId, personId});
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("groupId", groupId);
        cv.put("personId", personId);
        cv.put("nickname", nickname);
        // Relies on the unique (groupId, personId) index: SQLite's REPLACE deletes the old row and
        // inserts a fresh one, so a changed nickname gets a new _id rather than an update in
        // place.
        db.insertWithOnConflict(DUMY.getStoreName(), null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * personId -> nickname for one group; empty when the group has none.
     */
    public static HashMap<String, String> getNicknamesByGroupId(String groupId) {
        HashMap<String, String> nicknames = new HashMap<>();
        if (TextUtils.isEmpty(groupId)) {
            return nicknames;
        }
        SQLiteDatabase db = MelvenixDbBuilder.getAccountDatabase(groupId, false);
        try (Cursor c = db.query(DUMY.getStoreName(), new String[]{"personId", "nickname"},
                "groupId=?", new String[]{groupId}, null, null, null)) {
            while (c.moveToNext()) {
                // Column 0 is personId and column 1 is nickname, in the order of the projection;
                // the unique index means no key is put twice.
                nicknames.put(c.getString(0), c.getString(1));
            }
        } catch (Exception e) {
            // A failed query is only printed, so the caller gets whatever rows were read before
            // the error, possibly none.
            e.printStackTrace();
        }
        return nicknames;
    }

    /**
     * The nickname, or null when the person set none in this group.
     */
    public static String getNicknameByGroupIdPersonId(String groupId, String personId) {
        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(personId)) {
            return null;
        }
        SQLiteDatabase db = MelvenixDbBuilder.getAccountDatabase(groupId, false);
        try (Cursor c = db.query(DUMY.getStoreName(), new String[]{"nickname"},
                "groupId=? and personId=?", new String[]{groupId, personId}, null, null, null)) {
            // moveToFirst is enough because the unique index allows at most one matching row.
            if (c.moveToFirst()) {
                return c.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String getCreateSQL() {
        return "CREATE TABLE " + getStoreName() + " ( _id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "groupId TEXT NOT NULL, "
                + "personId TEXT NOT NULL, "
                + "nickname TEXT )";
    }

    @Override
    public String getPostCreatSQL() {
        return "CREATE UNIQUE INDEX GroupNicknameStore_i1 ON " + getStoreName() + " (groupId, personId)";
    }
}
