/*
 * Builds a text report of the app's database files from databaseList and shows it in the long-text
 * layout. Each file gets one line, followed by each table and its row count. A file that cannot be
 * read gets its error message in place of its tables, and the loop goes on to the next file.
 */
package com.galvonex.ui.activity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;

/**
 * Developer screen listing the app's databases, their tables and the row count of each, read-only.
 */
public class DebugSqliteActivity extends SwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_debug_long_text);
        initActionBar(this);
        ((TextView) findViewById(R.id.tv_debug_long_text)).setText(describeDatabases());
    }

    private String describeDatabases() {
        StringBuilder builder = new StringBuilder();
        for (String name : databaseList()) {
            // Journal, WAL and shared-memory companion files sit beside the databases but are not
            // opened themselves.
            if (name.endsWith("-journal") || name.endsWith("-wal") || name.endsWith("-shm")) {
                continue;
            }
            builder.append(name).append('\n');
            SQLiteDatabase db = null;
            try {
                // Opened read-only. A file that is not a valid database throws here, and the catch
                // below reports it.
                db = SQLiteDatabase.openDatabase(getDatabasePath(name).getPath(), null, SQLiteDatabase.OPEN_READONLY);
                Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ? ORDER BY name", new String[]{"table"});
                try {
                    while (tables.moveToNext()) {
                        String table = tables.getString(0);
                        // Table names cannot be bound as arguments, so the name is quoted with any
                        // inner quotes doubled: a"b becomes "a""b".
                        Cursor count = db.rawQuery("SELECT COUNT(*) FROM \"" + table.replace("\"", "\"\"") + "\"", null);
                        try {
                            count.moveToFirst();
                            builder.append("  ").append(table).append(": ").append(count.getLong(0)).append('\n');
                        } finally {
                            count.close();
                        }
                    }
                } finally {
                    tables.close();
                }
            } catch (RuntimeException e) {
                builder.append("  ").append(e.getMessage()).append('\n');
            } finally {
                // db stays null when opening failed, so only a database that was opened is closed.
                if (db != null) {
                    db.close();
                }
            }
        }
        return builder.toString();
    }
}
