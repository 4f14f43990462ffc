/*
 * Decorates a Glide target so its loads also drive four hooks: onConnecting, onProgress,
 * onDownloaded and onDelivered. Every Target call goes to the wrapped target. The load-start,
 * ready, failed and cleared calls also register or drop a progress listener with
 * DefaultProgressListener under the model's URL string. setModel must be called before the load
 * starts, because start registers whatever model is set at that moment.
 */
package com.melvenix.android.integration;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;

/**
 * Wraps a Glide target and reports the download of its model (setModel, before the load):
 * connecting, progress, downloaded, delivered.
 */
public abstract class ProgressTarget<T, Z> implements Target<Z> {
    private final Target<Z> target;
    private T model;
    /**
     * Starts true, so progress that arrives before a load starts, or after it ends, is dropped.
     */
    private boolean ignoreProgress = true;

    public ProgressTarget(Target<Z> target) {
        this.target = target;
    }

    /** The URL being loaded, when the model is the URL itself. */
    @SuppressWarnings("unchecked")
    public final void setUrl(String url) {
        setModel((T) url);
    }

    public final void setModel(T model) {
        // Unregisters the old model's URL before the field is replaced; doing it afterwards would
        // leave the old listener registered.
        forget();
        this.model = model;
    }

    /**
     * The URL of the model, whose progress is reported.
     */
    protected String toUrlString(T model) {
        // The string must match the HttpUrl.toString() key DefaultProgressListener looks up, or no
        // progress arrives.
        return String.valueOf(model);
    }

    public float getProgressStep() {
        return 1.0f;
    }

    /**
     * The smallest change, in percent, that is reported.
     */
    public float getGranularityPercentage() {
        return getProgressStep();
    }

    /**
     * The one listener this target registers, so the registration always points back to this
     * instance's hooks.
     */
    private final DefaultProgressListener.UIProgressListener uiListener = new DefaultProgressListener.UIProgressListener() {
        @Override
        public void onProgress(long bytesRead, long expectedLength) {
            if (ignoreProgress) {
                return;
            }
            // A read count that reaches a known length counts as downloaded; with an unknown
            // length (-1), every report goes to onProgress.
            if (expectedLength > 0 && bytesRead >= expectedLength) {
                onDownloaded();
            } else {
                ProgressTarget.this.onProgress(bytesRead, expectedLength);
            }
        }

        @Override
        public float getGranularityPercentage() {
            return ProgressTarget.this.getGranularityPercentage();
        }
    };

    protected abstract void onProgress(long bytesRead, long expectedLength);

    protected abstract void onConnecting();

    protected abstract void onDownloaded();

    protected abstract void onDelivered();

    /**
     * Registration comes before progress is let through, so the first update is not dropped.
     */
    private void start() {
        if (model != null) {
            DefaultProgressListener.expect(toUrlString(model), uiListener);
        }
        ignoreProgress = false;
    }

    private void forget() {
        ignoreProgress = true;
        if (model != null) {
            DefaultProgressListener.forget(toUrlString(model));
        }
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        target.onLoadStarted(placeholder);
        // Called after the wrapped target has shown its placeholder, so onConnecting can rely on
        // it.
        start();
        onConnecting();
    }

    @Override
    public void onResourceReady(Z resource, GlideAnimation<? super Z> animation) {
        // Unregisters first, so a late progress post cannot overwrite the delivered state.
        forget();
        target.onResourceReady(resource, animation);
        onDelivered();
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        forget();
        target.onLoadFailed(e, errorDrawable);
        // A failed load still ends with onDelivered, so any progress display is closed either way.
        onDelivered();
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        forget();
        target.onLoadCleared(placeholder);
    }

    @Override
    public void getSize(SizeReadyCallback cb) {
        target.getSize(cb);
    }

    @Override
    public void setRequest(Request request) {
        target.setRequest(request);
    }

    @Override
    public Request getRequest() {
        return target.getRequest();
    }

    @Override
    public void onStart() {
        target.onStart();
    }

    @Override
    public void onStop() {
        target.onStop();
    }

    @Override
    public void onDestroy() {
        target.onDestroy();
    }
}
