package com.melvenix.android.data;

import com.tencent.mmkv.MMKV;

/**
 * The store of the user's sensitive details (name, bound phone and e-mail, organisation cache,
 * password), kept apart from the other preferences so that logging out can wipe it in one go.
 */
public class SensitiveInfoStore {
    private static final String STORE_ID = "sensitive_info";

    protected SensitiveInfoStore() {
    }

    public static MMKV getSensitiveStore() {
        return MMKV.mmkvWithID(STORE_ID);
    }

    public static void clearSensitiveInfo() {
        getSensitiveStore().clear().commit();
    }
}
