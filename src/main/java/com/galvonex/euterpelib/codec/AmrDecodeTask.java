/*
 * Wraps an AmrDecoder in a private pool of two threads. prepare opens the input and output; start
 * then runs the drain loop and the feeder on separate threads and shuts the pool down. Both
 * threads must run at the same time, because the drain loop waits on output that only the feeder's
 * input produces.
 */
package com.galvonex.euterpelib.codec;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AmrDecodeTask {

    private Executor mExecutor;
    private AmrDecoder decoder;
    private String outputPath;
    private String inputPath;

    public AmrDecodeTask(String inputPath, String outputPath, AmrDecoder.DecodeListener listener) {
        this.outputPath = outputPath;
        this.inputPath = inputPath;
        decoder = new AmrDecoder(listener);
        mExecutor = new ThreadPoolExecutor(2, 2, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
    }

    public boolean prepare() {
        return decoder.prepare(inputPath, outputPath);
    }

    public void start() {
        // The drain loop is queued first and the feeder second, so each takes one of the two core
        // threads.
        decoder.startAsync(mExecutor);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // 数据从 AMR输入到 pcm里
                decoder.feedInputBuffers();
            }
        });
        // Queued tasks still run to completion; the threads exit once both are done.
        ((ThreadPoolExecutor) mExecutor).shutdown();
    }

}
