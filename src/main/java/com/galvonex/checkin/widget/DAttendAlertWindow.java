/*
 * Builds a popup in code, with a tip line above a right-aligned row of text buttons, and shows it
 * over an anchor view. Each set*Button method appends one button tagged left, middle or right; a
 * tap dismisses the popup first and then passes that tag to the button's callback. Buttons belong
 * in place before showAt, since showAt measures the content to position it.
 */
package com.galvonex.checkin.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A popup over the check-in button: a tip and up to three choices (left, middle, right), each
 * closing the popup and reporting which one was taken.
 */
public class DAttendAlertWindow extends PopupWindow {

    public enum BottomClickType {
        left, middle, right
    }

    public interface AlertCallback {
        void onClick(BottomClickType clickType);
    }

    private final LinearLayout buttonRow;

    public DAttendAlertWindow(Context context, String tip) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        int padding = dp(context, 16);
        // 16dp on three sides and half that, 8dp, at the bottom below the buttons.
        root.setPadding(padding, padding, padding, padding / 2);

        TextView tipView = new TextView(context);
        tipView.setText(tip);
        tipView.setTextColor(Color.parseColor("#333333"));
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        root.addView(tipView);

        buttonRow = new LinearLayout(context);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        // Buttons line up toward the right end in the order they are added, so the tag names which
        // setter made the button, not where it appears on screen.
        buttonRow.setGravity(Gravity.END);
        root.addView(buttonRow);

        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // With a background set, setOutsideTouchable and setFocusable let a touch outside the
        // popup or the back key dismiss it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void setFirstButton(String text, AlertCallback callback) {
        addButton(text, BottomClickType.left, callback);
    }

    public void setSecondButton(String text, AlertCallback callback) {
        addButton(text, BottomClickType.middle, callback);
    }

    public void setThirdButton(String text, AlertCallback callback) {
        addButton(text, BottomClickType.right, callback);
    }

    /**
     * Shows the popup just above the anchor.
     */
    public void showAt(View anchor) {
        // Measures the content without constraints to learn its natural height before the popup is
        // shown.
        getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // showAsDropDown places the popup under the anchor; lifting it by the anchor's and the
        // content's heights puts its bottom at the anchor's top, e.g. a 48px anchor and 200px of
        // content give a y offset of -248.
        showAsDropDown(anchor, 0, -anchor.getHeight() - getContentView().getMeasuredHeight());
    }

    private void addButton(String text, final BottomClickType type, final AlertCallback callback) {
        Context context = buttonRow.getContext();
        TextView button = new TextView(context);
        button.setText(text);
        // Only the left button uses the muted grey; middle and right use the accent blue.
        button.setTextColor(type == BottomClickType.left ? Color.parseColor("#999999") : Color.parseColor("#3CBAFF"));
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        int padding = dp(context, 12);
        button.setPadding(padding, padding, padding, padding);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null) {
                    callback.onClick(type);
                }
            }
        });
        buttonRow.addView(button);
    }

    private static int dp(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
