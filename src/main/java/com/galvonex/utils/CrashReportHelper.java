/*
 * Sets up Bugly crash reporting with the app channel and a crash callback from WebManager. Reports
 * are then tagged with the device id, plus the person id when Me has a non-empty id.
 */
package com.galvonex.utils;

import android.content.Context;
import android.text.TextUtils;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.client.channel.ChannelUtils;
import com.dornemex.eas.eclite.model.Me;
import com.tencent.bugly.crashreport.CrashReport;
import com.galvonex.web.core.WebManager;

public class CrashReportHelper {

    public static void initCrashReport(final Context context) {
        final String activePackageName = context.getPackageName();
        final String processName = MelvenixApplication.getProcessName();
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        // Uploads only from the process named after the package, or when the process name is
        // unknown.
        strategy.setUploadProcess(processName == null || processName.equals(activePackageName));
        strategy.setAppChannel(ChannelUtils.getChannel());
        strategy.setCrashHandleCallback(WebManager.createCrashHandleCallback(context));
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false, strategy);
        CrashReport.setUserId(DeviceIdManager.getInstance().getDeviceId());
        if (!TextUtils.isEmpty(Me.get().id)) {
            CrashReport.putUserData(context, "personId", Me.get().id);
        }
    }

}
