/*
 * A pull-to-refresh header for SmartRefreshLayout, built as a RelativeLayout with an empty,
 * centered vertical frame and configured from the library's ClassicsHeader attributes. The layout
 * first hands over its kernel through onInitialized, and the header passes its background color to
 * that kernel. Pull and release progress is logged and forwarded to an optional PullListener.
 * onReleased and onFinish start and stop refreshAnimator when one is set. Vertical padding is
 * saved at construction and dropped whenever the layout measures the header at an exact height.
 */
package com.galvonex.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.util.List;

public class WorkbenchHeader extends RelativeLayout implements RefreshHeader {

    /**
     * Null until a color is set directly; setPrimaryColors only applies a color while this is
     * null.
     */
    protected Integer primaryColor;
    protected com.scwang.smartrefresh.layout.internal.ProgressDrawable refreshAnimator;
    /**
     * Null until onInitialized; setPrimaryColor only pushes its color to the layout once this is
     * set.
     */
    protected RefreshKernel refreshLayout;
    /**
     * Background color handed to the kernel in onInitialized, 0 unless a color was set before.
     */
    protected int colorValue;
    /**
     * These starting values are always replaced in initView, which picks one of four padding
     * branches.
     */
    protected int mPaddingTop = 20;
    protected int mPaddingBottom = 20;
    /**
     * Returned from onFinish; it stays 0 unless srlFinishDuration is set in XML.
     */
    protected int finishDuration = 0;
    /**
     * initView may suffix this key with the host context's class name.
     */
    protected String lastUpdateTimeKey = "LAST_UPDATE_TIME";
    private PullListener listener;
    protected SpinnerStyle spinnerStyle = SpinnerStyle.Translate;
    protected boolean enableLastUpdateTime = true;

    public WorkbenchHeader(Context context) {
        super(context);
        this.initView(context, (AttributeSet) null);
    }

