package com.galvonex.checkin.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jgxxjs.yzj.R;
import com.melvenix.android.domain.PushMessage;
import com.melvenix.android.ui.notification.NotifyManager;
import com.galvonex.checkin.homepage.DailyAttendHomePageActivity;

/**
 * Check-in pushes (mode 9, "签到新消息"): shown as the check-in notification, which opens the
 * check-in home.
 */
public class CheckinPushHelper {
    public static final int MODE_CHECKIN = 9;
    /** Same id as the check-in reminder, so one clears the other. */
    private static final int NOTIFY_ID = 16;

    /**
     * Returns whether the push was a check-in push (and is shown).
     */
    public static boolean handleCheckinPush(Context context, PushMessage pushMessage) {
        if (pushMessage == null || pushMessage.mode != MODE_CHECKIN) {
            return false;
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, DailyAttendHomePageActivity.class));
        intent.setAction("com.melvenix.client.action.ACTION_START_CHECKIN_MAIN");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        String text = TextUtils.isEmpty(pushMessage.content)
                ? context.getString(R.string.mobileSign_startWork_hint) : pushMessage.content;
        NotifyManager.getInstance().show(context, NOTIFY_ID, R.drawable.notify_small_icon,
                R.drawable.notify_sign_large_icon, text, intent, null);
        return true;
    }
}
