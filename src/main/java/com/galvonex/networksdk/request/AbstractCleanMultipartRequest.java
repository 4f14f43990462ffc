/*
 * Base for multipart uploads built on the clean-request defaults: the constructor fixes the method
 * code and the octet-stream content type, subclasses supply file paths grouped by part name, and
 * callers may set a part name and a progress listener. It keeps the SHORT time setting inherited
 * from Request.
 */
package com.galvonex.networksdk.request;

import com.galvonex.networksdk.network.NetworkListeners;
import com.galvonex.networksdk.network.Response;

import java.util.List;
import java.util.Map;

public abstract class AbstractCleanMultipartRequest<T> extends AbstractCleanRequest<T> {
    protected String name;
    private NetworkListeners.ProgressListener mProgressListener;

    public AbstractCleanMultipartRequest(String url, Response.ResponseCallback<T> listener) {
        super(1, url, listener);
        // Going through setContentType instead of assigning the field also sets isOctetStreamPost
        // to true and isJsonPost to false.
        setContentType(APPLICATION_OCTET_STREAM);
    }

    public abstract Map<String, List<String>> getFilePaths();

    public NetworkListeners.ProgressListener getProgressListener() {
        return mProgressListener;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProgressListener(NetworkListeners.ProgressListener progressListener) {
        mProgressListener = progressListener;
    }
}
