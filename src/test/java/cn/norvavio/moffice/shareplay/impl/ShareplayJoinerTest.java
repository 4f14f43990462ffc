/*
 * Checks that ShareplayJoiner.joinShareplay, given an access code and a server code, starts an
 * activity whose intent carries the shareplay action, both codes as string extras and a connect
 * flag set to true. Robolectric's shadow of the application records each started activity, so the
 * test can read the intent back without any app receiving it.
 */
package cn.norvavio.moffice.shareplay.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareplayJoinerTest {
    @Test
    public void joiningOpensTheOfficeAppWithTheCodes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new ShareplayJoiner(app).joinShareplay("access-1", "server-2");

        // getNextStartedActivity takes a recorded intent off the shadow's list, and this test
        // starts only the joiner's.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("cn.norvavio.moffice.shareplay.intent.action.THIRD_SHAREDPLAY_ACTION", started.getAction());
        assertEquals("access-1", started.getStringExtra("ppt_sharedplayConnect_accessCode"));
        assertEquals("server-2", started.getStringExtra("ppt_sharedplayConnect_serverCode"));
        // Because the default is false, a missing flag fails the assertion instead of passing
        // unnoticed.
        assertTrue(started.getBooleanExtra("ppt_sharedplayConnect", false));
    }
}
