package com.melvenix.android.recordediter.recorder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Records the microphone into outputFile as raw PCM (what the AMR encoder reads), on a thread of
 * its own, and can pause and go on appending. Whenever it pauses or stops, wavFile is rewritten as
 * a WAV copy of outputFile (what the player and the waveform read), so a cut written into
 * outputFile shows up there after the next pause.
 */
public class Recorder {

    private final PullTransport transport;
    private final File outputFile;
    private final File wavFile;
    private Thread thread;
    private OutputStream outputStream;
    private boolean stopped;
    private volatile Exception failure;

    public Recorder(PullTransport transport, File outputFile, File wavFile) {
        this.transport = transport;
        this.outputFile = outputFile;
        this.wavFile = wavFile;
    }

    /** Starts a new recording; outputFile is emptied first. */
    public void startRecording() {
        begin(false);
    }

    /** Goes on recording after {@link #pause()}, appending to outputFile. */
    public void resume() {
        begin(true);
    }

    private synchronized void begin(boolean append) {
        if (stopped) {
            throw new IllegalStateException("recorder already stopped");
        }
        if (thread != null) {
            return;
        }
        try {
            File parent = outputFile.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            outputStream = new FileOutputStream(outputFile, append);
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + outputFile, e);
        }
        failure = null;
        final OutputStream stream = outputStream;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    transport.start(stream);
                } catch (IOException | RuntimeException e) {
                    failure = e;
                    e.printStackTrace();
                }
            }
        }, "record-editer");
        thread.start();
    }

    /** Stops pulling, waits for the last chunk to be written and refreshes wavFile. */
    public synchronized void pause() {
        halt();
        writeWav();
        throwIfFailed();
    }

    /**
     * Ends the recording and releases the microphone. withWav also refreshes wavFile. A second
     * stop throws IllegalStateException.
     */
    public synchronized void stopRecording(boolean withWav) {
        if (stopped) {
            throw new IllegalStateException("recorder already stopped");
        }
        halt();
        stopped = true;
        transport.source().release();
        if (withWav) {
            writeWav();
        }
        throwIfFailed();
    }

    private void throwIfFailed() {
        Exception e = failure;
        if (e != null) {
            failure = null;
            throw new IllegalStateException("recording failed", e);
        }
    }

    private void halt() {
        transport.stop();
        if (thread != null) {
            try {
                thread.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            thread = null;
        }
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException ignored) {
            }
            outputStream = null;
        }
    }

    private void writeWav() {
        if (wavFile == null || !outputFile.exists()) {
            return;
        }
        AudioConfig config = transport.source().config();
        try {
            copyAsWav(outputFile, wavFile, config.frequency(), config.channels(), config.bitsPerSample());
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + wavFile, e);
        }
    }

    /** Writes pcm into wav behind a 44-byte RIFF header. */
    public static void copyAsWav(File pcm, File wav, int sampleRate, int channels, int bitsPerSample)
            throws IOException {
        long dataLength = pcm.length();
        try (InputStream in = new FileInputStream(pcm);
             RandomAccessFile out = new RandomAccessFile(wav, "rw")) {
            out.setLength(0);
            out.write(wavHeader(dataLength, sampleRate, channels, bitsPerSample));
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    public static byte[] wavHeader(long dataLength, int sampleRate, int channels, int bitsPerSample) {
        long byteRate = (long) sampleRate * channels * bitsPerSample / 8;
        long riffLength = dataLength + 36;
        byte[] h = new byte[44];
        h[0] = 'R'; h[1] = 'I'; h[2] = 'F'; h[3] = 'F';
        putInt(h, 4, riffLength);
        h[8] = 'W'; h[9] = 'A'; h[10] = 'V'; h[11] = 'E';
        h[12] = 'f'; h[13] = 'm'; h[14] = 't'; h[15] = ' ';
        putInt(h, 16, 16);
        h[20] = 1;
        h[22] = (byte) channels;
        putInt(h, 24, sampleRate);
        putInt(h, 28, byteRate);
        h[32] = (byte) (channels * bitsPerSample / 8);
        h[34] = (byte) bitsPerSample;
        h[36] = 'd'; h[37] = 'a'; h[38] = 't'; h[39] = 'a';
        putInt(h, 40, dataLength);
        return h;
    }

    private static void putInt(byte[] b, int at, long value) {
        b[at] = (byte) (value & 0xff);
        b[at + 1] = (byte) ((value >> 8) & 0xff);
        b[at + 2] = (byte) ((value >> 16) & 0xff);
        b[at + 3] = (byte) ((value >> 24) & 0xff);
    }
}
