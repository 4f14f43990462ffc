/*
 * Checks whether this app is exempt from battery optimisation and, if it is not, shows a dialog
 * whose confirm button opens the system screen that asks to exempt this package.
 * isIgnoringBatteryOptimizations gates checkBatteryOptimization. The only state is a boolean flag
 * in AppPrefs that marks the user as asked, and it limits the dialog to one showing unless force
 * is set.
 */
package com.melvenix.android.ui.homemain;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;

import com.jgxxjs.yzj.R;
import com.melvenix.android.data.prefs.AppPrefs;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;

/**
 * Asks the user, once, to let the app run unrestricted by battery optimisation, so that messages
 * keep arriving in the background.
 */
public class BatteryOptimizationHelper {

    /**
     * Preference key of the asked flag. It is written as true just before the dialog shows.
     */
    private static final String KEY_ASKED = "battery_optimization_asked";

    public static boolean isIgnoringBatteryOptimizations(Context context) {
        // Releases before Android 6.0 (API 23) have no per-app battery optimisation, so the app
        // counts as exempt there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A missing PowerManager is treated as exempt, so no dialog is shown.
        return powerManager == null || powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    /**
     * force asks again even when the user was asked before.
     */
    public static void checkBatteryOptimization(final Activity activity, boolean force) {
        if (isIgnoringBatteryOptimizations(activity)) {
            return;
        }
        // Without force, a user who was already asked is not asked again, whatever they chose.
        if (!force && AppPrefs.getPrefs().getBoolean(KEY_ASKED, false)) {
            return;
        }
        // The flag is set before the dialog appears, so cancelling or dismissing it also counts as
        // having asked.
        AppPrefs.getPrefs().putBoolean(KEY_ASKED, true);
        DialogUtils.showDialog(activity, activity.getString(R.string.battery_optimization_title),
                activity.getString(R.string.battery_optimization_tip),
                activity.getString(android.R.string.cancel), null,
                activity.getString(R.string.go_set), new MyDialogBase.ButtonClickListener() {
                    @Override
                    public void onBtnClick(View view) {
                        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                        // The request action needs the package URI of the app to exempt.
                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                        try {
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            // If starting the direct request throws, for example because nothing
                            // handles it, this falls back to the general list of optimisation
                            // settings.
                            activity.startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
                        }
                    }
                });
    }
}
