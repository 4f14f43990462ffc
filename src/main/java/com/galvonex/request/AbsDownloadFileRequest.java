/*
 * Streams an HTTP response body into a local file and reports progress, pause and stop through a
 * callback. parseNetworkResponse drives the work: on status 200 it hands the headers to the
 * subclass's parseHeader, recreates the file at getFilePath, and copies the body in BUFFER_SIZE
 * chunks through writeFileStream. pauseDownLoad, resumeDownload and stopDownload share mPause,
 * mPauseLock and mStop with the copy loop. The loop blocks while paused and exits before its next
 * read once stopped. Subclasses supply the path, the expected length for percentages and the
 * header parsing, and Cookie and Referer headers are added when they are set.
 */
package com.galvonex.request;

import android.text.TextUtils;
import android.util.Log;

import com.melvenix.android.util.ResourceUtils;
import com.galvonex.common.res.AppResources;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.exception.ServerException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.network.RawResponse;
import com.galvonex.networksdk.request.AbstractCleanRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.IOUtils;

public abstract class AbsDownloadFileRequest extends AbstractCleanRequest<Void> {

    /**
     * Receives the outcome of one download; onProgress gets a percentage from 0 to 100 and
     * onSuccess gets the file path.
     */
    public interface DownloadCallback {

        void onSuccess(String path);

        void onFailure();

        void onProgress(int progress);

    }

    /**
     * Each read takes up to 20 KiB (20480 bytes).
     */
    private static final int BUFFER_SIZE = 1024 * 20;
    private static final String TAG = AbsDownloadFileRequest.class.getSimpleName();
    private static final String KEY_COOKIE_VERIFY = "Cookie";
    private static final String KEY_REFERER = "Referer";

    /**
     * Monitor that the copy loop waits on while paused; resumeDownload notifies it.
     */
    private final Object mPauseLock = new Object();
    private DownloadCallback mCallback;
    /**
     * Volatile, so a pause set on another thread is seen by the copy loop without taking the lock.
     */
    private volatile boolean mPause = false;
    /**
     * Only ever set to true here, so a stopped request does not go back to copying.
     */
    private AtomicBoolean mStop = new AtomicBoolean(false);

    private String mCookie;
    private String mReferer;

    AbsDownloadFileRequest(String url, DownloadCallback callback) {
        super(0, url, null);
        mCallback = callback;
    }

    /**
     * Creates the parent directories, deletes any existing file and creates an empty one, so each
     * download writes into an empty file instead of appending. The createNewFile result is only
     * logged.
     */
    private FileOutputStream getFileOutputStream(String filePath) throws IOException {
        FileOutputStream fos;
        File file = new File(filePath);
        file.getParentFile().mkdirs();
        if (file.exists()) {
            file.delete();
        }
        boolean aBoolean = new File(filePath).createNewFile();
        Log.d(TAG, "getFileOutputStream: " + aBoolean);
        fos = new FileOutputStream(filePath);
        return fos;
    }

    /**
     * Blocks the calling thread while mPause is true. The while loop rechecks the flag after each
     * wakeup, so a spurious or interrupted wakeup keeps waiting until resumeDownload clears it.
     * Interrupts are printed and swallowed.
     */
    private void judgeNeedPause() {
        synchronized (mPauseLock) {
            while (mPause) {
                try {
                    mPauseLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Copies until end of stream or until mStop is set. Progress is downLoadSize*100/fileSize,
     * capped at 100; for example, 51,200 of 204,800 bytes gives 25. When fileSize is 0 or less, no
     * progress is reported. The pause check runs after a chunk has been read, so that chunk is
     * written once the download resumes.
     */
    private void writeFileStream(InputStream is, FileOutputStream fos, long fileSize) throws Exception {
        byte[] buffer = new byte[BUFFER_SIZE];
        int count;
        long downLoadSize = 0L;

        //正常写入文件或文件流被关闭抛出异常
        while (!mStop.get() && ((count = is.read(buffer)) != -1)) {
            //如果下载暂停,等待暂停结束继续下载
            judgeNeedPause();
            fos.write(buffer, 0, count);
            downLoadSize += count;
            if (mCallback != null && fileSize > 0) {
                mCallback.onProgress(Math.min(100, (int) (downLoadSize * 100 / fileSize)));
            }
        }
    }

    /**
     * Destination path; it is read again for onSuccess and by stopDownload.
     */
    public abstract String getFilePath();

    /**
     * Expected byte count, used only as the progress denominator; a value of 0 or less turns
     * progress reporting off.
     */
    public abstract long getFileLength();

    @Override
    public final Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        if (headers != null) {
            if (!TextUtils.isEmpty(mCookie)) {
                headers.put(KEY_COOKIE_VERIFY, mCookie);
            }
            if (!TextUtils.isEmpty(mReferer)) {
                headers.put(KEY_REFERER, mReferer);
            }
        }
        return headers;
    }

    @Override
    protected boolean needPayload() {
        return true;
    }

    @Override
    protected final Void parse(String result) throws ParseException {
        return null;
    }

    /**
     * Runs on the response headers before getFilePath and getFileLength are read in
     * parseNetworkResponse, so values set here are visible to them.
     */
    abstract void parseHeader(Map<String, String> headers);

    @Override
    public final Response<Void> parseNetworkResponse(RawResponse response) {
        if (response == null || response.getStatusCode() != 200) {
            if (mCallback != null) {
                mCallback.onFailure();
            }
            return Response.error(
                    new ServerException(-1, ResourceUtils
                            .getString(AppResources.StringIds.ext_271)));
        }
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            parseHeader(response.getHeaders());
            is = response.getInputStream();
            fos = getFileOutputStream(getFilePath());
            writeFileStream(is, fos, getFileLength());
            //关闭流
            IOUtils.closeQuietly(is);
            IOUtils.closeQuietly(fos);
            // A stopped download skips onSuccess but still returns a success response.
            if (mCallback != null && !mStop.get()) {
                mCallback.onSuccess(getFilePath());
            }
            return Response.success(null);
        } catch (Exception e) {
            e.printStackTrace();
            IOUtils.closeQuietly(is);
            IOUtils.closeQuietly(fos);
            if (mCallback != null) {
                mCallback.onFailure();
            }
            return Response.error(new NetworkException(e));
        }
    }

    /**
     * Takes effect at the next chunk, where the loop blocks in judgeNeedPause until resumeDownload
     * is called.
     */
    public void pauseDownLoad() {
        mPause = true;
    }

    /**
     * Clears the flag before notifying under the lock, so woken waiters see false and leave their
     * wait loop.
     */
    public void resumeDownload() {
        mPause = false;
        synchronized (mPauseLock) {
            mPauseLock.notifyAll();
        }
    }

    /**
     * Sent as the Cookie header when non-empty.
     */
    public final void setCookie(String cookie) {
        mCookie = cookie;
    }

    /**
     * Sent as the Referer header when non-empty.
     */
    public final void setInterceptDownloadReferer(String referer) {
        mReferer = referer;
    }

    /**
     * Sets the stop flag, wakes a paused loop so it can see the flag, then deletes the file at
     * getFilePath.
     */
    public void stopDownload() {
        mStop.set(true);
        resumeDownload();
        File file = new File(getFilePath());
        file.delete();
    }
}
