/*
 * Feeds a file's bytes to AmrEncoder on a two-thread pool. prepare opens the encoder and output
 * file. start then runs the reader, which sends the file in chunks and signals the end, alongside
 * the encoder's drain loop. The pool is shut down right after both tasks are submitted, so they
 * still finish but no more are accepted.
 */
package net.pellenix.soundtouch.lib.amr;

import com.galvonex.euterpelib.util.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * AMR 任务创建于执行组合类
 */
public class AmrEncodeTask {

    private AmrEncoder encoder;
    private Executor mExecutor;
    /**
     * With bitrateFactor 2, the encoder is configured for 16000 × 2 = 32000 bits per second.
     */
    private int mSampleRate = 16000;
    private int narrowbandRate = 8000;
    private int channelCount = 1;
    private int bitrateFactor = 2;
    private File inputFile;
    private String outputPath;

    public AmrEncodeTask(File inputFile, String outputPath, AmrEncoder.EncodeCompletionListener callback) {
        this.outputPath = outputPath;
        this.inputFile = inputFile;
        encoder = new AmrEncoder(callback);
        // Two threads let feedFrames and the drain loop run together; the drain loop only stops
        // after feeding signals the end.
        mExecutor = new ThreadPoolExecutor(
                2,
                2,
                0L,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
    }

    /**
     * Must run before start, because it creates the codec and output stream that both tasks use.
     */
    public void prepare() {
        encoder.open(outputPath, mSampleRate, channelCount, bitrateFactor);
    }

    public void start(final int frameSize) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                feedFrames(frameSize);
            }
        });
        encoder.drainAsync(mExecutor);
        ((ThreadPoolExecutor) mExecutor).shutdown();
    }

    private void feedFrames(int frameSize) {
        FileInputStream inputPcmStream = null;
        try {
            inputPcmStream = new FileInputStream(inputFile);
            byte[] readPcmData = new byte[frameSize];

            int read;
            // A short read is copied to its real length; for example, a 1000-byte file with
            // frameSize 640 is sent as 640 bytes and then 360 bytes.
            while ((read = inputPcmStream.read(readPcmData)) != -1) {//还有PCM数据
                // 只编码本次实际读到的字节
                encoder.encodeFrame(read == readPcmData.length ? readPcmData : Arrays.copyOf(readPcmData, read));
            }

            // Sends end of stream to the codec; drainTask stops once the codec hands it back.
            encoder.signalEnd();

        } catch (IOException e) {
            e.printStackTrace();
            // A read error ends the encode with status -1 instead of an end-of-stream signal.
            encoder.signalFailure();
        } finally {
            IoUtils.closeQuietly(inputPcmStream);
        }
    }

}
