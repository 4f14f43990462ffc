/*
 * Encodes raw PCM to an AMR-WB file through MediaCodec. start creates and starts the encoder and
 * writes the AMR-WB file header. A producer thread then calls encodeFrame repeatedly and finally
 * markInputEnded or markInputFailed, while drainRunnable, queued by drainAsync, appends each
 * encoded buffer to the file. The threads coordinate through the volatile flags and the codec's
 * end-of-stream flag, and the drain loop releases the codec and file when it exits.
 */
package com.galvonex.euterpelib.codec;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.Executor;

public class AmrEncoder {
    private volatile boolean inputEnded = false;
    /**
     * Once set, further frames are dropped and the drain loop exits at its next empty poll.
     */
    private volatile boolean encodeFailed = false;

    private MediaCodec mMediaCodec = null;
    private MediaFormat mTrackFormat = null;

    private BufferedOutputStream outputStream = null;

    private EncodeListener listener;
    private final String AMR_HEADER = "#!AMR\n";
    private final String AMR_WB_HEADER = "#!AMR-WB\n";

    public final String MIME_AMR_WB = "audio/amr-wb";
    public final String MIME_AMR_NB = "audio/amr-nb";

    public AmrEncoder(EncodeListener listener) {
        this.listener = listener;
    }

    /**
     * Stops and releases the codec, then flushes and closes the file; any exception skips the
     * remaining steps.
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

    /**
     * Blocks until an input buffer is free, then queues an empty buffer flagged end of stream so
     * the codec flushes and its final output carries that flag. Skipped when the encode already
     * failed or start never created a codec.
     */
    public void markInputEnded() {
        inputEnded = true;
        if (encodeFailed || mMediaCodec == null) {
            return;
        }
        try {
            int inputIndex = mMediaCodec.dequeueInputBuffer(-1);
            mMediaCodec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        } catch (Exception e) {
            e.printStackTrace();
            markInputFailed();
        }
    }

    /**
     * Ends the encode as failed: the listener gets -1 and the drain loop stops at its next empty
     * poll.
     */
    public void markInputFailed() {
        encodeFailed = true;
        if (listener != null) {
            listener.onResult(-1);
        }
    }

    public void start(String outputPath, int sampleRate, int channel,
                      int bitrateFactor) {
        try {
            //创建AMR-WB编码器
            mMediaCodec = MediaCodec.createEncoderByType(MIME_AMR_WB);
            mTrackFormat = MediaFormat.createAudioFormat(MIME_AMR_WB, sampleRate, channel);
            // The bit rate is sampleRate times bitrateFactor, for example 16000 * 2 = 32000 bits
            // per second.
            mTrackFormat.setInteger(MediaFormat.KEY_BIT_RATE, sampleRate * bitrateFactor);

            //将编码器配置为有效状态
            mMediaCodec.configure(mTrackFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            if (mMediaCodec != null) {
                //将编码器启动
                mMediaCodec.start();
            }
            try {
                File file = new File(outputPath);
                if (!file.exists()) {
                    file.createNewFile();
                }
                outputStream = new BufferedOutputStream(new FileOutputStream(file));
            } catch (Exception e) {
                throw e;
            }
            //写AMR-WB文件头
            outputStream.write(AMR_WB_HEADER.getBytes());
        } catch (Exception ex) {
            ex.printStackTrace();
            release();
            if (listener != null) {
                listener.onResult(-1);
            }
        }
    }

    /**
     * Splits data across as many input buffers as needed; blocks the caller while the codec has no
     * free buffer. All buffers are queued with time 0 and no flags; end of stream is signalled
     * to the codec by markInputEnded.
     */
    public void encodeFrame(byte[] data) {
        if (encodeFailed) {
            return;
        }
        try {
            int inputOffset = 0;
            int size = data.length;
            while (size > 0) {
                //获取InputBuffer 设置超时 -1 一直等待 0 不需要等待立即返回
                int inputIndex = mMediaCodec.dequeueInputBuffer(20 * 1000);
                if (inputIndex == -1) {
                    continue;
                } else {
                    ByteBuffer buf;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        buf = mMediaCodec.getInputBuffer(inputIndex);
                    } else {
                        buf = mMediaCodec.getInputBuffers()[inputIndex];
                    }
                    // clear resets position and limit, so the full buffer capacity is available.
                    buf.clear();

                    // For example, 5000 bytes with 4096-byte buffers are queued as 4096 and then
                    // 904 bytes, with inputOffset advancing by each write.
                    int writeSize = buf.limit() < size ? buf.limit() : size;
                    buf.put(data, inputOffset, writeSize);
                    inputOffset += writeSize;
                    //通知MediaCodec 填充 OutputBuffer
                    mMediaCodec.queueInputBuffer(inputIndex, 0, writeSize, 0, 0);
                    size -= writeSize;
                }
            }
        } catch (Exception throwable) {
            // encodeFailed is set before markInputEnded, so that call only records the end and
            // queues no end-of-stream buffer; the drain loop then stops at its next empty poll.
            encodeFailed = true;
            if (listener != null) {
                listener.onResult(-1);
            }
            markInputEnded();
            throwable.printStackTrace();
        }
    }

    private Runnable drainRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                while (true) {
                    // Waits up to 50 ms per poll; negative codes such as try-again or format
                    // change carry no data and are skipped.
                    int outputIndex = mMediaCodec.dequeueOutputBuffer(bufferInfo, 50 * 1000);
                    // Completion is decided by the codec end flag; a failed feed stops at the
                    // next empty poll.
                    if (outputIndex < 0 && encodeFailed) {
                        return;
                    }
                    if (outputIndex >= 0) {
                        int size = bufferInfo.size;
                        ByteBuffer outBuf;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            outBuf = mMediaCodec.getOutputBuffer(outputIndex);
                        } else {
                            outBuf = mMediaCodec.getOutputBuffers()[outputIndex];
                        }

                        outBuf.position(bufferInfo.offset);
                        outBuf.limit(bufferInfo.offset + size);
                        byte[] data = new byte[size];
                        outBuf.get(data, 0, size);
                        // 写出到 amr 里
                        outputStream.write(data, 0, size);

                        mMediaCodec.releaseOutputBuffer(outputIndex, false);
                        // The end flag is checked after the buffer is written and released, so the
                        // last chunk reaches the file before success is reported.
                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            if (listener != null) {
                                listener.onResult(0);
                            }
                            return;
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                if (listener != null) {
                    listener.onResult(-1);
                }
            } finally {
                release();
            }
        }
    };

    public void drainAsync(Executor executor) {
        if (executor != null) {
            executor.execute(drainRunnable);
        }
    }


    public interface EncodeListener {
        //result = 0 表示成功 result小于0表示失败
        void onResult(int result);
    }

}
