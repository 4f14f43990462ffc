package com.melvenix.android.recordediter.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melvenix.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws one vertical bar per value. When hasOver is set, a horizontal drag scrolls back through
 * older bars.
 */
public class WaveView extends View {
    // view的模式   0-中轴水平线显示模式   1-底轴水平线显示模式
    private Integer mode;
    // 中轴水平线颜色
    private int lineColor = Color.BLACK;
    // 中轴水平线的宽度
    private int lineWidth = 1;

    // 竖直线的颜色
    private int barColor = Color.GREEN;
    // 竖直线的宽度
    private int barWidth = 10;
    private int lineSpace = 30;

    // 竖直线最大高度
    private int maxHeight = 35;
    // 竖直线最大值
    private int maxValue = 100;
    // bar的缩放比例
    private float scale = 0;
    // 拖拽偏移量
    private int scrollOffset;
    // 上一次触摸的x坐标
    private int lastX;
    // 画中间水平线的画笔
    Paint linePaint;
    // 画竖直线的画笔
    Paint barPaint;
    // 是否溢出，溢出时允许拖拽滚动
    private boolean hasOver;

    // default peak is 1
    private int peakValue = 1;
    // 是否在顶部或则底部
    private boolean atEdge = false;
    // 最多的可显示数据
    private int maxVisibleCount;
    // 竖直线的数据
    private List<Integer> values;

    public WaveView(Context context) {
        super(context);
        init(null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public WaveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.WaveView);
        mode = a.getInt(R.styleable.WaveView_waveG_mode, 0);
        lineColor = a.getColor(R.styleable.WaveView_waveA_lineColor, Color.BLACK);
        lineWidth = a.getDimensionPixelSize(R.styleable.WaveView_waveB_lineWidth, 1);
        barColor = a.getColor(R.styleable.WaveView_waveC_barColor, Color.GREEN);
        barWidth = a.getDimensionPixelSize(R.styleable.WaveView_waveE_barWidth, 10);
        lineSpace = a.getDimensionPixelSize(R.styleable.WaveView_waveD_lineSpace, 30);
        maxHeight = a.getDimensionPixelSize(R.styleable.WaveView_waveF_maxHeight, 35);
        a.recycle();
        // These three override whatever the layout set, so the bars are always 4 px wide on an 11
        // px step.
        lineWidth = 1;
        lineSpace = 7;
        barWidth = 4;

        linePaint = new Paint();
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setColor(lineColor);

        barPaint = new Paint();
        barPaint.setStrokeWidth(barWidth);
        barPaint.setAntiAlias(false);
        // The gradient runs from y 0 to maxHeight. MIRROR reflects it past that range, so tall
        // views and bottom mode still get colour.
        LinearGradient linearGradient = new LinearGradient(0, 0, 0, maxHeight, Color.parseColor("#4EB5FB"), Color.parseColor("#3C4DFF"), Shader.TileMode.MIRROR);

        barPaint.setShader(linearGradient);
    }

    public void clear() {
        values = new ArrayList<>();
        invalidate();
    }

    /**
     * The peak only grows, and clear() does not reset it. scale maps the peak to maxHeight: peak
     * 50 gives scale 2, so value 25 draws (25*2/100)*35 = 17 px. scale stays 0 until a value above
     * 1 arrives.
     */
    public void addValue(int value) {
        if (value > peakValue) {
            peakValue = value;
            scale = (float) maxValue / peakValue;
        }
        if (values == null) {
            values = new ArrayList<>();
        }
        values.add(value);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the view height, used only for the centre line.
        final int height = getHeight() / 2;

        // barWidth 竖线宽度
        // lineSpace 竖线间隔

        if (maxVisibleCount == 0) {
            //最多可以显示多少个竖切点  ,画布的宽度/(竖线宽+竖线间隔)
            maxVisibleCount = getWidth() / (lineSpace + barWidth);
        }
        // mode 0 中轴水平线  ，1 底轴水平线
        if (mode == 0) {
            // 画中轴水平线
            canvas.drawLine(0, height, getWidth(), height, linePaint);
        }
        int start;
        int startX;
        // 不足一个竖线间距的像素偏移
        int leftMargin;

        if (values != null) {
            if (hasOver && scrollOffset != 0) {
                //有滚动
                int highestLightIndex = 0;
                if (values.size() > maxVisibleCount) {
                    highestLightIndex = values.size() - maxVisibleCount;
                }
                //滚动了多少个竖线
                int temp = scrollOffset / (barWidth + lineSpace);
                leftMargin = scrollOffset % (barWidth + lineSpace);
                start = highestLightIndex + temp;
                // Clamps start into the list and records the edge, so onTouchEvent only lets the
                // drag go back.
                if (start >= 0) {
                    if (start >= values.size()) {//向右滚动
                        start = values.size() - 1;
                        leftMargin = 0;
                        // 到边界了
                        atEdge = true;
                    } else {
                        atEdge = false;
                    }
                } else {
                    atEdge = true;
                    start = 0;
                    leftMargin = 0;
                }

            } else {
                //不滚动
                if (values.size() > maxVisibleCount) {
                    // Without a scroll, the newest maxVisibleCount values are shown.
                    start = values.size() - maxVisibleCount;
                } else {
                    start = 0;
                }
                leftMargin = 0;
            }
            // Bars past the right edge are still drawn, off canvas.
            for (int index = start; index < values.size(); index++) {
                int value = values.get(index);
                int height2 = (int) ((value * scale / maxValue) * maxHeight);
                int stopY;
                int startY;
                int stopX;
                switch (mode) {
                    case 0:
                        // Slot position plus half a bar centres the stroke, shifted left by the
                        // partial-step pixels.
                        startX = (index - start) * (lineSpace + barWidth) + barWidth / 2 - leftMargin;
                        // Mode 0 centres the bar vertically. Mode 1 grows it up from the bottom.
                        startY = (getHeight() - height2) / 2;
                        stopX = startX;
                        stopY = (getHeight() - height2) / 2 + height2;
                        canvas.drawLine(startX, startY, stopX, stopY, barPaint);
                        break;
                    case 1:
                        startX = (index - start) * (lineSpace + barWidth) + barWidth / 2 - leftMargin;
                        stopX = startX;
                        startY = getHeight() - height2;
                        stopY = getHeight();
                        canvas.drawLine(startX, startY, stopX, stopY, barPaint);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastX = (int) event.getRawX();
                break;

            case MotionEvent.ACTION_MOVE:
                int nowX = (int) event.getRawX();
                if (atEdge) {
                    //到达边界后只允许往回拖动
                    if (!(scrollOffset > 0 && lastX - nowX < 0) && !(scrollOffset < 0 && lastX - nowX > 0)) {
                        return true;
                    }
                }
                // Damped to 70%, and the cast truncates to int, so a 10 px drag
                // adds 7.
                int delta = (int) ((lastX - nowX) * 0.7);
                if (delta == 0) {
                    break;
                }
                scrollOffset += delta;
                lastX = nowX;
                invalidate();
                break;

            default:
                break;
        }
        // Every touch is consumed, so parents never get the drag.
        return true;
    }

    public void setHasOver(boolean hasOver) {
        this.hasOver = hasOver;
    }
}
