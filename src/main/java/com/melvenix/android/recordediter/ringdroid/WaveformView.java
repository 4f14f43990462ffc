/*
 * Builds a per-pixel height table from the sound file's frame gains at the current zoom factor. It
 * then draws the visible slice of that table, starting at the scroll offset. Selection bounds,
 * offset and playback position are all in these pixels and are set from outside. The conversion
 * methods turn seconds and milliseconds into pixels and back using sample rate, samples per frame
 * and zoom. Touches are split between a fling detector and the scroll callbacks, and each draw
 * ends by calling onLayoutChanged.
 */
package com.melvenix.android.recordediter.ringdroid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * The waveform of a {@link SoundFile}: one vertical line per pixel, as tall as the loudness of the
 * frame under it, scrolled by an offset in pixels. Between the start and end positions the lines are
 * drawn as selected when in edit mode; a playback line marks what is being heard. Touches go to the
 * {@link WaveformListener}, which moves the offset.
 */
public class WaveformView extends View {

    public interface WaveformListener {
        /** A touch went down (before {@link #onScrollBegin}). */
        void onScrollStart();

        void onScrollBegin(float x);

        void onScrollMove(float x);

        /** The finger went up; a short touch is a click. */
        void onWaveformClick();

        /** After the finger went up. */
        void onScrollEnd();

        void onFling(float velocityX);

        /** Called after every draw: the listener moves the scroll and playback on from here. */
        void onLayoutChanged();
    }

    /**
     * Pixels per frame at each zoom level; zoomLevel indexes this array.
     */
    private static final float[] ZOOM_FACTORS = {1f, 2f, 3f, 4f};

    private final Paint gridPaint = new Paint();
    private final Paint selectedPaint = new Paint();
    private final Paint unselectedPaint = new Paint();
    private final Paint backgroundPaint = new Paint();
    private final Paint playbackPaint = new Paint();
    private final GestureDetector gestureDetector;

    private SoundFile soundFile;
    private WaveformListener listener;
    private float density = 1f;
    private int zoomLevel;
    private int[] heights; // per pixel at the current zoom level
    /**
     * Waveform pixel drawn at the left edge of the view.
     */
    private int offset;
    private int selectionStart;
    private int selectionEnd;
    /**
     * Negative means no playback line is drawn.
     */
    private int playbackPos = -1;
    private boolean edit;
    private boolean initialized;

