/*
 * Encodes raw audio bytes to AMR-WB with MediaCodec and writes them after an AMR-WB file header.
 * open must run first. After that, encodeFrame, signalEnd or signalFailure are called from the
 * feeding thread while drainTask runs on another, and the volatile flags carry stop and failure
 * state between them. drainTask writes every encoded buffer and ends on the end-of-stream buffer,
 * or on an empty poll when none was queued, then releases the codec and stream. Results reach the
 * listener as 0 or -1.
 */
package net.pellenix.soundtouch.lib.amr;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.Executor;

/**
 * 编码
 */
public class AmrEncoder {

    private final String headerNb = "#!AMR\n";
    private final String headerWb = "#!AMR-WB\n";

    public final String mimeWb = "audio/amr-wb";
    public final String mimeNb = "audio/amr-nb";

    /**
     * Set by signalEnd on every call; tells drainTask that feeding has finished.
     */
    private volatile boolean stopRequested = false;
    /**
     * Once set, encodeFrame returns at once, signalEnd queues nothing and drainTask reports no
     * success.
     */
    private volatile boolean encodeFailed = false;
    /**
     * True only after signalEnd has queued the end-of-stream buffer; drainTask then waits for that
     * buffer to come back.
     */
    private volatile boolean eosQueued = false;

    private MediaCodec mMediaCodec = null;
    private MediaFormat mTrackFormat = null;
    private BufferedOutputStream outputStream = null;
    private EncodeCompletionListener callback;


    public interface EncodeCompletionListener {
        void onResult(int statusCode);
    }

    public AmrEncoder(EncodeCompletionListener callback) {
        this.callback = callback;
    }

    /**
     * Stops and then releases the codec, then flushes and closes the stream; errors are only
     * printed, and the nulled fields make a second call do nothing.
     */
    private void release() {
        try {
            if (mMediaCodec != null) {
                mMediaCodec.stop();
                mMediaCodec.release();
                mMediaCodec = null;
            }

            if (outputStream != null) {
                outputStream.flush();
                outputStream.close();
                outputStream = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void open(String outFile, int SAMPLE_RATE, int CHANNEL_COUNT, int BIT_RATE_FACTOR) {
        try {
            mMediaCodec = MediaCodec.createEncoderByType(mimeWb);
            mTrackFormat = MediaFormat.createAudioFormat(mimeWb, SAMPLE_RATE, CHANNEL_COUNT);
            // Bit rate is the sample rate times the factor, for example 16000 × 2 = 32000.
            mTrackFormat.setInteger(MediaFormat.KEY_BIT_RATE, SAMPLE_RATE * BIT_RATE_FACTOR);

            mMediaCodec.configure(mTrackFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            if (mMediaCodec != null) {
                mMediaCodec.start();
            }

            try {
                File mediaFile = new File(outFile);
                if (!mediaFile.exists()) {
                    mediaFile.createNewFile();
                }
                outputStream = new BufferedOutputStream(new FileOutputStream(mediaFile));
            } catch (Exception e) {
                throw e;
            }
            // The header is written before any encoded data, so drainTask's output follows it in
            // the file.
            outputStream.write(headerWb.getBytes());
        } catch (Exception e) {
            // Any failure during setup releases what was made and reports -1.
            e.printStackTrace();
            release();
            if (callback != null) {
                callback.onResult(-1);
            }
        }

    }

    public void encodeFrame(byte[] buffer) {
        if (encodeFailed) {
            return;
        }
        try {
            int length = buffer.length; // 录音读出的数据的长度
            int offset = 0; // byte 写入的偏移
            while (length > 0) {
                // Waits up to 20 ms for a free input buffer; on a timeout the loop retries with
                // the same offset.
                int index = mMediaCodec.dequeueInputBuffer(20000L);
                if (index != MediaCodec.INFO_TRY_AGAIN_LATER) {
                    ByteBuffer inputBuffer;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        inputBuffer = mMediaCodec.getInputBuffer(index);
                    } else {
                        inputBuffer = mMediaCodec.getInputBuffers()[index];
                    }

                    inputBuffer.clear();

                    // Sends as much as one input buffer holds. Example: 1500 bytes with a limit of
                    // 1024 go as chunks of 1024 and 476.
                    int len = inputBuffer.limit() < length ? inputBuffer.limit() : length;

                    inputBuffer.put(buffer, offset, len);
                    offset = offset + len;

                    // Every chunk has timestamp 0 and no flags; end of input is signalled by
                    // signalEnd().
                    mMediaCodec.queueInputBuffer(index, 0, len, 0, 0);
                    length = length - len;
                }
            }
        } catch (Exception e) {
            // Marks the encode failed and reports -1; signalEnd then only sets stopRequested, so
            // with no end of stream queued, drainTask stops at its next empty poll without
            // reporting 0.
            encodeFailed = true;
            if (callback != null) {
                callback.onResult(-1);
            }
            signalEnd();
            e.printStackTrace();
        }
    }

    public void signalEnd() {
        // End of stream is queued at most once, and never after a failure.
        if (!encodeFailed && !stopRequested) {
            try {
                int index = MediaCodec.INFO_TRY_AGAIN_LATER;
                // Retries every 20 ms until an input buffer is free.
                while (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    index = mMediaCodec.dequeueInputBuffer(20000L);
                }
                mMediaCodec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                eosQueued = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Set even when nothing was queued, so drainTask can still stop on an empty poll.
        stopRequested = true;
    }

    /**
     * Ends the encode as failed when the input cannot be read: the callback gets -1 and the drain
     * loop stops at its next empty poll.
     */
    public void signalFailure() {
        encodeFailed = true;
        if (callback != null) {
            callback.onResult(-1);
        }
        signalEnd();
    }

    /**
     * 异步的执行编码，成功执行完毕 callback = 0，失败返回 -1
     *
     * @param executor 传入的线程执行器
     */
    public void drainAsync(Executor executor) {
        if (executor == null) {
            return;
        }
        // drainTask reads the shared codec and flags, so open must have run before it starts.
        executor.execute(drainTask);
    }

    private Runnable drainTask = new Runnable() {
        @Override
        public void run() {
            try {
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                while (true) {
                    ByteBuffer buffer;
                    // Waits up to 50 ms for encoded output; negative indexes other than the exit
                    // case are polled again.
                    int index = mMediaCodec.dequeueOutputBuffer(info, 50000);
                    // Exits at the end-of-stream buffer, or, if it could not be queued, at the
                    // first 50 ms poll that returns no buffer after signalEnd(); then reports 0.
                    if (index < 0 && stopRequested && !eosQueued) {
                        if (callback != null && !encodeFailed) {
                            callback.onResult(0);
                        }
                        break;
                    } else if (index >= 0) {
                        int outBitsSize = info.size;

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            buffer = mMediaCodec.getOutputBuffer(index);
                        } else {
                            buffer = mMediaCodec.getOutputBuffers()[index];
                        }

                        // Copies only the valid bytes, info.size bytes starting at info.offset,
                        // into the file.
                        buffer.position(info.offset);
                        buffer.limit(info.offset + outBitsSize);

                        byte[] data = new byte[outBitsSize];
                        buffer.get(data, 0, outBitsSize);

                        outputStream.write(data, 0, outBitsSize);
                        // Returns the buffer to the codec before checking the end-of-stream flag.
                        mMediaCodec.releaseOutputBuffer(index, false);
                        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            if (callback != null && !encodeFailed) {
                                callback.onResult(0);
                            }
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onResult(-1);
                }
            } finally {
                // Runs on every exit path, so the codec and file are closed once the loop ends.
                release();
            }

        }
    };

}
