/*
 * Decodes the first audio track of a media file with MediaCodec and appends the decoded output
 * bytes to a file. prepare must succeed first. After that, feedInput and decodeTask run on two
 * threads at once and share the codec and extractor. The feeder queues extractor samples until
 * none remain and then marks end of stream, while decodeTask writes each output buffer until it
 * has seen end of stream and then gets an empty poll. The outcome reaches the listener as a status
 * code, and decodeTask then releases the codec, extractor and output stream.
 */
package net.pellenix.soundtouch.lib.amr;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.Executor;

import net.pellenix.soundtouch.lib.SoundTouch;

/**
 * 解码
 */
public class AmrDecoder {

    /**
     * 输入流
     */
    private MediaExtractor mExtractor = null;
    private MediaCodec mMediaCodec = null;
    private MediaFormat mTrackFormat = null;
    private BufferedOutputStream outputStream = null;
    /**
     * May be null; every report checks it first.
     */
    private DecodeCompletionListener callback;
    /**
     * Set by feedInput when the extractor yields no more samples; ends the feed loop.
     */
    private boolean eoInputStream = false;
    /**
     * Set by decodeTask on the buffer flagged end of stream; the next empty poll then ends
     * decoding with status 0.
     */
    private boolean eoOutputStream = false;
    /**
     * Set by the feeding thread when feeding fails, read by decodeTask on its own thread;
     * release() resets it too.
     */
    private volatile boolean feedFailed = false;

    /**
     * Receives 0 on success, -1 when decoding fails or no decoder was made, and -2 when prepare
     * fails.
     */
    public interface DecodeCompletionListener {
        void onResult(int statusCode);
    }

    public AmrDecoder(DecodeCompletionListener callback) {
        this.callback = callback;
    }

    /**
     * Opens the output file, then starts a decoder for the first audio track. On any exception it
     * reports -2 through the callback, releases what was opened and returns false. If no track is
     * audio, it returns true with no codec, and decodeTask then logs, reports -1 and releases.
     */
    public boolean prepare(String inputPath, String outputPath) {
        boolean prepared = true;
        try {
            File outputFile = new File(outputPath);
            // FileOutputStream below truncates an existing file, so earlier contents are replaced.
            if (!outputFile.exists()) {
                outputFile.createNewFile();
            }

            outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));
            mExtractor = new MediaExtractor();
            mExtractor.setDataSource(inputPath);
            int trackCount = mExtractor.getTrackCount();
            //start by unselecting all tracks
            for (int i = 0; i < trackCount; i++) {
                // Unselecting every track first leaves only the track chosen below feeding
                // readSampleData.
                mExtractor.unselectTrack(i);
            }

            String mime = null;
            for (int i = 0; i < trackCount; i++) {
                mTrackFormat = mExtractor.getTrackFormat(i);
                mime = mTrackFormat.getString(MediaFormat.KEY_MIME);
                // The first track whose MIME type contains "audio/" is chosen and the loop stops,
                // so later audio tracks are ignored; if none matches, mMediaCodec stays null.
                if (mime.contains("audio/")) {
                    mExtractor.selectTrack(i);
                    mMediaCodec = MediaCodec.createDecoderByType(mime);
                    mMediaCodec.configure(mTrackFormat, null, null, 0);
                    break;
                }
            }

