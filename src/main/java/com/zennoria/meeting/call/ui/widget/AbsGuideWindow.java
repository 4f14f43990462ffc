/*
 * Base class for guide pop-ups. The constructor builds a focusable, outside-touchable popup from
 * the subclass's layout and width, measures the content, and dims the host activity window to half
 * opacity. dismiss restores full opacity. Because getLayoutRes and getContentWidth are called from
 * this constructor, subclass implementations run before the subclass's own fields are set, so they
 * should return constants.
 */
package com.zennoria.meeting.call.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.zennoria.meeting.call.R;

abstract class AbsGuideWindow extends PopupWindow {

    private Context context;

    public AbsGuideWindow(Context context) {
        super(context);
        this.context = context;
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setWidth(getContentWidth());
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(context.getResources().getDrawable(R.color.transparent));
        View contentView = LayoutInflater.from(context).inflate(getLayoutRes(), null);
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        setContentView(contentView);
        // The dimming happens as soon as the popup is constructed, not when it is shown.
        setWindowAlpha(0.5f);
    }

    protected abstract int getLayoutRes();

    protected abstract int getContentWidth();

    /**
     * Has no effect unless the context is an Activity, since only then is there a window whose
     * attributes can be changed.
     */
    public void setWindowAlpha(float alpha) {
        if (context instanceof Activity) {
            WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
            params.alpha = alpha;
            ((Activity) context).getWindow().setAttributes(params);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        setWindowAlpha(1);
    }
}
