package com.melvenix.android.data.prefs.sensitive;

/**
 * The name part of the code uses for {@link com.melvenix.android.data.SensitiveInfoStore}.
 */
public class SensitiveInfoStore extends com.melvenix.android.data.SensitiveInfoStore {
    private SensitiveInfoStore() {
    }
}
