/*
 * Callback for a web download request, with its URL, headers and size.
 */
package com.galvonex.web.view;

public interface DownloadCallback {
    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength, String referer);
}
