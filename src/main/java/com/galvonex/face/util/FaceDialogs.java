/*
 * Static helpers, each of which builds one face dialog for the given activity, applies its setting
 * or listener and shows it at once. Nothing is kept, so callers learn the outcome only through the
 * DialogCallback they pass in.
 */
package com.galvonex.face.util;

import android.app.Activity;

import com.galvonex.face.listener.DialogCallback;
import com.galvonex.face.widget.dialog.FaceEnrollTipDialog;
import com.galvonex.face.widget.dialog.FaceOpTimeoutDialog;
import com.galvonex.face.widget.dialog.FaceSetSuccessDialog;
import com.galvonex.face.widget.dialog.FaceUploadAlertDialog;

public class FaceDialogs {

    /**
     * No callback is taken, so this dialog reports nothing back.
     */
    public static void showSetSuccessDialog(Activity activity, long validInMills) {
        FaceSetSuccessDialog dialog = new FaceSetSuccessDialog(activity);
        dialog.setRegisterTime(validInMills);
        dialog.show();
    }

    public static void showEnrollTipDialog(Activity activity, DialogCallback callback) {
        FaceEnrollTipDialog dialog = new FaceEnrollTipDialog(activity);
        dialog.setListener(callback);
        dialog.show();
    }

    public static void showUploadAlertDialog(Activity activity, String message, DialogCallback callback) {
        FaceUploadAlertDialog dialog = new FaceUploadAlertDialog(activity);
        dialog.setImageUrl(message);
        dialog.setListener(callback);
        dialog.show();
    }

    public static void showTimeoutDialog(Activity activity, DialogCallback callback) {
        FaceOpTimeoutDialog dialog = new FaceOpTimeoutDialog(activity);
        dialog.setListener(callback);
        dialog.show();
    }
}
