/*
 * Encodes a PCM file to an AMR-WB file with AmrEncoder on a private pool of two threads. prepare
 * must run first to create the codec and output file. encode then runs the file reader and the
 * drain loop at the same time and shuts the pool down, and both tasks still run to completion.
 */
package com.galvonex.euterpelib.codec;

import com.galvonex.euterpelib.util.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AmrEncodeTask {

    /**
     * Sample rate the PCM input is assumed to have.
     */
    private int mSampleRate = 16000;
    private int narrowBandRate = 8000;
    private int channelCount = 1;//pcm文件为单声道 此处写死
    private int bitrateFactor = 2;//码率因子 amr文件码率为码率因子乘以sampleRate数值。16000 * 2 时 amr文件码率为32000

    private AmrEncoder encoder;

    private Executor mExecutor;

    private String outputPath;
    private File inputFile;

    public AmrEncodeTask(File pcmFile, String outputPath, AmrEncoder.EncodeListener listener) {
        this.outputPath = outputPath;
        this.inputFile = pcmFile;
        encoder = new AmrEncoder(listener);
        mExecutor = new ThreadPoolExecutor(2, 2, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
    }

    public void prepare() {
        encoder.start(outputPath, mSampleRate, channelCount, bitrateFactor);
    }

    public void encode(int frameSize) {
        //线程读取并写入pcm数据
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                feedPcm(frameSize);
            }
        });
        encoder.drainAsync(mExecutor);
        ((ThreadPoolExecutor) mExecutor).shutdown();
    }

    /**
     * Reads the file in frameSize chunks and trims a short final read. For example, 1000 bytes
     * with frameSize 640 gives 640 bytes and then a 360-byte copy, so no stale bytes from the
     * previous chunk are encoded. Reaching end of file signals end of stream, and a read error
     * ends the encode as failed.
     */
    private void feedPcm(int frameSize) {
        FileInputStream pcmInputStream = null;
        try {
            pcmInputStream = new FileInputStream(inputFile);
            //对应 pcm bufferSize 可以根据 sampleRate 和 channelCount 自行调整
            var buffer = new byte[frameSize];
            int readSize;
            while ((readSize = pcmInputStream.read(buffer)) != -1) {
                //每次读取的数据放入编码器进行编码
                encoder.encodeFrame(readSize == buffer.length ? buffer : Arrays.copyOf(buffer, readSize));
            }
            encoder.markInputEnded();
        } catch (IOException e) {
            e.printStackTrace();
            encoder.markInputFailed();
        } finally {
            IoUtils.closeQuietly(pcmInputStream);
        }
    }

}
