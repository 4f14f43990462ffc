/*
 * Stores and reads recent search entries in the recent_searches table through Room. The
 * constructor builds one prepared-statement adapter per kind of write, and each write method wraps
 * its adapter call in its own transaction. Reads map the six columns back into SearchHistory
 * objects, and the searchInfo column passes through the shared SerializeHelper on both the write
 * and the read side. getByTypes returns LiveData that re-runs its query whenever the table is
 * invalidated, while findBySearchInfoId runs once and blocks the caller.
 */
package com.galvonex.room.search;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.galvonex.room.base.SerializeHelper;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SearchHistoryDaoImpl implements SearchHistoryDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter<SearchHistory> insertAdapter;
    private final EntityDeletionOrUpdateAdapter<SearchHistory> deleteAdapter;
    private final EntityDeletionOrUpdateAdapter<SearchHistory> updateAdapter;
    private final SharedSQLiteStatement clearAllStatement;
    // Shared by the insert and update binders and by both read paths, so the bytes written to the
    // searchInfo column are turned back into objects by the same helper.
    private final SerializeHelper converter = new SerializeHelper();

    public SearchHistoryDaoImpl(RoomDatabase database) {
        this.database = database;
        // Binds all six columns in table order; a boxed field that is null is bound as SQL NULL
        // instead of being unboxed, so an entity with missing values does not throw on unboxing
        // here.
        this.insertAdapter = new EntityInsertionAdapter<SearchHistory>(database) {
            @Override
            public String createQuery() {
                // With OR REPLACE, a new row that collides with an existing one on a unique or
                // primary key constraint removes the old row first, so inserting an entry with an
                // id already in the table overwrites that row instead of failing.
                return "INSERT OR REPLACE INTO `recent_searches` (`id`,`keyWord`,`updateTime`,`searchType`,`searchInfoId`,`searchInfo`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, SearchHistory entity) {
                bindInsert(statement, entity);
            }

            public void bindInsert(SupportSQLiteStatement statement, SearchHistory value) {
                if (value.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, value.getId());
                }
                if (value.getKeyWord() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getKeyWord());
                }
                if (value.getUpdateTime() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, value.getUpdateTime());
                }

                if (value.getSearchType() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindLong(4, value.getSearchType());
                }
                if (value.getSearchInfoId() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getSearchInfoId());
                }
                // Column 6 holds the serialized searchInfo, and a null result from serialize is
                // stored as NULL.
                final byte[] _tmp = converter.serialize(value.getSearchInfo());
                if (_tmp == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindBlob(6, _tmp);
                }
            }
        };
        // Deletes by primary key only; every other field of the passed entity is ignored.
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<SearchHistory>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `recent_searches` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, SearchHistory entity) {
                bindDelete(statement, entity);
            }

            public void bindDelete(SupportSQLiteStatement statement, SearchHistory value) {
                // When id is null the clause becomes `id = NULL`, which SQL never treats as true,
                // so no row is deleted.
                if (value.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, value.getId());
                }
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<SearchHistory>(database) {
            @Override
            public String createQuery() {
                // The row's id is bound twice: position 1 rewrites the id column and position 7
                // selects the row to change, so an update only touches the row already holding
                // that id, and a null id matches nothing. OR REPLACE removes any other row the new
                // values would collide with on a unique constraint.
                return "UPDATE OR REPLACE `recent_searches` SET `id` = ?,`keyWord` = ?,`updateTime` = ?,`searchType` = ?,`searchInfoId` = ?,`searchInfo` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, SearchHistory entity) {
                bindUpdate(statement, entity);
            }

            public void bindUpdate(SupportSQLiteStatement statement, SearchHistory value) {
                if (value.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, value.getId());
                }
                if (value.getKeyWord() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getKeyWord());
                }
                if (value.getUpdateTime() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, value.getUpdateTime());
                }
                if (value.getSearchType() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindLong(4, value.getSearchType());
                }
                if (value.getSearchInfoId() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getSearchInfoId());
                }
                final byte[] _tmp = converter.serialize(value.getSearchInfo());
                if (_tmp == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindBlob(6, _tmp);
                }
                if (value.getId() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindLong(7, value.getId());
                }
            }
        };
        // One reusable statement for clearing the table; acquire and release hand out the cached
        // compiled statement instead of compiling the SQL on every call.
        this.clearAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM recent_searches";
                return _query;
            }
        };
    }

    @Override
    public void insert(SearchHistory searchHistory) throws IOException {
        // Fails fast if this blocking call is made from inside a suspending Room transaction,
        // before opening a transaction of its own.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.insertAdapter.insert(searchHistory);
            // Reached only when the insert did not throw, so endTransaction commits; an exception
            // skips this line and the finally block rolls the insert back.
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        this.database.assertNotSuspendingTransaction();
        // The statement is taken before the transaction and handed back in finally after
        // endTransaction, so it returns to the shared slot whether the delete succeeds or throws.
        final SupportSQLiteStatement _stmt = this.clearAllStatement.acquire();
        this.database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.clearAllStatement.release(_stmt);
        }
    }

    @Override
    public void update(SearchHistory searchHistory) throws IOException {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // handle runs the UPDATE for this one entity and its changed-row count is dropped
            // here, so an update that matched no row passes silently.
            this.updateAdapter.handle(searchHistory);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void delete(SearchHistory searchHistory) throws IOException {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // As with update, an entity whose id is null or absent from the table deletes nothing
            // and raises no error.
            this.deleteAdapter.handle(searchHistory);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public LiveData<List<SearchHistory>> getByTypes(List<Integer> searchTypes) {
        // Builds the IN list with one placeholder per requested type; for searchTypes [1, 3] the
        // SQL is `select * from recent_searches where searchType in(?,?) order by updateTime
        // desc`, with 1 bound at index 1 and 3 at index 2. An empty list adds no placeholders and
        // binds nothing; a null list fails on size().
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("select ");
        _stringBuilder.append("*");
        _stringBuilder.append(" from recent_searches where searchType in(");
        final int _inputSize = searchTypes.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(") order by updateTime desc");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        // Indexes start at 1 and follow list order, so a duplicate type just binds the same value
        // twice; a null element is bound as NULL, which never equals any searchType.
        for (Integer _item : searchTypes) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindLong(_argIndex, _item);
            }
            _argIndex++;
        }
        // The query is bound once here but run lazily: the LiveData calls the callable when it
        // becomes active and again each time recent_searches is invalidated, so observers see
        // writes from insert, update and the delete methods without asking again. The false
        // argument means the query is not wrapped in a transaction.
        return this.database.getInvalidationTracker().createLiveData(new String[]{"recent_searches"}, false, new Callable<List<SearchHistory>>() {
            @Override
            public List<SearchHistory> call() throws Exception {
                // Each run re-executes the same bound statement and builds a fresh list, newest
                // updateTime first; rows with a NULL updateTime come last because SQLite sorts
                // NULL lowest.
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfKeyWord = CursorUtil.getColumnIndexOrThrow(_cursor, "keyWord");
                    final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
                    final int _cursorIndexOfSearchType = CursorUtil.getColumnIndexOrThrow(_cursor, "searchType");
                    final int _cursorIndexOfSearchInfoId = CursorUtil.getColumnIndexOrThrow(_cursor, "searchInfoId");
                    final int _cursorIndexOfSearchInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "searchInfo");
                    // getCount only presizes the list; rows are still added one by one as the
                    // cursor advances.
                    final List<SearchHistory> _result = new ArrayList<SearchHistory>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final SearchHistory _item;
                        final Integer _tmpId;
                        // Nullable numeric columns are checked with isNull first, because getInt
                        // and getLong return primitives and cannot report a NULL.
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _tmpId = null;
                        } else {
                            _tmpId = _cursor.getInt(_cursorIndexOfId);
                        }
                        final String _tmpKeyWord;
                        _tmpKeyWord = _cursor.getString(_cursorIndexOfKeyWord);
                        final Long _tmpUpdateTime;
                        if (_cursor.isNull(_cursorIndexOfUpdateTime)) {
                            _tmpUpdateTime = null;
                        } else {
                            _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                        }
                        final Integer _tmpSearchType;
                        if (_cursor.isNull(_cursorIndexOfSearchType)) {
                            _tmpSearchType = null;
                        } else {
                            _tmpSearchType = _cursor.getInt(_cursorIndexOfSearchType);
                        }
                        final String _tmpSearchInfoId;
                        _tmpSearchInfoId = _cursor.getString(_cursorIndexOfSearchInfoId);
                        final Serializable _tmpSearchInfo;
                        final byte[] _tmp;
                        _tmp = _cursor.getBlob(_cursorIndexOfSearchInfo);
                        // Turns the stored bytes back into the searchInfo value through the same
                        // helper that produced them in bindInsert and bindUpdate.
                        _tmpSearchInfo = converter.deserialize(_tmp);
                        _item = new SearchHistory(_tmpId, _tmpKeyWord, _tmpUpdateTime, _tmpSearchType, _tmpSearchInfoId, _tmpSearchInfo);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // The pooled query is handed back only when this callable is garbage collected,
            // because the LiveData may re-run it at any later time and needs its bound arguments
            // kept.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public void deleteList(List<SearchHistory> searchHistory) throws IOException {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Deletes every entity in the list inside one transaction, so if any single delete
            // throws, none of them are committed; an empty list commits with no change.
            this.deleteAdapter.handleMultiple(searchHistory);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public SearchHistory findBySearchInfoId(String id) throws IOException {
        // Runs once on the calling thread and returns at most one entry: when several rows share
        // the searchInfoId, only the first row the cursor yields is mapped, and with no match the
        // result is null.
        final String _sql = "select * from recent_searches where searchInfoId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null id binds NULL, and `searchInfoId = NULL` is never true, so a null id always gives
        // a null result.
        if (id == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, id);
        }
        // The check comes after binding but before any database access, so a call from inside a
        // suspending transaction fails without querying.
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfKeyWord = CursorUtil.getColumnIndexOrThrow(_cursor, "keyWord");
            final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
            final int _cursorIndexOfSearchType = CursorUtil.getColumnIndexOrThrow(_cursor, "searchType");
            final int _cursorIndexOfSearchInfoId = CursorUtil.getColumnIndexOrThrow(_cursor, "searchInfoId");
            final int _cursorIndexOfSearchInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "searchInfo");
            final SearchHistory _result;
            if (_cursor.moveToFirst()) {
                final Integer _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getInt(_cursorIndexOfId);
                }
                final String _tmpKeyWord;
                _tmpKeyWord = _cursor.getString(_cursorIndexOfKeyWord);
                final Long _tmpUpdateTime;
                if (_cursor.isNull(_cursorIndexOfUpdateTime)) {
                    _tmpUpdateTime = null;
                } else {
                    _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                }
                final Integer _tmpSearchType;
                if (_cursor.isNull(_cursorIndexOfSearchType)) {
                    _tmpSearchType = null;
                } else {
                    _tmpSearchType = _cursor.getInt(_cursorIndexOfSearchType);
                }
                final String _tmpSearchInfoId;
                _tmpSearchInfoId = _cursor.getString(_cursorIndexOfSearchInfoId);
                final Serializable _tmpSearchInfo;
                final byte[] _tmp;
                _tmp = _cursor.getBlob(_cursorIndexOfSearchInfo);
                _tmpSearchInfo = converter.deserialize(_tmp);
                _result = new SearchHistory(_tmpId, _tmpKeyWord, _tmpUpdateTime, _tmpSearchType, _tmpSearchInfoId, _tmpSearchInfo);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            // This query is used only once, unlike the one in getByTypes, so the pooled statement
            // goes back right after the cursor closes, even when mapping throws.
            _statement.release();
        }
    }
}
