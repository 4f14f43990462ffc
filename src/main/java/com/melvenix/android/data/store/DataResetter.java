package com.melvenix.android.data.store;

/**
 * The name the registration flow uses for {@link com.melvenix.android.data.AppDataCleaner}.
 */
public class DataResetter extends com.melvenix.android.data.AppDataCleaner {
    private DataResetter() {
    }
}
