/*
 * Parses a RIFF/WAVE file chunk by chunk and keeps its 16-bit little-endian samples in memory. It
 * reduces them to one root-mean-square loudness per 1024-sample frame. load checks that the file
 * exists and runs read, which takes the format from the fmt chunk and reads the data chunk with
 * progress reports; computeGains then fills the gain table. The getters serve waveform drawing and
 * time conversion, and saveSegment writes a frame range back out as headerless PCM.
 */
package com.melvenix.android.recordediter.ringdroid;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * A 16-bit PCM WAV file read into memory, cut into frames of {@link #SAMPLES_PER_FRAME} samples
 * with one gain (loudness) per frame for the waveform. Only WAV is read: it is what the record
 * editor writes.
 */
public class SoundFile {

    /**
     * Samples per channel in each frame; frames are the unit of the gain table and of saveSegment.
     */
    public static final int SAMPLES_PER_FRAME = 1024;

    /** Told the share read so far (0..1); returning false stops the load. */
    public interface ProgressListener {
        boolean reportProgress(double fractionComplete);
    }

    public static class InvalidInputException extends Exception {
        public InvalidInputException(String message) {
            super(message);
        }
    }

    private int sampleRate;
    private int channels;
    private int numSamples;
    private ShortBuffer samples;
    private int[] frameGains;
    private long fileSize;

    private SoundFile() {
    }

    public static String[] getSupportedExtensions() {
        return new String[]{"wav"};
    }

    /**
     * Reads the file. Returns null when the listener stops the load; throws for a missing file or
     * one that is no 16-bit PCM WAV.
     */
    public static SoundFile load(String path, ProgressListener listener)
            throws IOException, InvalidInputException {
        File file = new File(path);
        if (!file.exists()) {
            throw new java.io.FileNotFoundException(path);
        }
        SoundFile soundFile = new SoundFile();
        if (!soundFile.read(file, listener)) {
            return null;
        }
        return soundFile;
    }

    /**
     * Loops because one read may return fewer bytes than asked; the result is below length only
     * when the stream ended.
     */
    private static int readFully(InputStream in, byte[] buffer, int length) throws IOException {
        int total = 0;
        while (total < length) {
            int read = in.read(buffer, total, length - total);
            if (read < 0) {
                break;
            }
            total += read;
        }
        return total;
    }

    /**
     * Masking each byte with 0xff stops sign extension, so bytes 0x10, 0x27, 0, 0 give 10000.
     */
    private static int le32(byte[] b, int at) {
        return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8 | (b[at + 2] & 0xff) << 16 | (b[at + 3] & 0xff) << 24;
    }

    private static int le16(byte[] b, int at) {
        return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8;
    }

    private boolean read(File file, ProgressListener listener) throws IOException, InvalidInputException {
        fileSize = file.length();
        try (InputStream in = new FileInputStream(file)) {
            byte[] header = new byte[12];
            if (readFully(in, header, 12) < 12 || header[0] != 'R' || header[1] != 'I' || header[2] != 'F'
                    || header[3] != 'F' || header[8] != 'W' || header[9] != 'A' || header[10] != 'V'
                    || header[11] != 'E') {
                throw new InvalidInputException("not a WAV file: " + file);
            }
            byte[] chunkHeader = new byte[8];
            int bits = 0;
            while (readFully(in, chunkHeader, 8) == 8) {
                // A chunk header is a four-character ASCII id followed by a four-byte size.
                String id = new String(chunkHeader, 0, 4, "US-ASCII");
                int size = le32(chunkHeader, 4);
                if ("fmt ".equals(id)) {
                    byte[] fmt = new byte[size];
                    readFully(in, fmt, size);
                    // Format tag 1 is integer PCM; the fmt body holds channels at byte 2, sample
                    // rate at 4 and bits per sample at 14.
                    if (le16(fmt, 0) != 1) {
                        throw new InvalidInputException("not PCM: " + file);
                    }
                    channels = le16(fmt, 2);
                    sampleRate = le32(fmt, 4);
                    bits = le16(fmt, 14);
                } else if ("data".equals(id)) {
                    // bits and channels are still 0 when no fmt chunk came before the data chunk,
                    // so that case is refused here too.
                    if (bits != 16 || channels <= 0) {
                        throw new InvalidInputException("not 16-bit PCM: " + file);
                    }
                    // A header written before the recording ended may claim more than is there.
                    long available = fileSize - 44;
                    // size is read as unsigned and capped by what fits after a 44-byte header: a
                    // header claiming 1,000,000 bytes in a 500,044-byte file gives 500,000.
                    int length = (int) Math.max(0, Math.min(size & 0xffffffffL, available));
                    byte[] data = new byte[length];
                    int done = 0;
                    while (done < length) {
                        // Reads at most 64 KiB at a time so progress is reported between pieces; a
                        // zero length skips both the loop and the division.
                        int read = in.read(data, done, Math.min(65536, length - done));
                        if (read < 0) {
                            break;
                        }
                        done += read;
                        if (listener != null && !listener.reportProgress((double) done / length)) {
                            // The listener asked to stop, so load returns null.
                            return false;
                        }
                    }
                    // An odd trailing byte is dropped so that the buffer holds only whole 16-bit
                    // samples.
                    samples = ByteBuffer.wrap(data, 0, done - done % 2).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
                    // Counts samples per channel: 4000 shorts in stereo give 2000.
                    numSamples = samples.capacity() / channels;
                    computeGains();
                    return true;
                } else {
                    // RIFF pads chunks to an even length, so a 5-byte chunk is skipped as 6 bytes.
                    long toSkip = (long) size + (size & 1);
                    long skipped = in.skip(toSkip);
                    if (skipped < toSkip) {
                        // A short skip means the file ended; the loop stops and the no-data-chunk
                        // error follows.
                        break;
                    }
                }
            }
        }
        throw new InvalidInputException("no data chunk: " + file);
    }

    /**
     * Each sample's channels are averaged by absolute value, and a frame's gain is the square root
     * of the mean of those values squared; the last frame may hold fewer than 1024 samples.
     */
    private void computeGains() {
        int numFrames = getNumFrames();
        frameGains = new int[numFrames];
        for (int frame = 0; frame < numFrames; frame++) {
            double sum = 0;
            int count = 0;
            int start = frame * SAMPLES_PER_FRAME;
            int end = Math.min(numSamples, start + SAMPLES_PER_FRAME);
            for (int i = start; i < end; i++) {
                int value = 0;
                for (int c = 0; c < channels; c++) {
                    value += Math.abs(samples.get(i * channels + c));
                }
                value /= channels;
                sum += (double) value * value;
                count++;
            }
            frameGains[frame] = count == 0 ? 0 : (int) Math.sqrt(sum / count);
        }
    }

    public String getFileType() {
        return "WAV";
    }

    public long getFileSizeBytes() {
        return fileSize;
    }

    /** kbps of the PCM data. */
    public int getBitrate() {
        // 44100 Hz stereo gives 44100*2*16/1000 = 1411.
        return sampleRate * channels * 16 / 1000;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannels() {
        return channels;
    }

    public int getNumSamples() {
        return numSamples;
    }

    public int getSamplesPerFrame() {
        return SAMPLES_PER_FRAME;
    }

    public int getNumFrames() {
        // Rounds up so a partial last frame counts: 2500 samples give (2500+1023)/1024 = 3.
        return (numSamples + SAMPLES_PER_FRAME - 1) / SAMPLES_PER_FRAME;
    }

    public int[] getFrameGains() {
        return frameGains;
    }

    /** The samples, interleaved by channel; a fresh read-only view. */
    public ShortBuffer getSamples() {
        // duplicate shares the samples but has its own position, so rewinding it leaves the stored
        // buffer's position alone.
        ShortBuffer view = samples.duplicate();
        view.rewind();
        return view.asReadOnlyBuffer();
    }

    /**
     * Writes numFrames frames from startFrame into outFile as raw 16-bit PCM (no header), clamped
     * to the samples there are.
     */
    public void saveSegment(File outFile, int startFrame, int numFrames) throws IOException {
        // Frame indices become sample indices clamped to 0..numSamples: startFrame 2 and numFrames
        // 3 on 4000 samples give samples 2048 to 4000.
        int startSample = Math.max(0, Math.min(numSamples, startFrame * SAMPLES_PER_FRAME));
        int endSample = Math.max(startSample, Math.min(numSamples, (startFrame + Math.max(0, numFrames)) * SAMPLES_PER_FRAME));
        // Two bytes per sample for each channel, little-endian like the source.
        ByteBuffer bytes = ByteBuffer.allocate((endSample - startSample) * channels * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = startSample * channels; i < endSample * channels; i++) {
            bytes.putShort(samples.get(i));
        }
        try (OutputStream out = new FileOutputStream(outFile)) {
            out.write(bytes.array());
        }
    }
}
