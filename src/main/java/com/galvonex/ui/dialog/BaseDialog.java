package com.galvonex.ui.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;

import com.jgxxjs.yzj.R;

/**
 * A popup shown below an anchor over a dimmed background; its root layout slides in, and a tap on
 * the dimmed area closes it. Subclasses set the content view and name its root layout.
 */
public abstract class BaseDialog extends PopupWindow {
    protected Activity activity;

    public BaseDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x80000000));
    }

    protected abstract View getRootLayout();

    /** Called before each show, to refresh what the popup displays. */
    protected abstract void onPrepareShow();

    public void showBelow(View anchor) {
        onPrepareShow();
        getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        showAsDropDown(anchor);
        View root = getRootLayout();
        if (root != null) {
            root.setClickable(true);
            root.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.dialog_home_filter_popup_in));
        }
    }
}
