/*
 * Animated voice-level view with two drawing modes chosen from XML attributes. Line mode draws a
 * horizontal centre strip under twenty wave paths; bar mode scrolls outlined rectangles across the
 * view. Each onDraw draws one frame and calls run, which requests the next frame at once in line
 * mode and after 30 ms in bar mode, so the view keeps animating. setVolume sets a target level and
 * starts boosting. The frame code then grows amplitude towards that target in steps of one
 * thirtieth of the height and lets it decay back to a floor of 10, and amplitude sets the height
 * of the wave or of the bars.
 */
package com.galvonex.ui.iflytek;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.melvenix.client.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class VoiceLineView extends View {
    private final int LINE = 0;
    private final int BAR = 1;
    /**
     * Either LINE or BAR; it stays LINE when the single-argument constructor skips initAttrs.
     */
    private int mode;
    private Paint paint, strokePaint;
    private int fillColor = 0xff000000, strokeColor = 0xff000000;
    private float lineWidth = 4;
    private int sensibility = 4;
    private float maxVolume = 100;  //max value of input
    /**
     * Radians subtracted inside each path's sine, so adding 1.5 per update slides the wave
     * sideways.
     */
    private float phase = 0;
    /**
     * True from a loud enough setVolume call until amplitude reaches volumeLevel.
     */
    private boolean boosting = false;
    private float envelope = 1;
    /**
     * Current animation height, kept at 10 or above by the decay steps; 10 is the resting value,
     * which bar mode treats as no extra height.
     */
    private float amplitude = 10;
    private int fineness = 1;
    private float volumeLevel = 1;
    /**
     * Horizontal translation of the bar canvas; it grows by 6 on each bar frame.
     */
    private long scrollOffset = 50;
    private float barWidth = 25;
    private float barGap = 5;
    private float barHeight = 4;
    private List<Rect> rectList;
    private long lastTime = 0;
    /**
     * Line mode advances the animation at most once per lineSpeed milliseconds, measured from
     * lastTime.
     */
    private int lineSpeed = 90;
    /**
     * Built, with 20 paths, only for line mode.
     */
    List<Path> paths = null;

    public VoiceLineView(Context context) {
        super(context);
    }

    public VoiceLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public VoiceLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(context, attrs);
    }

    private void drawLine(Canvas canvas) {
        if (paint == null) {
            paint = new Paint();
            paint.setColor(fillColor);
            paint.setAntiAlias(true);
        }
        canvas.save();
        // A filled strip lineWidth thick, centred on the vertical middle and spanning the full
        // width.
        canvas.drawRect(0, getHeight() / 2 - lineWidth / 2, getWidth(), getHeight()
                / 2 + lineWidth / 2, paint);
        canvas.restore();
    }

    private void drawWave(Canvas canvas) {

        updateAmplitude();

        if (strokePaint == null) {
            strokePaint = new Paint();
            strokePaint.setColor(strokeColor);
            strokePaint.setAntiAlias(true);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(2);
        }
        canvas.save();
        // Holds half the height: the vertical baseline of every path.
        int xOffset = getHeight() / 2;
        for (int i = 0; i < paths.size(); i++) {
            paths.get(i).reset();
            paths.get(i).moveTo(getWidth(), getHeight() / 2);
        }
        // Steps from the right edge down to x = 0 by fineness pixels; a larger fineness gives
        // coarser, cheaper paths.
        for (float i = getWidth() - 1; i >= 0; i = i - fineness) {
            // The parabola 4A*(x/W)*(1 - x/W) is zero at both edges and equals the amplitude A in
            // the middle; for example, x = W/2 gives 4A*0.5*0.5 = A.
            envelope = amplitude * 4 * i / getWidth() - (4 * amplitude * i * i)
                    / getWidth() / getWidth();
            for (int j = 1; j <= paths.size(); j++) {
                float y1 = envelope
                        * (float) Math.sin((i - Math.pow(1.22, j)) * Math.PI / 180 - phase);
                // The offset reduces to (2j - 15)*y1/n above the baseline, so with 20 paths path 1
                // is scaled by -13/20 and path 20 by 25/20, and paths 1 to 7 are flipped.
                paths.get(j - 1).lineTo(i, j * 2 * y1 / paths.size() - 15 * y1 / paths.size()
                        + xOffset);
            }
        }
        for (int i = 0; i < paths.size(); i++) {
            // Only the last path is fully opaque; the others fade in as i*130/n, so path 0 gets
            // alpha 0 and is skipped, and path 10 of 20 gets 65.
            if (i == paths.size() - 1) {
                strokePaint.setAlpha(255);
            } else {
                strokePaint.setAlpha(i * 130 / paths.size());
            }
            if (strokePaint.getAlpha() > 0) {
                canvas.drawPath(paths.get(i), strokePaint);
            }
        }
        canvas.restore();
    }

    private void drawBars(Canvas canvas) {
        if (strokePaint == null) {
            strokePaint = new Paint();
            strokePaint.setColor(strokeColor);
            strokePaint.setAntiAlias(true);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(2);
        }
        if (rectList == null) {
            rectList = new LinkedList<Rect>();
        }
        // 条宽加间距取整后作为整数步长
        long barSpan = (int) (barGap + barWidth);
        // With a step of 6 per frame, the remainder falls below 6 once per barSpan of scrolling,
        // so one bar is added per span; with the default span of 30 that is every fifth frame.
        if (scrollOffset % barSpan < 6) {
            // After the translate below, the new bar's left edge sits at -barWidth - 10 plus the
            // remainder, just off the left side, and it then moves right 6 pixels per frame. Its
            // height is barHeight plus amplitude, except at the resting amplitude of 10.
            Rect rect = new Rect(
                    (int) (-barWidth - 10 - scrollOffset + scrollOffset
                            % barSpan),
                    (int) (getHeight() / 2 - barHeight / 2 - (amplitude == 10 ? 0
                            : amplitude / 2)),
                    (int) (-10 - scrollOffset + scrollOffset
                            % barSpan), (int) (getHeight() / 2 + barHeight / 2 + (amplitude == 10 ? 0
                    : amplitude / 2)));
            // Keeps about one view width of bars: with a width of 300 and a span of 30 the limit
            // is 12, so the oldest bar is removed once there are 13 and the list never holds more
            // than 13.
            if (rectList.size() > getWidth() / (barGap + barWidth) + 2) {
                rectList.remove(0);
            }
            rectList.add(rect);
        }
        canvas.translate(scrollOffset, 0);
        for (int i = rectList.size() - 1; i >= 0; i--) {
            canvas.drawRect(rectList.get(i), strokePaint);
        }
        scrollOffset += 6;
        // Unlike line mode, bar mode updates amplitude on every frame, with no lineSpeed throttle.
        if (amplitude < volumeLevel && boosting) {
            amplitude += getHeight() / 30;
        } else {
            boosting = false;
            // The middle branch is reachable only when a thirtieth of the height exceeds 10, that
            // is, a height of at least 330; at height 600, for example, an amplitude of 15 drops
            // by 10 to 5, and the next step resets it to 10.
            if (amplitude <= 10) amplitude = 10;
            else if (amplitude < getHeight() / 30) amplitude -= getHeight() / 60;
            else amplitude -= getHeight() / 30;
        }
    }

    private void updateAmplitude() {
        // Runs on the first call and then at most once per lineSpeed milliseconds (default 90),
        // however often frames are drawn.
        if (lastTime == 0 || System.currentTimeMillis() - lastTime > lineSpeed) {
            lastTime = System.currentTimeMillis();
            phase += 1.5;
            if (amplitude < volumeLevel && boosting) {
                amplitude += getHeight() / 30;
            } else {
                boosting = false;
                if (amplitude <= 10) amplitude = 10;
                else if (amplitude < getHeight() / 30) amplitude -= getHeight() / 60;
                else amplitude -= getHeight() / 30;
            }
        }
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        // The dimension defaults below are returned as raw pixel values, not scaled by density.
        TypedArray typedArrays = context.obtainStyledAttributes(attrs, R.styleable.voiceView);
        // Attributes specific to one mode are read only for that mode.
        mode = typedArrays.getInt(R.styleable.voiceView_vlViewMode, LINE);
        strokeColor = typedArrays.getColor(R.styleable.voiceView_vlVoiceLineColor, 0xff000000);
        maxVolume = typedArrays.getFloat(R.styleable.voiceView_vlMaxVolume, 100);
        sensibility = typedArrays.getInt(R.styleable.voiceView_vlSensibility, 4);
        if (mode == BAR) {
            barWidth = typedArrays.getDimension(R.styleable.voiceView_vlRectWidth, 25);
            barGap = typedArrays.getDimension(R.styleable.voiceView_vlRectSpace, 5);
            barHeight = typedArrays.getDimension(R.styleable.voiceView_vlRectHeight, 4);
        } else {
            fillColor = typedArrays.getColor(R.styleable.voiceView_vlMiddleLineColor, 0xff000000);
            lineWidth = typedArrays.getDimension(R.styleable.voiceView_vlMiddleLineWidth, 4);
            lineSpeed = typedArrays.getInt(R.styleable.voiceView_vlLineSpeed, 90);
            fineness = typedArrays.getInt(R.styleable.voiceView_vlFineness, 1);
            paths = new ArrayList<Path>(20);
            for (int i = 0; i < 20; i++) {
                paths.add(new Path());
            }
        }
        typedArrays.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mode == BAR) {
            drawBars(canvas);
        } else {
            drawLine(canvas);
            drawWave(canvas);
        }
        run();
    }

    public void run() {
        if (mode == BAR) {
            // 条形模式下延迟刷新
            postInvalidateDelayed(30);
        } else {
            // Requests a redraw at once, so frames follow one another continuously, while the wave
            // itself changes only once per lineSpeed milliseconds.
            invalidate();
        }
    }

    public void setVolume(int volume) {
        // Quiet input is ignored; with the defaults the threshold is 100*4/25 = 16. A louder
        // volume sets the target to height*volume/2, computed in integers, divided by maxVolume;
        // for example, height 200 and volume 50 give 200*50/2/100 = 50.
        if (volume > maxVolume * sensibility / 25) {
            boosting = true;
            volumeLevel = getHeight() * volume / 2 / maxVolume;
        }
    }

}
