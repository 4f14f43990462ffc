/*
 * Streams 16-bit samples from a ShortBuffer into a streaming AudioTrack. start spawns a thread
 * that copies buffer-sized slices from playbackStart onward into the track, pause and stop act on
 * the track, and seekTo stops, moves playbackStart and restarts if it was playing. A marker near
 * the end calls stop and then the completion listener.
 */
package com.melvenix.android.recordediter.ringdroid;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.nio.ShortBuffer;

/**
 * Plays the samples of a {@link SoundFile} through an AudioTrack fed from a thread of its own.
 * Positions are in milliseconds from the start of the file.
 */
public class AudioPlayer {

    public interface CompletionListener {
        void onCompletion();
    }

    private final ShortBuffer samples;
    private final int sampleRate;
    private final int channels;
    private final int numSamples;
    private final AudioTrack audioTrack;
    private final short[] buffer;
    private volatile int playbackStart; // in samples
    private Thread playThread;
    private volatile boolean keepPlaying;
    private CompletionListener listener;

    public AudioPlayer(SoundFile soundFile) {
        this(soundFile.getSamples(), soundFile.getSampleRate(), soundFile.getChannels(), soundFile.getNumSamples());
    }

    public AudioPlayer(ShortBuffer samples, int sampleRate, int channels, int numSamples) {
        this.samples = samples;
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.numSamples = numSamples;
        int channelConfig = channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        // At least one second of audio per write keeps the track fed.
        if (bufferSize < channels * sampleRate * 2) {
            // E.g. 16000 Hz mono needs 1 * 16000 * 2 = 32000 bytes, giving a buffer of 16000
            // shorts.
            bufferSize = channels * sampleRate * 2;
        }
        // bufferSize is in bytes, so halving it gives the count of 16-bit shorts.
        buffer = new short[bufferSize / 2];
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig,
                AudioFormat.ENCODING_PCM_16BIT, buffer.length * 2, AudioTrack.MODE_STREAM);
        // Marks the last sample so onMarkerReached fires at the end of playback; seekTo shortens
        // it by the skipped samples.
        audioTrack.setNotificationMarkerPosition(numSamples - 1);
        audioTrack.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {
            @Override
            public void onPeriodicNotification(AudioTrack track) {
            }

            @Override
            public void onMarkerReached(AudioTrack track) {
                stop();
                if (listener != null) {
                    listener.onCompletion();
                }
            }
        });
        playThread = null;
        keepPlaying = true;
    }

    public void setCompletionListener(CompletionListener listener) {
        this.listener = listener;
    }

    public boolean isPlaying() {
        return audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
    }

    public boolean isPaused() {
        return audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PAUSED;
    }

    public void start() {
        if (isPlaying()) {
            return;
        }
        keepPlaying = true;
        // flush drops anything left in the track from an earlier run before playing again.
        audioTrack.flush();
        audioTrack.play();
        playThread = new Thread() {
            public void run() {
                // playbackStart counts per channel, so multiplying by channels gives the index
                // into the interleaved samples; e.g. 8000 in stereo is index 16000.
                int position = playbackStart * channels;
                while (position < numSamples * channels && keepPlaying) {
                    int count = Math.min(buffer.length, numSamples * channels - position);
                    for (int i = 0; i < count; i++) {
                        buffer[i] = samples.get(position + i);
                    }
                    position += count;
                    if (count < buffer.length) {
                        // The last, short slice is padded with silence so the full buffer can be
                        // written.
                        java.util.Arrays.fill(buffer, count, buffer.length, (short) 0);
                    }
                    audioTrack.write(buffer, 0, buffer.length);
                }
            }
        };
        playThread.start();
    }

    public void pause() {
        if (isPlaying()) {
            audioTrack.pause();
            // The feeding thread blocks in write() while the track is paused.
        }
    }

    public void stop() {
        if (isPlaying() || isPaused()) {
            // Clearing the flag ends the feed loop after its current write; the join then waits up
            // to one second for it.
            keepPlaying = false;
            audioTrack.pause();
            audioTrack.stop();
            if (playThread != null) {
                try {
                    playThread.join(1000);
                } catch (InterruptedException ignored) {
                }
                playThread = null;
            }
            // flush discards written but unplayed data so a later start begins at playbackStart.
            audioTrack.flush();
        }
    }

    public void release() {
        stop();
        audioTrack.release();
    }

    /** Moves to msec; playing goes on from there. */
    public void seekTo(int msec) {
        boolean wasPlaying = isPlaying();
        stop();
        // E.g. 1500 ms at 8000 Hz gives 1500 * 8.0 = 12000; positions past the end are clamped to
        // numSamples.
        playbackStart = (int) (msec * (sampleRate / 1000.0));
        if (playbackStart > numSamples) {
            playbackStart = numSamples;
        }
        // The marker is shortened by the skipped samples, matching how getCurrentPosition adds
        // playbackStart to the track's head position.
        audioTrack.setNotificationMarkerPosition(numSamples - 1 - playbackStart);
        if (wasPlaying) {
            start();
        }
    }

    /** Milliseconds from the start of the file to what is being heard. */
    public int getCurrentPosition() {
        // E.g. playbackStart 12000 plus a head position of 4000 at 8000 Hz gives 16000 * 0.125 =
        // 2000 ms.
        return (int) ((playbackStart + audioTrack.getPlaybackHeadPosition()) * (1000.0 / sampleRate));
    }
}
