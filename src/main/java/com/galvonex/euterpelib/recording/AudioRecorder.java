/*
 * Records microphone audio in one of two modes chosen by recordMode: mode 3 hands the work to an
 * AmrMediaRecorder, and mode 4 captures raw PCM with AudioRecord in a blocking loop that writes to
 * a file. getQualityLevel turns the current loudness of whichever mode is active into a bar level
 * from 1 to 6. The static convert methods run encode or decode tasks on files and report through
 * ConvertFinishCallback. The PCM loop runs until stopRecording, called from another thread, clears
 * isRecording; the loop stores its volume in a static field that all instances share.
 */
package com.galvonex.euterpelib.recording;

import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.galvonex.euterpelib.util.FileHelper;
import com.galvonex.euterpelib.util.IoUtils;
import com.galvonex.euterpelib.util.Logger;
import com.galvonex.euterpelib.codec.AmrDecodeTask;
import com.galvonex.euterpelib.codec.AmrDecoder;
import com.galvonex.euterpelib.codec.AmrEncodeTask;
import com.galvonex.euterpelib.codec.AmrEncoder;
import com.galvonex.euterpelib.codec.ConvertCallback;
import com.galvonex.euterpelib.codec.ConvertFinishCallback;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

public class AudioRecorder {
    /**
     * Static, so it is shared by every instance; written by updateVolume on the recording thread,
     * read by getQualityLevel, always clamped to 0..100.
     */
    private static int currentVolume = 0;
    /**
     * Atomic so that stopRecording, called from another thread, is seen by the read loop in
     * startRecording.
     */
    private AtomicBoolean isRecording = new AtomicBoolean(false);
    private MediaRecorder mediaRecorder = null;
    /**
     * 3 selects the AMR recorder and 4 the PCM path; getQualityLevel and getAmplitude branch on
     * it.
     */
    private int recordMode = 3;
    private AmrMediaRecorder amrRecorder = new AmrMediaRecorder();

    /**
     * Combines each byte pair into one sample value, sums the squares, divides by the bytes read,
     * doubles the result and takes ten times its log10, then clamps. For example, a mean of 500
     * gives log10(1000) × 10 = 30. A NaN casts to 0 and infinity casts to Integer.MAX_VALUE, so
     * the clamps below still hold the result to 0..100.
     */
    private void updateVolume(byte[] buffer, double frameLength) {
        double v = 0.0d;
        for (int i = 0; i < buffer.length; i += 2) {
            v += (double) ((buffer[i] + (buffer[i + 1] * 128)) * (buffer[i] + (buffer[i + 1] * 128)));
        }
        currentVolume = (int) (Math.log10(((double) 2) * (v / frameLength)) * 10.0d);
        if (currentVolume <= 0) {
            currentVolume = 0;
        }
        if (currentVolume >= 100) {
            currentVolume = 100;
        }
    }

    /**
     * Only the AMR recorder reports an amplitude; every other mode reads as 0.
     */
    private int getAmplitude() {
        if (this.recordMode == 3) {
            return this.amrRecorder.getAmplitude();
        }
        return 0;
    }

    private int getVolume() {
        return currentVolume;
    }

    /**
     * Maps loudness to a level from 1 to 6. In mode 4 the 0..100 volume picks from pcmLevel: 48 or
     * less gives 1, 49–55 gives 2, 56–59 gives 3, 60–65 gives 4, 66–70 gives 5, and above 70 gives
     * 6. In mode 3 the amplitude is scaled into the 31-entry amrLevel table; for example, 4000
     * gives 4000 × 31 / 8192 = 15, and amrLevel[15] is 3. Any other mode returns 0.
     */
    public int getQualityLevel() {
        int level;
        int[] amrLevel = new int[]{1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3, 4, 4, 4, 4, 4, 5, 5, 5, 5, 6, 6, 6, 6, 6};
        int[] pcmLevel = new int[]{1, 2, 3, 4, 5, 6};
        if (this.recordMode == 3) {
            level = getAmplitude();
        } else if (this.recordMode == 4) {
            level = getVolume();
        } else {
            level = 0;
        }
        int index = 0;
        if (this.recordMode == 4) {
            // Volumes of 48 or less leave index at 0, so the quietest level is 1.
            if (level > 48) {
                if (level > 48 && level <= 55) {
                    index = 1;
                } else if (level > 55 && level <= 59) {
                    index = 2;
                } else if (level > 59 && level <= 65) {
                    index = 3;
                } else if (level > 65 && level <= 70) {
                    index = 4;
                } else if (level > 70) {
                    index = 5;
                }
            }
        } else if (this.recordMode == 3) {
            // Capping at 8192 keeps the scaled index at no more than 31.
            if (level > 8192) {
                level = 8192;
            }
            index = (level * 31) / 8192;
            // Only 8192 itself scales to 31, and amrLevel has indices 0..30, so that value is
            // folded into the top level.
            if (index == 31) {
                index = 30;
            }
        }
        if (this.recordMode == 4) {
            return pcmLevel[index];
        }
        if (this.recordMode == 3) {
            return amrLevel[index];
        }
        return 0;
    }

