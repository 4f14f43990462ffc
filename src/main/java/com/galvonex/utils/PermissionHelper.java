package com.galvonex.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

/**
 * Microphone check for systems without runtime permissions (below Android 6), where the only way
 * to learn whether recording is allowed is to try it. The result is given on the main thread.
 */
public final class PermissionHelper {
    private PermissionHelper() {
    }

    /**
     * The screens override onResult or onPermissionResult; the first hands on to the second.
     */
    public interface PermissionCallback {
        default void onResult(boolean granted) {
            onPermissionResult(granted);
        }

        default void onPermissionResult(boolean granted) {
        }
    }

    public static void checkPermission(PermissionCallback callback) {
        checkRecordPermission(callback);
    }

    public static void checkRecordPermission(final PermissionCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean granted = canRecord();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(granted);
                    }
                });
            }
        }, "record-permission-check").start();
    }

    /**
     * Starts a short recording and reads from it; a refused microphone fails one of the steps.
     */
    private static boolean canRecord() {
        int rate = 8000;
        int size = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (size <= 0) {
            return false;
        }
        AudioRecord record = null;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, size);
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                return false;
            }
            record.startRecording();
            if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                return false;
            }
            return record.read(new byte[size], 0, size) > 0;
        } catch (RuntimeException e) {
            return false;
        } finally {
            if (record != null) {
                try {
                    record.stop();
                } catch (RuntimeException ignored) {
                }
                record.release();
            }
        }
    }
}
