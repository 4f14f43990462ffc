/*
 * Multipart upload request for a channel call. The caller supplies local file paths through
 * setFilePaths. getFilePaths hands them to the multipart base under the part name held in the
 * inherited name field. parse wraps the status code, headers and raw body in a ChannelResponse, in
 * the same way as HttpChannelRequest.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.miniapp.request;

import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.AbstractCleanMultipartRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadFileChannelRequest extends AbstractCleanMultipartRequest<ChannelResponse> {

    /**
     * Starts empty, so an upload without setFilePaths sends an empty list.
     */
    private List<String> mFilePaths = new ArrayList<>();

    public UploadFileChannelRequest(String requestURL, Response.ResponseCallback<ChannelResponse> callback) {
        super(requestURL, callback );
    }


    @Override
    public Map<String, List<String>> getFilePaths() {
        Map<String, List<String>> filePaths = new HashMap<>();
        filePaths.put(this.name, mFilePaths);
        return filePaths;
    }

    @Override
    protected ChannelResponse parse(String rawResult) throws ParseException {
        ChannelResponse response = new ChannelResponse ();
        response.setStatusCode(statusCode);
        response.setHeader(resHeader);
        response.setResult(rawResult);
        return response;
    }

    public void setFilePaths(List<String> paths) {
        // The list is stored as given, so later changes by the caller show up in the upload.
        this.mFilePaths = paths;
    }
}
