package com.galvonex.utils;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.jgxxjs.yzj.R;
import com.melvenix.android.dailog.PopMenuDialog;

/**
 * Guide tips: a popup of a tip layout shown below a view; tapping the tip closes it.
 */
public class GuideTipUtils {

    /**
     * @param layoutId    the tip's layout
     * @param containerId the view of that layout that closes the tip when tapped
     */
    public static PopMenuDialog showTip(Context context, int layoutId, int containerId, View anchor) {
        PopMenuDialog tip = new PopMenuDialog(context, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT, R.style.adminlocation_popupwindow_anim, layoutId, containerId);
        tip.setFocusable(false);
        if (anchor != null) {
            tip.showAsDropDown(anchor);
        }
        return tip;
    }
}
