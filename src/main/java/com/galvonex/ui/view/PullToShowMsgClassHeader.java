/*
 * A SmartRefreshLayout header that shows an arrow and a hint telling the user to pull, then
 * release, to show message classes. initViews builds the row once. onStateChanged flips the arrow
 * and the text as the layout moves between the pull and release states, with a short vibration
 * when the release state is entered. On release the layout calls onReleased, which runs the
 * Runnable given through setRunOnReleased, if one was set; the remaining callbacks do nothing.
 */
package com.galvonex.ui.view;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public class PullToShowMsgClassHeader extends LinearLayout implements RefreshHeader {

    private TextView tipText;
    private ImageView arrowView;
    private Runnable releaseRunnable;

    public PullToShowMsgClassHeader(Context context) {
        super(context);
        initViews(context);
    }

    public PullToShowMsgClassHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PullToShowMsgClassHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        // VibrationEffect exists from API 26; older versions fall back to the duration-only call,
        // and both vibrate for 30 ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(30, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(30);
        }
    }

    private void initViews(Context context) {
        setGravity(Gravity.CENTER);
        tipText = new TextView(context);
        tipText.setTextColor(getResources().getColor(R.color.fc1));
        tipText.setText(R.string.pull_to_show_msg_classes);
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);

        arrowView = new ImageView(context);
        arrowView.setImageResource(R.drawable.down_arrow_12dp_fc1);

        addView(arrowView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // An empty 5 dp square View acts as a spacer between the arrow and the text.
        addView(new View(context), dpToPx(getContext(), 5), dpToPx(getContext(), 5));
        addView(tipText, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // Keeps the header at least 60 dp tall even though its children are only about as tall as
        // one line of text.
        setMinimumHeight(dpToPx(getContext(), 60));
    }

    private static int dpToPx(Context context, int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        // Translate makes the header move down together with the content as it is pulled.
        return SpinnerStyle.Translate;
    }

    @Override
    public void setPrimaryColors(int... colors) {

    }

    @Override
    public void onInitialized(RefreshKernel layout, int height, int maxDragHeight) {
    }

    @Override
    public void onStartAnimator(RefreshLayout refreshLayout, int height, int maxDragHeight) {

    }

    @Override
    public void onReleased(RefreshLayout refreshLayout, int height, int maxDragHeight) {
        // The Runnable is null when setRunOnReleased was never called, and then release does
        // nothing here.
        if (releaseRunnable != null) {
            releaseRunnable.run();
        }
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        // Only the idle, pulling and release states change the UI; any other state, such as
        // refreshing, leaves the arrow and the text as they were.
        switch (newState) {
            case None:
            case PullDownToRefresh:
                arrowView.animate().rotation(0);
                tipText.setText(R.string.pull_to_show_msg_classes);
                break;
            case ReleaseToRefresh:
                // The rotation is animated so the arrow turns to point up. The vibration fires on
                // each entry into ReleaseToRefresh, including after dragging back and forth across
                // the threshold.
                arrowView.animate().rotation(180);
                tipText.setText(R.string.release_to_show_msg_classes);
                vibrate();
                break;
        }
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void onPulling(float percent, int offset, int height, int maxDragHeight) {

    }

    @Override
    public void onReleasing(float percent, int offset, int height, int maxDragHeight) {
    }

    @Override
    public void onHorizontalDrag(float percent, int offset, int height) {
    }

    @Override
    public int onFinish(RefreshLayout refreshLayout, boolean success) {
        // No finish work is done here, so 0 is returned.
        return 0;
    }

    public void setRunOnReleased(Runnable releaseRunnable) {
        this.releaseRunnable = releaseRunnable;
    }
}
