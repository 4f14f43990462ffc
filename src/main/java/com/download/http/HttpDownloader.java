/*
 * Downloads one segment into a temp file with a ranged HTTP request, writing bytes at the
 * segment's own offset and retrying while the base class allows. download first checks the temp
 * file and sets the range in prepareFile. It then repeats tryDownload, which maps the response
 * code to a task state and hands good responses to transfer, which streams bytes to disk and
 * reports progress through the dispatcher. Outcomes are recorded as numeric task states rather
 * than exceptions.
 */
package com.download.http;

import com.download.sdk.core.base.BaseDownloader;
import com.a.a.a.download.callback.DownloadDispatcher;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

/**
 * http downloader
 */
public class HttpDownloader extends BaseDownloader {

    /**
     * task download listener
     */
    private DownloadDispatcher listener;

    /**
     * set callback listener
     * @param listener
     */
    public void setListener(DownloadDispatcher listener) {
        this.listener = listener;
    }

    /**
     * prepare file for download and check local file is valid ot not tmp file
     *
     * @param originalTask task info
     * @return 任务和文件是否准备好
     */
    private boolean prepareFile(DownloadTask originalTask) {
        // a temp file that cannot be opened here is not treated as a failure
        boolean result = true;

        if (originalTask == null) {
            return false;
        }

        RandomAccessFile randomTmpFile = null;
        // The temp file must already exist, because this method never creates it; a missing file
        // makes the whole download return false.
        String tempFilePath = originalTask.getSaveDir() + File.separator + originalTask.getFileName() + ".tmp";
        try {
            File tempFile = new File(tempFilePath);
            if (!tempFile.exists()) {
                return false;
            }

            randomTmpFile = new RandomAccessFile(tempFile, "rwd");

            long position = originalTask.getPosition();
            long expectedSize = originalTask.getExpectedSize();
            // Only a segment with bytes left is prepared. For example, position 500 with
            // expectedSize 999 sets limit to 999, while position 999 or expectedSize 0 returns
            // false and nothing is fetched.
            if (expectedSize > 0 && position < expectedSize) {
                originalTask.setPosition(position);
                originalTask.setLimit(expectedSize);
            } else {
                return false;
            }
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }finally {
             closeQuietly(randomTmpFile);
        }

        // Reached only when opening the file throws FileNotFoundException, and the task then still
        // counts as prepared.
        return result;
    }

