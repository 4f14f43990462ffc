/*
 * Sends one photo as a multipart upload and hands the server's reply text to the callback
 * unchanged. Call setPhotoPath before the request goes out, because getFilePaths reads the field
 * only when it is asked for the parts.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.MultipartRequest;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Uploads a photo for QR code recognition; the result is the decoded text.
 */
public class QRAPIRequest extends MultipartRequest<String> {
    private String photoPath;

    public QRAPIRequest(Response.ResponseCallback<String> callback) {
        super(1, UrlUtils.buildUrl("openaccess/qrcode/recognize"), callback);
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    @Override
    public Map<String, List<String>> getFilePaths() {
        // The photo is the only part, under the name "file". The map and list are immutable, so
        // code that calls getFilePaths cannot add more files to this request.
        return Collections.singletonMap("file", Collections.singletonList(photoPath));
    }

    @Override
    protected String parse(String data) throws ParseException {
        return data;
    }
}
