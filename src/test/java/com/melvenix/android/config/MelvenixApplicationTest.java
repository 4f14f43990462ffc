/*
 * Checks under Robolectric that the application object built from the manifest is a
 * MelvenixApplication. It also checks that its startup left the shared singletons pointing at that
 * object and at a localhost endpoint.
 */
package com.melvenix.android.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dornemex.eas.eclite.support.net.NetRequestSender;
import com.dornemex.eas.eclite.ui.EContactApplication;
import com.dornemex.emp.prefs.EmpAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The application the manifest names starts: its onCreate ran with the server at localhost. */
@RunWith(RobolectricTestRunner.class)
public class MelvenixApplicationTest {

    @Test
    public void startsWithTheManifestEndpoint() {
        Object app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MelvenixApplication);
        assertSame(app, EContactApplication.getInstance());
        assertSame(app, MelvenixApplication.getContext());
        assertEquals("http://localhost", EmpAccount.getInstance().getOpenEndpoint());
        // Base URL index 3 is checked only by its prefix, so any path the sender appends after the
        // host still passes.
        assertTrue(NetRequestSender.getBaseUrl(3).startsWith("http://localhost"));
    }
}
