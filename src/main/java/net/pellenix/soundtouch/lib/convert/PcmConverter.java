/*
 * Changes the voice of an AMR file through a chain of steps: AMR is decoded to PCM, wrapped as
 * WAV, run through SoundTouch into a second WAV, then encoded back to AMR by way of a PCM temp.
 * Each step starts only from the success branch of the step before it. Failures go to
 * callback.onError, and success hands the final AMR path to onSuccess; that AMR file is never
 * among the files deleted.
 */
package net.pellenix.soundtouch.lib.convert;

import net.pellenix.soundtouch.lib.ConversionCallback;
import net.pellenix.soundtouch.lib.SoundTouch;
import net.pellenix.soundtouch.lib.amr.AmrEncoder;
import net.pellenix.soundtouch.lib.util.AmrCodec;

public class PcmConverter extends BaseAudioConverter {

    public PcmConverter(SoundTouch soundTouch) {
        super(soundTouch);
    }

    @Override
    public void convert(String originalFilePath, final ConversionCallback callback) {
        super.convert(originalFilePath, callback);

        // These are set fresh on every call and read later by the callbacks below; all of them lie
        // in tempDirectory, which super.convert has just created.
        pcmFilePath = createTempPath(".pcm");
        wavTempInputPath = createTempPath("_ST_INPUT.wav");
        wavTempOutputPath = createTempPath("_ST_OUTPUT.wav");
        pcmTempOutputPath = createTempPath("_ST_OUTPUT.pcm");
        amrFinalPath = createTempPath("_ST_FINAL.amr");

        SoundTouch.logDebug("originalFilePath：" + originalFilePath);
        SoundTouch.logDebug("pcmTempOutputFilePath：" + pcmFilePath);
        SoundTouch.logDebug("wavSTTempInputFilePath：" + wavTempInputPath);
        SoundTouch.logDebug("wavSTTempOutputFilePath：" + wavTempOutputPath);
        SoundTouch.logDebug("pcmSTTempOutputFilePath：" + pcmTempOutputPath);
        SoundTouch.logDebug("amrFinalFilePath：" + amrFinalPath);

        // The parameter pcmFilePath shadows the field, so the code inside refers to the field as
        // PcmConverter.this.pcmFilePath; both hold the same path, because convertAmrToPcm passes
        // on the path it was given.
        convertAmrToPcm(originalFilePath, pcmFilePath, new BaseAudioConverter.ConverterCallback() {
            @Override
            public void onSuccess(String pcmFilePath) {
                SoundTouch.logDebug("开始转换 pcm 文件到 wav 文件");
                // A false return ends the chain with onError, and only the WAV input and the
                // decoded PCM are removed.
                if (AmrCodec.pcmToWav(pcmFilePath, wavTempInputPath)) {
                    SoundTouch.logDebug("转换 pcm 文件到 wav 文件成功，执行变声动作");

                    // Runs synchronously on whichever thread invoked onSuccess, and its result
                    // chooses between encoding and cleanup.
                    String errorStr = runSoundTouch(wavTempInputPath, wavTempOutputPath);
                    if (errorStr.equals("success")) {
                        SoundTouch.logDebug("变声成功,删除变声前的 wav temp input file，转换变声后的 wav 文件到 amr 文件");

                        // wavToAmr takes the intermediate PCM path as well as the final AMR path,
                        // and its listener treats result 0 as success.
                        AmrCodec.wavToAmr(wavTempOutputPath, pcmTempOutputPath, amrFinalPath, new AmrEncoder.EncodeCompletionListener() {
                            @Override
                            public void onResult(int result) {
                                if (result != 0) {
                                    SoundTouch.logDebug("转换 pcmSTTempOutputFilePath 文件到 amrFinalFilePath 文件失败！！！");
                                    callback.onError("pcm 转换到最终的 amr 文件失败");

                                    // The decoded PCM file is removed on this path and on
                                    // success, along with the WAV and output PCM temps.
                                    deleteFile(PcmConverter.this.pcmFilePath);
                                    deleteFile(wavTempInputPath);
                                    deleteFile(wavTempOutputPath);
                                    deleteFile(pcmTempOutputPath);
                                } else {
                                    SoundTouch.logDebug("pcm 转换到最终的 amr 文件成功");

                                    deleteFile(PcmConverter.this.pcmFilePath);
                                    deleteFile(wavTempInputPath);
                                    deleteFile(wavTempOutputPath);
                                    deleteFile(pcmTempOutputPath);

                                    // The temps are removed before this call, and the caller gets
                                    // only the final AMR path.
                                    callback.onSuccess(amrFinalPath);
                                }
                            }
                        });
                    } else {
                        SoundTouch.logDebug("变声失败：" + errorStr + "！！！删除 wav temp file");

                        // Encoding never started, so the output PCM was never written; only the
                        // two WAV temps and the decoded PCM are removed.
                        deleteFile(wavTempInputPath);
                        deleteFile(wavTempOutputPath);
                        deleteFile(PcmConverter.this.pcmFilePath);
                        callback.onError("变声失败：" + errorStr);
                    }
                } else {
                    SoundTouch.logDebug("转换 pcm 文件到 wav 文件失败！！！删除 pcm temp file");
                    callback.onError("转换 pcm 文件到 wav 文件失败");
                    deleteFile(wavTempInputPath);
                    deleteFile(PcmConverter.this.pcmFilePath);
                }
            }

            @Override
            public void onError(String error) {
                // Decode errors reach the caller unchanged, and nothing is deleted on this branch.
                callback.onError(error);
            }
        });
    }
}
