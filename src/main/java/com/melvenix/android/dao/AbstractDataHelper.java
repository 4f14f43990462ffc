package com.melvenix.android.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.loader.content.CursorLoader;

import java.util.List;

/**
 * Base of the table helpers that go through the app's content providers: the rows of one table,
 * addressed by getContentUri(), read and written with the content resolver so that observers of
 * the URI see every change. category is the helper's scope (a company, a network or a kind of
 * record) that subclasses put into their selections.
 */
public abstract class AbstractDataHelper<T> {
    protected final Context mContext;
    protected final String mCategory;

    public AbstractDataHelper(Context context) {
        this(context, "");
    }

    public AbstractDataHelper(Context context, String category) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mCategory = category == null ? "" : category;
    }

    public Context getContext() {
        return mContext;
    }

    protected ContentResolver getResolver() {
        return mContext.getContentResolver();
    }

    protected abstract Uri getContentUri();

    public abstract CursorLoader getCursorLoader();

    public abstract void bulkInsert(List<T> list);

    public abstract int delelteItem(T item);

    public abstract int deleteAll();

    public abstract int deleteMore(int count);

    public abstract T query(String id);

    public abstract int update(T item);

    public Cursor query(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return getResolver().query(getContentUri(), projection, selection, selectionArgs, sortOrder);
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return getResolver().query(uri, projection, selection, selectionArgs, sortOrder);
    }

    public Uri insert(ContentValues values) {
        return getResolver().insert(getContentUri(), values);
    }

    public int bulkInsert(ContentValues[] values) {
        return getResolver().bulkInsert(getContentUri(), values);
    }

    public int update(ContentValues values, String where, String[] whereArgs) {
        return getResolver().update(getContentUri(), values, where, whereArgs);
    }

    public int delete(String where, String[] whereArgs) {
        return getResolver().delete(getContentUri(), where, whereArgs);
    }
}
