package net.pellenix.soundtouch.lib.util;

import com.galvonex.euterpelib.util.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import net.pellenix.soundtouch.lib.amr.AmrDecoder;
import net.pellenix.soundtouch.lib.amr.AmrEncodeTask;
import net.pellenix.soundtouch.lib.amr.AmrEncoder;
import net.pellenix.soundtouch.lib.amr.AmrTranscoder;

/**
 * The steps between AMR and SoundTouch's WAV: AMR to PCM, PCM to WAV and WAV back to AMR. The
 * PCM is 16 kHz mono 16-bit, the rate AmrEncodeTask encodes at.
 */
public class AmrCodec {
    private static final int SAMPLE_RATE = 16000;
    private static final int WAV_HEADER_SIZE = 44;
    /** 20 ms of 16 kHz mono 16-bit samples: one AMR frame. */
    private static final int FRAME_SIZE = 640;

    /**
     * Decodes on background threads; the listener hears the result. False when the file cannot be
     * opened for decoding.
     */
    public static boolean amrToPcm(String amrPath, String pcmPath, AmrDecoder.DecodeCompletionListener listener) {
        AmrTranscoder transcoder = new AmrTranscoder(amrPath, pcmPath, listener);
        if (!transcoder.prepare()) {
            return false;
        }
        transcoder.start();
        return true;
    }

    public static boolean pcmToWav(String pcmPath, String wavPath) {
        File pcm = new File(pcmPath);
        if (!pcm.isFile()) {
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(pcm);
            out = new FileOutputStream(wavPath);
            out.write(wavHeader(pcm.length()));
            copy(in, out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }
    }

    /**
     * Strips the WAV header into pcmTempPath, then encodes that PCM to amrPath on background
     * threads; the listener hears the result (-1 when the WAV cannot be read).
     */
    public static void wavToAmr(String wavPath, String pcmTempPath, String amrPath, AmrEncoder.EncodeCompletionListener listener) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(wavPath);
            if (in.skip(WAV_HEADER_SIZE) < WAV_HEADER_SIZE) {
                throw new IOException("no WAV header: " + wavPath);
            }
            out = new FileOutputStream(pcmTempPath);
            copy(in, out);
        } catch (IOException e) {
            e.printStackTrace();
            listener.onResult(-1);
            return;
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }
        AmrEncodeTask task = new AmrEncodeTask(new File(pcmTempPath), amrPath, listener);
        task.prepare();
        task.start(FRAME_SIZE);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /** The RIFF header of 16-bit mono PCM at SAMPLE_RATE with dataLength bytes of samples. */
    private static byte[] wavHeader(long dataLength) {
        int byteRate = SAMPLE_RATE * 2;
        ByteBuffer header = ByteBuffer.allocate(WAV_HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt((int) (dataLength + 36)).put("WAVE".getBytes())
                .put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(SAMPLE_RATE).putInt(byteRate).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt((int) dataLength);
        return header.array();
    }
}
