/*
 * Closes or quiets the current activity shortly after a scheme route reports success. A successful
 * onResult posts a 500 ms delayed task on the window's decor view. When that task runs, it exits
 * if the activity is gone or finishing. A plain activity is finished. An AssistantActivity is left
 * alone while it is the top activity; otherwise it pauses listening when keepAlive is set, or
 * exits with animation when it is not. The activity is held through a WeakReference, and keepAlive
 * is read only when the delayed task runs.
 */
package com.galvonex.assistant;

import android.app.Activity;
import android.text.TextUtils;

import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.SchemeRouter;
import com.galvonex.assistant.ui.AssistantActivity;

import java.lang.ref.WeakReference;

public class ActivityAutoFinisher implements SchemeRouter.ResultCallback2 {

    WeakReference<Activity> activityRef;
    private boolean keepAlive;

    public ActivityAutoFinisher(final Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onResult(boolean success) {
        if (success && activityRef.get() != null && !activityRef.get().isFinishing()) {

            // 延时后再处理当前页面
            activityRef.get().getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The state is checked again because during the 500 ms delay the activity may
                    // have been collected or started finishing.
                    if (activityRef.get() == null || activityRef.get().isFinishing()) {
                        return;
                    }

                    if (activityRef.get() instanceof AssistantActivity) {
                        AssistantActivity assistantActivity = (AssistantActivity) activityRef.get();

                        // 小助手页面在顶层，不执行后续操作
                        if (TextUtils.equals(AssistantActivity.class.getName(), ActivityIntentTools.getTopActivityName(assistantActivity))) {
                            return;
                        }

                        // keepAlive comes from setKeepAlive. It stays false unless a caller sets
                        // it.
                        if (keepAlive) {
                            assistantActivity.pauseListening();
                        } else {
                            assistantActivity.exitWithAnimation();
                        }

                    } else {
                        activityRef.get().finish();
                    }
                }
            }, 500);
        }
    }

    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }
}
