/*
 * Keeps the focus push (do not disturb) state and settings in TeamPrefs under fixed keys and
 * formats them for display. The state is one of "none", "meeting" or "offwork", stored with an end
 * time in milliseconds; the work config is one string, "days,HH:mm", which getSegment splits and
 * mergeWithStored rebuilds. broadcastFocusState sends each change both as a local broadcast and as
 * an EventBus event. The weekday and date helpers use the device's default locale and time zone.
 */
package com.galvonex.ui.activity.focuspush;

import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jgxxjs.yzj.R;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.app.context.AppContextHolder;
import com.galvonex.ui.activity.focuspush.event.FocusPushStateEvent;

import org.greenrobot.eventbus.EventBus;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 专注推送（免打扰）的本地状态与设置：状态（none/meeting/offwork）、结束时间、会议时长、
 * 工作日配置（"工作日序号,下班时间"，如 "12345,18:00"）与时区，以及日期格式工具。
 */
public class FocusPushUtils {
    private static final String KEY_STATE = "focus_push_state";
    private static final String KEY_TIME = "focus_push_time";
    private static final String KEY_MEETING_DURATION = "focus_push_meeting_duration";
    private static final String KEY_WORK_CONFIG = "focus_push_working_day";
    private static final String KEY_TIMEZONE = "focus_push_timezone";
    private static final String SEPARATOR = ",";
    private static final String DEFAULT_TIME_SLOT = "18:00";

    public static void saveFocusState(String state) {
        TeamPrefs.putString(KEY_STATE, state);
    }

    public static void saveFocusTime(long time) {
        TeamPrefs.putLong(KEY_TIME, time);
    }

    public static void resetFocusState() {
        saveFocusState("none");
        // Time 0 is what getStoredFocusTime treats as no end time.
        saveFocusTime(0);
    }

    /** meeting 与 offwork 两种状态算开启免打扰。 */
    public static boolean isActiveState(String state) {
        return TextUtils.equals(state, "meeting") || TextUtils.equals(state, "offwork");
    }

    public static boolean isMeetingMode() {
        return TextUtils.equals(TeamPrefs.getString(KEY_STATE), "meeting");
    }

    public static boolean isOffWorkMode() {
        return TextUtils.equals(TeamPrefs.getString(KEY_STATE), "offwork");
    }

    /** 通知免打扰条（本地广播）与详情页（EventBus）状态已变。 */
    public static void broadcastFocusState(boolean open) {
        // The same flag goes to two channels: a LocalBroadcast for receivers of this action and a
        // FocusPushStateEvent on the default EventBus.
        Intent intent = new Intent("action_non_disturb_status_change");
        intent.putExtra("extra_data_notify_focus_push_state_change", open);
        LocalBroadcastManager.getInstance(AppContextHolder.getAppContext()).sendBroadcast(intent);
        EventBus.getDefault().post(new FocusPushStateEvent(open));
    }