    public WorkbenchHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView(context, attrs);
    }

    public WorkbenchHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        DensityUtil dimen = new DensityUtil();
        LinearLayout frameLayout = new LinearLayout(context);
        // The frame gets the platform widget_frame id and is centered in the header.
        frameLayout.setId(android.R.id.widget_frame);
        frameLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        frameLayout.setOrientation(LinearLayout.VERTICAL);
        LayoutParams frameLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        frameLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.addView(frameLayout, frameLayoutParams);
        android.content.res.TypedArray ta = context.obtainStyledAttributes(attrs, com.scwang.smartrefresh.layout.R.styleable.ClassicsHeader);
        this.finishDuration = ta.getInt(com.scwang.smartrefresh.layout.R.styleable.ClassicsHeader_srlFinishDuration, this.finishDuration);
        this.enableLastUpdateTime = ta.getBoolean(com.scwang.smartrefresh.layout.R.styleable.ClassicsHeader_srlEnableLastTime, this.enableLastUpdateTime);
        // The attribute value is used as an index into SpinnerStyle.values(), so it must hold a
        // valid ordinal; by default it keeps Translate.
        this.spinnerStyle = SpinnerStyle.values()[ta.getInt(com.scwang.smartrefresh.layout.R.styleable.ClassicsHeader_srlClassicsSpinnerStyle, this.spinnerStyle.ordinal())];
        if (ta.hasValue(com.scwang.smartrefresh.layout.R.styleable.ClassicsHeader_srlPrimaryColor)) {
            // At this point no kernel is attached yet, so only the color fields are set.
            this.setPrimaryColor(ta.getColor(com.scwang.smartrefresh.layout.R.styleable.ClassicsHeader_srlPrimaryColor, 0));
        }

        // The TypedArray is recycled once every attribute has been read.
        ta.recycle();
        // Any vertical padding left at 0 gets the value from dip2px(20.0F). Non-zero padding is kept.
        // Both values are saved so onMeasure can restore them.
        if (this.getPaddingTop() == 0) {
            if (this.getPaddingBottom() != 0) {
                this.setPadding(this.getPaddingLeft(), this.mPaddingTop = dimen.dip2px(20.0F), this.getPaddingRight(), this.mPaddingBottom = this.getPaddingBottom());
            } else {
                this.setPadding(this.getPaddingLeft(), this.mPaddingTop = dimen.dip2px(20.0F), this.getPaddingRight(), this.mPaddingBottom = dimen.dip2px(20.0F));
            }
        } else if (this.getPaddingBottom() != 0) {
            this.mPaddingTop = this.getPaddingTop();
            this.mPaddingBottom = this.getPaddingBottom();
        } else {
            this.setPadding(this.getPaddingLeft(), this.mPaddingTop = this.getPaddingTop(), this.getPaddingRight(), this.mPaddingBottom = dimen.dip2px(20.0F));
        }

        try {
            if (context instanceof FragmentActivity) {
                FragmentActivity activity = (FragmentActivity) context;
                FragmentManager manager = activity.getSupportFragmentManager();
                if (manager != null) {
                    List<Fragment> fragments = manager.getFragments();
                    if (fragments != null && fragments.size() > 0) {
                        // If the activity already holds fragments, the key keeps its plain value
                        // and the suffix step is skipped.
                        return;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // For example, inside an activity named com.x.MainActivity the key becomes
        // LAST_UPDATE_TIMEcom.x.MainActivity.
        this.lastUpdateTimeKey = this.lastUpdateTimeKey + context.getClass().getName();
    }

    // Starts the refresh animation
    @Override
    public void onReleased(RefreshLayout refreshLayout, int headHeight, int maxDragHeight) {
        // With no animator assigned, releasing does nothing visible.
        if (this.refreshAnimator != null) {
            this.refreshAnimator.start();
        }

    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        return this.spinnerStyle;
    }

    @Override
    public View getView() {
        // The header itself is the view the layout places.
        return this;
    }

    // Stops the refresh animation and returns the finish duration
    @Override
    public int onFinish(RefreshLayout layout, boolean success) {
        if (this.refreshAnimator != null) {
            this.refreshAnimator.stop();
        }
        // The layout waits this long before closing the header: 0 by default, or
        // srlFinishDuration.
        return finishDuration;
    }

    // Keeps the kernel and hands it the current color
    @Override
    public void onInitialized(RefreshKernel refreshLayout, int height, int maxDragHeight) {
        this.refreshLayout = refreshLayout;
        // Applies the color chosen before the kernel arrived, so colors set early are not lost.
        refreshLayout.requestDrawBackgroundForHeader(this.colorValue);
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState,
                  RefreshState newState) {
    }

    // Horizontal drag is not supported
    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    // Horizontal drag callback
    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {
        // Only logs, since horizontal drag is turned off.
        Log.e("atto", "onHorizontalDrag | percentX:" + percentX + " | offsetX" + offsetX + " | offsetMax" + offsetMax);
    }

    // Pulling callback, forwarded to the listener
    @Override
    public void onPulling(float percent, int offset, int height, int maxDragHeight) {
        Log.e("atto", "onPulling | percent:" + percent + " | offset" + offset + " | height" + height + " | extendHeight" + maxDragHeight);
        // Without a listener, pull progress is only logged.
        if (listener != null) {
            listener.onPulling(percent, offset, height, maxDragHeight);
        }
    }

    @Override
    public void onStartAnimator(RefreshLayout refreshLayout, int height,
                  int maxDragHeight) {

    }

    // Releasing callback, forwarded to the listener
    @Override
    public void onReleasing(float percent, int offset, int height, int maxDragHeight) {

        Log.e("atto", "onReleasing | percent:" + percent + " | offset" + offset + " | height" + height + " | extendHeight" + maxDragHeight);
        if (listener != null) {
            listener.onReleasing(percent, offset, height, maxDragHeight);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // At an exact height the padding is removed so the content fills the fixed space.
        // Otherwise the padding saved in initView is put back.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            this.setPadding(this.getPaddingLeft(), 0, this.getPaddingRight(), 0);
        } else {
            this.setPadding(this.getPaddingLeft(), this.mPaddingTop, this.getPaddingRight(), this.mPaddingBottom);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Replaces any earlier listener; passing null stops forwarding.
     */
    public void setHeardListener(PullListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the same pull and release values the header is given, with maxDragHeight passed as
     * extendHeight.
     */
    public interface PullListener {
        void onPulling(float percent, int offset, int height, int extendHeight);

        void onReleasing(float percent, int offset, int height, int extendHeight);

    }

    @Override
    @Deprecated
    public void setPrimaryColors(int... colors) {
        // Only the first color is used, and only when the background is not a bitmap and no direct
        // color is set. For example, setPrimaryColors(red, white) leaves colorValue as red, and
        // primaryColor goes back to null so a later call can still recolor. An empty array changes
        // nothing.
        if (colors.length > 0 && !(this.getBackground() instanceof BitmapDrawable) && this.primaryColor == null) {
            this.setPrimaryColor(colors[0]);
            this.primaryColor = null;
        }

    }

    public WorkbenchHeader setPrimaryColor(int primaryColor) {
        // The color is passed to the kernel right away when one is attached, and returns this for
        // chaining.
        this.colorValue = this.primaryColor = primaryColor;
        if (this.refreshLayout != null) {
            this.refreshLayout.requestDrawBackgroundForHeader(this.primaryColor);
        }

        return this;
    }
}
