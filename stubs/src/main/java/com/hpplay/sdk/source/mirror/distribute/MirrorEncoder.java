package com.hpplay.sdk.source.mirror.distribute;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stand-in for the Lebo casting SDK's H.264 mirror encoder (vendor SDK, not served; the
 * distributors that use it are in the tree). It encodes on the platform's own MediaCodec, either
 * from raw frames (NV12, {@link #initMediaCodec}) or from an input surface
 * ({@link #createEncoder}), and lays each output out as a packet of buffers: a 128-byte header
 * (payload size, little endian; payload type 0 = frame, 1 = codec config; presentation time in
 * microseconds), then the payload. Frame packets are {header, codec config on key frames (else
 * empty), frame}; config packets are {header, config}.
 */
public class MirrorEncoder {
    static final int HEADER_SIZE = 128;
    /** handleOutput: the buffer held no data and was released. */
    static final int RESULT_EMPTY = -10000;
    /** handleOutput: the buffer held codec config; it was kept and the buffer released. */
    static final int RESULT_CONFIG = -10001;
    private static final String MIME = MediaFormat.MIMETYPE_VIDEO_AVC;

    public MediaCodec codec;
    public MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    public long timeoutUs = 10000;
    public ByteBuffer[] outputBuffers;
    public Surface surface;
    private boolean enabled = true;
    private ByteBuffer config = ByteBuffer.allocate(0);

    private static MediaFormat format(int width, int height, int bitRate, int frameRate, int colorFormat) {
        MediaFormat format = MediaFormat.createVideoFormat(MIME, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        return format;
    }

    /** Raw-frame encoder: frames come in through {@link #queueInput}. */
    public boolean initMediaCodec(int width, int height, int bitRate, int frameRate) {
        release();
        try {
            codec = MediaCodec.createEncoderByType(MIME);
            codec.configure(format(width, height, bitRate, frameRate,
                    MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar), null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            return true;
        } catch (Exception e) {
            release();
            return false;
        }
    }

    /** Surface encoder: the screen is rendered into {@link #surface}; output goes to the callback if given. */
    public boolean createEncoder(int width, int height, int bitRate, int frameRate, MediaCodec.Callback callback) {
        release();
        try {
            codec = MediaCodec.createEncoderByType(MIME);
            if (callback != null) {
                codec.setCallback(callback);
            }
            codec.configure(format(width, height, bitRate, frameRate,
                    MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface), null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            surface = codec.createInputSurface();
            codec.start();
            return true;
        } catch (Exception e) {
            release();
            return false;
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void queueInput(byte[] data, int length, long timestampMs) {
        if (!enabled || codec == null) {
            return;
        }
        int index = codec.dequeueInputBuffer(timeoutUs);
        if (index >= 0) {
            ByteBuffer input = codec.getInputBuffer(index);
            input.clear();
            int size = Math.min(length, input.remaining());
            input.put(data, 0, size);
            codec.queueInputBuffer(index, 0, size, timestampMs * 1000, 0);
        }
    }

    /**
     * Returns the codec's output index with a frame packet in {@code frame} (release it with
     * {@link #releaseOutput}), -2 with a config packet in {@code configPacket}, or -1 when there is
     * nothing to send.
     */
    public int dequeueOutput(ByteBuffer[] frame, ByteBuffer[] configPacket) {
        if (codec == null) {
            return -1;
        }
        int index = codec.dequeueOutputBuffer(bufferInfo, timeoutUs);
        if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            onFormatChanged(configPacket, codec.getOutputFormat());
            return -2;
        }
        if (index < 0) {
            return -1;
        }
        int result = handleOutput(frame, codec.getOutputBuffer(index), index, bufferInfo);
        if (result == RESULT_CONFIG) {
            fillConfigPacket(configPacket, bufferInfo.presentationTimeUs);
            return -2;
        }
        return result < 0 ? -1 : index;
    }

    /**
     * Lays out one output buffer as a frame packet in {@code packet} and returns the header size;
     * codec config and empty buffers are handled here (and released), giving a negative result.
     */
    public int handleOutput(ByteBuffer[] packet, ByteBuffer buffer, int index, MediaCodec.BufferInfo info) {
        if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0 && buffer != null) {
            config = copy(buffer, info);
            releaseOutput(index);
            return RESULT_CONFIG;
        }
        if (buffer == null || info.size <= 0) {
            releaseOutput(index);
            return RESULT_EMPTY;
        }
        buffer.position(info.offset);
        buffer.limit(info.offset + info.size);
        boolean keyFrame = (info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
        ByteBuffer prefix = keyFrame ? config.duplicate() : ByteBuffer.allocate(0);
        packet[0] = header(prefix.remaining() + info.size, 0, info.presentationTimeUs);
        packet[1] = prefix;
        packet[2] = buffer;
        return HEADER_SIZE;
    }

    /** Takes the codec config (SPS/PPS) from the new output format into a config packet. */
    public void onFormatChanged(ByteBuffer[] packet, MediaFormat format) {
        ByteBuffer sps = format.getByteBuffer("csd-0");
        ByteBuffer pps = format.getByteBuffer("csd-1");
        int size = (sps == null ? 0 : sps.remaining()) + (pps == null ? 0 : pps.remaining());
        ByteBuffer joined = ByteBuffer.allocate(size);
        if (sps != null) {
            joined.put(sps.duplicate());
        }
        if (pps != null) {
            joined.put(pps.duplicate());
        }
        joined.flip();
        config = joined;
        fillConfigPacket(packet, 0);
    }

    private void fillConfigPacket(ByteBuffer[] packet, long timeUs) {
        packet[0] = header(config.remaining(), 1, timeUs);
        packet[1] = config.duplicate();
    }

    private static ByteBuffer header(int payloadSize, int payloadType, long timeUs) {
        ByteBuffer header = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        header.putInt(0, payloadSize);
        header.putShort(4, (short) payloadType);
        header.putLong(8, timeUs);
        return header;
    }

    private static ByteBuffer copy(ByteBuffer buffer, MediaCodec.BufferInfo info) {
        ByteBuffer source = buffer.duplicate();
        source.position(info.offset);
        source.limit(info.offset + info.size);
        ByteBuffer copy = ByteBuffer.allocate(info.size);
        copy.put(source);
        copy.flip();
        return copy;
    }

    public void releaseOutput(int index) {
        releaseOutputBuffer(codec, index);
    }

    public void releaseOutputBuffer(MediaCodec mediaCodec, int index) {
        if (mediaCodec != null && index >= 0) {
            mediaCodec.releaseOutputBuffer(index, false);
        }
    }

    public void stopEncoding() {
        enabled = false;
        if (codec != null) {
            try {
                codec.stop();
            } catch (IllegalStateException e) {
                // already stopped
            }
        }
    }

    public void release() {
        if (codec != null) {
            try {
                codec.stop();
            } catch (IllegalStateException e) {
                // already stopped
            }
            codec.release();
            codec = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }
}
