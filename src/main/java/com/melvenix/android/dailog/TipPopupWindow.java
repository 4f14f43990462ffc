package com.melvenix.android.dailog;

import android.content.Context;
import android.widget.TextView;

/**
 * A tip shown from a layout, with the given text in the layout's first text view; a tap on the
 * tip's container closes it.
 */
public class TipPopupWindow extends PopMenuDialog {

    public TipPopupWindow(Context context, int width, int height, String tip, int layoutId, int containerId) {
        super(context, width, height, 0, layoutId, containerId);
        TextView tipView = getTipTextView();
        if (tipView != null && tip != null) {
            tipView.setText(tip);
        }
    }
}
