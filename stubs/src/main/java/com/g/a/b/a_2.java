package com.g.a.b;

import android.content.Context;

/**
 * Stand-in for an APK channel reader (obfuscated name of a library that cannot be identified from
 * its one call; not served). No channel is written into this build's APK, so there is none to
 * read: the caller falls back to the manifest's YZJ_CHANNEL meta-data.
 */
public class a_2 {
    public static String getChannel(Context context) {
        return null;
    }
}
