/*
 * Pins the default time zone to UTC around each test. It checks DateUtils conversions between
 * Beijing time (GMT+8) and the device zone, and how they handle unparsable and empty input.
 */
package com.galvonex.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.threeten.bp.temporal.ChronoUnit;

import java.util.TimeZone;

public class DateUtilsTest {
    private TimeZone saved;

    @Before
    public void useUtc() {
        saved = TimeZone.getDefault();
        // The results below depend on the default zone, and UTC makes them the same on every
        // machine.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void restore() {
        TimeZone.setDefault(saved);
    }

    @Test
    public void messageTimesAreBeijingTimeAndShownInTheDevicesZone() {
        // Epoch 0 is 08:00 in Beijing, so formatTime formats in GMT+8 whatever the device zone is.
        assertEquals("1970-01-01 08:00:00", DateUtils.formatTime(0L));
        // UTC is eight hours behind Beijing
        assertEquals("2024-01-15 02:30:00", DateUtils.normalizeToGmt8("2024-01-15 10:30:00"));
        assertEquals("not a time", DateUtils.normalizeToGmt8("not a time"));
        assertEquals("2024-01-15 10:40:00", DateUtils.offsetTime("2024-01-15 10:30:00", 10, ChronoUnit.MINUTES));
        assertNull(DateUtils.offsetTime("", 10, ChronoUnit.MINUTES));
        // This crosses midnight: 60 seconds up to 00:00:00 plus 30 more gives 90.
        assertEquals(90, DateUtils.secondsBetween("2024-01-15 23:59:00", "2024-01-16 00:00:30"));
        assertFalse(DateUtils.isValidDateTime("2024-01-15"));
    }

    @Test
    public void timeOfDayFromAnotherZoneIsMovedToTheDevicesZone() {
        assertEquals("14:00", DateUtils.convertTimeOfDay("22:00", "Asia/Shanghai"));
        assertEquals("22:00", DateUtils.convertTimeOfDay("22:00", ""));
    }
}
