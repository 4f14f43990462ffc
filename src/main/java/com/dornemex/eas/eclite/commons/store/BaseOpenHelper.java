package com.dornemex.eas.eclite.commons.store;

import android.content.Context;

import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteOpenHelper;

import java.io.File;

/**
 * An open helper whose database file lives in a folder of its own (the account's db folder)
 * instead of the app's default database folder.
 */
public abstract class BaseOpenHelper extends SQLiteOpenHelper {

    public BaseOpenHelper(Context context, String dbFolder, String dbName,
                          SQLiteDatabase.CursorFactory factory, int version) {
        super(context, pathOf(dbFolder, dbName), factory, version);
    }

    /**
     * The folder is created when missing; an empty folder keeps the plain name.
     */
    private static String pathOf(String dbFolder, String dbName) {
        if (dbFolder == null || dbFolder.length() == 0) {
            return dbName;
        }
        File folder = new File(dbFolder);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return new File(folder, dbName).getPath();
    }
}
