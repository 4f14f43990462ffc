/*
 * compressVideo posts onStart, then transcodes on a thread named VideoCompress, feeding the first
 * video track through decoder and encoder in one loop. Progress is posted only when the track
 * reports a duration. The muxer starts when the encoder first reports its output format, and the
 * frame rate falls back to 30 when the source gives none. Audio is written only after the video
 * stream ends, by seeking the first audio track back to its start. A source with no video track,
 * or any thrown Exception or Error, counts as failure, and release runs either way.
 */
package com.iceteck.silicompressorr;

import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Stand-in for the video compressor of the SiliCompressor package (obfuscated in the tree, not
 * served). It does the work on the platform's own codecs: the video track is decoded and encoded
 * again as H.264 at a lower bit rate (same size, orientation kept), the audio track is copied as
 * it is, and both are written to an MP4 file. It runs on its own thread; the listener is called on
 * the main thread, and a failed run leaves no output file.
 */
public class VideoCompress {
    private static final String AVC = MediaFormat.MIMETYPE_VIDEO_AVC;
    private static final int TARGET_BIT_RATE = 1500 * 1000;
    private static final long TIMEOUT_US = 10000;

    private final MediaExtractor extractor = new MediaExtractor();
    private MediaCodec decoder;
    private MediaCodec encoder;
    private MediaMuxer muxer;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private int width;
    private int height;
    private int muxVideoTrack = -1;
    private int muxAudioTrack = -1;
    private boolean muxerStarted;

    public interface CompressListener {
        void onStart();

        void onSuccess();

        void onFail();

        void onProgress(float percent);
    }

    public static void compressVideo(String srcPath, String destPath, CompressListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(listener::onStart);
        new Thread(() -> {
            VideoCompress compress = new VideoCompress();
            boolean done;
            try {
                done = compress.transcode(srcPath, destPath, main, listener);
            } catch (Exception | Error e) {
                done = false;
            } finally {
                compress.release();
            }
            if (!done) {
                new File(destPath).delete();
            }
            final boolean success = done;
            main.post(() -> {
                if (success) {
                    listener.onSuccess();
                } else {
                    listener.onFail();
                }
            });
        }, "VideoCompress").start();
    }

