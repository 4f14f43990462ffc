package com.melvenix.android.event;
import android.net.Uri;

/**
 * Posted when a chat link opens the group's files.
 */
public class GroupFileSchemeEvent {
    public Uri uri;

    public GroupFileSchemeEvent() {
    }

    public GroupFileSchemeEvent(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
