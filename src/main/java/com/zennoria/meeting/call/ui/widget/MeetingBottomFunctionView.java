/*
 * A vertical, horizontally centred control that stacks an icon, a label, a point view and a
 * rectangular progress view, inflated from one layout. It implements MeetingFunction by forwarding
 * every state call to its inner MeetingControlImageView. The icon's drawables for the plain, on,
 * off and disabled states are read from this view's own XML attributes during init, along with
 * source type, padding, tint and label text, and are handed to the icon view. The loading spinner
 * sits in a ViewStub and is inflated only the first time setLoading is called.
 */
package com.zennoria.meeting.call.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zennoria.meeting.call.R;

/**
 * 会议底部功能布局
 */
public class MeetingBottomFunctionView extends LinearLayout implements MeetingFunction {

    private static final String TAG = MeetingBottomFunctionView.class.getSimpleName();

    private FrameLayout actionLayout;
    private MeetingControlImageView iconView;
    private RectProgressView progressView;
    private TextView textView;
    private View pointView;
    private ImageView loadingView;

    public MeetingBottomFunctionView(Context context) {
        super(context);
        init(context, null);
    }

    public MeetingBottomFunctionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MeetingBottomFunctionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * The layout must be inflated before any findViewById, since every child field is looked up
     * inside it. With null attrs, as from the one-argument constructor, the icon and label keep
     * whatever the layout gives them.
     */
    private void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.meeting_bottom_function_view, this);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setOrientation(VERTICAL);
        actionLayout = findViewById(R.id.meeting_bottom_function_action);
        iconView = findViewById(R.id.meeting_bottom_function_iv);
        progressView = findViewById(R.id.meeting_bottom_function_rpv);
        textView = findViewById(R.id.meeting_bottom_function_text);
        pointView = findViewById(R.id.meeting_bottom_function_point);

        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.MeetingBottomFunctionView);

            // The icon view gets this view's TypedArray together with this styleable's indices, so
            // it reads the six icon attributes from the outer tag. This must run before recycle.
            iconView.setTypedArray(typedArray,
                    R.styleable.MeetingBottomFunctionView_mcf_icon,
                    R.styleable.MeetingBottomFunctionView_mcf_icon_on,
                    R.styleable.MeetingBottomFunctionView_mcf_icon_off,
                    R.styleable.MeetingBottomFunctionView_mcf_icon_disable,
                    R.styleable.MeetingBottomFunctionView_mcf_src_type,
                    R.styleable.MeetingBottomFunctionView_mcf_src_linear_padding);
            // 设置自定义颜色
            if (typedArray.hasValue(R.styleable.MeetingBottomFunctionView_mcf_src_tint)) {
                // Tint is applied only when the attribute is present, so an absent attribute
                // leaves any tint from the layout in place.
                ColorStateList colorStateList = typedArray.getColorStateList(R.styleable.MeetingBottomFunctionView_mcf_src_tint);
                iconView.setImageTintList(colorStateList);
            }

            String text = typedArray.getString(R.styleable.MeetingBottomFunctionView_mcf_text);
            // A missing or empty label attribute keeps the layout's default text.
            if (!TextUtils.isEmpty(text)) {
                textView.setText(text);
            }

            // Recycle comes after the last read; the array is not touched again.
            typedArray.recycle();
        }
    }

    @Override
    public View getClickView() {
        // Clicks are taken on the icon, not on the whole layout, so the label area is not the
        // touch target.
        return iconView;
    }

    public FrameLayout getLyAction() {
        return actionLayout;
    }

    public View getPointView() {
        return pointView;
    }

    public RectProgressView getRectProgressView() {
        return progressView;
    }

    @Override
    public void setImageResource(int resId) {
        iconView.setImageResource(resId);
    }

    @Override
    public void setLoading(boolean loading) {

        // The stub is inflated on the first call only. The resulting view is cached in
        // loadingView, so later calls skip the stub lookup.
        if (loadingView == null) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.meeting_bottom_function_vs_loading);
            viewStub.inflate();

            loadingView = findViewById(R.id.meeting_bottom_function_view_loading);
        }

        if (loadingView != null) {
            // The cast requires the inflated loading image to hold a frame animation. The
            // isRunning checks make repeated calls with the same flag neither restart nor re-stop
            // it.
            AnimationDrawable animationDrawable = (AnimationDrawable) loadingView.getDrawable();

            if (loading) {
                if (animationDrawable != null && !animationDrawable.isRunning()) {
                    animationDrawable.start();
                }
                loadingView.setVisibility(View.VISIBLE);
            } else {
                if (animationDrawable != null && animationDrawable.isRunning()) {
                    animationDrawable.stop();
                }
                loadingView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置功能开启或者关闭状态
     *
     * @param funcActivated 功能开启或者是关闭状态
     */
    @Override
    public void setFunctionActivated(boolean funcActivated) {
        // Only the icon changes state; the label and point view are untouched.
        iconView.setFunctionActivated(funcActivated);
    }

    /**
     * 设置功能禁用状态
     */
    @Override
    public void setFunctionDisable() {
        iconView.setFunctionDisable();
    }

    public void setText(int resId) {
        // This overwrites any label that came from the mcf_text attribute.
        textView.setText(resId);
    }
}
