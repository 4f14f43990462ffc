package com.galvonex.telephone_rec;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;

/** Caller ID: a colleague's incoming call shows the popup with the colleague's name. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class CallRecognitionTest {

    @Test
    public void aColleaguesCallShowsTheCallerIdPopup() throws Exception {
        JobServer job = JobServer.start();
        Process server = JobServer.startStandIn();
        Robolectric.buildActivity(HomeMainFragmentActivity.class, job.logIn()).setup();
        ShadowSettings.setCanDrawOverlays(true);

        // 李四 (stubs/server/company.json), a colleague that the login stored, calls: the system calls the
        // phone-state listener that the app registered when it started (kept once per process, so here
        // perhaps by an earlier test's start)
        Field registered = CallRecognitionManager.class.getDeclaredField("phoneStateListener");
        registered.setAccessible(true);
        ((PhoneStateListener) registered.get(null)).onCallStateChanged(TelephonyManager.CALL_STATE_RINGING, "13800000001");

        Context app = RuntimeEnvironment.getApplication();
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        JobServer.waitUntil(() -> {
            for (View window : windows.getViews()) {
                TextView name = window.findViewById(R.id.window_phone_recognition_name);
                if (name != null && "李四".contentEquals(name.getText())) {
                    return true;
                }
            }
            return false;
        });
        server.destroy();
        HomeMainFragmentActivity.finishInstance();
        job.shutdown();
    }
}
