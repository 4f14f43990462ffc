/*
 * Shows alert, text-input and confirm dialogs on one Activity and hands each outcome to a
 * DialogCallback. Each show method builds a dialog whose button, cancel and back-key listeners set
 * the callback's resultDelivered flag before calling onResult. The dismiss listener that runs
 * afterwards then reports false only when nothing else has reported. Before showing, any dialog
 * still on screen is cancelled. The new dialog is shown and stored in currentDialog only while the
 * activity is neither destroyed nor finishing; otherwise no listener ever runs and the callback
 * gets nothing.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

public class AlertDialogHelper {
    private final Activity activity;
    /**
     * The last dialog shown; it is not cleared after dismissal, so the isShowing checks decide
     * whether it still needs cancelling.
     */
    private AlertDialog currentDialog;

    /**
     * Callers subclass this per dialog; success is true only for OK or, in the alert dialog, the
     * back key, and input is non-null only for OK in the input dialog.
     */
    public abstract static class DialogCallback {

        /**
         * Set to true by whichever listener reports first and never reset, so if one callback
         * object is reused, the second dialog's dismiss listener skips its fallback report.
         */
        boolean resultDelivered = false;

        public abstract void onResult(boolean success, String input);

    }


    public AlertDialogHelper(Activity activity) {
        this.activity = activity;
    }

    public void showAlertDialog(String message, DialogCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        builder.setTitle("Alert");
        builder.setCancelable(true);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                callback.resultDelivered = true;
                callback.onResult(true, null);
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                callback.resultDelivered = true;
                callback.onResult(false, null);
            }
        });

        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The back key is handled here on key up instead of through the cancel listener,
                // and in this dialog it counts as success; the flag check keeps a second back
                // release from reporting again before the dismiss completes.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP && !callback.resultDelivered) {
                        callback.resultDelivered = true;
                        callback.onResult(true, null);
                        dialog.dismiss();
                    }
                    // Returning true consumes the back key so the dialog does not also cancel
                    // itself and report false.
                    return true;
                }
                // Every other key is also reported as handled.
                return true;
            }
        });

        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                if (callback != null) {
                    if (!callback.resultDelivered) {
                        callback.resultDelivered = true;
                        callback.onResult(false, null);
                    }
                }
            }
        });

        // Cancelling the old dialog runs its cancel or dismiss listener, so that dialog's callback
        // gets false.
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.cancel();
        }

        if (!activity.isDestroyed() && !activity.isFinishing()) {
            AlertDialog dlg = builder.show();
            currentDialog = dlg;
        }
    }

    /**
     * This dialog has no title and no key listener, so back cancels it and only the dismiss
     * listener reports false; OK returns the field's text, which can be an empty string.
     */
    public void showInputDialog(String message, String defaultValue, DialogCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);

        final EditText input = new EditText(activity);
        if (defaultValue != null) {
            input.setText(defaultValue);
        }
        builder.setView(input);
        builder.setCancelable(true);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String str = input.getText().toString();
                callback.resultDelivered = true;
                callback.onResult(true, str);
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                callback.resultDelivered = true;
                callback.onResult(false, null);
            }
        });

        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                if (callback != null) {
                    if (!callback.resultDelivered) {
                        callback.resultDelivered = true;
                        callback.onResult(false, null);
                    }
                }
            }
        });

        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.cancel();
        }

        if (!activity.isDestroyed() && !activity.isFinishing()) {
            AlertDialog dlg = builder.show();
            currentDialog = dlg;
        }
    }


    /**
     * Uses cancel() rather than dismiss() so the dialog's cancel listener reports false to its
     * callback; the field keeps the reference.
     */
    public void dismissDialog() {
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.cancel();
        }
    }

    /**
     * Same flow as showAlertDialog plus a Cancel button, except that the back key here reports
     * false, like Cancel.
     */
    public void showConfirmDialog(String message, DialogCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        builder.setTitle("Confirm");
        builder.setCancelable(true);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                callback.resultDelivered = true;
                callback.onResult(true, null);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                callback.resultDelivered = true;
                callback.onResult(false, null);
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                callback.resultDelivered = true;
                callback.onResult(false, null);
            }
        });

        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP && !callback.resultDelivered) {
                        callback.resultDelivered = true;
                        callback.onResult(false, null);
                        dialog.dismiss();
                    }
                    return true;
                }
                return true;
            }
        });

        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                if (callback != null) {
                    if (!callback.resultDelivered) {
                        callback.resultDelivered = true;
                        callback.onResult(false, null);
                    }
                }
            }
        });

        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.cancel();
        }

        if (!activity.isDestroyed() && !activity.isFinishing()) {
            AlertDialog dlg = builder.show();
            currentDialog = dlg;
        }
    }
}
