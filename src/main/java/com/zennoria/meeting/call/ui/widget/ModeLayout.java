/*
 * A vertical, horizontally centred tile that shows a mode title, a tip line and an icon, all taken
 * from XML attributes when the view is constructed. Afterwards only the icon is exposed, through
 * getIconView; this class has no setter for either text.
 */
package com.zennoria.meeting.call.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zennoria.meeting.call.R;

public class ModeLayout extends LinearLayout {

    private ImageView iconView;

    public ModeLayout(Context context) {
        super(context);
        init(context, null);
    }

    public ModeLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ModeLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }


    /**
     * The layout is inflated before the lookups that depend on it. With null attrs, the texts and
     * icon keep their values from the layout.
     */
    private void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.meeting_ly_mode, this);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setOrientation(VERTICAL);

        iconView = findViewById(R.id.meeting_ly_mode_icon);

        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ModeLayout);
            // Unlike MeetingBottomFunctionView, missing attributes are applied anyway. A null
            // string empties the TextView, and a null drawable clears the icon set in the layout.
            String text = typedArray.getString(R.styleable.ModeLayout_ml_mode);
            TextView textView = findViewById(R.id.meeting_ly_mode_mode);
            textView.setText(text);

            text = typedArray.getString(R.styleable.ModeLayout_ml_tip);
            textView = findViewById(R.id.meeting_ly_mode_tip);
            textView.setText(text);

            Drawable iconDrawable = typedArray.getDrawable(R.styleable.ModeLayout_ml_icon);
            // The icon view is cached in a field because getIconView hands it out later. The two
            // TextViews are looked up locally and not kept.
            iconView.setImageDrawable(iconDrawable);

            typedArray.recycle();
        }

    }

    public View getIconView() {
        return iconView;
    }
}
