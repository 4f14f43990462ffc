package com.melvenix.android.update;

/**
 * 6.0.8 changed the group list sync: the last fetch time is cleared so the next sync fetches every group.
 */
public class Upgrade608 extends AppUpgrade {

    public Upgrade608() {
        super("6_0_8");
    }

    @Override
    protected void upgrade() {
        com.dornemex.eas.eclite.cache.Cache.clearGroupLastFetchTime();
    }
}
