/*
 * Shows a rounded, translucent black tip with white text under an anchor view. The padding and
 * corner radius come from a single 10dp value in device pixels. The window wraps its text, closes
 * on a touch outside it, and takes focus.
 */
package com.galvonex.checkin.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A small dark tip bubble under a view, closed by a tap anywhere.
 */
public class CheckinHelpPopup extends PopupWindow {

    public CheckinHelpPopup(Context context, String content) {
        super(context);
        TextView text = new TextView(context);
        text.setText(content);
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        // 10dp converted to pixels; at density 3 this gives 30px of padding and a 15px corner
        // radius.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
        text.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        // ARGB colour: black with an alpha of 0xCC, so the content behind shows through slightly.
        background.setColor(Color.parseColor("#CC000000"));
        background.setCornerRadius(padding / 2f);
        setContentView(text);
        // The window has a background drawable as well as outside-touchable, which PopupWindow
        // needs to close on a touch outside it.
        setBackgroundDrawable(background);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        // Focus lets the back key close the tip and stops touches from reaching the screen behind
        // it while it is open.
        setFocusable(true);
    }

    public void show(View anchor) {
        // Places the tip just below the anchor, aligned with its left edge.
        showAsDropDown(anchor);
    }
}