    /** 免打扰自动结束的时刻，如 "18:30"；不在今天时带上日期。 */
    public static String getStoredFocusTime() {
        long time = TeamPrefs.getLong(KEY_TIME);
        // Zero or negative means no end time is stored.
        if (time <= 0) {
            return "";
        }
        // Example: an end time at 18:30 today gives "18:30"; one tomorrow gives its month and day
        // before the time, such as "06-01 18:30".
        String pattern = isSameDay(new Date(time), new Date()) ? "HH:mm" : "MM-dd HH:mm";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /** 会议时长序号（1-3），未设置时为 "1"。 */
    public static String getStoredMeetingDuration() {
        String duration = TeamPrefs.getString(KEY_MEETING_DURATION);
        // An empty or null stored value falls back to "1".
        return TextUtils.isEmpty(duration) ? "1" : duration;
    }

    public static void saveMeetingDuration(String duration) {
        TeamPrefs.putString(KEY_MEETING_DURATION, duration);
    }

    /** 会议时长序号的显示文字：序号即小时数。 */
    public static String formatTipLabel(String index) {
        return ResourceUtils.getString(R.string.focus_push_duration_hours, index);
    }

    public static String getStoredWorkConfig() {
        return TeamPrefs.getString(KEY_WORK_CONFIG);
    }

    public static void saveWorkDays(String workConfig) {
        TeamPrefs.putString(KEY_WORK_CONFIG, workConfig);
    }

    public static String getFirstSegment(String config) {
        return getSegment(config, 0);
    }

    /** 下班时间 "HH:mm"，未设置时为 18:00。 */
    public static String getStoredTimeSlot() {
        String slot = getSegment(getStoredWorkConfig(), 1);
        // Falls back when the config is empty or has no second part, for example "12345" or
        // "12345,".
        return TextUtils.isEmpty(slot) ? DEFAULT_TIME_SLOT : slot;
    }

    /**
     * 以 value 替换已存工作日配置中的一段：isTimeSlot 为 false 替换工作日序号，为 true 替换下班时间。
     */
    public static String mergeWithStored(boolean isTimeSlot, String value) {
        String stored = getStoredWorkConfig();
        // Example with "12345,18:00" stored: (true, "19:30") gives "12345,19:30" and (false,
        // "135") gives "135,18:00". With nothing stored the time slot falls back to 18:00; a null
        // value for days becomes "".
        String days = isTimeSlot ? getFirstSegment(stored) : value;
        String slot = isTimeSlot ? value : getStoredTimeSlot();
        return (days == null ? "" : days) + SEPARATOR + slot;
    }

    private static String getSegment(String config, int position) {
        if (TextUtils.isEmpty(config)) {
            return "";
        }
        // The limit -1 keeps trailing empty parts, so "12345," splits into "12345" and "", and the
        // empty second part then counts as missing.
        String[] parts = config.split(SEPARATOR, -1);
        return position < parts.length ? parts[position].trim() : "";
    }

    public static String getStoredTimezone() {
        return TeamPrefs.getString(KEY_TIMEZONE);
    }

    public static void saveTimezone(String timezone) {
        TeamPrefs.putString(KEY_TIMEZONE, timezone);
    }

    /** 序号 1-7 为周一到周日。 */
    public static String getWeekdayName(int index) {
        // Maps 1 (Monday) to 2 and 7 (Sunday) to 1, the numbering of Calendar and of the
        // getShortWeekdays array, whose slot 0 is unused.
        int calendarDay = normalizeWeekday(index) % 7 + 1;
        return new DateFormatSymbols(Locale.getDefault()).getShortWeekdays()[calendarDay];
    }

    /** 任意整数折算到 1-7（周一到周日），用作排序值。 */
    public static int normalizeWeekday(int index) {
        // Adding 7 before the second modulo keeps negative inputs in range: 0 gives 7, 8 gives 1,
        // -6 gives 1.
        return ((index - 1) % 7 + 7) % 7 + 1;
    }

    /** 时刻 "HH:mm"。 */
    public static String formatTime(long millis) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(millis));
    }

    /** "HH:mm", e.g. (9, 5) gives "09:05". */
    public static String formatClock(int hour, int minute) {
        // Locale.US fixes the digits as 0-9 whatever the device locale is.
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }

    public static boolean isSameDay(Date first, Date second) {
        Calendar a = Calendar.getInstance();
        a.setTime(first);
        Calendar b = Calendar.getInstance();
        b.setTime(second);
        // Both dates are read in the default time zone; comparing year and day of year tells apart
        // the same calendar day in different years.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isTomorrow(long timestamp) {
        return isDayOffset(timestamp, 1);
    }

    public static boolean isYesterday(long timestamp) {
        return isDayOffset(timestamp, -1);
    }

    private static boolean isDayOffset(long timestamp, int days) {
        // Starts from now and moves by whole days, so 1 checks tomorrow and -1 yesterday, whatever
        // the time of day.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, days);
        return isSameDay(new Date(timestamp), day.getTime());
    }
}