    public WaveformView(Context context) {
        this(context, null);
    }

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(false);
        gridPaint.setColor(Color.parseColor("#FFE5E5E5"));
        selectedPaint.setColor(Color.parseColor("#FF3CBAFF"));
        unselectedPaint.setColor(Color.parseColor("#FFB0B8C2"));
        backgroundPaint.setColor(Color.parseColor("#FFF4F6F8"));
        playbackPaint.setColor(Color.parseColor("#FFFF5A5A"));
        playbackPaint.setStrokeWidth(2);
        // Only flings are taken from the detector; its other gestures keep the default handling.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (listener != null) {
                    listener.onFling(velocityX);
                }
                return true;
            }
        });
    }

    public void setListener(WaveformListener listener) {
        this.listener = listener;
    }

    public void setSoundFile(SoundFile soundFile) {
        this.soundFile = soundFile;
        computeHeights();
    }

    public void setDensity(float density) {
        this.density = density;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    public void setZoomLevel(int level) {
        // Levels outside 0..3 are clamped, and the height table is rebuilt because its width
        // depends on the zoom.
        zoomLevel = Math.max(0, Math.min(ZOOM_FACTORS.length - 1, level));
        computeHeights();
    }

    public boolean canZoomIn() {
        return zoomLevel < ZOOM_FACTORS.length - 1;
    }

    public boolean canZoomOut() {
        return zoomLevel > 0;
    }

    public void setEdit(boolean edit) {
        this.edit = edit;
        invalidate();
    }

    private float pixelsPerFrame() {
        return ZOOM_FACTORS[zoomLevel];
    }

    private void computeHeights() {
        if (soundFile == null) {
            heights = null;
            initialized = false;
            return;
        }
        int[] gains = soundFile.getFrameGains();
        // Starting at 1 keeps the division below defined when every gain is 0.
        int maxGain = 1;
        for (int gain : gains) {
            maxGain = Math.max(maxGain, gain);
        }
        // At zoom 2, 100 frames give 200 pixels and pixel x shows frame x/2; the min keeps the
        // frame index at most the last one.
        int pixels = (int) (gains.length * pixelsPerFrame());
        heights = new int[pixels];
        for (int x = 0; x < pixels; x++) {
            int frame = Math.min(gains.length - 1, (int) (x / pixelsPerFrame()));
            // Scaled to 0..1000; the draw maps it onto half the view's height.
            heights[x] = (int) (1000L * gains[frame] / maxGain);
        }
        initialized = true;
    }

    /** Width of the whole waveform in pixels. */
    public int getMaxPos() {
        return heights == null ? 0 : heights.length;
    }

    private double samplesPerSecond() {
        // Falls back to 1 with no file or a zero rate, so the conversions never divide by zero.
        return soundFile == null || soundFile.getSampleRate() == 0 ? 1 : soundFile.getSampleRate();
    }

    private int samplesPerFrame() {
        return soundFile == null ? SoundFile.SAMPLES_PER_FRAME : soundFile.getSamplesPerFrame();
    }

    public int secondsToFrames(double seconds) {
        // Adding 0.5 before truncating rounds non-negative times to the nearest frame.
        return (int) (seconds * samplesPerSecond() / samplesPerFrame() + 0.5);
    }

    public int secondsToPixels(double seconds) {
        // At 44100 Hz, 1024 samples per frame and zoom 1, 10 s gives 441000/1024 = 430.66, rounded
        // to 431 pixels.
        return (int) (seconds * samplesPerSecond() / samplesPerFrame() * pixelsPerFrame() + 0.5);
    }

    public double pixelsToSeconds(int pixels) {
        // The inverse of secondsToPixels, without rounding: 431 pixels give 431*1024/44100 =
        // 10.008 s.
        return pixels * (double) samplesPerFrame() / (samplesPerSecond() * pixelsPerFrame());
    }

    public int millisToPixels(int msecs) {
        return (int) (msecs / 1000.0 * samplesPerSecond() / samplesPerFrame() * pixelsPerFrame() + 0.5);
    }

    public int pixelsToMillis(int pixels) {
        return (int) (pixelsToSeconds(pixels) * 1000.0 + 0.5);
    }

    /** e.g. 75.3 gives "75.30". */
    public static String formatSeconds(double seconds) {
        // Rounding to hundredths first lets a carry reach the whole seconds: 1.999 gives 200,
        // shown as "2.00".
        long hundredths = Math.round(seconds * 100);
        long whole = hundredths / 100;
        long fraction = hundredths % 100;
        // Pads one-digit hundredths, so 5 becomes "05".
        return whole + "." + (fraction < 10 ? "0" + fraction : String.valueOf(fraction));
    }

    /**
     * Only stored here; the values show at the next draw.
     */
    public void setParameters(int start, int end, int offset) {
        selectionStart = start;
        selectionEnd = end;
        this.offset = offset;
    }

    public int getStart() {
        return selectionStart;
    }

    public int getEnd() {
        return selectionEnd;
    }

    public int getOffset() {
        return offset;
    }

    /** -1 hides the playback line. */
    public void setPlayback(int pos) {
        playbackPos = pos;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A fling reported on the up event is consumed here, so no click or scroll end is sent for
        // that touch.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        if (listener == null) {
            return true;
        }
        // getAction is unmasked, so secondary-pointer actions fall to the default case.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                listener.onScrollStart();
                listener.onScrollBegin(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                listener.onScrollMove(event.getX());
                break;
            case MotionEvent.ACTION_UP:
                // Click comes before scroll end; a cancel sends only the end.
                listener.onWaveformClick();
                listener.onScrollEnd();
                break;
            case MotionEvent.ACTION_CANCEL:
                listener.onScrollEnd();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        canvas.drawRect(0, 0, width, height, backgroundPaint);
        int center = height / 2;
        canvas.drawLine(0, center, width, center, gridPaint);
        if (heights != null) {
            // Maps the 0..1000 heights onto half the view minus a margin of 2 density pixels: a
            // 200-pixel view at density 2 gives (100-4)/1000 = 0.096.
            float scale = (height / 2f - 2 * density) / 1000f;
            for (int x = 0; x < width; x++) {
                int pos = offset + x;
                if (pos < 0 || pos >= heights.length) {
                    continue;
                }
                // Outside edit mode every line uses the selected colour; in edit mode the range
                // includes start and excludes end.
                boolean selected = !edit || (pos >= selectionStart && pos < selectionEnd);
                int h = (int) (heights[pos] * scale);
                // The extra pixel keeps a zero height visible as a one-pixel mark on the centre
                // line.
                canvas.drawLine(x, center - h, x, center + 1 + h, selected ? selectedPaint : unselectedPaint);
            }
            if (playbackPos >= 0) {
                // Screen x of the playback line relative to the scroll offset; it may lie outside
                // the view.
                float x = playbackPos - offset;
                canvas.drawLine(x, 0, x, height, playbackPaint);
            }
        }
        if (listener != null) {
            // Runs after every draw, even with no sound file set.
            listener.onLayoutChanged();
        }
    }
}
