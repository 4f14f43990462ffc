package com.galvonex.euterpelib.exoplayer;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.TimeBar;

/** The progress bar of a voice message: an ExoPlayer time bar with one scrub listener. */
public class DefaultTimeBarV2 extends DefaultTimeBar {
    private TimeBar.OnScrubListener listener;

    public DefaultTimeBarV2(Context context) {
        super(context);
    }

    public DefaultTimeBarV2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Replaces the listener set before (a recycled row gets the listener of its new message). */
    public void setListener(TimeBar.OnScrubListener listener) {
        if (this.listener != null) {
            removeListener(this.listener);
        }
        this.listener = listener;
        if (listener != null) {
            addListener(listener);
        }
    }
}
