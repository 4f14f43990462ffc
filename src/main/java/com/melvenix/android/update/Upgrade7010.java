package com.melvenix.android.update;

/**
 * 7.0.1.0 added company parameters: their update time is cleared so they are fetched again.
 */
public class Upgrade7010 extends AppUpgrade {

    public Upgrade7010() {
        super("7_0_1_0");
    }

    @Override
    protected void upgrade() {
        com.melvenix.android.data.prefs.UserPrefs.saveMCloudParamLastUpdateTime("");
    }
}
