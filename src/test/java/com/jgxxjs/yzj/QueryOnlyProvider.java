package com.jgxxjs.yzj;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.net.Uri;

/** A store of the phone's (its address book, its gallery, its media) as a test fills it: it answers queries only. */
public abstract class QueryOnlyProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
