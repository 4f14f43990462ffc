/*
 * Captures the screen through a MediaProjection into a virtual display whose surface feeds a
 * MirrorEncoder, and hands each encoded output to the senders of the base distributor. Encoded
 * data can arrive two ways: through codecCallback, and through run, which polls the codec directly
 * once mirroring has started. The mirrorStarted flag ties these together. Display and projection
 * callbacks on a main-looper handler set and clear it, and run idles while it is false.
 * restartEncoder recreates the encoder and builds the display and callbacks; release and
 * releaseEncoder tear the projection side down again.
 */
package com.hpplay.sdk.source.mirror.distribute;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.os.Handler;

import com.hpplay.sdk.source.log.Logger;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

public class MultiMirrorSRDistributor extends ThreadedVideoDistributor {
    private static final String TAG = "MultiMirrorSRDistributor";
    private ProjectionCallback projectionCallback;
    private int width;
    private int height;
    private int bitrate;
    private int frameRate2;
    private Handler handler;
    private MediaProjection mediaProjection;
    private VirtualDisplay virtualDisplay;
    private VirtualDisplayCallback screenCallback;
    /**
     * Set by a display pause, so the next resume can be told apart from the first start.
     */
    private boolean paused2;
    private int densityDpi = 1;
    /**
     * Three slots that encoder.handleOutput fills for each output buffer; the whole array is
     * passed to dispatch.
     */
    private ByteBuffer[] outputBuffers;
    /**
     * Two slots filled from a new output format and dispatched when the format changes.
     */
    private ByteBuffer[] spareBuffers;
    /**
     * Counts exceptions in run's polling: one is tolerated and a second ends the loop. onResumed
     * resets it to zero.
     */
    private int decodeErrors = 0;
    /**
     * Volatile because display and projection callbacks write it on the main looper while run
     * reads it on the distributor thread.
     */
    private volatile boolean mirrorStarted;
    private Context context;
    private MediaCodec.Callback codecCallback = new MediaCodec.Callback() {
        // Any codec error tears down both the encoder and the projection, through the overridden
        // releaseEncoder.
        @Override
        public void onError(MediaCodec codec, MediaCodec.CodecException e) {
            Logger.e(TAG, "------------->onError " + e.toString());
            releaseEncoder();
        }

        @Override
        public void onInputBufferAvailable(MediaCodec codec, int index) {
            Logger.e(TAG, "------------->onInputBufferAvailable " + index);
        }

        @Override
        public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
            Logger.e(TAG, "------------->onOutputBufferAvailable " + index);
            ByteBuffer buffer = codec.getOutputBuffer(index);
            // A result of -10001 or -10000 skips both dispatch and returning the buffer; any other
            // result with a valid index sends outputBuffers on and then releases the buffer.
            int headerSize = encoder.handleOutput(outputBuffers, buffer, index, info);
            if (headerSize == -10001) {
            } else if (headerSize == -10000) {
            } else if (index >= 0) {
                // Dispatch and release sit in separate try blocks, so a failed send still returns
                // the buffer to the codec.
                try {
                    removeMarkedSenders();
                    dispatch(outputBuffers);
                } catch (Exception e) {
                    Logger.exception(TAG, e);
                }
                try {
                    encoder.releaseOutputBuffer(codec, index);
                } catch (Exception e) {
                    Logger.exception(TAG, e);
                }
            }
        }

