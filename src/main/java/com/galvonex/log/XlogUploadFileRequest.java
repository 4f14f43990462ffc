/*
 * Multipart upload request for log archives. The paths set by setmFilePaths go under the part name
 * file, and one saveAs form parameter is sent with them. parse always returns null, so callers can
 * only look at whether the Response succeeded.
 */
package com.galvonex.log;

import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.MultipartRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XlogUploadFileRequest extends MultipartRequest<Void> {

    private List<String> mFilePaths = new ArrayList<>();
    private String saveAs;

    public XlogUploadFileRequest(Response.ResponseCallback<Void> callback) {
        super(1, "https://api.example/logather/uploadFileV2", callback);
    }

    @Override
    public Map<String, List<String>> getFilePaths() {
        HashMap<String, List<String>> filePath = new HashMap<>();
        filePath.put("file", mFilePaths);
        return filePath;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("saveAs", saveAs);
        return params;
    }

    @Override
    protected Void parse(String data) throws ParseException {
        return null;
    }

    public void setSaveAs(String saveAs) {
        this.saveAs = saveAs;
    }

    /**
     * Replaces the list instead of adding to it; getFilePaths puts this same list in a new map on
     * each call.
     */
    public void setmFilePaths(List<String> mFilePaths) {
        this.mFilePaths = mFilePaths;
    }
}