            if (mMediaCodec != null) {
                mMediaCodec.start();
            }

        } catch (Exception e) {
            prepared = false;
            SoundTouch.logWarn("转换 amr 文件到 pcm 文件 创建流失败 AmrDecoder error:" + e.toString());
            if (callback != null) {
                callback.onResult(-2);
            }
        }
        // Closes whatever was opened before the exception, so a failed prepare holds no codec,
        // extractor or file.
        if (!prepared) {
            release();
        }
        return prepared;
    }

    /**
     * Runs on its own thread alongside decodeTask. The zero timeout makes it poll repeatedly until
     * an input buffer becomes free. An exception is printed and ends the decode as failed:
     * decodeTask reports -1 at its next empty poll.
     */
    public void feedInput() {
        try {
            ByteBuffer inputBuffer;
            while (!eoInputStream) {
                // A timeout of 0 returns a negative id at once when no buffer is free, and the
                // loop simply tries again.
                int inputBufferId = mMediaCodec.dequeueInputBuffer(0);
                if (inputBufferId >= 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        inputBuffer = mMediaCodec.getInputBuffer(inputBufferId);
                    } else {
                        inputBuffer = mMediaCodec.getInputBuffers()[inputBufferId];
                    }
                    // readSampleData returns a negative size once samples run out; the size is
                    // clamped to 0 so an empty buffer carries the end-of-stream flag.
                    int sampleSize = mExtractor.readSampleData(inputBuffer, 0);
                    if (sampleSize <= 0) {
                        eoInputStream = true;
                        sampleSize = 0;
                    }
                    long pts = mExtractor.getSampleTime();
                    int flags = mExtractor.getSampleFlags();
                    if (eoInputStream) {
                        flags |= MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                    }
                    mMediaCodec.queueInputBuffer(inputBufferId, 0, sampleSize, pts, flags);
                    // Moves the extractor to the next sample only after the current one is queued.
                    mExtractor.advance();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            feedFailed = true;
        }
    }

    /**
     * 异步执行解码，成功执行完毕回调 0，解码出错回调 -1
     *
     * @param executor 传入的线程执行器
     */
    public void decodeAsync(Executor executor) {
        if (executor != null) {
            executor.execute(decodeTask);
        }
    }

    private Runnable decodeTask = new Runnable() {

        @Override
        public void run() {
            if (mMediaCodec == null) {
                SoundTouch.logWarn("转换 amr 文件到 pcm 文件 decode 运行失败：MediaCodec 创建失败！！");
                if (callback != null) {
                    callback.onResult(-1);
                }
                release();
                return;
            }

            try {
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                ByteBuffer outputBuffer;
                while (true) {
                    // Waits up to 50,000 microseconds (50 ms) for decoded output.
                    int outputBufferId = mMediaCodec.dequeueOutputBuffer(info, 50000);
                    // 将音频流结尾设置为 true 时，取不到可用的 Buffer 则表示退出解码循环
                    if (outputBufferId < 0 && (eoOutputStream || feedFailed)) {
                        if (callback != null) {
                            callback.onResult(feedFailed ? -1 : 0);
                        }
                        break;
                    }

                    // Other negative ids, such as a format change, are skipped and the loop polls
                    // again.
                    if (outputBufferId >= 0) {
                        // The flagged buffer's bytes are still written below. Example: a last
                        // buffer of size 0 with the flag writes nothing and sets the flag, the
                        // next poll times out after 50 ms, and the listener gets 0.
                        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                            eoOutputStream = true;
                        }
                        final int outputBytes = info.size;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            outputBuffer = mMediaCodec.getOutputBuffer(outputBufferId);
                        } else {
                            outputBuffer = mMediaCodec.getOutputBuffers()[outputBufferId];
                        }
                        // Limits the read to the valid bytes, from info.offset up to info.offset +
                        // info.size.
                        outputBuffer.position(info.offset);
                        outputBuffer.limit(info.offset + outputBytes);

                        byte[] data = new byte[outputBytes];
                        outputBuffer.get(data, 0, outputBytes);

                        outputStream.write(data, 0, outputBytes);
                        // Returning the buffer lets the codec reuse it; without this the codec
                        // would run out of output buffers.
                        mMediaCodec.releaseOutputBuffer(outputBufferId, false);
                    }
                }
            } catch (Exception e) {
                SoundTouch.logWarn("转换 amr 文件到 pcm 文件失败 AmrDecoder error:" + e.toString());
                if (callback != null) {
                    callback.onResult(-1);
                }
            } finally {
                // Runs after both success and failure, so the decoder is freed once the loop ends.
                release();
            }

        }
    };

    private void release() {
        try {
            if (mMediaCodec != null) {
                // The codec is stopped before it is released; exceptions in any step are only
                // printed.
                mMediaCodec.stop();
                mMediaCodec.release();
                mMediaCodec = null;
            }
            if (mExtractor != null) {
                mExtractor.release();
                mExtractor = null;
            }

            if (outputStream != null) {
                // Flushing pushes buffered decoded bytes into the file before the stream is
                // closed.
                outputStream.flush();
                outputStream.close();
                outputStream = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns all three flags to false, their starting values.
        eoInputStream = eoOutputStream = feedFailed = false;
    }
}
