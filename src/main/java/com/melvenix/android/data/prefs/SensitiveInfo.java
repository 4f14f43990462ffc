package com.melvenix.android.data.prefs;

/**
 * Holder of the sensitive store by the name the colleague list uses:
 * {@code SensitiveInfo.SensitiveInfoStore} is {@link com.melvenix.android.data.SensitiveInfoStore}.
 */
public final class SensitiveInfo {
    private SensitiveInfo() {
    }

    public static final class SensitiveInfoStore extends com.melvenix.android.data.SensitiveInfoStore {
        private SensitiveInfoStore() {
        }
    }
}
