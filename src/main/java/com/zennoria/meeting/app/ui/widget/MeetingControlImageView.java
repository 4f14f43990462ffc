/*
 * Image button with three state icons read from XML attributes: on, off and disabled. As a
 * FunctionToggle it swaps its image to the matching icon, and get() hands itself back as the View.
 */
package com.zennoria.meeting.app.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.galvonex.common.ui.widget.PressAlphaImageView;
import com.zennoria.meeting.app.R;

/**
 * 带状态的imageview
 */
public class MeetingControlImageView extends PressAlphaImageView implements FunctionToggle {

    private Drawable iconOn;
    private Drawable iconOff;
    private Drawable iconDisable;

    public MeetingControlImageView(@NonNull Context context) {
        super(context);
        init(null);
    }

    public MeetingControlImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public MeetingControlImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // When built from code with no attributes, all three icons stay null, so every toggle call
        // clears the image.
        if (attrs == null) {
            return;
        }
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                R.styleable.MeetingControlImageView, 0, 0);
        // mcf_icon is optional and only sets the image shown before any toggle call.
        Drawable defaultDrawable = typedArray.getDrawable(R.styleable.MeetingControlImageView_mcf_icon);
        if (defaultDrawable != null) {
            setImageDrawable(defaultDrawable);
        }

        iconOff = typedArray.getDrawable(R.styleable.MeetingControlImageView_mcf_icon_off);
        iconOn = typedArray.getDrawable(R.styleable.MeetingControlImageView_mcf_icon_on);
        iconDisable = typedArray.getDrawable(R.styleable.MeetingControlImageView_mcf_icon_disable);
        // Returns the TypedArray to the system pool; the drawables read above stay valid.
        typedArray.recycle();
    }


    @Override
    public View get() {
        return this;
    }

    @Override
    public void setFunctionActivated(boolean activated) {
        // An icon whose attribute was left out is null, which clears the image rather than keeping
        // the old one.
        if (activated) {
            setImageDrawable(iconOn);
        } else {
            setImageDrawable(iconOff);
        }
    }

    @Override
    public void setFunctionDisable() {
        setImageDrawable(iconDisable);
    }
}
