/*
 * Decodes the audio track of a file to raw PCM through MediaCodec, with feeding and draining on
 * two threads. prepare opens the output file, selects the first audio track and starts a matching
 * decoder. feedInputBuffers then pushes extractor samples into the codec, while decodeRunnable,
 * queued by startAsync, writes each decoded buffer to the file. The two threads share the codec
 * and the end and failure flags; the drain loop reports 0 or -1 to the listener and then releases
 * everything. prepare must succeed before either loop runs.
 */
package com.galvonex.euterpelib.codec;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;

import com.galvonex.euterpelib.util.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.Executor;

// 用于 amr转pcm，且为异步流程
public class AmrDecoder {
    private MediaCodec mMediaCodec = null;
    private MediaExtractor mExtractor = null;
    private MediaFormat mTrackFormat = null;

    private DecodeListener listener;

    private BufferedOutputStream outputStream = null;

    /**
     * eoInputStream is set by the feeder once the extractor yields no sample; eoOutputStream is
     * set by the drain loop when the codec marks end of stream.
     */
    private boolean eoInputStream = false;
    private boolean eoOutputStream = false;
    /**
     * Set by the feeder thread when feeding fails, read by the drain loop; release() resets it.
     */
    private volatile boolean feedFailed = false;


    public AmrDecoder(DecodeListener listener) {
        this.listener = listener;
    }

