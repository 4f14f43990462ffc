package com.galvonex.networksdk.network;

import android.content.Context;
import android.net.Uri;

import com.galvonex.app.context.AppContextHolder;

import java.io.IOException;
import java.io.InputStream;

/**
 * An INamedInputStream over a content Uri, read through the ContentResolver; the name is the last
 * part of the Uri's path.
 */
public class OkNamedInputStream implements INamedInputStream {

    private final Context context;
    private final Uri uri;

    private OkNamedInputStream(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    /**
     * A null context uses the application's.
     */
    public static OkNamedInputStream fromUri(Context context, Uri uri) {
        return new OkNamedInputStream(context != null ? context : AppContextHolder.getApplication(), uri);
    }

    @Override
    public String getName() {
        String last = uri.getLastPathSegment();
        return last == null ? null : last.substring(last.lastIndexOf('/') + 1);
    }

    @Override
    public InputStream createInputStream() throws IOException {
        return context.getContentResolver().openInputStream(uri);
    }
}