    /**
     * Has no effect on the PCM loop, which only stopRecording ends.
     */
    public void stopAmrRecorder() {
        if (this.recordMode == 3) {
            this.amrRecorder.stopRecording();
        }
    }

    /**
     * The condition is true for every mode except 4, so any other mode starts AMR recording, while
     * mode 4 returns false without recording. recordMode is stored either way.
     */
    public boolean startRecordingMode(int mode, String filePath, String fileName) {
        this.recordMode = mode;
        if (this.recordMode == 3 || this.recordMode != 4) {
            return this.amrRecorder.startRecordingToFile(filePath, fileName);
        }
        return false;
    }

    /**
     * Encodes filePath/fileFullName into filePath/fullnameConverted. On success the callback gets
     * filePath and the source name fileFullName, not the converted name.
     */
    public static void convertAudioFile(String filePath, String fileFullName, String fullnameConverted, final ConvertFinishCallback finishCallback) {
        File tobeConverted = FileHelper.getFile(filePath, fileFullName);
        // A missing source reports failure with empty strings and builds no task.
        if (tobeConverted == null || !tobeConverted.exists()) {
            if (finishCallback != null) {
                finishCallback.onConvertFinished(false, "", "");
            }
            Logger.log("语音转换 失败 文件不存在。");
            return;
        }
        Logger.log("开始转换文件");
        AmrEncodeTask encodeTask = new AmrEncodeTask(tobeConverted, filePath + "/" + fullnameConverted, new AmrEncoder.EncodeListener() {
            @Override
            public void onResult(int resultCode) {
                if (resultCode != 0) {
                    Logger.log("转换文件失败");
                    if (finishCallback != null) {
                        finishCallback.onConvertFinished(false, "", "");
                    }
                    return;
                }
                Logger.log("转换文件成功");
                if (finishCallback != null) {
                    finishCallback.onConvertFinished(true, filePath, fileFullName);
                }
            }
        });
        encodeTask.prepare();
        encodeTask.encode(640);
    }

    /**
     * Creates the PCM target first, then decodes filePath/fullname into it. A result code of -1
     * deletes the target file, while other non-zero codes leave it in place. If prepare returns
     * false the decode never starts, and this method makes no callback.
     */
    public static void convertAmrToPcm(final String filePath, final String fullname, String fullnameConverted, final ConvertFinishCallback finishCallback) {
        File doc = FileHelper.createFile(filePath, fullnameConverted);
        if (doc == null || !doc.exists()) {
            if (finishCallback != null) {
                finishCallback.onConvertFinished(false, "", "");
            }
            Logger.log("转换Amr文件到Pcm文件失败 Pcm文件创建失败。");
            return;
        }
        Logger.log("开始转换Amr文件到Pcm文件 info: filePath:" + filePath + " amrFileName:" + fullname + " pcmFileName:" + fullnameConverted);
        final String str = fullnameConverted;
        AmrDecodeTask decodeTask = new AmrDecodeTask(filePath + File.separator + fullname, filePath + File.separator + fullnameConverted, new AmrDecoder.DecodeListener() {
            @Override
            public void onResult(int resultCode) {
                if (resultCode != 0) {
                    Logger.log("转换Amr文件到Pcm文件失败");
                    if (finishCallback != null) {
                        finishCallback.onConvertFinished(false, "", "");
                    }
                    if (resultCode == -1) {
                        FileHelper.deleteFile(filePath, str);
                        return;
                    }
                    return;
                }
                Logger.log("转换Amr文件到Pcm文件成功");
                if (finishCallback != null) {
                    finishCallback.onConvertFinished(true, filePath, str);
                }
            }
        });
        if (decodeTask.prepare()) {
            decodeTask.start();
        }
    }

