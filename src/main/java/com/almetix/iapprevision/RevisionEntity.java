package com.almetix.iapprevision;

import android.graphics.Bitmap;

/**
 * One user's signature in a revision field: the user and the signature image.
 */
public class RevisionEntity {
    private final String userName;
    private final Bitmap bitmap;

    public RevisionEntity(String userName, Bitmap bitmap) {
        this.userName = userName;
        this.bitmap = bitmap;
    }

    public String getUserName() {
        return userName;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
