package com.dornemex.eas.eclite.controller;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * Holds what a person, a public account or the signed-in user shows as a header: the photo and
 * the bitmap drawn from it.
 */
public class HeaderController {

    public static class Header implements Serializable {
        private static final long serialVersionUID = 1L;

        public String photoUrl;
        public String photoId;
        /**
         * Decoded photo; not kept when the header is serialized.
         */
        public transient Bitmap logoBitmap;

        public String getPhotoUrl() {
            return photoUrl;
        }

        /**
         * A fake header stands for an entry made up on the client, not one from the server.
         */
        public boolean isFake() {
            return false;
        }
    }
}
