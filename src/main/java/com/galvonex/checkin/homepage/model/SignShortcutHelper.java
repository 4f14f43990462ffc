/*
 * Shows the check-in screen's reminder dialogs: a company-change reminder, a forced company
 * reminder and a prompt that opens the app's system settings. The company reminder remembers the
 * current company name in UserPrefs, so it appears once per change, while the settings prompt
 * records in UserPrefs only when its left button is pressed. Button presses are tracked through
 * AnalyticsUtils, and the confirm buttons open the company screen.
 */
package com.galvonex.checkin.homepage.model;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import com.jgxxjs.yzj.R;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.model.Me;
import com.galvonex.log.Logger;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;

/**
 * 签到Shortcut辅助工具类
 */
public class SignShortcutHelper {
    /**
     * The remembered and current company names are compared case-insensitively; for example stored
     * "A" with current "b" shows the dialog and stores "b", and a next call with "b" does nothing.
     */
    static void showCommonTeamRemind(final Activity activity) {
        String commonTeam = UserPrefs.getCheckinUserCommonTeam();
        String currentTeam = Me.get().getCurrentCompanyName();
        // With nothing remembered yet, the current company is only stored and no dialog is shown.
        if (TextUtils.isEmpty(commonTeam)) {
            UserPrefs.saveCheckinUserCommonTeam(currentTeam);
            return;
        }
        if (currentTeam.equalsIgnoreCase(commonTeam)) {
            return;
        }
        AnalyticsUtils.trackCommonTeamRemindShown();
        // The new name is stored before the dialog appears, so either button leaves the reminder
        // off until the company changes again.
        UserPrefs.saveCheckinUserCommonTeam(currentTeam);
        DialogUtils.showDialog(activity, "",
                activity.getString(R.string.checkin_remindcommonteam),
                activity.getString(R.string.checkin_remindcommonteam_left),
                new MyDialogBase.ButtonClickListener() {
                    @Override
                    public void onBtnClick(View view) {
                        AnalyticsUtils.trackCommonTeamRemindCancel();
                    }
                },
                activity.getString(R.string.checkin_remindcommonteam_right),
                new MyDialogBase.ButtonClickListener() {
                    @Override
                    public void onBtnClick(View view) {
                        AnalyticsUtils.trackRemindConfirm();
                        ActivityIntentTools.openMyCompany(activity, true, false);
                    }
                });
    }

    /**
     * Shows a single-button dialog and returns true without waiting for a press.
     */
    public static boolean showForceTeamRemind(final Activity activity) {
        DialogUtils.showDialog(activity, "",
                activity.getString(R.string.checkin_remindcommonteam_force),
                activity.getString(R.string.checkin_remindcommonteam_right),
                new MyDialogBase.ButtonClickListener() {
                    @Override
                    public void onBtnClick(View view) {
                        AnalyticsUtils.trackRemindConfirm();
                        ActivityIntentTools.openMyCompany(activity, true, false);
                    }
                });
        return true;
    }

    public static void showRemainShortcutDialog(final Activity activity) {
        DialogUtils.showDialog(activity, "",
                ResourceUtils.getString2(R.string.checkin_homepage_setting_remain_shortcut),
                ResourceUtils.getString2(R.string.checkin_homepage_setting_remain_shortcut_left),
                new MyDialogBase.ButtonClickListener() {
                    @Override
                    public void onBtnClick(View view) {
                        // Only the left button marks the reminder as shown; the right button opens
                        // settings without marking it.
                        UserPrefs.markDaUserShortcutRemindShown();
                    }
                },
                ResourceUtils.getString2(R.string.checkin_homepage_setting_remain_shortcut_right),
                new MyDialogBase.ButtonClickListener() {
                    @Override
                    public void onBtnClick(View view) {
                        try {
                            Intent i = new Intent();
                            i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // Targets the app-details page of this app's own package.
                            i.setData(Uri.fromParts("package", activity.getPackageName(), null));
                            activity.startActivity(i);
                        } catch (Exception e) {
                            Logger.e(e.getMessage());
                        }
                    }
                });
    }
}
