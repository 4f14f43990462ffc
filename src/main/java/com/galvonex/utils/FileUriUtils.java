/*
 * Turns a File into a Uri that other components can open. Depending on the Android version it
 * picks a FileProvider content Uri, a MediaStore image Uri found or created from the file's path,
 * or a plain file Uri. getContentUri tries these ways in order and keeps the first non-null
 * result. fromFile falls back to a file Uri when the FileProvider lookup throws.
 */
package com.galvonex.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.galvonex.app.context.AppContextHolder;
import com.galvonex.common.util.FileUtils2;

import java.io.File;

public class FileUriUtils {
    /**
     * Lower-case extensions that count as images; isImageFile lowercases the suffix first, so
     * "JPG" matches.
     */
    private static final String[] IMAGE_SUFFIXES = {"png", "jpeg", "jpg", "bmp", "gif", "webp", "heif", "heic"};

    /**
     * Finds the MediaStore row whose DATA column equals the exact path and appends its id to the
     * external images Uri, e.g. id 42 adds "/42". The cursor is closed on both branches; null
     * means no row was found or the query returned no cursor.
     */
    private static Uri queryImageUri(Context context, String filePath) {
        Cursor mediaCursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        if (mediaCursor != null && mediaCursor.moveToFirst()) {
            int id = mediaCursor.getInt(mediaCursor.getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            if (!mediaCursor.isClosed()) {
                mediaCursor.close();
            }
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (mediaCursor != null && !mediaCursor.isClosed()) {
                mediaCursor.close();
            }
        }
        return null;
    }

    /**
     * Inserts a new image row pointing at the path; a null result from the resolver sends
     * getContentUri on to its next fallback.
     */
    private static Uri insertImageUri(Context context, String filePath) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, filePath);
        return context.getContentResolver()
            .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    public static Uri fromFile(File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri fileUri;
            try {
                Context appContext = AppContextHolder.getApplication().getApplicationContext();
                fileUri = FileProvider.getUriForFile(appContext, appContext.getPackageName() + ".fileprovider", file);
            } catch (Exception e) {
                String filepath = file.getAbsolutePath().startsWith("/") ? "file://" + file.getAbsolutePath() : file.getAbsolutePath();
                fileUri = Uri.parse(filepath);
            }
            return fileUri;
        } else {
            return Uri.fromFile(file);
        }
    }

    public static Uri getUriForFile(Context context, File file) {
        return getContentUri(context, file);
    }

    /**
     * On API 30 and up fromFile runs first and yields a Uri on both of its branches, so the later
     * steps are skipped. On 24–28 an image is first looked up in MediaStore; on 29 fromFile is
     * used; then an existing image file is inserted into MediaStore; fromFile is the last
     * fallback.
     */
    public static Uri getContentUri(Context context, File file) {
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            uri = fromFile(file);
        }
        String filePath = file.getAbsolutePath();
        if (uri == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //兼容7.0，且是图片
            if (isImageFile(filePath)) {
                uri = queryImageUri(context, filePath);
            }
        }
        if (uri == null && Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {//高版本直接使用 FileProvider 的 Uri
            uri = fromFile(file);
        }
        if (uri == null && file.exists()) {
            if (isImageFile(filePath)) {
                uri = insertImageUri(context, filePath);
            }
        }
        if (uri == null) {
            uri = fromFile(file);
        }
        return uri;
    }

    /**
     * The suffix comes from FileUtils2; an empty suffix never counts as an image.
     */
    private static boolean isImageFile(String filePath) {
        String fileSuffix = FileUtils2.getFileSuffix(filePath);
        if (!TextUtils.isEmpty(fileSuffix)) {
            fileSuffix = fileSuffix.toLowerCase();
            for (String str : IMAGE_SUFFIXES) {
                if (TextUtils.equals(str, fileSuffix)) {
                    return true;
                }
            }
        }
        return false;
    }
}
