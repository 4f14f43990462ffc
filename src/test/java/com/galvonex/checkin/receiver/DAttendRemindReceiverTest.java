/*
 * Checks the minute alarm receiver against reminders stored through the singleton
 * DASignRemindHelper. A reminder timed by the receiver's own getRemindTimeText(0) and set for
 * every day makes onReceive post notification 16, and tapping it opens the daily attendance home
 * page. After cancelStartWorkNotification, a second alarm posts nothing. A second test asks the
 * helper directly whether a smart-working-day reminder with no picked weekday is due on given
 * weekdays.
 */
package com.galvonex.checkin.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.galvonex.checkin.data.database.DASignRemindHelper;
import com.galvonex.checkin.domain.SignRemindNewInfo;
import com.galvonex.checkin.homepage.DailyAttendHomePageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/**
 * Check-in reminders: the minute alarm posts the start-work notification when a reminder
 * is set for this minute and day, once per minute.
 */
@RunWith(RobolectricTestRunner.class)
public class DAttendRemindReceiverTest {

    @Test
    public void aReminderDueNowPostsTheCheckInNotificationOncePerMinute() {
        Application app = RuntimeEnvironment.getApplication();
        DAttendRemindReceiver receiver = new DAttendRemindReceiver();
        SignRemindNewInfo remind = new SignRemindNewInfo();
        remind.setId("r1");
        remind.setRemind(true);
        remind.setRemindWeekDate(SignRemindNewInfo.EVERY_DAY);
        // The time comes from the receiver rather than being written by hand, so its format and
        // minute are the ones onReceive is tested against.
        remind.setRemindTime(receiver.getRemindTimeText(0));
        DASignRemindHelper.getInstance().bulkInsert(remind);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        receiver.onReceive(app, new Intent("com.galvonex.attend.remind"));
        assertNotNull(shadowOf(notifications).getNotification(16));
        Intent open = shadowOf(shadowOf(notifications).getNotification(16).contentIntent).getSavedIntent();
        assertEquals(DailyAttendHomePageActivity.class.getName(), open.getComponent().getClassName());

        // Cancelling clears the posted notification, so a null below means the repeat alarm in the
        // same minute posted nothing new.
        DAttendRemindReceiver.cancelStartWorkNotification();
        receiver.onReceive(app, new Intent("com.galvonex.attend.remind"));
        assertNull(shadowOf(notifications).getNotification(16));
    }

    @Test
    public void aSmartWorkdayReminderIsDueOnWeekdaysOnly() {
        // saved as the edit screen saves it: smart working days, no day picked
        SignRemindNewInfo remind = new SignRemindNewInfo();
        remind.setId("r2");
        remind.setRemind(true);
        remind.setSmartWorkDay(true);
        // The weekday is 0 with smart working day on, so the due days come from the smart flag
        // alone.
        remind.setRemindWeekDate(0);
        remind.setRemindTime("08:30");
        DASignRemindHelper.getInstance().bulkInsert(remind);

        // the minute alarm asks this with today's weekday
        assertTrue(DASignRemindHelper.getInstance().query(true, Calendar.MONDAY, "08:30"));
        assertTrue(DASignRemindHelper.getInstance().query(true, Calendar.FRIDAY, "08:30"));
        // Monday and Friday are due and Sunday is not; Saturday is left unchecked.
        assertFalse(DASignRemindHelper.getInstance().query(true, Calendar.SUNDAY, "08:30"));
    }
}
