/*
 * Manages one shared loading dialog for the app. Every show overload ends in showLoadingInternal,
 * which replaces the current dialog with a new V9LoadingDialog, applies any optional settings and
 * shows it. The Activity variants post the show through a Handler after a delay, wrapped in
 * ActivityTask so that a finishing or collected Activity is skipped. dismissLoading and
 * updateLoadingText both clear pending posts and forget the dialog, so the next show always starts
 * fresh.
 */
package com.melvenix.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.galvonex.ui.common.AppResources;

import java.lang.ref.WeakReference;

public class LoadingDialogHelper {

    /**
     * The only dialog reference. It is replaced on every show and set to null by dismissLoading
     * and updateLoadingText.
     */
    private V9LoadingDialog loadingDialog;

    /**
     * Created with no Looper argument, so it posts to the Looper of the thread that first builds
     * the helper; delayed shows run on that thread.
     */
    private Handler handler = new Handler();

    protected LoadingDialogHelper() {
    }

    private static LoadingDialogHelper instance;

    /**
     * Built on first call and reused afterwards, so all callers share the same dialog slot.
     */
    public static LoadingDialogHelper getInstance() {
        if (instance == null) {
            instance = new LoadingDialogHelper();
        }
        return instance;
    }

    public void showLoadingRes(Context context, int msgId) {
        showLoadingMessage(context, context.getString(msgId));
    }

    /**
     * Shows an empty-message dialog after 300 ms, neither cancelable nor closed by outside
     * touches.
     */
    public void showLoading(Activity activity) {
        showLoadingDelayed(activity, null, false, false);
    }

    public V9LoadingDialog showLoadingMessage(Context context, String msg) {

        showLoadingInternal(context, msg, null, null, null, null);
        return loadingDialog;
    }

    public void showLoadingDelayed(Activity activity, final String message, final boolean cancelable, final boolean canceledOnTouchOutside) {
        showLoadingAfter(activity, message, cancelable, canceledOnTouchOutside, 300);
    }

    /**
     * delay is in milliseconds. Calling dismissLoading before it runs out removes the post, so the
     * dialog never appears.
     */
    public void showLoadingAfter(Activity activity, final String message, final boolean cancelable, final boolean canceledOnTouchOutside, long delay) {

        handler.postDelayed(new ActivityTask(activity) {
            @Override
            void runWithActivity(Activity activity) {
                showLoadingCancelable(activity, message, cancelable, canceledOnTouchOutside);
            }

        }, delay);
    }

    public void showLoadingResCancelable(Context context, int msgId, boolean cancelable, boolean canceledOnTouchOutside) {
        String text = context.getString(msgId);
        showLoadingCancelable(context, text, cancelable, canceledOnTouchOutside);
    }

    public void showLoadingWithListener(Context context, String message, boolean cancelable, boolean canceledOnTouchOutside, DialogInterface.OnDismissListener dismissListener) {
        showLoadingInternal(context, message, cancelable, canceledOnTouchOutside, null, dismissListener);
    }

    public void dismiss() {
        dismissLoading();
    }

    public void showLoading(Context context, String msg) {
        showLoadingMessage(context, msg);
    }

    public void showLoading(Context context, int msgId) {
        showLoadingRes(context, msgId);
    }

    public void showLoading(Context context, String msg, boolean cancelable, boolean canceledOnTouchOutside) {
        showLoadingCancelable(context, msg, cancelable, canceledOnTouchOutside);
    }

    public void showLoading(Context context, int msgId, boolean cancelable, boolean canceledOnTouchOutside) {
        showLoadingResCancelable(context, msgId, cancelable, canceledOnTouchOutside);
    }

    public void showLoading(Activity activity, String msg, boolean cancelable, boolean canceledOnTouchOutside, long delay) {
        showLoadingAfter(activity, msg, cancelable, canceledOnTouchOutside, delay);
    }

    public void showLoading(Context context, String msg, boolean cancelable, boolean canceledOnTouchOutside,
                            DialogInterface.OnDismissListener dismissListener) {
        showLoadingWithListener(context, msg, cancelable, canceledOnTouchOutside, dismissListener);
    }

    public void show(Context context, String msg) {
        showLoadingMessage(context, msg);
    }

    public void show(Context context, String msg, boolean cancelable, boolean canceledOnTouchOutside) {
        showLoadingCancelable(context, msg, cancelable, canceledOnTouchOutside);
    }

    public void show(Context context, String msg, boolean cancelable, boolean canceledOnTouchOutside,
                     DialogInterface.OnDismissListener dismissListener) {
        showLoadingWithListener(context, msg, cancelable, canceledOnTouchOutside, dismissListener);
    }

    /**
     * removeCallbacksAndMessages(null) also cancels shows still waiting on the Handler. The
     * finally block clears the reference even when the dialog was not showing or dismiss threw, so
     * a created but unshown dialog is forgotten.
     */
    public void dismissLoading() {
        try {
            handler.removeCallbacksAndMessages(null);
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            loadingDialog = null;
        }
    }

    public void showLoadingCancelable(Context context, String msg, boolean cancelable, boolean canceledOnTouchOutside) {
        showLoadingInternal(context, msg, cancelable, canceledOnTouchOutside, null, null);
    }

    public boolean isShowing() {
        return (loadingDialog != null && loadingDialog.isShowing());
    }

    /**
     * 更新弹窗的文案，并顺利关闭
     */
    public void updateLoadingText(String msg) {
        try {
            handler.removeCallbacksAndMessages(null);
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.refreshMessage(msg);
                loadingDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            loadingDialog = null;
        }
    }

    /**
     * A null Boolean keeps the default from createLoadingDialog (false for both), so
     * showLoading(context, "msg") gives a dialog that neither Back nor an outside touch can close.
     * Exceptions from show() are printed and swallowed.
     */
    private void showLoadingInternal(Context context, final String message, Boolean cancelable, Boolean canceledOnTouchOutside, final DialogInterface.OnCancelListener cancelListener, final DialogInterface.OnDismissListener dismissListener) {
        createLoadingDialog(context, message);
        if (cancelable != null) {
            loadingDialog.setCancelable(cancelable);
        }
        if (canceledOnTouchOutside != null) {
            loadingDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        }

        if (cancelListener != null) {
            loadingDialog.setOnCancelListener(cancelListener);
        }

        if (dismissListener != null) {
            loadingDialog.setOnDismissListener(dismissListener);
        }
        try {
            loadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * A showing dialog is dismissed first; one that is not showing is simply replaced without a
     * dismiss call.
     */
    private void createLoadingDialog(Context context, String message) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            dismissLoading();
        }
        loadingDialog = new V9LoadingDialog(context, AppResources.Styles.v9DialogStyle);
        loadingDialog.setMessage(message);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Holds the Activity only weakly, so a pending post does not keep it alive. run calls
     * runWithActivity only while the Activity is still reachable and not finishing.
     */
    private static abstract class ActivityTask implements Runnable {

        private WeakReference<Activity> activityRef;

        abstract void runWithActivity(Activity activity);

        public ActivityTask(Activity activity) {
            activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public final void run() {

            if (activityRef != null && activityRef.get() != null &&
                    !activityRef.get().isFinishing()) {

                Activity activity = activityRef.get();
                runWithActivity(activity);
            } else {
                return;
            }

        }
    }


}
