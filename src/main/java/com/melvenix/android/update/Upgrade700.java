package com.melvenix.android.update;

/**
 * 7.0.0.1 changed the external-friend data: its update time is cleared so the friends are fetched again.
 */
public class Upgrade700 extends AppUpgrade {

    public Upgrade700() {
        super("7_0_0_1");
    }

    @Override
    protected void upgrade() {
        com.melvenix.android.data.prefs.UserPrefs.saveContactExtFriendUpdateTime("");
    }
}
