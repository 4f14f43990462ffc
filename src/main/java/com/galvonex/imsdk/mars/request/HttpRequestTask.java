/*
 * Carries a networksdk Request through the Mars channel. getRequestBytes serializes the request
 * with IMExecutors, and onResponse receives serialized Response<String> bytes. Those bytes may
 * arrive split into fixed-size slices that are reassembled first. dispatchResponse deserializes
 * them on an IMExecutors executor and routes the outcome to the subclass's onSuccess or onError,
 * so those callbacks run off the thread that called onResponse. The reassembly state in
 * sliceBuffer and receivedSlices persists across onResponse calls and is changed only inside
 * synchronized(this).
 */
package com.galvonex.imsdk.mars.request;

import android.os.RemoteException;

import com.galvonex.imsdk.core.Callback2;
import com.galvonex.imsdk.mars.task.AbsMarsTask;
import com.galvonex.imsdk.mars.util.MarsRoute;
import com.galvonex.imsdk.util.IMExecutors;
import com.galvonex.imsdk.task.BaseTask;
import com.galvonex.log.Logger;
import com.galvonex.log.XlogManager;
import com.galvonex.log.XlogRecord;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.galvonex.networksdk.request.Request;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Locale;

/**
 * Module     : 腾讯 Mars 框架
 * <p>
 * 文件描述   : 支持通过 Mars 通道发送 HTTP 请求
 */
@MarsRoute(priority = 10, path = "")
public abstract class HttpRequestTask<T> extends AbsMarsTask {

    /**
     * When null, onResponse drops every response without dispatching anything.
     */
    public Callback2<T> listener;
    public Request request;

    /**
     * Number of slices copied into sliceBuffer for the current reassembly; it is reset when a new
     * total size arrives and after a complete response is dispatched.
     */
    private int receivedSlices = 0;
    private byte[] sliceBuffer;

    public HttpRequestTask(Request request, Callback2<T> listener) {

        this.priority = PRIORITY_MEDIUM;
        this.request = request;
        this.listener = listener;
    }


    // 将字节数组解析为int值
    private static int bytesToInt(byte[] bytes) {

        // Reads the first four bytes; for example, 00 07 D0 00 gives 512000. The callers always
        // pass exactly four bytes.
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        return buffer.getInt(); // 默认使用大端字节顺序
    }

    // 封装成功和失败的处理逻辑
    @SuppressWarnings("unchecked")
    private void dispatchResponse(byte[] buf) {

        IMExecutors.getExecutor().execute(new Runnable() {

            @Override
            public void run() {

                // Set just before the subclass callback, so an exception thrown inside onSuccess
                // or onError is not reported a second time as ERROR_UNKNOWN.
                boolean notified = false;
                try {

                    Serializable obj = IMExecutors.deserialize(buf);
                    // A null deserialization result ends here without calling either callback.
                    if (obj == null) return;
                    // If the object is not a Response, the cast throws and the catch reports
                    // ERROR_UNKNOWN through onError.
                    Response<String> response = (Response<String>) obj;

                    // The url and body are read only to build the log line below.
                    String url = request != null ? request.getUrl() : null;
                    String body = request instanceof PureJSONRequest ? ((PureJSONRequest) request).getPureJSON() : null;
                    String log = String.format(Locale.US, "request url = %s, request args = %s", url, body);

                    if (response.isSuccess()) {

                        Logger.info("yzj-im", "HttpRequest success, " + log);
                        notified = true;
                        onSuccess(response.getResult());

                    } else {

                        Logger.info("yzj-im", "HttpRequest fail, " + log + ", errorcode = " + response.getError().getErrorCode() + ", errorMessage = " + response.getError().getErrorMessage() + ", exception string = " + response.getError().toString());
                        notified = true;
                        onError(response.getError().getErrorCode(), response.getError().getErrorMessage());

                    }

                } catch (Exception e) {

                    if (!notified) {
                        onError(BaseTask.ERROR_UNKNOWN, e.getMessage());
                    }
                    e.printStackTrace();

                }

            }
        });
    }

    @Override
    public byte[] getRequestBytes() throws RemoteException {
        return IMExecutors.serialize(request);
    }

    @Override
    public int onResponse(byte[] buf) throws RemoteException {

        // Returns 0 on every path, whether or not anything was dispatched.
        if (this.listener == null) return 0;

        if (buf == null) return 0;

        // 分片数据：前 10 字节为 0xff 标记，随后依次是分片数、分片序号、总字节数，数据从偏移 100 开始
        if (buf.length == 512100 && buf[0] == (byte) 0xff && buf[1] == (byte) 0xff && buf[2] == (byte) 0xff && buf[3] == (byte) 0xff && buf[4] == (byte) 0xff && buf[5] == (byte) 0xff && buf[6] == (byte) 0xff && buf[7] == (byte) 0xff && buf[8] == (byte) 0xff && buf[9] == (byte) 0xff) {

            byte[] numSlicesBytes = new byte[]{buf[10], buf[11], buf[12], buf[13]};
            byte[] sliceIndexBytes = new byte[]{buf[14], buf[15], buf[16], buf[17]};
            byte[] totalBytesBytes = new byte[]{buf[18], buf[19], buf[20], buf[21]};

            int numSlices = bytesToInt(numSlicesBytes);
            int sliceIndex = bytesToInt(sliceIndexBytes);
            int totalBytes = bytesToInt(totalBytesBytes);

            XlogManager.getInstance().write("[分片ipc] HttpRequestTask::buf2resp, numSlices=" + numSlices + ", sliceIndex=" + sliceIndex + ", totalBytes=" + totalBytes, new XlogRecord(), 100);

            synchronized (this) {

                // A total size different from the current buffer's starts a fresh reassembly and
                // discards any partial one.
                if (sliceBuffer == null || sliceBuffer.length != totalBytes) {

                    sliceBuffer = new byte[totalBytes];
                    receivedSlices = 0;

                }

                receivedSlices += 1;// 成功处理一个片，增加计数
                // Every slice but the last carries a full 512000 bytes. For example, with
                // totalBytes 1100000 and numSlices 3, slice 2 starts at 1024000 and copies 76000
                // bytes.
                int bytesToCopy = 512000;
                int start = sliceIndex * 512000;
                if (sliceIndex == numSlices - 1) {
                    bytesToCopy = totalBytes - start;
                }
                System.arraycopy(buf, 100, sliceBuffer, start, bytesToCopy);

                // Completion is decided by count only, not by which slice indices arrived.
                if (receivedSlices == numSlices) {

                    dispatchResponse(sliceBuffer);
                    // Resetting the count lets the next sliced response start counting from zero.
                    receivedSlices = 0;

                }
            }
        } else {

            dispatchResponse(buf);

        }

        return 0;
    }

    /**
     * Called on an IMExecutors thread with the response's result string.
     */
    public abstract void onSuccess(String responseText);

    /**
     * Called on an IMExecutors thread, either with the server's error or with ERROR_UNKNOWN when
     * deserializing or handling fails.
     */
    public abstract void onError(int errorCode, String errorDesc);
}
