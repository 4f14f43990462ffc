/*
 * Builds a centered vertical cell in code, an icon above a name, and switches its look between
 * selected and unselected. setContent takes string and drawable resource ids. setSelect updates
 * the view's selected state together with the background and the name color, and the constructor
 * calls it with false so a new cell starts unselected.
 */
package com.galvonex.checkin.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One map choice of the map switch screen: the map's icon and name, framed when it is selected.
 */
public class MapSelectCellContainer extends LinearLayout {
    private final ImageView iconView;
    private final TextView nameView;

    public MapSelectCellContainer(Context context) {
        this(context, null);
    }

    public MapSelectCellContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        iconView = new ImageView(context);
        addView(iconView);
        nameView = new TextView(context);
        nameView.setGravity(Gravity.CENTER);
        // The name sits half the cell padding, 6dp, below the icon.
        nameView.setPadding(0, padding / 2, 0, 0);
        addView(nameView);
        setSelect(false);
    }

    public void setContent(int nameRes, int iconRes) {
        nameView.setText(nameRes);
        iconView.setImageResource(iconRes);
    }

    public void setSelect(boolean select) {
        setSelected(select);
        // Selected cells get a light tinted background and accent text; unselected ones are
        // transparent with dark grey text.
        setBackgroundColor(select ? Color.parseColor("#EBF7FF") : Color.TRANSPARENT);
        nameView.setTextColor(select ? Color.parseColor("#3CBAFF") : Color.parseColor("#333333"));
    }
}
