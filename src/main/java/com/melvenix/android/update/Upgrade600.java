package com.melvenix.android.update;

/**
 * 6.0.0 keeps the login people of the login screen in the new login store: the old cached user values are reset, so the login screen starts clean.
 */
public class Upgrade600 extends AppUpgrade {

    public Upgrade600() {
        super("6_0_0");
    }

    @Override
    protected void upgrade() {
        com.dornemex.eas.eclite.ui.utils.CacheCleaner.resetCacheValues();
        com.melvenix.android.data.prefs.AppPrefs.markUserInfosCleared();
    }
}