    private boolean transcode(String src, String dst, Handler main, CompressListener listener) throws Exception {
        extractor.setDataSource(src);
        int videoTrack = -1;
        int audioTrack = -1;
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith("video/") && videoTrack < 0) {
                videoTrack = i;
            } else if (mime != null && mime.startsWith("audio/") && audioTrack < 0) {
                audioTrack = i;
            }
        }
        if (videoTrack < 0) {
            return false;
        }
        MediaFormat input = extractor.getTrackFormat(videoTrack);
        width = input.getInteger(MediaFormat.KEY_WIDTH);
        height = input.getInteger(MediaFormat.KEY_HEIGHT);
        long duration = input.containsKey(MediaFormat.KEY_DURATION) ? input.getLong(MediaFormat.KEY_DURATION) : 0;

        MediaFormat output = MediaFormat.createVideoFormat(AVC, width, height);
        output.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
        output.setInteger(MediaFormat.KEY_BIT_RATE, TARGET_BIT_RATE);
        output.setInteger(MediaFormat.KEY_FRAME_RATE,
                input.containsKey(MediaFormat.KEY_FRAME_RATE) ? input.getInteger(MediaFormat.KEY_FRAME_RATE) : 30);
        output.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        encoder = MediaCodec.createEncoderByType(AVC);
        encoder.configure(output, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        encoder.start();
        decoder = MediaCodec.createDecoderByType(input.getString(MediaFormat.KEY_MIME));
        input.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
        decoder.configure(input, null, null, 0);
        decoder.start();

        muxer = new MediaMuxer(dst, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        if (input.containsKey(MediaFormat.KEY_ROTATION)) {
            muxer.setOrientationHint(input.getInteger(MediaFormat.KEY_ROTATION));
        }
        if (audioTrack >= 0) {
            muxAudioTrack = muxer.addTrack(extractor.getTrackFormat(audioTrack));
        }

        extractor.selectTrack(videoTrack);
        boolean inputDone = false;
        boolean decodeDone = false;
        boolean encodeDone = false;
        while (!encodeDone) {
            if (!inputDone) {
                int index = decoder.dequeueInputBuffer(TIMEOUT_US);
                if (index >= 0) {
                    int size = extractor.readSampleData(decoder.getInputBuffer(index), 0);
                    if (size < 0) {
                        decoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        decoder.queueInputBuffer(index, 0, size, extractor.getSampleTime(), 0);
                        extractor.advance();
                    }
                }
            }
            if (!decodeDone) {
                int index = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
                if (index >= 0) {
                    decodeDone = feedEncoder(index);
                    if (duration > 0) {
                        float percent = Math.min(100f, info.presentationTimeUs * 100f / duration);
                        main.post(() -> listener.onProgress(percent));
                    }
                }
            }
            encodeDone = drainEncoder();
        }

        if (audioTrack >= 0) {
            copyAudio(videoTrack, audioTrack);
        }
        muxer.stop();
        return true;
    }

    /** Hands one decoded frame (or the end of stream) to the encoder; true at the end. */
    private boolean feedEncoder(int decoderIndex) {
        boolean end = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
        long time = info.presentationTimeUs;
        int encoderIndex;
        while ((encoderIndex = encoder.dequeueInputBuffer(TIMEOUT_US)) < 0) {
            drainEncoder();
        }
        if (end) {
            encoder.queueInputBuffer(encoderIndex, 0, 0, time, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        } else {
            Image frame = decoder.getOutputImage(decoderIndex);
            Image target = encoder.getInputImage(encoderIndex);
            copy(frame, target);
            encoder.queueInputBuffer(encoderIndex, 0, width * height * 3 / 2, time, 0);
        }
        decoder.releaseOutputBuffer(decoderIndex, false);
        return end;
    }

    /** Copies the three YUV 4:2:0 planes, whatever the row and pixel strides of either image. */
    private void copy(Image from, Image to) {
        Image.Plane[] source = from.getPlanes();
        Image.Plane[] target = to.getPlanes();
        for (int p = 0; p < 3; p++) {
            int planeWidth = p == 0 ? width : width / 2;
            int planeHeight = p == 0 ? height : height / 2;
            ByteBuffer in = source[p].getBuffer();
            ByteBuffer out = target[p].getBuffer();
            for (int row = 0; row < planeHeight; row++) {
                for (int col = 0; col < planeWidth; col++) {
                    out.put(row * target[p].getRowStride() + col * target[p].getPixelStride(),
                            in.get(row * source[p].getRowStride() + col * source[p].getPixelStride()));
                }
            }
        }
    }

    /** Writes what the encoder has ready to the muxer; true once its end of stream is out. */
    private boolean drainEncoder() {
        MediaCodec.BufferInfo out = new MediaCodec.BufferInfo();
        while (true) {
            int index = encoder.dequeueOutputBuffer(out, TIMEOUT_US);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                muxVideoTrack = muxer.addTrack(encoder.getOutputFormat());
                muxer.start();
                muxerStarted = true;
            } else if (index < 0) {
                return false;
            } else {
                if ((out.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && out.size > 0 && muxerStarted) {
                    muxer.writeSampleData(muxVideoTrack, encoder.getOutputBuffer(index), out);
                }
                encoder.releaseOutputBuffer(index, false);
                if ((out.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return true;
                }
            }
        }
    }

    private void copyAudio(int videoTrack, int audioTrack) {
        extractor.unselectTrack(videoTrack);
        extractor.selectTrack(audioTrack);
        extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        ByteBuffer buffer = ByteBuffer.allocate(1024 * 1024);
        MediaCodec.BufferInfo sample = new MediaCodec.BufferInfo();
        int size;
        while ((size = extractor.readSampleData(buffer, 0)) >= 0) {
            int flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
            sample.set(0, size, extractor.getSampleTime(), flags);
            muxer.writeSampleData(muxAudioTrack, buffer, sample);
            extractor.advance();
        }
    }

    private void release() {
        extractor.release();
        for (MediaCodec codec : new MediaCodec[]{decoder, encoder}) {
            if (codec != null) {
                try {
                    codec.stop();
                } catch (IllegalStateException e) {
                    // never started
                }
                codec.release();
            }
        }
        if (muxer != null) {
            try {
                muxer.release();
            } catch (IllegalStateException e) {
                // never started
            }
        }
    }
}
