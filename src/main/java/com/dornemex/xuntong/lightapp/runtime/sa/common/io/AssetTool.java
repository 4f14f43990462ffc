/*
 * Wraps a Context's AssetManager to read an asset as UTF-8 text or copy it to a file, with
 * commons-io doing the reading, copying and closing.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.common.io;

import android.content.Context;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads and copies files bundled in the app's assets.
 */
public class AssetTool {

    private final Context context;

    public AssetTool(Context context) {
        this.context = context;
    }

    /**
     * @return the asset's text (UTF-8), or null when it cannot be read
     */
    public String readAssetFile(String assetPath) {
        InputStream in = null;
        try {
            in = context.getAssets().open(assetPath);
            return readString(in, "utf-8");
        } catch (IOException e) {
            // A missing or unreadable asset gives null instead of an exception; closeQuietly also
            // copes with in still being null after a failed open.
            return null;
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    public String readString(InputStream in, String charset) throws IOException {
        return in == null ? null : IOUtils.toString(in, charset);
    }

    public boolean createDirs(File dir) {
        // exists() is true for a plain file too, so a file at that path also returns true.
        return dir.exists() || dir.mkdirs();
    }

    public void copyAssetToFile(String assetPath, String targetPath) throws IOException {
        // open runs before the try, so a failed open throws with nothing to close.
        // copyInputStreamToFile creates missing parent directories and overwrites the target.
        InputStream in = context.getAssets().open(assetPath);
        try {
            FileUtils.copyInputStreamToFile(in, new File(targetPath));
        } finally {
            IOUtils.closeQuietly(in);
        }
    }
}
