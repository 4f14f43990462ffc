package com.galvonex.im.forward;

import android.database.Cursor;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.galvonex.common.ui.adapter.cursor.SampleRecyclerCursorAdapter;
import com.melvenix.android.dao.AbstractDataHelper;

/**
 * Loader callbacks that load the data helper's cursor and hand it to a cursor adapter.
 * Subclasses may override onCursorLoaded to look at the cursor first; calling super hands it on.
 */
public class SampleCursorAdapterCallback implements LoaderManager.LoaderCallbacks<Cursor> {

    private final AbstractDataHelper dataHelper;
    private final SampleRecyclerCursorAdapter adapter;

    public SampleCursorAdapterCallback(AbstractDataHelper dataHelper, SampleRecyclerCursorAdapter adapter) {
        this.dataHelper = dataHelper;
        this.adapter = adapter;
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return dataHelper.getCursorLoader();
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        onCursorLoaded(loader, data);
    }

    public void onCursorLoaded(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }
}
