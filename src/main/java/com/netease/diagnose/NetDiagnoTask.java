/*
 * Runs a network diagnosis against one target and streams its step logs into a TextView.
 * TextUpdater.execute clears the view, tags it and runs phoneStateTask on the calling thread. That
 * task starts the diagnosis service with this object as its listener. Each step log is posted to
 * the view as an AppendRunnable, and the final log goes to the optional ResultCallback2.
 */
package com.netease.diagnose;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.netease.LDNetDiagnoService.LDNetDiagnoListener;
import com.netease.LDNetDiagnoService.LDNetDiagnoService;

public class NetDiagnoTask extends TextUpdater implements LDNetDiagnoListener {
    Activity activity;
    TextView textView;
    String url;
    ResultCallback2 callback;

    public NetDiagnoTask(Activity activity, String text, TextView view, ResultCallback2 resultCallback2) {
        super(text, view);
        this.activity = activity;
        this.url = text;
        this.textView = view;
        this.callback = resultCallback2;
    }

    public Runnable phoneStateTask = new Runnable() {
        @Override
        public void run() {
            try {
                // 执行动态权限的校验
                if (ContextCompat.checkSelfPermission(activity,Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    // Without the permission, only the request (code 1) is issued and no diagnosis
                    // runs; execute must be called again once it is granted.
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
                } else {
                    // The application context is passed rather than the activity, and this object
                    // receives the step and finish events.
                    LDNetDiagnoService md = new LDNetDiagnoService(activity.getApplicationContext(),
                             "yzj",
                            getVersion(activity), "", "",
                            url, "", "", "", "", NetDiagnoTask.this);
                    md.setIfUseJNICTrace(false);
                    md.execute(new String[0]);
                }
            } catch (Exception e) {
                // Errors go through the same tagged append path, so they show only if no newer run
                // has retagged the view.
                textView.post(new AppendRunnable(e.toString() + "\n"));
            }
        }
    };

    /**
     * Returns the app's versionName, or an empty string if the package lookup throws.
     */
    public static String getVersion(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            String version = info.versionName;
            return version;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }


    @Override
    public Runnable createTask() {
        return phoneStateTask;
    }

    @Override
    public void OnNetDiagnoUpdated(String currentStepLog) {
        textView.post(new AppendRunnable(currentStepLog));
    }

    @Override
    public void OnNetDiagnoFinished(String log) {
        // The callback is optional; when it is null, the finished log is dropped.
        if (callback != null) {
            callback.onResult(log);
        }
    }

    public interface ResultCallback2 {
        void onResult(String result);
    }
}
