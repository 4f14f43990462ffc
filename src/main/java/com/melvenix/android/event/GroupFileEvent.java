package com.melvenix.android.event;
import android.net.Uri;

/**
 * Posted when a chat link opens the group's files.
 */
public class GroupFileEvent {
    public final Uri uri;

    public GroupFileEvent(Uri uri) {
        this.uri = uri;
    }
}
