/*
 * Starts an activity from the SDK's application context, returning false instead of throwing when
 * there is no context, no matching activity, a non-exported target, or a failure during the start.
 */
package com.galvonex.downloadsdk.util;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.galvonex.downloadsdk.DownloadSdk;

public class IntentLauncher {

    public static boolean startActivitySafely(Intent intent) {
        Context context = DownloadSdk.getInstance().getApplicationContext();
        if (context == null)
            return false;
        PackageManager pm = context.getPackageManager();
        ComponentName comp = intent.resolveActivity(pm);
        if (comp == null)
            return false;
        ActivityInfo activityInfo = intent.resolveActivityInfo(pm, intent.getFlags());
        // A resolved activity that is not exported is refused; when no activity info resolves, the
        // start is still attempted.
        if (activityInfo != null) {
            if (!activityInfo.exported) {
                return false;
            }
        }

        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // ignore
        }
        return false;
    }

}
