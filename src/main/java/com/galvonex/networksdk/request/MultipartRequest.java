/*
 * Base for multipart uploads whose parts are lists of file path strings keyed by part name. It
 * reports an octet-stream media type by default, raises the time setting from SHORT to LONG in the
 * constructor, and stores an optional progress listener.
 */
package com.galvonex.networksdk.request;

import com.galvonex.networksdk.network.NetworkListeners;
import com.galvonex.networksdk.network.Response;

import java.util.List;
import java.util.Map;

public abstract class MultipartRequest<T> extends Request<T> {

    private static final String APPLICATION_OCTET_STREAM = "application/octet-stream";
    private NetworkListeners.ProgressListener mProgressListener;

    public MultipartRequest(int method, String url, Response.ResponseCallback<T> listener) {
        super(method, url, listener);
        setTimeMaster(TimeMaster.LONG);
    }

    public abstract Map<String, List<String>> getFilePaths();

    public String getMediaType() {
        return APPLICATION_OCTET_STREAM;
    }

    public NetworkListeners.ProgressListener getProgressListener() {
        return mProgressListener;
    }

    public void setProgressListener(NetworkListeners.ProgressListener progressListener) {
        mProgressListener = progressListener;
    }
}
