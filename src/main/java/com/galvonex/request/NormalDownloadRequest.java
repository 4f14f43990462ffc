/*
 * Describes a file download for AbsDownloadFileRequest. It names the target path and reports a
 * length that is either given up front or taken from the response headers in parseHeader.
 */
package com.galvonex.request;

import java.util.Map;

/**
 * Downloads a URL into the given file; the length for progress is the one given, else
 * Content-Length.
 */
public class NormalDownloadRequest extends AbsDownloadFileRequest {
    private final String filePath;
    private long fileLength;

    public NormalDownloadRequest(String url, DownloadCallback callback, String filePath) {
        this(url, callback, filePath, 0);
    }

    public NormalDownloadRequest(String url, DownloadCallback callback, String filePath, long fileLength) {
        super(url, callback);
        this.filePath = filePath;
        this.fileLength = fileLength;
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    @Override
    public long getFileLength() {
        return fileLength;
    }

    @Override
    void parseHeader(Map<String, String> headers) {
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // A header is used only while no positive length is known, and its name matches in any
            // letter case. With length 0 and Content-Length 2048, fileLength becomes 2048 and
            // later headers are skipped; a positive length given to the constructor is kept.
            if (fileLength <= 0 && "Content-Length".equalsIgnoreCase(header.getKey())) {
                try {
                    fileLength = Long.parseLong(header.getValue());
                } catch (NumberFormatException e) {
                    // Text that is not a whole number resets the length to 0, so a later header
                    // can still set it.
                    fileLength = 0;
                }
            }
        }
    }
}