    /**
     * 执行下载
     *
     * @param originalTask task info
     */
    private boolean tryDownload(DownloadTask originalTask) {
        boolean isFileDownloaded = false;
        if (originalTask == null){
            return isFileDownloaded;
        }

        // url 格式化
        URL url = buildUrl(originalTask);
        // State 33 marks a URL that could not be built, and the false return lets download ask
        // shouldRetry.
        if (url == null) {// 下载错误提示，url地址拼接错误
            originalTask.setState(33);
            return isFileDownloaded;
        }

        //开始下载，检查下载状态，如取消，异常等
        if (originalTask.isCanceled()) {
            // Returning true on cancellation ends the retry loop in download at once.
            originalTask.setState(2);
            return true;
        }

        // downloading
        HttpURLConnection conn = null;
        try  {
            // 最终得到下载文件时的偏移量和最后要取的偏移量
            long position = originalTask.getPosition();
            long limit = originalTask.getLimit();

            // httpURLConnection
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5 * 1000);
            conn.setReadTimeout(5 * 1000);
            // change file download range
            conn.setRequestProperty("Range", "bytes=" + position + "-" + limit);

            // add headers
            if (originalTask.getHeaders() != null) {
                for (Map.Entry<String, String> header : originalTask.getHeaders().entrySet()) {
                    conn.addRequestProperty(header.getKey(), header.getValue());
                }
            }

            boolean shouldTransfer = false;

            // check
            int resultCode = conn.getResponseCode();
            switch (resultCode) {
                // 200 206 are ok (think about range)
                case HttpURLConnection.HTTP_OK:
                    // a full body cannot be written at a nonzero segment offset
                    if (position > 0) {
                        originalTask.setState(31);
                        break;
                    }
                // A 200 at offset 0 falls through to here and is transferred like a 206.
                case HttpURLConnection.HTTP_PARTIAL:
                    // status is ok, and then follow the work
                    shouldTransfer = true;
                    break;
                // not found
                case HttpURLConnection.HTTP_NOT_FOUND:
                    originalTask.setState(38);
                    break;
                // requested range not satisfiable
                case 416:
                    originalTask.setState(36);
                    break;
                case HttpURLConnection.HTTP_INTERNAL_ERROR:
                case HttpURLConnection.HTTP_UNAVAILABLE:
                    originalTask.setState(37);
                    break;
                case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
                    originalTask.setState(32);
                    break;
                case HttpURLConnection.HTTP_MULT_CHOICE:
                case HttpURLConnection.HTTP_MOVED_PERM:
                case HttpURLConnection.HTTP_MOVED_TEMP:
                case HttpURLConnection.HTTP_SEE_OTHER:
                case HttpURLConnection.HTTP_NOT_MODIFIED:
                case HttpURLConnection.HTTP_USE_PROXY:
                default:
                    originalTask.setState(31);
                    break;
            }

            if (shouldTransfer) {
                // The transfer result becomes this attempt's result; every state set above leaves
                // it false, so download may retry.
                isFileDownloaded = transfer(originalTask, conn);
            }
        } catch (Exception e) {
            // Any exception from connecting or transferring, including IOExceptions thrown by
            // transfer itself, becomes state 31 and a false return.
            originalTask.setState(31);
        }finally {
            if (conn != null)
                conn.disconnect();
        }
        return isFileDownloaded;
    }


    /**
     * transfer data
     *
     * @param originalTask task info 当前任务
     * @param conn         connection 连接
     */
    private boolean transfer(DownloadTask originalTask, HttpURLConnection conn) throws IOException {
        boolean isFileTransferred = true;
        byte[] buffer = new byte[originalTask.getBufferSize()];
        long position = originalTask.getPosition();
        long limit = originalTask.getLimit();

        // create a TMP file
        RandomAccessFile saveFile = new RandomAccessFile(originalTask.getFilePath() + ".tmp", "rwd");
        // All segments of one download write into the same temp file, so each seeks to its own
        // offset; rwd mode writes content to storage on every write.
        saveFile.seek(position);

        // is task canceled
        if (originalTask.isCanceled()) {
            originalTask.setState(2);
            saveFile.close();
            // The file is closed by hand here because this return comes before the try whose
            // finally closes it.
            return true;
        }

        int readSize;
        // read input stream
        InputStream inStream = null;
        try  {
            inStream = conn.getInputStream();
            while (true) {
                try {
                    readSize = inStream.read(buffer, 0, originalTask.getBufferSize());
                } catch (IOException e) {
                    // reading from the connection failed
                    originalTask.setState(34);
                    // A failed read ends this attempt with state 34 and returns false, so a retry
                    // can resume from the last saved position.
                    return false;
                }
                if (originalTask.isCanceled()) {
                    originalTask.setState(2);
                    return true;
                }
                if (readSize <= -1) {
                    break;
                }

                position += readSize;
                // do not write past the range end
                if (position > limit) {
                    // Trims the part of the buffer beyond limit. With position 1000, a read of
                    // 2048 and limit 2500, position becomes 3048, readSize drops by 548 to 1500
                    // and position is set back to 2500.
                    readSize -= (int) position - (int) limit;
                    position -= (position - limit);
                }
                saveFile.write(buffer, 0, readSize);

                // check shutdown
                if (originalTask.isCanceled()) {
                    originalTask.setState(2);
                    return true;
                }

                if (listener != null) {
                    // Progress carries the absolute file offset, not the bytes of this segment,
                    // and the receiver subtracts the segment start.
                    listener.dispatchProgress(originalTask, originalTask.getListener(), originalTask.index, position, limit);
                }

                // remember progress for resume
                originalTask.setPosition(position);
                originalTask.setStartPos(position);

                // check shutdown(execise)
                if (originalTask.isCanceled()) {
                    originalTask.setState(2);
                    return true;
                }
            }
            // The stream ended before limit, for example because the server sent fewer bytes than
            // asked, so state 35 marks a short transfer.
            if (position < limit) {
                originalTask.setState(35);
                isFileTransferred = false;
            }
        } catch (SSLHandshakeException e) {
            originalTask.setState(35);
            isFileTransferred = false;
        } catch (Exception e) {
            originalTask.setState(31);
            isFileTransferred = false;
        }finally{
            saveFile.close();
            if (inStream != null) {
                inStream.close();
            }
        }

        return isFileTransferred;
    }

    /**
     * 下载http文件
     *
     * @param task task info 当前任务
     */
    public boolean download(DownloadTask task) {
        // A false here means no request was made, because the temp file was missing or the segment
        // had nothing left.
        if (!prepareFile(task)) {
            return false;
        }

        // Each failed attempt is retried while shouldRetry accepts its state; a successful or
        // cancelled attempt returns true and stops the loop.
        while (!tryDownload(task)) {
            if (!shouldRetry(task.getState())) {
                break;
            }
        }
        // True is returned whatever the last attempt's state was, so callers must read the task
        // state for the outcome.
        return true;
    }
}
