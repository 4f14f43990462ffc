/*
 * Records microphone audio straight into a file through one android MediaRecorder that exists only
 * while a recording runs. startRecording creates the recorder if needed, configures it and starts
 * it. stopRecording resets and releases it. startRecordingToFile creates the target file first and
 * then hands it to startRecording. Any failure during setup releases the recorder, so the next
 * start builds a fresh one.
 */
package com.galvonex.euterpelib.recording;

import android.media.MediaRecorder;

import com.galvonex.euterpelib.util.FileHelper;
import com.galvonex.euterpelib.util.Logger;

import java.io.File;

public class AmrMediaRecorder {
    /**
     * Null means no recording is in progress; getAmplitude relies on this to avoid calling into a
     * released recorder.
     */
    private MediaRecorder mediaRecorder = null;

    public int getAmplitude() {
        if (this.mediaRecorder == null) {
            return 0;
        }
        return this.mediaRecorder.getMaxAmplitude();
    }

    public boolean startRecordingToFile(String dirPath, String fileName) {
        File doc = FileHelper.createFile(dirPath, fileName);
        if (doc == null) {
            return false;
        }
        return startRecording(doc);
    }

    /**
     * Calling this when nothing is recording is a no-op; nulling the field lets startRecording
     * build a new instance next time.
     */
    public void stopRecording() {
        Logger.log("停止录音 MediaRecoder");
        if (this.mediaRecorder != null) {
            this.mediaRecorder.reset();
            this.mediaRecorder.release();
            this.mediaRecorder = null;
        }
    }

    public boolean startRecording(File doc) {
        Logger.log("开始录音 16K 语音");
        if (this.mediaRecorder == null) {
            try {
                this.mediaRecorder = new MediaRecorder();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        // MediaRecorder needs source, then format, then file and encoder before prepare and start;
        // any other order throws.
        try {
            this.mediaRecorder.setAudioSource(1);
            this.mediaRecorder.setOutputFormat(4);
            this.mediaRecorder.setOutputFile(doc.getAbsolutePath());
            this.mediaRecorder.setAudioEncoder(2);
            this.mediaRecorder.prepare();
            this.mediaRecorder.start();
            return true;
        } catch (Exception e2) {
            Logger.log("录音失败 16bit error: e:" + e2.toString());
            e2.printStackTrace();
            // Releases the half-configured recorder and clears the field so a retry starts clean.
            stopRecording();
            return false;
        }
    }
}
