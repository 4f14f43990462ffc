/*
 * Appends strings to the log file at LogPathProvider.logFilePath through a lazily created
 * singleton. The constructor starts one task on a named executor. That task takes messages from a
 * static queue forever and hands each one to appendLine. appendLine holds a static lock while it
 * creates the file if it is missing, then opens the file in append mode for that single write.
 */
package com.galvonex.filelog;

import com.galvonex.common.util.ThreadPoolFactory;
import com.galvonex.filelog.LogPathProvider;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;

public class LogFileWriter {
    /**
     * Volatile so the unsynchronized first check in getInstance sees a fully constructed writer.
     */
    private static volatile LogFileWriter instance = null;
    private File mFile;
    //文件操作锁
    private static final Object lock = new Object();

    /**
     * Static, but assigned in the private constructor, so it is set once through getInstance.
     */
    private static LinkedBlockingQueue<String> queue;
    private static ExecutorService executor;

    private LogFileWriter() {
        queue = new LinkedBlockingQueue<String>();
        executor = ThreadPoolFactory.newNamedExecutor("WriteFileManger-%d");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                //noinspection InfiniteLoopStatement
                for (; ; ) {
                    try {
                        // take blocks until a message arrives. An interrupt is only printed and
                        // the loop keeps running, so the worker does not stop.
                        String msg = queue.take();
                        appendLine(msg);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private boolean ensureFileExists(){
        // The path is read again on every call, so a changed logFilePath applies from the next
        // write. A false result from createNewFile still counts as success here. Only an
        // IOException returns false.
        mFile = new File(LogPathProvider.logFilePath);
        if(!mFile.exists()){
            try {
                mFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    public static LogFileWriter getInstance() {
        if(instance == null){
            synchronized (LogFileWriter.class){
                // The second check under the class lock stops two threads that both passed the
                // first check from building two writers.
                if(instance == null){
                    instance =  new LogFileWriter();
                }
            }
        }
        return instance;
    }

    /**
     * 写文件
     * @param str
     * @return result
     */
    private boolean writeToFile(String str){
        BufferedWriter bw = null;
        FileWriter fw = null;
        boolean result = true;
        try {
            // Opened with append true and closed after each call. The string is written exactly as
            // given, with no line separator added.
            fw = new FileWriter(LogPathProvider.logFilePath, true);
            bw = new BufferedWriter(fw);
            bw.write(str);
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        } finally {
            if (bw!=null){
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(fw!=null){
                try {
                    fw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


        return result;
    }

    /**
     * 追加记录到文件
     * @param str
     * @return result
     */
    public boolean appendLine(String str){
        // The lock covers both the existence check and the write, so concurrent callers cannot
        // interleave their output.
        synchronized (lock){
            if(!ensureFileExists())
                return false;
            if(!writeToFile(str))
                return false;
            return true;
        }
    }
}
