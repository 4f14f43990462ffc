/*
 * Base for multipart uploads whose parts come from named input streams instead of file paths.
 * Subclasses map each part name to a list of streams, the media type defaults to octet-stream, and
 * an optional progress listener is stored for later reads.
 */
package com.galvonex.networksdk.request;

import com.galvonex.networksdk.network.INamedInputStream;
import com.galvonex.networksdk.network.NetworkListeners;
import com.galvonex.networksdk.network.Response;

import java.util.List;
import java.util.Map;

public abstract class InputStreamMultipartRequest<T> extends Request<T> {

    private static final String APPLICATION_OCTET_STREAM = "application/octet-stream";
    private NetworkListeners.ProgressListener mProgressListener;

    public InputStreamMultipartRequest(int method, String url, Response.ResponseCallback<T> listener) {
        super(method, url, listener);
        // Replaces the SHORT time setting that Request gives every new request.
        setTimeMaster(TimeMaster.LONG);
    }

    public abstract Map<String, List<INamedInputStream>> getInputStreamMap();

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
