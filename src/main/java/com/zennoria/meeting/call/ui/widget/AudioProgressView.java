/*
 * Circle progress view that can move its progress gradually. Every constructor creates a
 * ProgressAnimator, which drives the view through a ProgressHost bridge that reads and writes the
 * view's own progress. hide cancels any running animation before making the view invisible.
 * Detaching from the window is forwarded to the animator.
 */
package com.zennoria.meeting.call.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.galvonex.common.ui.widget.CircleProgressView;
import com.galvonex.log.Logger;

public class AudioProgressView extends CircleProgressView {

    private static final String TAG = AudioProgressView.class.getSimpleName();

    private ProgressAnimator progressAnimator;

    public AudioProgressView(Context context) {
        super(context);
        init();
    }

    public AudioProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AudioProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The host callbacks call the outer view explicitly, so the animator always acts on this
        // view's progress, including the synchronized override below.
        progressAnimator = new ProgressAnimator(this, "Progress", new ProgressAnimator.ProgressHost() {
            @Override
            public int getProgress() {
                return AudioProgressView.this.getProgress();
            }

            @Override
            public void setProgress(int progress) {
                AudioProgressView.this.setProgress(progress);
            }
        });
    }

    public void setProgressSmooth(int progress, boolean immediately) {
        progressAnimator.setProgressSmooth(progress, immediately);
    }

    public void hide() {
        progressAnimator.cancel();
        // INVISIBLE rather than GONE keeps the view's space in the layout.
        setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.d(TAG, "onDetachedFromWindow: ");
        progressAnimator.onDetachedFromWindow();
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
    }
}
