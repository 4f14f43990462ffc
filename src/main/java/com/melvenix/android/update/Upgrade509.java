package com.melvenix.android.update;

/**
 * 5.0.9.1 stores the start-up ads differently: the cached ads and their pictures are removed and fetched again.
 */
public class Upgrade509 extends AppUpgrade {

    public Upgrade509() {
        super("5.0.9.1");
    }

    @Override
    protected void upgrade() {
        com.melvenix.android.util.LoadingHelper.reset();
    }
}
