/*
 * Changes the voice of a WAV file: SoundTouch reads the caller's file directly into a temp WAV,
 * which wavToAmr encodes into the final AMR by way of a temp PCM. There is no decode step, so only
 * three temp paths are set, and the caller's input is never deleted.
 */
package net.pellenix.soundtouch.lib.convert;

import net.pellenix.soundtouch.lib.ConversionCallback;
import net.pellenix.soundtouch.lib.SoundTouch;
import net.pellenix.soundtouch.lib.amr.AmrEncoder;
import net.pellenix.soundtouch.lib.util.AmrCodec;

public class WavConverter extends BaseAudioConverter {

    public WavConverter(SoundTouch soundTouch) {
        super(soundTouch);
    }

    @Override
    public void convert(String originalFilePath, final ConversionCallback callback) {
        super.convert(originalFilePath, callback);

        wavTempOutputPath = createTempPath("_ST_OUTPUT.wav");
        pcmTempOutputPath = createTempPath("_ST_OUTPUT.pcm");
        amrFinalPath = createTempPath("_ST_FINAL.amr");

        SoundTouch.logDebug("wavSTInputFilePath：" + originalFilePath);
        SoundTouch.logDebug("wavSTTempOutputFilePath：" + wavTempOutputPath);
        SoundTouch.logDebug("pcmSTTempOutputFilePath：" + pcmTempOutputPath);
        SoundTouch.logDebug("amrFinalFilePath：" + amrFinalPath);

        // Runs synchronously on the thread that called convert, and only the literal "success"
        // goes on to encoding.
        String errorStr = runSoundTouch(originalFilePath, wavTempOutputPath);
        if (errorStr.equals("success")) {
            SoundTouch.logDebug("变声成功,删除变声前的 wav temp input file，转换变声后的 wav 文件到 amr 文件");

            AmrCodec.wavToAmr(wavTempOutputPath, pcmTempOutputPath, amrFinalPath, new AmrEncoder.EncodeCompletionListener() {
                @Override
                public void onResult(int result) {
                    // On a non-zero result both temps are removed and the caller gets onError,
                    // while amrFinalPath is left as it is.
                    if (result != 0) {
                        SoundTouch.logDebug("转换 pcmSTTempOutputFilePath 文件到 amrFinalFilePath 文件失败！！！");
                        callback.onError("pcm 转换到最终的 amr 文件失败");

                        deleteFile(wavTempOutputPath);
                        deleteFile(pcmTempOutputPath);
                    } else {
                        SoundTouch.logDebug("pcm 转换到最终的 amr 文件成功");

                        deleteFile(wavTempOutputPath);
                        deleteFile(pcmTempOutputPath);

                        // The temps are removed before onSuccess, which receives the path of the
                        // encoded AMR.
                        callback.onSuccess(amrFinalPath);
                    }
                }
            });
        } else {
            SoundTouch.logDebug("变声失败：" + errorStr + "！！！删除 wav temp file");

            // Encoding never started, so the SoundTouch output WAV is the only temp to remove.
            deleteFile(wavTempOutputPath);
            callback.onError("变声失败：" + errorStr);
        }
    }
}
