/*
 * Adapts a generic file download to a KdFileInfo. The download URL is rewritten by the file info,
 * and response headers fill in a missing file name, extension and length. The header flags depend
 * on whether the file has an id. parseHeader feeds header data to refreshFileInfo, which mutates
 * the shared KdFileInfo that getFileLength and getDownloadFileInfo later read.
 */
package com.galvonex.request;

import android.text.TextUtils;

import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.util.StringUtils;
import com.galvonex.android.service.IRuntimeService;
import com.galvonex.android.service.base.ServiceLocator;
import com.galvonex.mixcloud.MixcloudManager;
import com.galvonex.utils.FileNameUtil;

import java.net.URL;
import java.net.URLDecoder;
import java.util.Map;

public abstract class DownloadFileRequest extends AbsDownloadFileRequest {

    private final KdFileInfo mDownloadFileInfo;

    public DownloadFileRequest(
            String url, KdFileInfo fileInfo, DownloadCallback downloadCallback) {
        // The base class gets the URL returned by getReplaceHostDownloadUrl, the same rewrite
        // later applied to the server prefix in needOpenTokenInHeader.
        super(fileInfo.getReplaceHostDownloadUrl(url), downloadCallback);
        mDownloadFileInfo = fileInfo;
    }

    /**
     * Returns the host part of url, or null when url is empty or cannot be parsed as a
     * java.net.URL; a parse failure is only printed.
     */
    private String getURLHost(String url) {
        String host = null;
        if (!TextUtils.isEmpty(url)) {
            try {
                URL netUrl = new URL(url);
                host = netUrl.getHost();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return host;
    }

    /**
     * Values already on the file info win and header data only fills blanks. Nothing is written
     * when the headers map is null or empty.
     */
    private void refreshFileInfo(Map<String, String> headers) throws Exception {
        if (headers == null || headers.size() <= 0) {
            return;
        }

        final String targetFileName = mDownloadFileInfo.getDownloadFileNameCompat();
        final String targetFileExtension = mDownloadFileInfo.getFileExt();
        String newFileName = targetFileName;
        String newFileExtension = targetFileExtension;

        String content_disposition = headers.get("Content-Disposition");
        // The extension is taken from the header only when the name was also empty, so a file with
        // a name but no extension keeps its empty extension.
        if (TextUtils.isEmpty(newFileName)) {
            if (!TextUtils.isEmpty(content_disposition)) {
                String decodeFileName = URLDecoder.decode(content_disposition, "UTF-8");
                String fileNameFromContent = FileNameUtil.getFileNameFromDisposition(
                        decodeFileName);
                String fileExtension = FileNameUtil.getFileExtension(
                        fileNameFromContent);
                if (!TextUtils.isEmpty(fileNameFromContent) && TextUtils.isEmpty(newFileName)) {
                    newFileName = fileNameFromContent;
                }
                if (!TextUtils.isEmpty(fileExtension) && TextUtils.isEmpty(newFileExtension)) {
                    newFileExtension = fileExtension;
                }
            }
        }
        // Map lookups are case-sensitive, so the lowercase spelling is tried as a second source,
        // and only when the first spelling yielded no name.
        content_disposition = headers.get("content-disposition");
        if (TextUtils.isEmpty(newFileName)) {
            if (!TextUtils.isEmpty(content_disposition)) {
                String decodeFileName = URLDecoder.decode(content_disposition, "UTF-8");
                String fileNameFromContent = FileNameUtil.getFileNameFromDisposition(
                        decodeFileName);
                String fileExtension = FileNameUtil.getFileExtension(
                        fileNameFromContent);
                if (!TextUtils.isEmpty(fileNameFromContent) && TextUtils.isEmpty(newFileName)) {
                    newFileName = fileNameFromContent;
                }
                if (!TextUtils.isEmpty(fileExtension) && TextUtils.isEmpty(newFileExtension)) {
                    newFileExtension = fileExtension;
                }
            }
        }
        // Name and extension are stored before the length is parsed, so a bad Content-Length that
        // throws still leaves them updated.
        if (!StringUtils.isEmpty(newFileName)) {
            mDownloadFileInfo.setFileName(newFileName);
        }
        if (!StringUtils.isEmpty(newFileExtension)) {
            mDownloadFileInfo.setFileExt(newFileExtension);
        }

        long fileLength = mDownloadFileInfo.getFileLength();
        String contentLength = headers.get("Content-Length");
        // Example: a stored length of 0 with Content-Length "2048" sets the length to 2048. A
        // non-numeric value makes Long.parseLong throw, and parseHeader swallows that.
        if (fileLength <= 0) {
            if (contentLength != null) {
                fileLength = Long.parseLong(contentLength);
            }
        }
        contentLength = headers.get("content-length");
        if (fileLength <= 0) {
            if (contentLength != null) {
                fileLength = Long.parseLong(contentLength);
            }
        }

        if (fileLength > 0) {
            mDownloadFileInfo.setFileLength(fileLength);
        }
    }

    protected KdFileInfo getDownloadFileInfo() {
        return mDownloadFileInfo;
    }

    @Override
    public long getFileLength() {
        return mDownloadFileInfo.getFileLength();
    }

    @Override
    public boolean needAcceptLanguageInHeader() {
        return !StringUtils.isEmpty(mDownloadFileInfo.getFileId());
    }

    @Override
    protected boolean needOpenTokenInHeader() {
        // The token is needed when the file has an id, or when the runtime host equals the host of
        // this biz key's server prefix after the same rewrite as the download URL.
        IRuntimeService runtimeService = (IRuntimeService) ServiceLocator.getInstance()
                .getService("runtime");
        boolean isConfigDownloadImage = false;
        if (runtimeService != null) {
            String host = runtimeService.host();
            String imageDownloadPrefix = MixcloudManager.getInstance()
                    .getServerHost(runtimeService.isMixedCloud(), mDownloadFileInfo.getBizKey());
            imageDownloadPrefix = mDownloadFileInfo.getReplaceHostDownloadUrl(imageDownloadPrefix);
            String imageHost = this.getURLHost(imageDownloadPrefix);

            if (!TextUtils.isEmpty(host) && TextUtils.equals(host, imageHost)) {
                isConfigDownloadImage = true;
            }
        }
        // Example: an empty fileId with a matching runtime host gives !(true && false) = true. An
        // empty fileId with a null runtime service gives false.
        return !(StringUtils.isEmpty(mDownloadFileInfo.getFileId()) && !isConfigDownloadImage);
    }

    @Override
    public boolean needUseAgentInHeader() {
        return true;
    }

    @Override
    public void parseHeader(Map<String, String> headerMaps) {
        try {
            this.refreshFileInfo(headerMaps);
        } catch (Exception e) {
            // ignore
            e.printStackTrace();
        }
    }
}
