/*
 * Prepares a task for download by resolving its size, checking for cancellation between steps and
 * setting up its directory and .tmp file. The outcome is recorded on the task through setState as
 * a ResultNames code. The size comes from the task when positive, otherwise from a HEAD request,
 * otherwise from a GET request, each reading Content-Length and following at most one 301/302/303
 * Location hop. An existing temp file is kept unless the task asks to overwrite, in which case it
 * is deleted and recreated. prepare returns true exactly when the state it sets is RESULT_SUCCESS.
 */
package com.a.a.a.download.task;

import android.text.TextUtils;

import com.app.download.core.BaseTask;
import com.app.download.core.PrepareStep;
import com.a.a.a.download.callback.ResultNames;
import com.app.download.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class FilePreparer implements PrepareStep {

    /**
     * Makes sure that path names a directory, creating it if absent or replacing a regular file of
     * that name with a directory. It returns false for a null or empty path, a failed mkdirs or a
     * failed delete.
     */
    private boolean resetTargetPath(String path) {

        boolean bRet = false;

        if (TextUtils.isEmpty(path)) {
            return bRet;
        }

        File targetFile = new File(path);

        if (!this.ensureDirectory(targetFile)) {
            return bRet;
        }

        // 同名的非目录文件先删除
        if (!targetFile.isDirectory()){
            boolean bSuc = targetFile.delete();

            if (!bSuc) {
                return bRet;
            }
        }

        // After the delete the path no longer exists, so this second call is what actually creates
        // the directory.
        bRet = this.ensureDirectory(targetFile);

        return bRet;
    }

    /**
     * The result of mkdirs is ignored and success is judged by exists() afterwards. An existing
     * regular file therefore also passes, which is why resetTargetPath checks isDirectory
     * afterwards.
     */
    private boolean ensureDirectory(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
            if (!dir.exists()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads Content-Length as a long. Returns -1 when the header is missing or not a number.
     */
    private long headerLength(HttpURLConnection conn) {
        try {
            return Long.parseLong(conn.getHeaderField("Content-Length"));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * 请求长度 - 通过指定的 Method("GET" or "HEAD")
     */
    private long requestLength(String downloadUrl, String method) {

        // The result stays 0 when the URL or connection fails, anything is thrown, or the response
        // is not 200. A 206 from the redirect target therefore counts as no size.
        long lRet = 0;

        HttpURLConnection conn = null;

        try {

            URL url = new URL(downloadUrl);
            conn = (HttpURLConnection) url.openConnection();
            // The 2000 ms connect and read timeouts keep a size lookup from holding the worker
            // thread for long.
            conn.setConnectTimeout(2000);
            conn.setReadTimeout(2000);
            conn.setRequestMethod(method);
            conn.connect();

            int errorcode = conn.getResponseCode();

            if (errorcode == HttpURLConnection.HTTP_OK) {
                lRet = this.headerLength(conn);
            } else {
                LogUtil.log("Prepare 重试(" + method + ")链接失败 errorcode：" + errorcode);
            }

        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            if (null != conn) {
                // Disconnecting in finally releases the connection on every path, including
                // failures.
                conn.disconnect();
            }
        }

        return lRet;
    }

    private long fetchLengthByGet(String url) {
        long lRet = 0;

        lRet = this.requestLength(url, "GET");

        return lRet;
    }

    private long fetchLengthByHead(String url) {
        long lRet = 0;
        lRet = this.requestLength(url, "HEAD");

        return lRet;
    }

    // 尝试创建一个随机读写文件 - 不存在则创建 存在则沿用
    private boolean createTempFile(BaseTask task) {

        boolean bRet = false;

        File file = new File(task.getFileDir(), task.getFileName() + ".tmp"); // 任务对应的tmp文件

        RandomAccessFile tmpAccessFile = null;
        try {
            tmpAccessFile = new RandomAccessFile(file, "rw");

            task.getFileSize(); // 读取任务的文件长度

            bRet = true;

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != tmpAccessFile) {
                    tmpAccessFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A failure to close turns an otherwise successful open into false.
                bRet = false;
            }
        }

        return bRet;
    }

    /**
     * 准备目标目录和临时文件
     */
    private boolean prepareTarget(BaseTask task) {

        boolean bRet = false;

        if (null == task) {
            return bRet;
        }

        // 目标目录处理
        bRet = this.resetTargetPath(task.getFileDir());
        if (!bRet) {
            return false;
        }

        // 尝试创建随机写文件
        bRet = this.createTempFile(task);
        if (!bRet) {
            return bRet;
        }

        return bRet;
    }

    /**
     * 获取对应的文件长度
     */
    private long resolveLength(BaseTask task) {
        // Tries the task's own size, then HEAD, then GET, and the first positive value wins. For
        // example, a task size of 0, a HEAD result of -1 and a GET result of 5000 give 5000. If
        // all three are non-positive the result is 0, which prepare turns into
        // RESULT_FAILED_PREPARE_GETSIZE.
        long lRet = 0;

        long paramsLength = task.getFileSize(); // 参数长度

        if (paramsLength > 0) {
            lRet = paramsLength;
            LogUtil.log("Prepare 参数获取文件大小：" + lRet);
        } else if ((lRet = this.fetchLengthHead(task)) > 0) {
            LogUtil.log("Prepare 网络获取文件大小(HEAD)：" + lRet);
        } else if ((lRet = this.fetchLengthGet(task)) > 0) {
            LogUtil.log("Prepare 网络获取文件大小(GET)：" + lRet);
        } else {
            lRet = 0;
        }

        return lRet;
    }

    private long fetchLengthHead(BaseTask task) {

        // When HEAD is disabled this returns 0, and resolveLength falls through to GET.
        if (!task.isHeadEnabled()) {
            LogUtil.log("Prepare 用户禁用(HEAD)网络获取文件大小");
            return 0;
        }

        long lRet = 0;
        String downloadUrl = task.getDownloadUrl();

        String redicturl = "";

        HttpURLConnection conn = null;

        try {

            URL url = new URL(downloadUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(2000);
            conn.setReadTimeout(2000);
            conn.setRequestMethod("HEAD");

            // 附加请求头
            Map<String, String> extraHeaders = task.getHeaders();
            if (null != extraHeaders) {
                for (Map.Entry<String, String> entry : extraHeaders.entrySet()) {
                    conn.addRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            conn.connect();

            int errorcode = conn.getResponseCode();

            // Both 200 and 206 count as success. headerLength returns -1 when the header is
            // missing, which the caller treats as no size.
            if (errorcode == HttpURLConnection.HTTP_OK || errorcode == HttpURLConnection.HTTP_PARTIAL) {
                lRet = this.headerLength(conn);
            } else {

                // A 3xx response records Location for a second attempt made after this connection
                // is closed, while other codes are only logged.
                switch (errorcode) {

                    case HttpURLConnection.HTTP_MOVED_PERM:
                    case HttpURLConnection.HTTP_MOVED_TEMP:
                    case HttpURLConnection.HTTP_SEE_OTHER:
                        redicturl = conn.getHeaderField("Location");
                        break;
                    default:
                        LogUtil.log("Prepare (HEAD)链接失败 errorcode：" + errorcode);
                        break;
                }
            }

        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            if (null != conn) {
                conn.disconnect();
            }
        }

        // The redirect is followed only when no size was read, and only one hop is made.
        if (0 == lRet && !TextUtils.isEmpty(redicturl)) {
            lRet = this.fetchLengthByHead(redicturl);
        }

        return lRet;
    }

    private long fetchLengthGet(BaseTask task) {
        long lRet = 0;

        String downloadUrl = task.getDownloadUrl();

        String redicturl = "";

        HttpURLConnection conn = null;

        try {

            URL url = new URL(downloadUrl);

            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(2000);
            conn.setReadTimeout(2000);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Charset", "UTF-8");

            // 附加请求头
            Map<String, String> extraHeaders = task.getHeaders();
            if (null != extraHeaders) {
                for (Map.Entry<String, String> entry : extraHeaders.entrySet()) {
                    conn.addRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            conn.connect();

            int errorcode = conn.getResponseCode();

            switch (errorcode) {
                case HttpURLConnection.HTTP_OK:
                case HttpURLConnection.HTTP_PARTIAL:
                    lRet = this.headerLength(conn);
                    break;
                case HttpURLConnection.HTTP_MOVED_PERM:
                case HttpURLConnection.HTTP_MOVED_TEMP:
                case HttpURLConnection.HTTP_SEE_OTHER:
                    redicturl = conn.getHeaderField("Location");
                    break;
                default:
                    LogUtil.log("Prepare (GET)链接失败 errorcode：" + errorcode);
                    break;
            }

        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            if (null != conn) {
                conn.disconnect();
            }
        }

        // As with HEAD, this makes one follow-up GET to the Location URL, which counts only a 200
        // response.
        if (0 == lRet && !TextUtils.isEmpty(redicturl)) {
            lRet = this.fetchLengthByGet(redicturl);
        }

        return lRet;
    }

    @Override
    public boolean prepare(BaseTask task) {

        boolean bRet = false;

        // The size is resolved and stored on the task before the first cancel check. A size of 0
        // or less fails with RESULT_FAILED_PREPARE_GETSIZE before anything on disk is touched.
        long filesize = this.resolveLength(task);
        if (filesize <= 0) {
            task.setState(ResultNames.RESULT_FAILED_PREPARE_GETSIZE);
            return bRet;
        }

        task.setFileSize(filesize);

        // Cancellation is rechecked before each step that touches disk, so a task canceled mid-way
        // stops with RESULT_CANCELED at the next check.
        if (task.isCanceled()) {
            task.setState(ResultNames.RESULT_CANCELED);
            return bRet;
        }

        File file = new File(task.getFileDir(), task.getFileName() + ".tmp"); // 任务对应的tmp文件
        // An existing temp file with overwrite off counts as success at once, and directory setup
        // is skipped.
        if (file.exists() && !task.isOverwrite()) {
            bRet = true; // 存在且不要求复写 - 判定成功
            task.setState(ResultNames.RESULT_SUCCESS);
            return bRet;
        }

        if (task.isCanceled()) {
            task.setState(ResultNames.RESULT_CANCELED);
            return bRet;
        }

        // Reached when overwrite is on or the file was absent. A failed delete gives
        // RESULT_FAILED_PREPARE_EXISTFILE_CANT_DEL.
        if (file.exists()) {
            boolean bSucDel = file.delete();
            if (!bSucDel) {
                task.setState(ResultNames.RESULT_FAILED_PREPARE_EXISTFILE_CANT_DEL);
                return bRet;
            }
        }

        if (task.isCanceled()) {
            task.setState(ResultNames.RESULT_CANCELED);
            return bRet;
        }

        LogUtil.log("Prepare 创建文件");
        // A directory failure and a temp-file failure both map to
        // RESULT_FAILED_PREPARE_CANOT_CREATE_FILE.
        bRet = this.prepareTarget(task);

        if (bRet) {
            task.setState(ResultNames.RESULT_SUCCESS);
        } else {
            task.setState(ResultNames.RESULT_FAILED_PREPARE_CANOT_CREATE_FILE);
        }

        return bRet;
    }
}
