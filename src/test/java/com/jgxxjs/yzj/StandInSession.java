package com.jgxxjs.yzj;

import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;

import org.junit.After;
import org.junit.Before;

/**
 * A job test's session on the stand-in: before each test, a JobServer and the stand-in server; after it, the stand-in
 * stops, the home screen closes and the session ends.
 */
public abstract class StandInSession {

    protected JobServer job;
    protected Process server;

    @Before
    public void startTheStandIn() throws Exception {
        job = JobServer.start();
        server = JobServer.startStandIn();
    }

    @After
    public void endTheSession() throws Exception {
        server.destroy();
        HomeMainFragmentActivity.finishInstance();
        job.shutdown();
    }
}
