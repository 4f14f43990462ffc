/*
 * Turns the mock location setting on and off, then installs a known location-faking package in the
 * shadow package manager, checking isCheatEnvironment after each change.
 */
package com.galvonex.checkin.utils.anticheat;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Check-in anti-cheat: a faked-location environment is told apart from a clean one.
 */
@RunWith(RobolectricTestRunner.class)
public class CheatEnvDetectorTest {

    @Test
    public void flagsMockLocationsAndLocationFakingApps() {
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(CheatEnvDetector.isCheatEnvironment(app));

        // This is the secure setting named by Settings.Secure.ALLOW_MOCK_LOCATION, and "1" turns
        // it on.
        Settings.Secure.putString(app.getContentResolver(), "mock_location", "1");
        assertTrue(CheatEnvDetector.isCheatEnvironment(app));
        // Setting it back to "0" clears the flag, so the detector reads the value and not just
        // whether the key exists.
        Settings.Secure.putString(app.getContentResolver(), "mock_location", "0");
        assertFalse(CheatEnvDetector.isCheatEnvironment(app));

        PackageInfo fakeGps = new PackageInfo();
        fakeGps.packageName = "com.lexa.fakegps";
        // Robolectric resets the package manager for each test, so this install does not carry
        // into other tests.
        shadowOf(app.getPackageManager()).installPackage(fakeGps);
        assertTrue(CheatEnvDetector.isCheatEnvironment(app));
    }
}
