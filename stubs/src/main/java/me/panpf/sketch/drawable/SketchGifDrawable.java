package me.panpf.sketch.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * Stand-in for Sketch (me.panpf:sketch), which no registry serves: an animated GIF, played by the
 * platform's Movie decoder, a given number of times (0: endlessly).
 */
public class SketchGifDrawable extends Drawable implements Animatable {

    /**
     * Frames come from the platform's Movie decoder here, whereas Sketch's own GIF drawable is
     * built on the android-gif-drawable library.
     */
    private final Movie movie;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private int loopCount;
    private long startTime = -1;
    private int frameTime;

    public SketchGifDrawable(Movie movie) {
        this.movie = movie;
    }

    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    @Override
    public int getIntrinsicWidth() {
        return movie.width();
    }

    @Override
    public int getIntrinsicHeight() {
        return movie.height();
    }

    @Override
    public void draw(Canvas canvas) {
        int duration = Math.max(movie.duration(), 1);
        if (isRunning()) {
            long elapsed = SystemClock.uptimeMillis() - startTime;
            if (loopCount > 0 && elapsed >= (long) duration * loopCount) {
                frameTime = duration - 1;
                stop();
            } else {
                frameTime = (int) (elapsed % duration);
            }
        }
        movie.setTime(frameTime);
        canvas.save();
        canvas.scale(getBounds().width() / (float) Math.max(movie.width(), 1),
                getBounds().height() / (float) Math.max(movie.height(), 1), getBounds().left, getBounds().top);
        movie.draw(canvas, getBounds().left, getBounds().top, paint);
        canvas.restore();
        if (isRunning()) {
            invalidateSelf();
        }
    }

    @Override
    public void start() {
        if (!isRunning()) {
            startTime = SystemClock.uptimeMillis();
            invalidateSelf();
        }
    }

    @Override
    public void stop() {
        startTime = -1;
    }

    @Override
    public boolean isRunning() {
        return startTime >= 0;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
