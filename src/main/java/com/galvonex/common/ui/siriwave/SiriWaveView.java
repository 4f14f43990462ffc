/*
 * Draws three shifted sine curves along the vertical middle of the view, each lower and fainter
 * than the one before, with a height scaled by the last volume. While running, onDraw advances the
 * phase and asks for the next frame, so the curves scroll. stopWave ends that loop and resets the
 * volume. Until setUp is called, maxAmplitude is 0 and the curves are flat lines.
 */
package com.galvonex.common.ui.siriwave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Voice wave: three sine curves across the view whose height follows the voice volume; they move
 * while the wave runs.
 */
public class SiriWaveView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float maxAmplitude;
    private float volume = 0.1f;
    private float phase;
    private boolean running;

    public SiriWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        paint.setColor(0xFF3CBAFF);
    }

    /**
     * @param waveHeightDp the height of the wave at full volume
     */
    public void setUp(DisplayMetrics dm, int waveHeightDp) {
        // Half the full height, because the sine swings both above and below the middle. Example:
        // 60 dp at density 2 gives a 60 px amplitude.
        maxAmplitude = waveHeightDp * dm.density / 2;
    }

    public void startWave() {
        running = true;
        invalidate();
    }

    public void stopWave() {
        running = false;
        volume = 0.1f;
        invalidate();
    }

    public void stop() {
        stopWave();
    }

    /**
     * @param volume from 0.1 (silence) to 3 (loud)
     */
    public void setVolume(float volume) {
        this.volume = volume;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float mid = getHeight() / 2f;
        // volume / 3 is capped at 1, and the result is capped at half the view height. Example:
        // maxAmplitude 60 and volume 1.5 give 30 px.
        float amplitude = Math.min(maxAmplitude * Math.min(volume / 3f, 1f), mid);
        for (int i = 0; i < 3; i++) {
            path.reset();
            // The curves use 100%, 70% and 40% of the amplitude, are shifted by i radians, and get
            // alpha 255, 185 and 115.
            float a = amplitude * (1f - i * 0.3f);
            for (int x = 0; x <= getWidth(); x += 4) {
                // 3π across the width draws one and a half waves, sampled every 4 px. The max with
                // 1 avoids dividing by zero before layout.
                float y = mid + a * (float) Math.sin(3 * Math.PI * x / Math.max(getWidth(), 1) + phase + i);
                if (x == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            paint.setAlpha(255 - i * 70);
            canvas.drawPath(path, paint);
        }
        if (running) {
            phase += 0.15f;
            // setVolume does not invalidate; while running, a new volume shows up on the next
            // frame.
            postInvalidateOnAnimation();
        }
    }
}