        @Override
        public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
            Logger.e(TAG, "------------->onOutputFormatChanged  ");
            // Format data goes into spareBuffers rather than outputBuffers, so the frame slots
            // stay separate.
            encoder.onFormatChanged(spareBuffers, format);
            try {
                Logger.e(TAG, "----------------------------------->INFO_OUTPUT_FORMAT_CHANGED ");
                removeMarkedSenders();
                dispatch(spareBuffers);
            } catch (Exception e) {
                Logger.exception(TAG, e);
            }
        }
    };

    public MultiMirrorSRDistributor(int width, int height, int bitrate, int framerate,
                                    MediaProjection mediaProjection, Context context) {
        super();
        this.context = context;
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
        frameRate2 = framerate;
        this.mediaProjection = mediaProjection;
        // The encoder is created here, before any virtual display exists; startEncoder later
        // points the display at encoder.surface.
        encoder = new MirrorEncoder();
        initEncoder2();
        outputBuffers = new ByteBuffer[3];
        spareBuffers = new ByteBuffer[2];
    }

    private void initEncoder2() {
        encoderReady = encoder.createEncoder(width, height, bitrate, frameRate2, codecCallback);
        Logger.e(TAG, "init encoder ------ > " + encoderReady);
    }

    /**
     * Needs a ready encoder and a projection, and returns false if either is missing or if display
     * creation throws. Both display and projection callbacks run on a handler bound to the
     * context's main looper.
     */
    private boolean startEncoder() {
        if (!encoderReady) {
            Logger.e(TAG, "startEncoder failed");
            return false;
        }
        if (mediaProjection == null) {
            Logger.e(TAG, "mMediaProjection is null");
            return false;
        } else {
            try {
                Logger.e(TAG, "startEncoder create screen record function");
                handler = new Handler(context.getMainLooper());
                screenCallback = new VirtualDisplayCallback(this);
                // Rendering into encoder.surface makes every frame of the width x height virtual
                // display an encoder input.
                virtualDisplay = mediaProjection.createVirtualDisplay("MultiMirrorSRDistributor-display",
                        width, height, densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
                        encoder.surface, screenCallback, handler);
                projectionCallback = new ProjectionCallback();
                mediaProjection.registerCallback(projectionCallback, handler);
                return true;
            } catch (Exception e) {
                Logger.exception(TAG, e);
                return false;
            }
        }
    }

    /**
     * Calls projectionCallback.onStop directly so that mirrorStarted drops to false, then
     * unregisters it and pauses the caller for 50 ms. The fields are nulled, so a repeat call
     * skips the release steps. Exceptions are only logged.
     */
    private synchronized void releaseProjection() {
        Logger.e(TAG, "releaseMediaProjectionCallbacks");
        try {
            if (virtualDisplay != null) {
                virtualDisplay.release();
                virtualDisplay = null;
            }
            if (projectionCallback != null) {
                projectionCallback.onStop();
                mediaProjection.unregisterCallback(projectionCallback);
                projectionCallback = null;
            }
            Thread.sleep(50);
        } catch (Exception e) {
            Logger.exception(TAG, e);
        }
    }

    @Override
    public void releaseEncoder() {
        // The base encoder teardown runs first, then the display and projection callback are
        // released.
        super.releaseEncoder();
        releaseProjection();
    }

    @Override
    public void restartEncoder() {
        Logger.e(TAG, "restartEncoder");
        // The result of startEncoder is ignored; if it fails, run keeps idling while mirrorStarted
        // or encoderReady is false.
        initEncoder2();
        startEncoder();
    }

    @Override
    public void release() {
        super.release();
        // Clearing encoderReady makes run skip polling instead of touching the released codec.
        encoderReady = false;
        Logger.e(TAG, "---> release");
        releaseProjection();
    }

    @Override
    public void run() {
        quit = true;
        super.run();
        Logger.e(TAG, "------------> INFO_OUTPUT_FORMAT_CHANGED");
        while (!stopRequested.get()) {
            // Waits in 10 ms steps until the display has resumed and the encoder is ready; an
            // interrupt does not end the loop, which only stopRequested or a second error does.
            if (!mirrorStarted || !encoderReady) {
                try {
                    Logger.e(TAG, "-------------------> waite ");
                    Thread.sleep(10);
                    continue;
                } catch (InterruptedException e) {
                    Logger.exception(TAG, e);
                    continue;
                }
            }
            try {
                // Blocks for up to encoder.timeoutUs; a timeout returns a negative value that
                // matches none of the branches, so the loop simply polls again.
                int index = encoder.codec.dequeueOutputBuffer(encoder.bufferInfo, encoder.timeoutUs);
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat mediaFormat = encoder.codec.getOutputFormat();
                    encoder.onFormatChanged(spareBuffers, mediaFormat);
                    removeMarkedSenders();
                    dispatch(spareBuffers);
                } else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    // The encoder's cached output buffer array is refreshed when the codec reports
                    // its buffers changed.
                    encoder.outputBuffers = encoder.codec.getOutputBuffers();
                } else if (index >= 0) {
                    ByteBuffer buffer = encoder.codec.getOutputBuffer(index);
                    int headerSize = encoder.handleOutput(outputBuffers, buffer, index, encoder.bufferInfo);
                    if (headerSize == -10001) {
                    } else if (headerSize == -10000) {
                    } else if (index >= 0) {
                        try {
                            removeMarkedSenders();
                            dispatch(outputBuffers);
                        } catch (Exception e) {
                            Logger.exception(TAG, e);
                        }
                        try {
                            encoder.releaseOutputBuffer(encoder.codec, index);
                        } catch (Exception e) {
                            Logger.exception(TAG, e);
                        }
                    }
                }
            } catch (Exception e) {
                Logger.exception(TAG, e);
                Logger.e(TAG, "------------>  decode error");
                // The first exception is counted and polling continues; a second one before
                // onResumed resets the count breaks out and ends the loop.
                if (decodeErrors == 0) {
                    decodeErrors++;
                } else {
                    break;
                }
            }
        }
    }

    /**
     * A projection stop clears mirrorStarted, so run stops polling until the display resumes.
     */
    private class ProjectionCallback extends MediaProjection.Callback {
        @Override
        public void onStop() {
            Logger.e(TAG, "MediaProjectionCallback onStop");
            mirrorStarted = false;
        }
    }

    /**
     * Static and holding only a weak reference, so this callback does not keep the distributor
     * reachable.
     */
    private static class VirtualDisplayCallback extends VirtualDisplay.Callback {
        private static final String TAG = "MultiMirrorSRDistributor";
        private WeakReference<MultiMirrorSRDistributor> ownerRef;

        public VirtualDisplayCallback(MultiMirrorSRDistributor cast) {
            this.ownerRef = new WeakReference<MultiMirrorSRDistributor>(cast);
        }

        @Override
        public void onPaused() {
            if (ownerRef == null) {
                Logger.e(TAG, "onPaused mReference is null");
                return;
            }
            Logger.e(TAG, "VirtualDisplayCallback onPaused");
            MultiMirrorSRDistributor cast = ownerRef.get();
            if (cast == null) {
                Logger.e(TAG, "onResumed screenCast is null");
                return;
            }
            // A pause records itself and stops polling until onResumed.
            cast.paused2 = true;
            cast.mirrorStarted = false;
        }

        @Override
        public void onResumed() {
            if (ownerRef == null) {
                Logger.e(TAG, "onResumed mReference is null");
                return;
            }
            MultiMirrorSRDistributor cast = ownerRef.get();
            if (cast == null) {
                Logger.e(TAG, "onResumed screenCast is null");
                return;
            }
            // A resume clears the error count, which gives run a fresh tolerance of one exception.
            cast.decodeErrors = 0;
            // The first onResumed marks the mirror as started; a resume that follows a pause
            // clears the pause flag and marks the mirror as started again, so output polling
            // continues.
            if (cast.paused2) {
                cast.paused2 = false;
                cast.mirrorStarted = true;
            } else {
                Logger.e(TAG, "-------------------> mirror start successful");
                cast.mirrorStarted = true;
            }
        }

        @Override
        public void onStopped() {
            if (ownerRef == null) {
                Logger.e(TAG, "onPaused mReference is null");
                return;
            }
            Logger.e(TAG, "VirtualDisplayCallback onPaused");
            MultiMirrorSRDistributor cast = ownerRef.get();
            if (cast == null) {
                Logger.e(TAG, "onResumed screenCast is null");
                return;
            }
            // A stopped display ends polling; no pause flag is set, so the next resume is handled
            // like a first start.
            cast.mirrorStarted = false;
            Logger.e(TAG, "VirtualDisplayCallback onStop");
        }
    }
}
