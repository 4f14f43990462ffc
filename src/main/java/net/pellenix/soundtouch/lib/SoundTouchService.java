package net.pellenix.soundtouch.lib;

import android.os.Handler;
import android.os.HandlerThread;

import net.pellenix.soundtouch.lib.convert.AudioConverter;
import net.pellenix.soundtouch.lib.convert.ConverterFactory;
import net.pellenix.soundtouch.lib.config.SoundTouchConfig;

import java.util.concurrent.CountDownLatch;

/**
 * 以单例的形式提供音频转换服务
 */
public class SoundTouchService {

    private static HandlerThread mHandlerThread;
    private static Handler mHandler;
    private static SoundTouch soundTouch;

    private static SoundTouchService instance;

    public static SoundTouchService getInstance() {
        // Locking on the class ensures concurrent first calls create exactly one worker thread,
        // handler and native instance.
        synchronized (SoundTouchService.class) {
            if (instance == null) {
                instance = new SoundTouchService();
                mHandlerThread = new HandlerThread("SoundTouchServiceImpl");
                mHandlerThread.start();
                mHandler = new Handler(mHandlerThread.getLooper());
                // Every request shares this one native instance, so conversions must not overlap.
                soundTouch = new SoundTouch();
            }
        }
        return instance;
    }

    public void transcode(final SoundTouchConfig config, final ConversionCallback callback) {
        SoundTouch.logDebug(config.toString());
        // Parameters are applied on the handler thread, right before the conversion runs.
        if (config.getOriginalFile() == null) {
            SoundTouch.logWarn("音频源文件不存在！！！！");
            callback.onError("音频源文件不存在");
            return;
        }
        final String inputPath = config.getOriginalFile().getPath();

        final AudioConverter converter = ConverterFactory.createConverter(config.getMode(), soundTouch);
        if (converter == null) {
            SoundTouch.logWarn("不支持的音频文件格式！！！！");
            callback.onError("不支持的音频文件格式");
            return;
        }

        // All conversions run on one handler thread, one at a time, in the order they were
        // submitted; each holds the thread until it reports, as its later steps run on other
        // threads with the shared parameters.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                applyParams(config);
                final CountDownLatch finished = new CountDownLatch(1);
                converter.convert(inputPath, new ConversionCallback() {
                    @Override
                    public void onSuccess(String targetPath) {
                        finished.countDown();
                        callback.onSuccess(targetPath);
                    }

                    @Override
                    public void onError(String errorMsg) {
                        finished.countDown();
                        callback.onError(errorMsg);
                    }
                });
                try {
                    finished.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });

    }

    /**
     * 将参数应用到算法模型中
     */
    public boolean applyParams(final SoundTouchConfig config) {

        // A null source file is the only case rejected here; whether the file exists on disk is
        // not checked.
        if (config.getOriginalFile() == null)
            return false;

        soundTouch.setTempo(config.getTempoChange());
        soundTouch.setPitch(config.getPitchSemiTones());
        soundTouch.setRate(config.getRateChange());

        return true;
    }

}
