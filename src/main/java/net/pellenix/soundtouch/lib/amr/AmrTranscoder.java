/*
 * Runs AmrDecoder on its own two-thread pool. prepare opens the input, decoder and output file,
 * and start submits the decode loop and then the feeding loop, so both run at once.
 */
package net.pellenix.soundtouch.lib.amr;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * AMR 任务创建于执行组合类
 */
public class AmrTranscoder {

    private AmrDecoder decoder;
    private Executor mExecutor;
    private String inputPath;
    private String outputPath;

    public AmrTranscoder(String inputPath, String outputPath, AmrDecoder.DecodeCompletionListener callback) {
        this.inputPath = inputPath;
        this.outputPath = outputPath;
        decoder = new AmrDecoder(callback);
        // Two threads are needed because decodeTask keeps polling until feedInput has queued end
        // of stream; with one thread, the feeder would wait behind it.
        mExecutor = new ThreadPoolExecutor(
                2,
                2,
                1L,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        ((ThreadPoolExecutor) mExecutor).allowCoreThreadTimeOut(true);
    }

    public boolean prepare() {
        return decoder.prepare(inputPath, outputPath);
    }

    public void start() {
        decoder.decodeAsync(mExecutor);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                decoder.feedInput();
            }
        });
    }
}
