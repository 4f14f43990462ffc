package com.melvenix.android.recordediter.ringdroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melvenix.android.recordediter.recorder.Recorder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/** The record editor's listen-and-cut path: recorded PCM, its WAV copy, the waveform frames and the cut. */
@RunWith(RobolectricTestRunner.class)
public class SoundFileTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** 16 kHz mono: 3 frames of silence, 2 loud frames, 1 half frame of silence. */
    private File recordedPcm() throws IOException {
        int samples = 5 * 1024 + 512;
        ByteBuffer buffer = ByteBuffer.allocate(samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < samples; i++) {
            boolean loud = i >= 3 * 1024 && i < 5 * 1024;
            buffer.putShort((short) (loud ? (i % 2 == 0 ? 20000 : -20000) : 0));
        }
        File pcm = folder.newFile("omrecorder.wav");
        try (FileOutputStream out = new FileOutputStream(pcm)) {
            out.write(buffer.array());
        }
        return pcm;
    }

    @Test
    public void theWavCopyOfARecordingLoadsWithOneGainPerFrameAndCutsToTheChosenFrames() throws Exception {
        File pcm = recordedPcm();
        File wav = new File(folder.getRoot(), "temp.wav");
        Recorder.copyAsWav(pcm, wav, 16000, 1, 16);
        assertEquals(pcm.length() + 44, wav.length());

        SoundFile soundFile = SoundFile.load(wav.getAbsolutePath(), null);
        assertEquals(16000, soundFile.getSampleRate());
        assertEquals(256, soundFile.getBitrate());
        assertEquals(5 * 1024 + 512, soundFile.getNumSamples());
        // A partial last frame still counts.
        assertEquals(6, soundFile.getNumFrames());
        int[] gains = soundFile.getFrameGains();
        assertEquals(0, gains[0]);
        assertEquals(20000, gains[3]);
        assertEquals(20000, gains[4]);
        assertEquals(0, gains[5]);

        // Cutting frames 3..4 keeps exactly the loud part, as raw PCM for the AMR encoder.
        File cut = new File(folder.getRoot(), "cut.pcm");
        soundFile.saveSegment(cut, 3, 2);
        byte[] expected = new byte[2 * 1024 * 2];
        System.arraycopy(Files.readAllBytes(pcm.toPath()), 3 * 1024 * 2, expected, 0, expected.length);
        assertArrayEquals(expected, Files.readAllBytes(cut.toPath()));

        // A cut past the end is clamped to the samples there are.
        soundFile.saveSegment(cut, 5, 10);
        assertEquals(512 * 2, cut.length());
    }

    @Test
    public void aFileThatIsNoWavIsRefused() throws Exception {
        File notWav = recordedPcm();
        try {
            SoundFile.load(notWav.getAbsolutePath(), null);
            fail("raw PCM has no RIFF header");
        } catch (SoundFile.InvalidInputException expected) {
            assertTrue(expected.getMessage().contains("WAV"));
        }
        try {
            SoundFile.load(new File(folder.getRoot(), "missing.wav").getAbsolutePath(), null);
            fail("missing file");
        } catch (java.io.FileNotFoundException expected) {
            // the dialog's load thread catches it and keeps the record screen
        }
    }
}
