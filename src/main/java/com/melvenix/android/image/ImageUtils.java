package com.melvenix.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.melvenix.android.config.AppConfig;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.util.ImageCaptureUtil;
import com.dornemex.eas.eclite.controller.ImageController;
import com.galvonex.utils.PathUtils;
import com.galvonex.utils.helper.YzjRemoteUrlAssembler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Image files and image URLs: decoding, rotating, compressing and saving bitmaps; making the
 * smaller copy of a picture that is sent or uploaded; and turning server photo paths into full
 * URLs of a given size (the server's "spec" parameter).
 */
public final class ImageUtils {
    /** The longest side of a picture that is sent without "original". */
    private static final int DEFAULT_MAX_SIDE = 1280;
    private static final int THUMB_SPEC = 180;

    private ImageUtils() {
    }

    // ---- URLs ----

    /**
     * A server path ("/space/c/photo/...") on the current host; a full URL as it is.
     */
    public static String toFullUrl(String url) {
        if (TextUtils.isEmpty(url) || url.startsWith("http://") || url.startsWith("https://")
                || url.startsWith("file://") || url.startsWith("drawable://")) {
            return url;
        }
        return AppConfig.host + (url.startsWith("/") ? url : "/" + url);
    }

    public static String getPhotoUrl(String url) {
        return toFullUrl(url);
    }

    public static String getAvatarUrl(String url) {
        return toFullUrl(url);
    }

    public static String getBaseImageUrl(String url) {
        return toFullUrl(url);
    }

    public static String resolveImageUrl(String url) {
        return toFullUrl(url);
    }

    public static String normalizeUrl(String url) {
        return toFullUrl(url);
    }

    /**
     * The photo URL at the given size (square side in pixels).
     */
    public static String getSizedUrl(String url, int spec) {
        return ImageLoaderUtils.appendSpecParam(toOriginalUrl(toFullUrl(url)), spec);
    }

    public static String appendSpec180(String url) {
        return getSizedUrl(url, THUMB_SPEC);
    }

    public static String toThumbUrl(String url) {
        return getSizedUrl(url, THUMB_SPEC);
    }

    /**
     * The URL without its size parameter, which gives the picture as uploaded.
     */
    public static String toOriginalUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        return url.replaceAll("([?&])spec=[^&]*&?", "$1").replaceAll("[?&]$", "");
    }

    /**
     * The download URL of a picture stored on the file server: the original, or a thumbnail when
     * a display size is given (GIFs always as original, so they still move).
     */
    public static String buildImageUrl(int fromServer, int isGif, String groupId, String fileId,
                                       int width, int height) {
        boolean thumb = isGif != 1 && width > 0 && height > 0;
        return YzjRemoteUrlAssembler.getDownloadUrl(fileId,
                thumb ? YzjRemoteUrlAssembler.DownloadType.THUMBNAIL : YzjRemoteUrlAssembler.DownloadType.ORIGINAL,
                "xuntong");
    }

    /**
     * The URL of a chat message's picture (by message id), as thumbnail when a size is set.
     */
    public static String getImageUrl(ImageController.Image image) {
        return buildImageUrl(0, image.isGif, null, image.msgId, image.width, image.height);
    }

    /**
     * Whether the original picture has already been fetched, i.e. its file is in the local cache.
     */
    public static boolean isImageReachable(String groupId, String fileId, int fromServer, int isGif) {
        return !TextUtils.isEmpty(fileId) && new File(PathUtils.getMsgImageDir(), fileId).exists();
    }

    // ---- smaller copies ----

    /**
     * A JPEG copy of the picture in dir whose longest side is at most maxSide, turned upright by
     * its EXIF orientation. Returns the copy's path, or null when the file is no picture.
     */
    private static String compressTo(String path, int maxSide, String dir) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        Bitmap bitmap = decodeSampledFile(path, maxSide, maxSide);
        if (bitmap == null) {
            return null;
        }
        int degree = readPictureDegree(path);
        if (degree != 0) {
            bitmap = rotateBitmap(degree, bitmap);
        }
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (side > maxSide) {
            float scale = maxSide / (float) side;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        File out = new File(dir, "img_" + System.nanoTime() + ".jpg");
        return saveBitmap(bitmap, Bitmap.CompressFormat.JPEG, out.getAbsolutePath(), 80) ? out.getAbsolutePath() : null;
    }

    public static String getDefaultImageUrl(String path) {
        return compressTo(path, DEFAULT_MAX_SIDE, PathUtils.getMsgImageDir());
    }

    public static String getImageUrl(String path, int maxSide) {
        return compressTo(path, maxSide, PathUtils.getMsgImageDir());
    }

    public static String getScaledImagePath(String path, int maxSide) {
        return compressTo(path, maxSide, PathUtils.getMsgImageDir());
    }

    public static String getWebViewImageUrl(String path, String appId) {
        return compressTo(path, DEFAULT_MAX_SIDE, PathUtils.getWebViewImageDir(appId));
    }

    public static String prepareImage(String path, String appId) {
        return getWebViewImageUrl(path, appId);
    }

    /**
     * The copy to send for a picture shown in a box of the given size (width, height).
     */
    public static String buildImageUrlForSize(String path, int[] bounds) {
        int side = bounds == null || bounds.length < 2 ? DEFAULT_MAX_SIDE : Math.max(bounds[0], bounds[1]);
        return compressTo(path, side > 0 ? side : DEFAULT_MAX_SIDE, PathUtils.getMsgImageDir());
    }

    // ---- bitmaps ----

    public static int readPictureDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    public static Bitmap rotateBitmap(int degree, Bitmap bitmap) {
        if (bitmap == null || degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Turns the picture file by degree and writes it back in place.
     */
    public static void rotateImageFile(String path, int degree) {
        Bitmap bitmap = decodeFile(path, null);
        if (bitmap != null && degree % 360 != 0) {
            saveBitmap(rotateBitmap(degree, bitmap), path);
        }
    }

    public static Bitmap decodeFile(String path, BitmapFactory.Options options) {
        try {
            return path == null ? null : BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    public static Bitmap decodeBitmap(String path, BitmapFactory.Options options) {
        return decodeFile(path, options);
    }

    /**
     * A bitmap of a file path or file:// URL, at most screen-sized, turned upright.
     */
    public static Bitmap loadBitmap(Context context, String path) {
        if (path != null && path.startsWith("file://")) {
            path = Uri.parse(path).getPath();
        }
        int side = Math.max(context.getResources().getDisplayMetrics().widthPixels,
                context.getResources().getDisplayMetrics().heightPixels);
        Bitmap bitmap = decodeSampledFile(path, side, side);
        return bitmap == null ? null : rotateBitmap(readPictureDegree(path), bitmap);
    }

    private static int sampleSize(int width, int height, int reqWidth, int reqHeight) {
        int sample = 1;
        while (width / (sample * 2) >= reqWidth && height / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        return sample;
    }

    private static Bitmap decodeSampledFile(String path, int reqWidth, int reqHeight) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return decodeFile(path, options);
    }

    public static Bitmap decodeSampledBitmap(byte[] data, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * JPEG bytes of the bitmap at the best quality that stays within limitKb kilobytes.
     */
    public static byte[] compressToLimit(Bitmap bitmap, int limitKb) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > limitKb * 1024 && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return out.toByteArray();
    }

    /**
     * Draws the view as it is laid out now; null when it has no size.
     */
    public static Bitmap getViewBitmap(View view) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static Bitmap captureView(View view) {
        return getViewBitmap(view);
    }

    public static boolean saveBitmap(Bitmap bitmap, Bitmap.CompressFormat format, String path, int quality) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static boolean saveBitmap(Bitmap bitmap, String path, int quality) {
        return saveBitmap(bitmap, Bitmap.CompressFormat.JPEG, path, quality);
    }

    public static boolean saveBitmap(Bitmap bitmap, String path) {
        return saveBitmap(bitmap, path, 90);
    }

    public static boolean saveImage(Bitmap bitmap, String path) {
        return saveBitmap(bitmap, path);
    }

    /**
     * Saves the bitmap as fileName in the camera folder, so the gallery shows it. Returns the
     * file's path, or "" when it could not be written.
     */
    public static String saveBitmapToCamera(String fileName, int quality, Bitmap bitmap) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        File file = new File(dir, fileName);
        if (!saveBitmap(bitmap, file.getAbsolutePath(), quality)) {
            return "";
        }
        scanMedia(file.getAbsolutePath(), "image/jpeg");
        return file.getAbsolutePath();
    }

    // ---- files ----

    public static File getImageFile(String name) {
        File dir = new File(PathUtils.getImageDir());
        dir.mkdirs();
        return new File(dir, name);
    }

    public static File createCameraFile() {
        return getImageFile("camera_" + System.currentTimeMillis() + ".jpg");
    }

    public static String getFilePathFromUri(Context context, Uri uri) {
        return ImageCaptureUtil.getPathFromUri(context, uri);
    }

    /**
     * Tells the media store about a new or changed file, so galleries and pickers see it.
     */
    public static void scanMedia(String path, String mimeType) {
        MediaScannerConnection.scanFile(MelvenixApplication.getContext(), new String[]{path},
                mimeType == null ? null : new String[]{mimeType}, null);
    }

    public static void refreshGallery(String path, String mimeType) {
        scanMedia(path, mimeType);
    }

    public static void scanFile(String path, String mimeType) {
        scanMedia(path, mimeType);
    }

    public static void refreshImageFile(String path, String mimeType) {
        scanMedia(path, mimeType);
    }

    public static void cacheImage(String path, String mimeType) {
        scanMedia(path, mimeType);
    }

    public static void scanImageFile(String path, String mimeType) {
        scanMedia(path, mimeType);
    }

    public static void refreshImageCache(String path, String mimeType) {
        scanMedia(path, mimeType);
    }

    // ---- display ----

    public static void loadImage(Context context, String url, ImageView imageView, int placeholder) {
        ImageLoaderUtils.displayImageDefault(context, toFullUrl(url), imageView, placeholder);
    }

    public static void loadImage(Context context, String url, ImageView imageView) {
        loadImage(context, url, imageView, 0);
    }
}
