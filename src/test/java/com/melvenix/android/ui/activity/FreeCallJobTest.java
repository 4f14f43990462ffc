package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;
import com.jgxxjs.yzj.StandInSession;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A freecall link against the stand-in server: the company's smart call, its refusal of a number it can't call, and otherwise the call-back answered. */
@RunWith(RobolectricTestRunner.class)
public class FreeCallJobTest extends StandInSession {

    @Test
    public void aRefusedCallShowsWhyAndAnAcceptedOneWaits() throws Exception {
        Intent login = job.logIn();
        HomeMainFragmentActivity home = Robolectric.buildActivity(HomeMainFragmentActivity.class,
                new Intent(login).setData(Uri.parse("cloudhub://freecall?phone=12345&receiverid="))).setup().get();
        Intent waiting = JobServer.nextStarted(home, FreeCallWaitingActivity.class);

        // the company has smart-call minutes; a number that is no phone's is refused
        FreeCallWaitingActivity refused = Robolectric.buildActivity(FreeCallWaitingActivity.class, waiting).setup().get();
        TextView reason = refused.findViewById(R.id.tv_call_failed_reason);
        JobServer.waitUntil(() -> "对方号码不可用".equals(reason.getText().toString()));
        assertEquals(View.VISIBLE, refused.findViewById(R.id.layout_call_failed).getVisibility());
        assertEquals(View.VISIBLE, refused.findViewById(R.id.smart_call_tip_ll).getVisibility());

        // a colleague's call is placed: the page waits for the call-back to answer it
        Intent toLiSi = new Intent(waiting).putExtra("extra_calling_phone", "13800000001").putExtra("extra_calling_receiverId", "u2");
        FreeCallWaitingActivity accepted = Robolectric.buildActivity(FreeCallWaitingActivity.class, toLiSi).setup().get();
        TelephonyManager phone = (TelephonyManager) accepted.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        JobServer.waitUntil(() -> shadowOf(phone).getListener() != null);
        assertEquals(View.GONE, accepted.findViewById(R.id.layout_call_failed).getVisibility());
        assertFalse(accepted.isFinishing());
    }
}
