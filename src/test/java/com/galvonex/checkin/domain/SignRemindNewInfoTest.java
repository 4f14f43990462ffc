/*
 * Checks how a reminder's weekday digits map to its day mask, to membership of single days and to
 * the label shown. The digits follow Calendar's numbering, where Sunday is 1 and Saturday is 7, so
 * "23456" covers Monday through Friday and equals WORK_DAY.
 */
package com.galvonex.checkin.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melvenix.android.util.ResourceUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/**
 * Check-in reminders: which weekdays a reminder covers and how its days read.
 */
@RunWith(RobolectricTestRunner.class)
public class SignRemindNewInfoTest {

    @BeforeClass
    public static void setUpClass() {
        // getString2 resolves labels through this context, so it is set once before any test reads
        // a label.
        ResourceUtils.setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void weekdayDigitsSetTheDayMaskAndTheDaysItCovers() {
        SignRemindNewInfo remind = new SignRemindNewInfo();
        remind.setRemindWeekDate("23456");
        assertEquals(SignRemindNewInfo.WORK_DAY, remind.getRemindWeekDate());
        assertTrue(remind.isContainDay(Calendar.MONDAY));
        assertTrue(remind.isContainDay(Calendar.FRIDAY));
        assertFalse(remind.isContainDay(Calendar.SUNDAY));
        assertFalse(remind.isContainDay(Calendar.SATURDAY));

        // Monday to Friday is listed day by day unless the reminder follows smart working days.
        assertEquals(5, remind.getWeekMarks().split("，").length);
        // With smart working days on, the Monday-to-Friday reminder reads as the single
        // working-day label instead of five day names.
        remind.setSmartWorkDay(true);
        assertEquals(ResourceUtils.getString2(com.jgxxjs.yzj.R.string.checkin_remind_working_day), remind.getWeekMarks());
        // The smart flag is cleared first so that the every-day label comes from the day string
        // alone.
        remind.setSmartWorkDay(false);
        remind.setRemindWeekDate(SignRemindNewInfo.EVERY_DAY);
        assertEquals(ResourceUtils.getString2(com.jgxxjs.yzj.R.string.checkin_remind_every_day), remind.getWeekMarks());
    }
}
