/*
 * Checks LocationValidator's result codes. The fix helper builds a location at fixed coordinates
 * with a chosen time and accuracy. Each validate call returns a code, and getLastValidLocation and
 * getCurrentLocation expose what the validator kept. Permissions are granted through the
 * Robolectric application shadow.
 */
package com.galvonex.location.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.galvonex.app.context.AppContextHolder;
import com.galvonex.location.data.YZJLocation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules a check-in location must pass before it is used.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationValidatorTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The validator reads the context through AppContextHolder, so it is set before each test.
        AppContextHolder.setApplication(app);
    }

    /**
     * Same point every time; only the time and accuracy vary between cases.
     */
    private static YZJLocation fix(long time, float accuracy) {
        YZJLocation location = new YZJLocation(30.5, 114.3);
        location.setTime(time);
        location.setAccuracy(accuracy);
        return location;
    }

    @Test
    public void rejectsMissingStaleInaccurateAndUnpermittedFixes() {
        LocationValidator validator = new LocationValidator();
        long now = System.currentTimeMillis();
        // A latitude of 0 gives 5, even though time and accuracy are never set on this location.
        assertEquals(5, validator.validate(new YZJLocation(0, 114.3), null));
        // A fix six minutes old with 30 m accuracy gives 3; a fresh fix with 1000 m accuracy gives
        // 4.
        assertEquals(3, validator.validate(fix(now - 6 * 60 * 1000L, 30f), null));
        assertEquals(4, validator.validate(fix(now, 1000f), null));
        // no location permission granted yet
        assertEquals(2, validator.validate(fix(now, 30f), null));
        // No fix passed, so nothing is kept as the last valid one.
        assertNull(validator.getLastValidLocation());
    }

    @Test
    public void acceptsAFreshAccurateFixAndKeepsItForTenSeconds() {
        // Granting both location permissions clears the permission case, so a fresh fix with 30 m
        // accuracy gives 1.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationValidator validator = new LocationValidator();
        YZJLocation fresh = fix(System.currentTimeMillis(), 30f);
        assertEquals(1, validator.validate(fresh, null));
        assertSame(fresh, validator.getLastValidLocation());

        YZJLocation older = fix(System.currentTimeMillis() - 20 * 1000L, 30f);
        // Twenty seconds old still passes, unlike six minutes, so the staleness limit lies between
        // the two.
        assertEquals(1, validator.validate(older, null));
        // valid, but more than ten seconds old: not handed out as the last fix
        assertNull(validator.getLastValidLocation());
        assertSame(older, validator.getCurrentLocation());
    }
}
