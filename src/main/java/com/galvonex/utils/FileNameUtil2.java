/*
 * Static file helpers: validating a name, recognising presentation files by extension, and
 * checking that one office app package is installed before a file is opened. When the package is
 * missing, the check shows a confirm dialog offering the app market and returns false at once,
 * without waiting for the user. Either dialog button can finish the calling activity when asked
 * to.
 */
package com.galvonex.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ImageCaptureUtil;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.WpsHelper;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;

public class FileNameUtil2 {

    /**
     * A name that is not empty and holds none of the characters file systems refuse.
     */
    public static boolean isValidFileName(String fileName) {
        return !TextUtils.isEmpty(fileName) && ImageCaptureUtil.isValidName(fileName);
    }

    /**
     * Only the text after the last dot counts, compared case-insensitively: "deck.PPTX" is true,
     * "ppt.txt" is false, and an empty name or one without a dot is false.
     */
    public static boolean isPowerPointFile(String filename) {
        if (TextUtils.isEmpty(filename) || !filename.contains(".")) {
            return false;
        }
        String fileExt = filename.substring(filename.lastIndexOf(".") + 1);
        return "pptx".equalsIgnoreCase(fileExt) ||
                "ppt".equalsIgnoreCase(fileExt) ||
                "pot".equalsIgnoreCase(fileExt) ||
                "potx".equalsIgnoreCase(fileExt) ||
                "pps".equalsIgnoreCase(fileExt) ||
                "ppsx".equalsIgnoreCase(fileExt) ||
                "dpt".equalsIgnoreCase(fileExt) ||
                "pptm".equalsIgnoreCase(fileExt) ||
                "potm".equalsIgnoreCase(fileExt);
    }

    /**
     * Delegates to ensureWpsInstalled; the result only tells whether the package is installed.
     */
    public static boolean checkCanOpen(Activity activity, boolean finishAfter) {
        return ensureWpsInstalled(activity, finishAfter);
    }

    public static boolean ensureWpsInstalled(final Activity activity,
                                             final boolean finishAfter) {
        // The dialog does not block, so false comes back while it is still showing; callers must
        // not open the file then and leave the next step to the buttons.
        if (!ResourceUtils.isAppInstalled(activity, "cn.norvavio.moffice_eng")) {// wps没安装
            DialogUtils.showConfirmDialog(
                    activity,
                    ResourceUtils.getString(R.string.warm_tips_im),
                    ResourceUtils.getFormattedString(
                            R.string.scheme_out_no_install,
                            WpsHelper.wpsAppName),
                    ResourceUtils.getString(R.string.btn_dialog_cancel), new MyDialogBase.ButtonClickListener() {
                        @Override
                        public void onBtnClick(View v) {
                            // Cancel does nothing else; it finishes the activity only when
                            // finishAfter is true.
                            if (finishAfter) {
                                activity.finish();
                            }
                        }
                    }, ResourceUtils.getString(R.string.btn_dialog_ok),
                    new MyDialogBase.ButtonClickListener() {
                        @Override
                        public void onBtnClick(View v) {
                            // Sends the user to the market page of the same package string that
                            // was checked above.
                            ActivityIntentTools.openAppMarket(activity,
                                    "cn.norvavio.moffice_eng");
                            if (finishAfter) {
                                activity.finish();
                            }
                        }
                    });
            return false;
        }

        return true;
    }
}
