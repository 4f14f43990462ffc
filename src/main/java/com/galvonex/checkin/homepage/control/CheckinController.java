package com.galvonex.checkin.homepage.control;

import com.melvenix.android.util.LoadingDialogHelper;

/**
 * Hooks of the check-in screens' lifecycle.
 */
public class CheckinController {

    /**
     * A check-in screen going to the background takes its shared loading dialog with it, so the
     * dialog does not stay over whatever is shown next.
     */
    public static void onActivityPause() {
        LoadingDialogHelper.getInstance().dismiss();
    }
}
