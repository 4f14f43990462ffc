/*
 * Finds the permission guide JSON, reads it as text and parses it with Gson into a
 * PermissionGuideBean kept for getBean. Sources are tried in a fixed order: a config folder under
 * the public Downloads directory, a config folder at the external storage root, then the app's
 * assets. setContext must come before parseLocalJsonFile, since the assets fallback reads through
 * the Context.
 */
package com.galvonex.navigatorlib.permissionguide;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.galvonex.navigatorlib.io.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;

public class PermissionGuideParse {

    private Context mContext = null;

    private PermissionGuideBean mBean = null;

    public PermissionGuideBean getBean() {
        return mBean;
    }

    public Context getContext() {
        return mContext;
    }

    private void handleJsonFileInputStream(InputStream is) throws IOException, JSONException {
        String json = StreamUtils.readStream(is);
        // Empty content skips Gson and leaves mBean unchanged, null on a fresh instance.
        if (TextUtils.isEmpty(json)) {
            return;
        }
        Gson gson = new Gson();
        mBean = gson.fromJson(json, PermissionGuideBean.class);
    }

    private static final String LOCAL_PERMISSION_FILE = "permission_setting_guide.json";
    private static final String LOCAL_PERMISSION_FOLDER = "config";


    private InputStream openRuleFile() {
        InputStream is = null;
        File fileDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), LOCAL_PERMISSION_FOLDER);
        // Each external location is tried only when it exists; failing to open it is ignored and
        // the next source is tried.
        if (fileDir.exists()) {
            try {
                is = new FileInputStream(new File(fileDir, LOCAL_PERMISSION_FILE));
                if (is != null) {
                    return is;
                }
            } catch (Exception e) {
                // Ignore
            }
        }

        File path = new File(Environment.getExternalStorageDirectory().getPath() + File.separator
                + LOCAL_PERMISSION_FOLDER + File.separator + LOCAL_PERMISSION_FILE);
        if (path.exists()) {
            try {
                is = new FileInputStream(path);
                if (is != null) {
                    return is;
                }
            } catch (Exception e) {
                // Ignore
            }
        }
        // A missing asset is only logged, so null comes back when no source could be opened.
        try {
            is = mContext.getAssets().open(LOCAL_PERMISSION_FILE);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return is;

    }

    /**
     * Returns false only when opening, reading or parsing throws; no file or empty content still
     * returns true with getBean null.
     */
    public boolean parseLocalJsonFile() {
        InputStream is = null;
        try {
            is = openRuleFile();
            if (is != null) {
                handleJsonFileInputStream(is);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closes whichever stream was opened, also after a parse failure.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }


    public void setContext(Context context) {
        mContext = context;
    }

}
