/*
 * Reads and writes rows of a "login" table keyed by id and name, each row carrying a profile
 * string. The nested LoginPersonTable describes the table's three text columns. savePerson inserts
 * only when no row has the person's id, and leaves an existing row untouched. Lookup and delete by
 * id and name match both columns, while the profile update matches id alone and returns the count
 * of changed rows.
 */
package com.galvonex.account.login.dao;

import android.content.ContentValues;

import com.melvenix.android.dao.MelvenixDbBuilder;
import com.melvenix.android.data.database.Column;
import com.melvenix.android.data.database.TableBuilder;
import com.melvenix.android.data.database.TableDefinition;
import com.melvenix.android.data.database.TableSchema;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.galvonex.account.domain.LoginPersonTemp;

/**
 * Persists login people in the "login" table. Every method takes MelvenixDbBuilder.DBLock, so its
 * reads and writes are serialized with other code holding that lock.
 */
public class LoginPersonStore {
    public static final class LoginPersonTable implements TableSchema {
        public static final TableDefinition TABLE = new TableBuilder("login").addColumn("id", Column.DataType.TEXT).addColumn("name", Column.DataType.TEXT).addColumn("profile", Column.DataType.TEXT);
    }

    /**
     * Maps the three fields onto the column names used in the table definition.
     */
    private ContentValues toContentValues(LoginPersonTemp person) {
        ContentValues values = new ContentValues();
        values.put("id", person.id);
        values.put("name", person.name);
        values.put("profile", person.profile);
        return values;
    }

    private LoginPersonTemp findPersonById(String uid) {
        // Taking the lock here is reentrant, so calling this from savePerson while it already
        // holds the lock does not block.
        synchronized (MelvenixDbBuilder.DBLock) {
            SQLiteDatabase db = MelvenixDbBuilder.getHelper().getWritableDatabase();
            LoginPersonTemp res = null;
            Cursor c = db.query("login", null, "id= ?", new String[]{uid}, null, null, null);
            // Only the first matching row is read; null is returned when no row has the id.
            if (c.moveToFirst()) {
                res = new LoginPersonTemp();
                res.id = c.getString(c.getColumnIndex("id"));
                res.name = c.getString(c.getColumnIndex("name"));
                res.profile = c.getString(c.getColumnIndex("profile"));
            }
            // The cursor is closed before return on both the found and not-found paths.
            c.close();
            return res;
        }
    }

    public void savePerson(LoginPersonTemp person) {
        synchronized (MelvenixDbBuilder.DBLock) {
            SQLiteDatabase db = MelvenixDbBuilder.getHelper().getWritableDatabase();
            LoginPersonTemp temp = findPersonById(person.id);
            // Insert only on a missing id: saving a person whose id already exists changes
            // nothing, even if name or profile differ.
            if (temp == null) {
                db.insert("login", null, toContentValues(person));
            }
        }
    }

    public LoginPersonTemp findPersonByIdAndName(String uid, String name) {
        synchronized (MelvenixDbBuilder.DBLock) {
            SQLiteDatabase db = MelvenixDbBuilder.getHelper().getWritableDatabase();
            LoginPersonTemp res = null;
            // Both id and name must match; the same id with another name returns null.
            Cursor c = db.query("login", null, "id= ? and name= ?", new String[]{uid, name}, null, null, null);
            if (c.moveToFirst()) {
                res = new LoginPersonTemp();
                res.id = c.getString(c.getColumnIndex("id"));
                res.name = c.getString(c.getColumnIndex("name"));
                res.profile = c.getString(c.getColumnIndex("profile"));
            }
            c.close();
            return res;
        }
    }

    public int updateProfile(String uid, String profile) {
        synchronized (MelvenixDbBuilder.DBLock) {
            SQLiteDatabase db = MelvenixDbBuilder.getHelper().getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("profile", profile);
            // Every row with the id gets the new profile; 0 means no row had that id.
            return db.update("login", values, "id= ?", new String[]{uid});
        }
    }

    public int deletePerson(String uid, String name) {
        synchronized (MelvenixDbBuilder.DBLock) {
            SQLiteDatabase db = MelvenixDbBuilder.getHelper().getWritableDatabase();
            // Deletes rows matching both id and name and returns how many went; a mismatched name
            // deletes nothing.
            return db.delete("login", "id= ? and name= ?", new String[]{uid, name});
        }
    }
}
