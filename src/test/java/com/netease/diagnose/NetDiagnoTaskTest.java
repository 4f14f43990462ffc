package com.netease.diagnose;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NetDiagnoTaskTest {
    @Test
    public void diagnosingADomainReportsItsDnsResultToTheCallback() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        final CountDownLatch done = new CountDownLatch(1);
        final StringBuilder result = new StringBuilder();

        new NetDiagnoTask(activity, "localhost", new TextView(activity), log -> {
            result.append(log);
            done.countDown();
        }).execute();

        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertTrue(result.toString(), result.toString().contains("localhost"));
        assertTrue(result.toString(), result.toString().contains("DNS"));
    }
}
