package com.dornemex.eas.eclite.ui.utils;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Chat times: today, yesterday and the day before read as words, older days in full.
 */
@RunWith(RobolectricTestRunner.class)
public class PrettyDateFormatTest {

    private static Date daysAgoAt(int days, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return c.getTime();
    }

    @Test
    public void recentDaysAreNamedAndOlderOnesUseTheFullPattern() {
        PrettyDateFormat format = new PrettyDateFormat("# HH:mm", "yyyy-MM-dd HH:mm");
        assertEquals("今天 09:05", format.format(daysAgoAt(0, 9, 5)));
        assertEquals("昨天 23:59", format.format(daysAgoAt(1, 23, 59)));
        assertEquals("前天 00:00", format.format(daysAgoAt(2, 0, 0)));

        Date older = daysAgoAt(3, 8, 30);
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(older), format.format(older));
        // the full pattern stays in force after a named day was formatted
        assertEquals("yyyy-MM-dd HH:mm", format.toPattern());
    }
}
