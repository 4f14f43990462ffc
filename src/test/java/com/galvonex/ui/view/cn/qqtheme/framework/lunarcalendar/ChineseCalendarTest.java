/*
 * Converts with ChineseCalendar in both directions: from a Gregorian date to a lunar detail
 * string, and from a lunar year, month and day back to Gregorian fields. In the constructor that
 * takes true and lunar parts, a leap month is given as a negative month number.
 */
package com.galvonex.ui.view.cn.qqtheme.framework.lunarcalendar;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ChineseCalendarTest {

    @Test
    public void gregorianDatesReadAsLunarDatesIncludingLeapMonths() {
        // Lunar new year 2024 fell on 10 February 2024, its eve on the 30th of the last month; 2023 had
        // a leap second month from 22 March.
        assertEquals("2024年正月初一", new ChineseCalendar(2024, Calendar.FEBRUARY, 10).getLunarDetailString());
        // 闰 marks the leap second month, which begins on 22 March 2023.
        assertEquals("2023年闰二月初一", new ChineseCalendar(2023, Calendar.MARCH, 22).getLunarDetailString());
        // 9 February 2024 is still lunar year 2023: it reads as the 30th of the last month, 腊月.
        assertEquals("2023年腊月三十", new ChineseCalendar(2024, Calendar.FEBRUARY, 9).getLunarDetailString());
    }

    @Test
    public void aLunarDateTurnsBackIntoItsGregorianDate() {
        // Month -2 is the leap second month; its first day is expected back as 22 March 2023, the
        // same date used above.
        ChineseCalendar leap = new ChineseCalendar(true, 2023, -2, 1);
        assertEquals(2023, leap.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, leap.get(Calendar.MONTH));
        assertEquals(22, leap.get(Calendar.DAY_OF_MONTH));

        // The regular second month starts on 20 February; Calendar months count from zero, which
        // is why the constant FEBRUARY is compared.
        ChineseCalendar regular = new ChineseCalendar(true, 2023, 2, 1);
        assertEquals(Calendar.FEBRUARY, regular.get(Calendar.MONTH));
        assertEquals(20, regular.get(Calendar.DAY_OF_MONTH));
    }
}
