/*
 * Maps RecentEmoji objects to rows of the recent_emojis table and back for one RoomDatabase. The
 * constructor prepares reusable SQL adapters and a shared statement once. Each write method wraps
 * its adapter call in a transaction that commits only if setTransactionSuccessful ran before
 * endTransaction, so an exception rolls the write back. Reads bind their arguments, copy cursor
 * columns into new RecentEmoji objects with each column index looked up by name, and close the
 * cursor in a finally block. observeByPerson returns LiveData that re-runs its query whenever the
 * table is reported changed.
 */
package com.galvonex.im.recentemoji;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RecentEmojiDaoImpl implements RecentEmojiDao {
    // Database that every adapter and query in this class runs against; the adapters are bound to
    // it in the constructor, so one instance serves exactly one database.
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<RecentEmoji> __insertionAdapterOfRecentEmoji;

    private final EntityDeletionOrUpdateAdapter<RecentEmoji> __deletionAdapterOfRecentEmoji;

    private final EntityDeletionOrUpdateAdapter<RecentEmoji> __updateAdapterOfRecentEmoji;

    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public RecentEmojiDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // Writes all six columns; INSERT OR REPLACE overwrites a row that conflicts on the key
        // instead of failing. nullif(?, 0) turns an id of 0, the int default of a new RecentEmoji,
        // into NULL so SQLite assigns the next autoincrement id, while a nonzero id is kept, e.g.
        // id 7 rewrites row 7.
        this.__insertionAdapterOfRecentEmoji = new EntityInsertionAdapter<RecentEmoji>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `recent_emojis` (`id`,`personId`,`emojiId`,`type`,`lastUseTs`,`count`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, RecentEmoji value) {
                // Bind positions follow the column list of the query: id, personId, emojiId, type,
                // lastUseTs, count.
                stmt.bindLong(1, value.getId());
                // A null string goes through bindNull so the column stores SQL NULL.
                if (value.getPersonId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getPersonId());
                }
                if (value.getEmojiId() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getEmojiId());
                }
                stmt.bindLong(4, value.getType());
                stmt.bindLong(5, value.getLastUseTs());
                stmt.bindLong(6, value.getCount());
            }
        };
        // Deletes by primary key only; the other fields of the passed object are ignored, and an
        // id that matches no row deletes nothing.
        this.__deletionAdapterOfRecentEmoji = new EntityDeletionOrUpdateAdapter<RecentEmoji>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `recent_emojis` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, RecentEmoji value) {
                stmt.bindLong(1, value.getId());
            }
        };
        this.__updateAdapterOfRecentEmoji = new EntityDeletionOrUpdateAdapter<RecentEmoji>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR REPLACE `recent_emojis` SET `id` = ?,`personId` = ?,`emojiId` = ?,`type` = ?,`lastUseTs` = ?,`count` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, RecentEmoji value) {
                stmt.bindLong(1, value.getId());
                if (value.getPersonId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getPersonId());
                }
                if (value.getEmojiId() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getEmojiId());
                }
                stmt.bindLong(4, value.getType());
                stmt.bindLong(5, value.getLastUseTs());
                stmt.bindLong(6, value.getCount());
                stmt.bindLong(7, value.getId());
            }
        };
        // Shared statement for deleteAll: compiled once, handed out by acquire and taken back by
        // release, so each user has to release it after use.
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM recent_emojis";
                return _query;
            }
        };
    }

    @Override
    public void insert(RecentEmoji entity) throws IOException {
        // Checks that no suspending transaction is open on this thread before a blocking one is
        // started.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Runs the INSERT OR REPLACE; setTransactionSuccessful is reached only if this did not
            // throw, so a failure makes endTransaction roll the insert back.
            __insertionAdapterOfRecentEmoji.insert(entity);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        __db.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction and released in finally after
        // endTransaction, so it returns to the pool even if the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            // Removes every row of every person, not only one person's history.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public void delete(RecentEmoji emoji) throws IOException {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Binds the entity's id and runs the DELETE; a missing row is not reported as an
            // error.
            __deletionAdapterOfRecentEmoji.handle(emoji);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public RecentEmoji findByPersonAndEmoji(String personId, String emojiId) {
        // Matches on both personId and emojiId. If several rows match, only the first row of the
        // cursor is mapped; if none match, null is returned. A null argument binds SQL NULL, and
        // personId = NULL is never true in SQL, so a null personId or emojiId always yields null.
        final String _sql = "select * from recent_emojis where personId = ? and emojiId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (personId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, personId);
        }
        _argIndex = 2;
        if (emojiId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, emojiId);
        }
        __db.assertNotSuspendingTransaction();
        // The cursor is read directly rather than copied, and is closed in finally together with
        // releasing the pooled query.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are found by name, so they do not depend on the table's column
            // order; a missing column throws IllegalArgumentException.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfPersonId = CursorUtil.getColumnIndexOrThrow(_cursor, "personId");
            final int _cursorIndexOfEmojiId = CursorUtil.getColumnIndexOrThrow(_cursor, "emojiId");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfLastUseTs = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUseTs");
            final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
            final RecentEmoji _result;
            // Only the first row is read; moveToFirst returns false on an empty result, which
            // leads to the null result.
            if (_cursor.moveToFirst()) {
                _result = new RecentEmoji();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _result.setId(_tmpId);
                final String _tmpPersonId;
                _tmpPersonId = _cursor.getString(_cursorIndexOfPersonId);
                _result.setPersonId(_tmpPersonId);
                final String _tmpEmojiId;
                _tmpEmojiId = _cursor.getString(_cursorIndexOfEmojiId);
                _result.setEmojiId(_tmpEmojiId);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                _result.setType(_tmpType);
                final long _tmpLastUseTs;
                _tmpLastUseTs = _cursor.getLong(_cursorIndexOfLastUseTs);
                _result.setLastUseTs(_tmpLastUseTs);
                final int _tmpCount;
                _tmpCount = _cursor.getInt(_cursorIndexOfCount);
                _result.setCount(_tmpCount);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public LiveData<List<RecentEmoji>> observeByPerson(String personId) {
        // Newest first and at most 20 rows: with 25 stored rows for a person, the 5 with the
        // oldest lastUseTs are left out. Rows with equal lastUseTs have no set order among
        // themselves.
        final String _sql = "select * from recent_emojis where personId = ? order by lastUseTs desc limit 20";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (personId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, personId);
        }
        // The query is tied to the recent_emojis table, so any write through this database, such
        // as insert, delete or deleteAll, makes the LiveData re-run call() while it has active
        // observers; false means call() is not wrapped in a transaction.
        return __db.getInvalidationTracker().createLiveData(new String[]{"recent_emojis"}, false, new Callable<List<RecentEmoji>>() {
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public List<RecentEmoji> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfPersonId = CursorUtil.getColumnIndexOrThrow(_cursor, "personId");
                    final int _cursorIndexOfEmojiId = CursorUtil.getColumnIndexOrThrow(_cursor, "emojiId");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    final int _cursorIndexOfLastUseTs = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUseTs");
                    final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
                    // Sized to the cursor's row count, which the query's limit keeps at 20 or
                    // fewer.
                    final List<RecentEmoji> _result = new ArrayList<RecentEmoji>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final RecentEmoji _item;
                        _item = new RecentEmoji();
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        _item.setId(_tmpId);
                        final String _tmpPersonId;
                        _tmpPersonId = _cursor.getString(_cursorIndexOfPersonId);
                        _item.setPersonId(_tmpPersonId);
                        final String _tmpEmojiId;
                        _tmpEmojiId = _cursor.getString(_cursorIndexOfEmojiId);
                        _item.setEmojiId(_tmpEmojiId);
                        final int _tmpType;
                        _tmpType = _cursor.getInt(_cursorIndexOfType);
                        _item.setType(_tmpType);
                        final long _tmpLastUseTs;
                        _tmpLastUseTs = _cursor.getLong(_cursorIndexOfLastUseTs);
                        _item.setLastUseTs(_tmpLastUseTs);
                        final int _tmpCount;
                        _tmpCount = _cursor.getInt(_cursorIndexOfCount);
                        _item.setCount(_tmpCount);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed after each run; the bound statement stays for the
                    // next re-run.
                    _cursor.close();
                }
            }
        });
    }
}