    /**
     * Only clears the flag; the loop in startRecording exits after its current read returns, then
     * stops, flushes and reports.
     */
    public void stopRecording() {
        Logger.log("stopAudioRecoder");
        this.isRecording.set(false);
    }

    /**
     * Blocks the calling thread until isRecording is cleared, so stopRecording has to come from
     * another thread. Setting mode 4 makes getQualityLevel read the volume this loop computes.
     */
    public void startRecording(final String filePath, String fileFullName, ConvertCallback callback) {
        this.recordMode = 4;
        Logger.log("startAudioRecoder");
        File doc = FileHelper.createFile(filePath, fileFullName);
        if (doc == null) {
            if (callback != null) {
                callback.onConverted(false, "", "");
            }
            return;
        }
        Logger.markStart();
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        DataOutputStream dos = null;
        AudioRecord audioRecord = null;
        try {
            fos = new FileOutputStream(doc);
            bos = new BufferedOutputStream(fos);
            dos = new DataOutputStream(bos);
            this.isRecording.set(true);
            int bufferSize = AudioRecord.getMinBufferSize(16000, 16, 2);
            // A non-positive value is an error code from AudioRecord, so the streams are closed
            // and nothing is recorded.
            if (bufferSize <= 0) {
                Logger.log("录音失败：errorCode: " + bufferSize);
                if (callback != null) {
                    callback.onConverted(false, "", "");
                }
                IoUtils.closeQuietly(dos);
                IoUtils.closeQuietly(bos);
                IoUtils.closeQuietly(fos);
                return;
            }
            audioRecord = new AudioRecord(1, 16000, 16, 2, bufferSize);
            byte[] buffer = new byte[bufferSize];
            audioRecord.startRecording();
            Logger.log("正在录音");
            int count = 0;
            while (this.isRecording.get()) {
                int read = audioRecord.read(buffer, 0, buffer.length);
                // Negative reads are error codes and are skipped. count only advances on
                // successful reads, and the volume is refreshed on reads 0, 4, 8 and so on.
                if (read >= 0) {
                    int count2 = count + 1;
                    if (count % 4 == 0) {
                        updateVolume(buffer, (double) read);
                    }
                    // Writes only the bytes actually read, not the whole buffer.
                    dos.write(buffer, 0, read);
                    count = count2;
                }
            }
            Logger.log("录音完成");
            audioRecord.stop();
            audioRecord.release();
            // Flushes from the outermost stream inward so buffered bytes reach the file before
            // closing.
            dos.flush();
            bos.flush();
            fos.flush();
        } catch (Throwable th) {
            try {
                if (callback != null) {
                    callback.onConverted(false, "", "");
                }
            } finally {
                if (audioRecord != null) {
                    try {
                        audioRecord.stop();
                    } catch (IllegalStateException e) {
                        // Not recording; nothing to stop.
                    }
                    audioRecord.release();
                }
                IoUtils.closeQuietly(dos);
                IoUtils.closeQuietly(bos);
                IoUtils.closeQuietly(fos);
            }
            return;
        }
        IoUtils.closeQuietly(dos);
        IoUtils.closeQuietly(bos);
        IoUtils.closeQuietly(fos);
        Logger.markEnd();
        // Holds the file size in bytes; an empty file counts as a failed recording.
        long duration = 0;
        if (doc != null) {
            duration = doc.length();
        }
        if (duration <= 0) {
            if (callback != null) {
                callback.onConverted(false, "", "");
            }
            return;
        }
        if (callback != null) {
            callback.onConverted(true, filePath, fileFullName);
        }
    }
}
