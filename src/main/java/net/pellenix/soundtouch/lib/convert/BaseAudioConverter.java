/*
 * Shared plumbing for the converters: it makes the temp directory, builds timestamped temp paths,
 * decodes AMR to PCM through an asynchronous listener, runs SoundTouch on a WAV file and removes
 * temp files. Subclasses call convert() here first, then set the path fields and chain these
 * helpers from callbacks. runSoundTouch reports through a string, where "success" means
 * transcodeFile returned 0.
 */
package net.pellenix.soundtouch.lib.convert;

import android.text.TextUtils;

import java.io.File;

import net.pellenix.soundtouch.lib.ConversionCallback;
import net.pellenix.soundtouch.lib.SoundTouch;
import net.pellenix.soundtouch.lib.amr.AmrDecoder;
import net.pellenix.soundtouch.lib.util.AmrCodec;

public abstract class BaseAudioConverter implements AudioConverter {
    /**
     * Each subclass's convert() assigns the path fields below, and its callbacks read them later,
     * so they hold the paths of the latest conversion started on this instance.
     */
    protected SoundTouch soundTouch;
    protected String pcmFilePath;
    protected String wavTempInputPath;
    protected String wavTempOutputPath;
    protected String pcmTempOutputPath;
    protected String amrFinalPath;

    /**
     * Read from SoundTouch.workDir once, when the converter is built.
     */
    protected String tempDirectory = SoundTouch.workDir;

    public BaseAudioConverter(SoundTouch soundTouch) {
        this.soundTouch = soundTouch;
    }

    /**
     * Calls made in the same millisecond share a timestamp, so only the suffix keeps their paths
     * apart: at millis 1234, "_ST_OUTPUT.wav" gives <dir>/1234_ST_OUTPUT.wav.
     */
    protected String createTempPath(String suffix) {
        return tempDirectory + File.separator + System.currentTimeMillis() + suffix;
    }

    /**
     * When amrToPcm returns false, onError fires at once; when it returns true, the listener
     * decides later and passes pcmFilePath to onSuccess only for result 0.
     */
    protected void convertAmrToPcm(String originalFilePath, String pcmFilePath, final ConverterCallback callback) {
        if(AmrCodec.amrToPcm(originalFilePath, pcmFilePath, new AmrDecoder.DecodeCompletionListener() {
            @Override
            public void onResult(int result) {
                if (result != 0) {
                    SoundTouch.logDebug("转换 amr 文件到 pcm 文件失败！！！");
                    callback.onError("转换 amr 文件到 pcm 文件失败！！！");
                } else {
                    SoundTouch.logDebug("转换 amr 文件到 pcm 文件成功");
                    callback.onSuccess(pcmFilePath);
                }
            }
        })){

        } else {
            callback.onError("AmrToPcmUtil.amr2Pcm fail!!!");
        }
    }

    /**
     * Links convertAmrToPcm to the subclass; onSuccess receives the path of the decoded PCM file.
     */
    interface ConverterCallback {
        void onSuccess(String pcmFilePath);
        void onError(String error);
    }

    @Override
    public void convert(String originalFilePath, ConversionCallback callback) {
        // Only prepares tempDirectory, where every path from createTempPath points, so subclasses
        // call this before setting their paths.
        File outputDirectory = new File(tempDirectory);
        if (!outputDirectory.exists()) {
            outputDirectory.mkdirs();
        }
    }

    /**
     * Returns the literal "success" when transcodeFile returns 0; otherwise it returns
     * SoundTouch's error text, or a fixed message when that text is empty.
     */
    protected String runSoundTouch(String inputFile, String outputFile) {
        String errorStr = "";
        int retCode;
        long startTime, endTime;

        SoundTouch.logDebug("process file " + inputFile);

        startTime = System.currentTimeMillis();
        retCode = soundTouch.transcodeFile(inputFile, outputFile);
        endTime = System.currentTimeMillis();
        // Wall-clock milliseconds are scaled to seconds: 1500 ms logs as 1.5 sec.
        SoundTouch.logDebug("process file done, duration = " + ((endTime - startTime) * 0.001F) + " sec.");

        if (retCode != 0) {
            errorStr = SoundTouch.getErrorString();
            if (TextUtils.isEmpty(errorStr)) {
                errorStr = " unknown error!!";
            }

            return errorStr;
        }
        SoundTouch.logDebug("process file end outputFile: " + outputFile);
        return "success";
    }

    /**
     * Returns true when the file is already absent or was deleted, and always false when
     * SoundTouch.debugMode is false, leaving the file in place.
     */
    protected boolean deleteFile(String temp) {
        File f = new File(temp);
        return SoundTouch.debugMode && (!f.exists() || (f.isFile() && f.delete()));
    }
}
