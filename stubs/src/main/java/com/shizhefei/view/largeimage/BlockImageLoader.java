package com.shizhefei.view.largeimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import com.shizhefei.view.largeimage.factory.BitmapDecoderFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for LargeImageView (com.shizhefei:LargeImageView), which no registry serves: decodes a
 * large image off the main thread, first whole at a reduced size, then the part in view at the
 * detail the zoom needs; results come back on the main thread.
 */
public class BlockImageLoader {

    public interface OnImageLoadListener {
        void onLoadImageSize(int imageWidth, int imageHeight);

        /** The image (at its first, reduced detail) is ready to show. */
        void onBlockImageLoadFinished();

        void onLoadFail(Exception e);
    }

    interface Callback {
        void onPreview(int imageWidth, int imageHeight, Bitmap preview);

        void onDetail(Rect region, Bitmap detail);

        void onFail(Exception e);
    }

    private static final int PREVIEW_MAX_SIDE = 2048;
    private static final ExecutorService DECODER = Executors.newSingleThreadExecutor();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Callback callback;
    private BitmapRegionDecoder decoder;
    private int generation;

    BlockImageLoader(Callback callback) {
        this.callback = callback;
    }

    void load(final BitmapDecoderFactory factory) {
        final int current = ++generation;
        DECODER.execute(() -> {
            try {
                BitmapRegionDecoder opened = factory.made();
                int width = opened.getWidth();
                int height = opened.getHeight();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = sampleSize(Math.max(width, height), PREVIEW_MAX_SIDE);
                Bitmap preview = opened.decodeRegion(new Rect(0, 0, width, height), options);
                mainHandler.post(() -> {
                    if (current == generation) {
                        decoder = opened;
                        callback.onPreview(width, height, preview);
                    }
                });
            } catch (Exception e) {
                mainHandler.post(() -> {
                    if (current == generation) {
                        callback.onFail(e);
                    }
                });
            }
        });
    }

    /** Decodes region (in image pixels) so that about targetWidth pixels span its width. */
    void loadDetail(final Rect region, final int targetWidth) {
        final BitmapRegionDecoder opened = decoder;
        final int current = generation;
        if (opened == null || region.isEmpty()) {
            return;
        }
        DECODER.execute(() -> {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize(region.width(), targetWidth);
            Bitmap detail = opened.decodeRegion(region, options);
            mainHandler.post(() -> {
                if (current == generation && detail != null) {
                    callback.onDetail(region, detail);
                }
            });
        });
    }

    /** Drops the decoder; results still on their way are ignored. */
    void clear() {
        generation++;
        decoder = null;
    }

    private static int sampleSize(int size, int target) {
        int sample = 1;
        while (size / (sample * 2) >= Math.max(target, 1)) {
            sample *= 2;
        }
        return sample;
    }
}
