/*
 * An image button that swaps its drawable among an off, an on and a disabled icon according to the
 * state set through MeetingFunction. It also sets its selected, enabled, press-alpha and clickable
 * flags to match. Drawables come from XML attributes through setTypedArray, which this view's init
 * calls or which a container such as MeetingBottomFunctionView calls with its own styleable
 * indices. Until setFunctionActivated or setFunctionDisable is called, the view shows the plain
 * icon attribute.
 */
package com.zennoria.meeting.call.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.galvonex.common.ui.widget.PressAlphaImageView;
import com.galvonex.log.Logger;
import com.zennoria.meeting.call.R;

/**
 * 控制选项
 * <p> 根据开启、关闭、禁用状态切换对应的图标
 */
public class MeetingControlImageView extends PressAlphaImageView
        implements MeetingFunction {

    private static final String TAG = MeetingControlImageView.class.getSimpleName();

    private Drawable normalDrawable;
    private Drawable onDrawable;
    private Drawable disableDrawable;

    /**
     * This is true only when the source-type attribute equals LINEAR. In that case setTypedArray
     * adds uniform padding and a background.
     */
    private boolean linearSrc;

    /**
     * The constants mirror the integer values of the source-type attribute; only value is
     * compared.
     */
    enum SrcType {
        FULL(0), LINEAR(1);
        int value;

        SrcType(int valueIn) {
            this.value = valueIn;
        }
    }

    public MeetingControlImageView(Context context) {
        super(context);
        init(null);
    }

    public MeetingControlImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public MeetingControlImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.MeetingControlImageView);

            // When this flag is true, no attributes are read here, and the drawables come only
            // from a later setTypedArray call, such as the one from MeetingBottomFunctionView.
            boolean ignorAttr = typedArray.getBoolean(R.styleable.MeetingControlImageView_mcf_ignore_attr, false);
            if (!ignorAttr) {
                this.setTypedArray(typedArray, R.styleable.MeetingControlImageView_mcf_icon,
                        R.styleable.MeetingControlImageView_mcf_icon_on,
                        R.styleable.MeetingControlImageView_mcf_icon_off,
                        R.styleable.MeetingControlImageView_mcf_icon_disable,
                        R.styleable.MeetingControlImageView_mcf_src_type,
                        R.styleable.MeetingControlImageView_mcf_src_linear_padding);
            }

            typedArray.recycle();
        }
    }

    @Override
    public View getClickView() {
        // The view itself is the click target.
        return this;
    }

    @Override
    public void setLoading(boolean loading) {

    }

    /**
     * 设置功能开启或者关闭状态
     *
     * @param funcActivated 功能开启或者是关闭状态
     */
    @Override
    public void setFunctionActivated(boolean funcActivated) {
        // If the on or off attribute was absent, the chosen drawable is null and the icon is
        // cleared.
        setImageDrawable(funcActivated ? onDrawable : normalDrawable);
        setSelected(funcActivated);
        // Enabling here is the way out of the disabled state, since setFunctionDisable cleared
        // these flags.
        setEnabled(true);
        setPressAlpha(true);
        setClickable(true);
    }

    /**
     * 设置功能禁用状态
     */
    @Override
    public void setFunctionDisable() {
        // The selected state is left as it was, so a later setFunctionActivated restores it
        // explicitly.
        setImageDrawable(disableDrawable);
        setEnabled(false);
        setPressAlpha(false);
        setClickable(false);
    }


    /**
     * The caller owns the TypedArray and recycles it afterwards. The plain icon is shown
     * immediately only when present, but setFunctionActivated(false) shows the off drawable
     * instead.
     */
    public void setTypedArray(TypedArray typedArray,
                              int iconAttrId, int iconOnAttrId, int iconOffAttrId,
                              int iconDisableAttrId, int srcTypeAttrId,
                              int linearPaddingAttrId) {
        Drawable normalDrawable = typedArray.getDrawable(iconAttrId);
        if (normalDrawable != null) {
            setImageDrawable(normalDrawable);
        }
        onDrawable = typedArray.getDrawable(iconOnAttrId);
        this.normalDrawable = typedArray.getDrawable(iconOffAttrId);
        disableDrawable = typedArray.getDrawable(iconDisableAttrId);
        // A missing attribute defaults to FULL (0); for example, a value of 1 matches LINEAR and
        // sets linearSrc to true.
        linearSrc = (typedArray.getInt(srcTypeAttrId, SrcType.FULL.value) == SrcType.LINEAR.value);

        Logger.d(TAG, "isLinearSrc: " + linearSrc);
        if (linearSrc) {
            // When the padding attribute is absent, the meeting_dp_10 dimension is used, and the
            // same value is applied to all four sides.
            int padding = typedArray.getDimensionPixelSize(linearPaddingAttrId,
                    getResources().getDimensionPixelSize(R.dimen.meeting_dp_10));
            setPadding(padding, padding, padding, padding);
            setBackgroundResource(R.drawable.meeting_drawable_bg_function_linear);
        }
    }
}
