/*
 * Checks that CallRingManager starts the vibrator only when the ringer is in vibrate mode, and
 * that stopRing ends it, using Robolectric's audio manager and vibrator shadow.
 */
package com.galvonex.meeting.common.call;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.os.Vibrator;

import com.galvonex.app.context.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class CallRingManagerTest {

    /** An incoming meeting call vibrates in vibrate mode, not in silent mode, and stops with the ring. */
    @Test
    public void ringVibratesByRingerMode() {
        Application app = RuntimeEnvironment.getApplication();
        // Set before the ring manager is first fetched and used, so it works against this test's
        // application.
        AppContextHolder.setApplication(app);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
        CallRingManager ring = CallRingManager.getInstance();

        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        ring.startRing();
        assertFalse(vibrator.isVibrating());
        // Stopped between the two modes so the vibrate-mode start begins from a stopped ring.
        ring.stopRing();

        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        ring.startRing();
        assertTrue(vibrator.isVibrating());
        ring.stopRing();
        assertFalse(vibrator.isVibrating());
    }
}
