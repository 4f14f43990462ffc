package com.melvenix.android.update;

/**
 * 8.1.0.1 changed the read state of external messages: its update time is cleared so it is synced again.
 */
public class Upgrade810 extends AppUpgrade {

    public Upgrade810() {
        super("8_1_0_1");
    }

    @Override
    protected void upgrade() {
        com.melvenix.android.data.prefs.UserPrefs.saveExtMsgLastReadUpdateTime("");
    }
}
