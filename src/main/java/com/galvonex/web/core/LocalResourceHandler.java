/*
 * Serves files from local resource folders for URLs with the yzjLocalResource: scheme, and
 * rewrites img URLs to file paths. One instance resolves the id query parameter against the
 * per-cid resource folder, then the shared folder, then as a plain path. Each candidate is checked
 * with isAllowedPath before it is read through the caller's StreamDecoder.
 */
package com.galvonex.web.core;

import android.net.Uri;
import android.text.TextUtils;

import com.dornemex.xuntong.lightapp.runtime.sa.utils.FileExtUtils;
import com.melvenix.android.util.FileChecker;
import com.galvonex.utils.PathUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class LocalResourceHandler {

    /**
     * Hands the open stream to the decoder and adds a wildcard CORS header; a missing file or a
     * failure to open gives null.
     */
    private <WRR> WRR readLocalFile(String prefix, String fileName, StreamDecoder<WRR> streamDecoder) {
        String filePath = prefix + fileName;
        File imageFile = new File(filePath);
        if (imageFile.exists()) {
            try {
                FileInputStream inputStream = new FileInputStream(imageFile);
                WRR loaded = streamDecoder.decode(FileExtUtils.getMimeType(filePath), "UTF-8", inputStream);

                Map<String, String> headers = new HashMap<>();
                headers.put("Access-Control-Allow-Origin", "*");
                streamDecoder.applyHeaders(loaded, headers);

                return loaded;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private static class LocalResourceHolder {
        private static LocalResourceHandler instance = new LocalResourceHandler();
    }

    public static LocalResourceHandler getInstance() {
        return LocalResourceHolder.instance;
    }

    private String resolveImagePath(String filename, String cid) {
        String fullPath = PathUtils.getResourceDir(cid) + filename;
        if (new File(fullPath).exists()) {
            return fullPath;
        }

        // The shared-folder path is returned without checking that the file exists.
        return FileChecker.RESOURCE_DIR + filename;
    }

    /**
     * A path passes only if its canonical form lies strictly inside one of the two folders. ".."
     * steps are resolved first, and the added separator rejects the folder itself and sibling
     * folders whose names merely start with the same text.
     */
    private boolean isAllowedPath(String path, String cid) {
        if (path == null)
            return false;
        try {
            String target = new File(path).getCanonicalPath();
            for (String dir : new String[]{PathUtils.getResourceDir(cid), FileChecker.RESOURCE_DIR}) {
                if (target.startsWith(new File(dir).getCanonicalPath() + File.separator))
                    return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isLocalResource(String url) {
        // Accepts the prefix only in all-lowercase or in this exact mixed case; any other casing
        // is not recognized.
        return !TextUtils.isEmpty(url) && (
                url.startsWith("yzjLocalResource:".toLowerCase())
                        || url.startsWith("yzjLocalResource:")
        );
    }

    public <WRR> WRR loadResource(String url, String cid, StreamDecoder<WRR> streamDecoder) {
        if (!isLocalResource(url))
            return null;

        Uri uri = Uri.parse(url);
        String fileName = uri.getQueryParameter("id");
        // Try each base directory in turn, then the id as a plain path
        WRR ret = isAllowedPath(PathUtils.getResourceDir(cid) + fileName, cid)
                ? readLocalFile(PathUtils.getResourceDir(cid), fileName, streamDecoder) : null;
        // Each later location is tried only when the earlier one yielded nothing.
        if (ret == null && isAllowedPath(FileChecker.RESOURCE_DIR + fileName, cid)) {
            ret = readLocalFile(FileChecker.RESOURCE_DIR, fileName, streamDecoder);
        }
        // A bare id is accepted only if it is itself a path that canonicalizes into one of the
        // allowed folders.
        if (ret == null && isAllowedPath(fileName, cid)) {
            ret = readLocalFile("", fileName, streamDecoder);
        }
        return ret;
    }

    public String resolveImageUrl(String url, String cid) {
        if (TextUtils.isEmpty(url))
            return url;

        Uri uri = Uri.parse(url);
        if (TextUtils.equals("img", uri.getAuthority())) {
            String filename = uri.getQueryParameter("id");
            return resolveImagePath(filename, cid);
        }
        return url;
    }
}
