package me.panpf.sketch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Movie;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.panpf.sketch.decode.ImageAttrs;
import me.panpf.sketch.drawable.SketchGifDrawable;
import me.panpf.sketch.request.CancelCause;
import me.panpf.sketch.request.DisplayListener;
import me.panpf.sketch.request.ErrorCause;
import me.panpf.sketch.request.ImageFrom;

/**
 * Stand-in for Sketch (me.panpf:sketch), which no registry serves: an ImageView that reads a local
 * image (a path, or a file: or content: URI) off the main thread and shows it, a GIF as a playing
 * SketchGifDrawable when the options decode GIFs, telling a DisplayListener how it went. With zoom
 * on, the image can be pinched between 1 and 4 times, dragged, and double-tapped to 2 times and
 * back.
 */
public class SketchImageView extends ImageView {

    private static final ExecutorService LOADER = Executors.newSingleThreadExecutor();

    private final DisplayOptions options = new DisplayOptions();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private DisplayListener displayListener;
    private boolean zoomEnabled;
    private int displayRequest;

    public SketchImageView(Context context) {
        this(context, null);
    }

    public SketchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomTo(getScaleX() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (getScaleX() > 1f) {
                    setTranslationX(getTranslationX() - distanceX);
                    setTranslationY(getTranslationY() - distanceY);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoomTo(getScaleX() > 1f ? 1f : 2f, e.getX(), e.getY());
                return true;
            }
        });
    }

    public DisplayOptions getOptions() {
        return options;
    }

    public void setDisplayListener(DisplayListener displayListener) {
        this.displayListener = displayListener;
    }

    public void setZoomEnabled(boolean zoomEnabled) {
        this.zoomEnabled = zoomEnabled;
        if (!zoomEnabled) {
            zoomTo(1f, 0, 0);
        }
    }

    private void zoomTo(float scale, float focusX, float focusY) {
        scale = Math.max(1f, Math.min(scale, 4f));
        setPivotX(focusX);
        setPivotY(focusY);
        setScaleX(scale);
        setScaleY(scale);
        if (scale == 1f) {
            setTranslationX(0);
            setTranslationY(0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!zoomEnabled) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        super.onTouchEvent(event);
        return true;
    }

    public void displayResourceImage(int drawableResId) {
        displayRequest++;
        setImageResource(drawableResId);
    }

    /** Shows the image at uri once it is read; an image asked for later replaces this one. */
    public void displayImage(final String uri) {
        final int request = ++displayRequest;
        final boolean playGif = options.isDecodeGifImage();
        if (displayListener != null) {
            displayListener.onStarted();
        }
        LOADER.execute(() -> {
            byte[] data = read(uri);
            Drawable drawable = null;
            ImageAttrs attrs = null;
            if (data != null) {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
                boolean gif = "image/gif".equals(bounds.outMimeType);
                Movie movie = gif && playGif ? Movie.decodeByteArray(data, 0, data.length) : null;
                if (movie != null) {
                    drawable = new SketchGifDrawable(movie);
                } else {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    drawable = bitmap != null ? new BitmapDrawable(getResources(), bitmap) : null;
                }
                attrs = new ImageAttrs(bounds.outMimeType, bounds.outWidth, bounds.outHeight);
            }
            final Drawable result = drawable;
            final ImageAttrs resultAttrs = attrs;
            final boolean found = data != null;
            mainHandler.post(() -> onLoaded(request, result, resultAttrs, found));
        });
    }

    private void onLoaded(int request, Drawable drawable, ImageAttrs attrs, boolean found) {
        if (request != displayRequest) {
            if (displayListener != null) {
                displayListener.onCanceled(CancelCause.BE_REPLACED);
            }
            return;
        }
        if (drawable == null) {
            if (displayListener != null) {
                displayListener.onError(found ? ErrorCause.DECODE_ERROR : ErrorCause.NOT_FOUND);
            }
            return;
        }
        setImageDrawable(drawable);
        if (drawable instanceof SketchGifDrawable) {
            ((SketchGifDrawable) drawable).start();
        }
        if (displayListener != null) {
            displayListener.onCompleted(drawable, ImageFrom.LOCAL, attrs);
        }
    }

    private byte[] read(String uri) {
        try (InputStream in = uri.startsWith("file:") || uri.startsWith("content:")
                ? getContext().getContentResolver().openInputStream(Uri.parse(uri))
                : new FileInputStream(new File(uri))) {
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException | SecurityException e) {
            return null;
        }
    }
}
