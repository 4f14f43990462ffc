package com.galvonex.utils;

import android.view.View;

/**
 * One-off tips of the profile screens, shown below the item they are about.
 */
public class PopupTips {

    public static void showBirthdayTip(int layoutId, int containerId, View anchor) {
        GuideTipUtils.showTip(anchor.getContext(), layoutId, containerId, anchor);
    }
}