    /**
     * Tears down codec, extractor and file in that order and resets both end flags, so prepare may
     * be called again afterwards. A failure to stop the codec is ignored; any other exception
     * stops the remaining steps.
     */
    private void release() {
        try {
            if (mMediaCodec != null) {
                try {
                    mMediaCodec.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mMediaCodec.release();
                mMediaCodec = null;
            }
            if (mExtractor != null) {
                mExtractor.release();
                mExtractor = null;
            }
            if (outputStream != null) {
                outputStream.flush();
                outputStream.close();
                outputStream = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        eoInputStream = eoOutputStream = feedFailed = false;
    }

    /**
     * Runs on its own thread, polling with a zero timeout, so it spins until the extractor runs
     * dry. An exception ends the decode as failed: the drain loop reports -1 at its next empty
     * poll.
     */
    public void feedInputBuffers() {
        try {
            while (!eoInputStream) {  //将文件内容放入到输入缓存区中
                int inputIndex = mMediaCodec.dequeueInputBuffer(0);
                if (inputIndex >= 0) {
                    ByteBuffer buffer;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        buffer = mMediaCodec.getInputBuffer(inputIndex);
                    } else {
                        buffer = mMediaCodec.getInputBuffers()[inputIndex];
                    }
                    var sampleSize = mExtractor.readSampleData(buffer, 0);
                    // A size of zero or less means the extractor has no more samples, so the same
                    // buffer is queued empty with the end-of-stream flag and the codec can flush
                    // its remaining output.
                    if (sampleSize <= 0) {
                        eoInputStream = true;
                        sampleSize = 0;
                    }
                    var presentationTimeUs = mExtractor.getSampleTime();
                    var flags = mExtractor.getSampleFlags();
                    if (eoInputStream) flags |= MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                    mMediaCodec.queueInputBuffer(inputIndex, 0, sampleSize, presentationTimeUs, flags);
                    mExtractor.advance();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            feedFailed = true;
        }
    }

    /**
     * Drain loop: writes decoded PCM until the codec has reported end of stream, or feeding has
     * failed, and then produces no more buffers within the 50 ms timeout.
     */
    private Runnable decodeRunnable = new Runnable() {
        @Override
        public void run() {
            // Reached when prepare failed or was never called; whatever was left open is still
            // released.
            if (mMediaCodec == null) {
                Logger.error("转换Amr文件到Pcm文件 Decode 运行失败 MediaCodec 创建失败");
                release();
                return;
            }
            try {
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                //将输出文件输出到输出流中
                while (true) {
                    // Waits up to 50 ms, since the timeout is in microseconds. Negative results,
                    // such as try-again or output-change codes, carry no data and are skipped.
                    int outputIndex = mMediaCodec.dequeueOutputBuffer(info, 50 * 1000);
                    // The loop stops only at an empty poll after the end flag or a feed failure,
                    // so the end-of-stream buffer itself is written first. If both flags are set,
                    // feedFailed still gives -1.
                    if (outputIndex < 0 && (eoOutputStream || feedFailed)) {
                        if (listener != null) {
                            listener.onResult(feedFailed ? -1 : 0);
                        }
                        return;
                    }
                    if (outputIndex >= 0) {
                        //此时已经解码完成
                        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                            eoOutputStream = true;
                        }
                        int size = info.size;
                        ByteBuffer outBuf;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            outBuf = mMediaCodec.getOutputBuffer(outputIndex);
                        } else {
                            outBuf = mMediaCodec.getOutputBuffers()[outputIndex];
                        }

                        // Position and limit restrict the copy to the valid bytes; for example,
                        // offset 0 and size 640 copies exactly 640 bytes.
                        outBuf.position(info.offset);
                        outBuf.limit(info.offset + size);
                        byte[] data = new byte[size];
                        outBuf.get(data, 0, size);
                        // 写出到 pcm 里
                        outputStream.write(data, 0, size);

                        // Returns the buffer to the codec; otherwise the codec would run out of
                        // output buffers and stall.
                        mMediaCodec.releaseOutputBuffer(outputIndex, false);
                    }
                }
            } catch (Exception e) {
                Logger.error("转换Amr文件到Pcm文件失败 AmrDecoder error:" + e.toString());
                if (listener != null) {
                    listener.onResult(-1);
                }
            } finally {
                release();
            }
        }
    };

    /**
     * Returns false and reports -2 to the listener when no audio track was found.
     */
    public boolean prepare(String inputPath, String outputPath) {
        boolean flag = false;
        try {
            // The output file is opened first; an error here is printed and setup continues with
            // the extractor.
            File file = new File(outputPath);
            if (!file.exists()) {
                file.createNewFile();
            }
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            mExtractor = new MediaExtractor();
            mExtractor.setDataSource(inputPath);
            int trackCount = mExtractor.getTrackCount();
            //跳过不感兴趣的数据流
            for (int i = 0; i < trackCount; i++) {
                mExtractor.unselectTrack(i);
            }
            for (int i = 0; i < trackCount; i++) {
                mTrackFormat = mExtractor.getTrackFormat(i);
                String mime = mTrackFormat.getString(MediaFormat.KEY_MIME);
                // The first track whose MIME contains "audio/" is used. With a video track
                // followed by an audio/amr-wb track, track 1 is selected and a decoder for
                // audio/amr-wb is created.
                if (mime.contains("audio/")) {
                    //选择感兴趣的流
                    mExtractor.selectTrack(i);
                    //创建编解码器
                    mMediaCodec = MediaCodec.createDecoderByType(mime);
                    //将解码器配置为有效状态
                    mMediaCodec.configure(mTrackFormat, null, null, 0);
                    break;
                }
            }
            if (mMediaCodec != null) {
                //将解码器启动
                mMediaCodec.start();
            } else {
                throw new IllegalStateException("no audio track in " + inputPath);
            }
            flag = true;
        } catch (Exception e) {
            Logger.error("转换Amr文件到Pcm文件 创建流失败 AmrDecoder error:" + e.toString());
            flag = false;
            if (listener != null) {
                listener.onResult(-2);
            }
        }
        if (!flag) {
            release();
        }
        return flag;
    }

    /**
     * A null executor does nothing; only the drain loop is submitted here, and the feeder must be
     * run separately.
     */
    public void startAsync(Executor executor) {
        if (executor != null) {
            executor.execute(decodeRunnable);
        }
    }


    /**
     * Receives 0 on success, -1 when decoding or feeding failed, and -2 when prepare failed.
     */
    public interface DecodeListener {
        void onResult(int resultCode);
    }

}
