/*
 * Static image helpers. saveScaledImage decodes an image from a Uri in two passes, bounds first
 * and then a subsampled decode, and writes a PNG scaled to fit a box; GIFs found by isGifUri are
 * copied byte for byte through copyStreamToFile instead. downloadImage fetches a URL in a
 * BackgroundTask with OkHttp, writes the bytes to the path the task supplies, then renames the
 * file. bitmapToBytes re-encodes a bitmap as JPEG at falling quality until it is 200 KB or less,
 * or quality reaches 10. The other methods test paths and extensions or look up a file-icon
 * resource, and ImageDirs creates the image folders on first use.
 */
package com.dornemex.eas.eclite.ui.image.lib;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.commons.CommonConstants;
import com.dornemex.eas.eclite.support.net.NetRequestSender;
import com.galvonex.filemanager.icon.FileIconUtils;
import com.galvonex.log.Logger;
import com.galvonex.networksdk.okhttp.NetworkConfig;
import com.galvonex.utils.KdFileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.io.FileUtils;

public class ImageUitls {

    public static final String TAG = ImageUitls.class.getSimpleName();
    private static List<SoftReference<Bitmap>> bitmapCache = new ArrayList<SoftReference<Bitmap>>();

    /*
     * 所有图片分为这5类
     */
    public enum ImageStatus {
        NEWS,//资讯
        NEWSITEM,//资讯中的内容图片
        THUMBDATA,//缩略图
        IMAGEDATA,//大图
        IMAGELOGO//用作显示的图片
    }

    /**
     * Asks FileIconUtils for the icon resource of url with the download, play and transfer flags
     * all false; computeModeFlags passes the two caller flags through and still fixes transfer to
     * false.
     */
    public static int computeMode(String url, boolean isHttp) {
        return computeModeRaw(url, isHttp, false, false, false);
    }

    public static int computeModeFlags(String url, boolean isHttp, boolean canDown, boolean canPlay) {
        return computeModeRaw(url, isHttp, canDown, canPlay, false);
    }

    private static int computeModeRaw(String url, boolean isHttp, boolean canDown, boolean canPlay, boolean isTransfer) {
        return FileIconUtils.getFileIconRes(url, isHttp, canDown, canPlay, isTransfer);
    }

    /**
     * Copies ips to dest in 4 KB chunks and always closes both streams, the caller's input stream
     * included. Errors are only printed, so the caller is not told of a failed read or write, and
     * dest may be left partly written.
     */
    private static void copyStreamToFile(File dest, InputStream ips) {
        OutputStream st = null;
        try {
            st = new FileOutputStream(dest);
            byte[] bt = new byte[4096];
            int len;
            while ((len = ips.read(bt)) != -1) {
                st.write(bt, 0, len);
            }
            st.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (st != null) {
                    st.close();
                }
                if (ips != null) {
                    ips.close();
                }
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * Writes uri into toFile scaled to fit within width by height. With checkOnly set nothing is
     * written and only the GIF test runs: true for a GIF, false otherwise. Any exception is logged
     * and swallowed; width and height are integer divisors below, so zero for either throws and
     * ends in that path.
     */
    public static boolean saveScaledImage(Context context, Uri uri, File toFile, int width, int height, int quality, boolean checkOnly) {
        InputStream ips = null;
        Bitmap bitmap = null;
        Bitmap source = null;
        Bitmap newbmp = null;
        try {
            boolean isGif = isGifUri(context, uri);
            // GIF bytes are copied unchanged instead of being decoded and re-encoded as PNG.
            if (isGif) {
                if (!checkOnly) {
                    ips = context.getContentResolver().openInputStream(uri);
                    copyStreamToFile(toFile, ips);
                }
                return true;
            } else if (!checkOnly) {
                final BitmapFactory.Options opts = new BitmapFactory.Options();
                // Bounds-only pass: the decoder fills outWidth and outHeight without allocating
                // pixels, and decodeStream returns null.
                opts.inJustDecodeBounds = true;
                opts.inPurgeable = true;
                opts.inInputShareable = true;
                ips = context.getContentResolver().openInputStream(uri);
                bitmap = BitmapFactory.decodeStream(ips, null, opts);
                ips.close();

                int origW = opts.outWidth;
                int origH = opts.outHeight;

                // Integer division rounds the ratio down, and it is 0 for images smaller than the
                // box; only values above 1 are applied. Example: a 3000x2000 image into a
                // 1000x1000 box gives max(3, 2) = 3, which the decoder rounds down to the power of
                // two 2, so it decodes at 1500x1000.
                int ratio = Math.max(origW / width, origH / height);
                final BitmapFactory.Options decodeOpts = new BitmapFactory.Options();
                decodeOpts.inJustDecodeBounds = false;
                if (ratio > 1) {
                    decodeOpts.inSampleSize = ratio;
                }
                decodeOpts.inPurgeable = true;
                decodeOpts.inInputShareable = true;
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                // The bounds pass used up the first stream, so a fresh one is opened for the real
                // decode.
                ips = context.getContentResolver().openInputStream(uri);
                source = BitmapFactory.decodeStream(ips, null, decodeOpts);
                ips.close();

                int bmpWidth = source.getWidth();
                int bmpHeight = source.getHeight();

                // Continuing the example, 1000/1500 = 0.667 and 1000/1000 = 1.0, so the resize
                // runs at 0.667 and gives about 1000x667. An image already within both bounds is
                // kept as decoded.
                final float w1 = width * 1.0f / bmpWidth;
                final float h1 = height * 1.0f / bmpHeight;
                final boolean shouldResize = w1 < 1 || h1 < 1;
                if (shouldResize) {
                    Matrix matrix = new Matrix();
                    // Takes the smaller factor, so both sides fit their bounds: w1 0.5 and
                    // h1 0.8 scale by 0.5.
                    float scale = w1 < h1 ? w1 : h1;
                    matrix.postScale(scale, scale);
                    newbmp = Bitmap.createBitmap(source, 0, 0, bmpWidth, bmpHeight, matrix, false);
                } else {
                    newbmp = source;
                }
                FileOutputStream stream = new FileOutputStream(toFile);
                // The stream is always closed; PNG ignores quality.
                try {
                    if (newbmp.compress(Bitmap.CompressFormat.PNG, quality, stream)) {
                        stream.flush();
                    }
                } finally {
                    stream.close();
                }

                // 关闭资源
                if (!source.isRecycled()) {
                    source.recycle();
                }
                // When no resize happened, newbmp is source and was already recycled above, so
                // this check skips a second recycle.
                if (!newbmp.isRecycled()) {
                    newbmp.recycle();
                }
            }
        } catch (Exception e) {
            try {
                Logger.i("GET_IMAGE", e.getMessage(), e);
            } catch (Exception e1) {
                Logger.i("GET_IMAGE", e1.getMessage(), e1);
            }
        }
        return false;
    }

    /**
     * Returns at once. The fetch runs inside BackgroundTask, whose run callback receives the local
     * path to write to; the task's first argument is imageId with tmp appended.
     */
    public static void downloadImage(final String url, final String imageId) {
        BackgroundTask.runInBackground(imageId + "tmp", new BackgroundTask.NetworkTaskCallback<String>() {

            public void download(String localPath) throws AbsException {
                OkHttpClient client = NetRequestSender.getOkHttpClient();
                Request request =
                        new Request.Builder().addHeader("User-Agent", NetworkConfig.getUserAgent()).url(url)
                                .build();
                try {
                    Response res = client.newCall(request).execute();
                    File f = null;
                    // Only a successful status writes anything: the whole body is read into
                    // memory, parent folders are created, any old file at localPath is deleted,
                    // and the bytes are written before renameFile gives the file its final name.
                    if (res.isSuccessful()) {
                        byte[] imgBuf = res.body().bytes();
                        f = new File(localPath);
                        f.getParentFile().mkdirs();
                        if (f.exists())
                            f.delete();
                        FileUtils.writeByteArrayToFile(new File(localPath), imgBuf);// 保存文件
                        //去掉文件的tmp后缀
                        KdFileUtils.renameFile(localPath, imageId);
                    }
                    res.close();
                } catch (Exception e) {
                    // Network and IO errors end here and are only logged, not rethrown as
                    // AbsException.
                    Logger.e(TAG, "exception:" + e.getMessage());
                }
            }

            @Override
            public void run(String localPath) throws AbsException {
                this.download(localPath);
            }

            @Override
            public void onSuccess(String localPath) {

            }

            @Override
            public void onFailure(String localPath, AbsException e) {

            }
        });

    }

    /**
     * Recycles each bitmap still held by a live reference, skipping ones already collected or
     * recycled, then empties the list; those bitmaps must not be drawn after this call.
     */
    public static void clearBitmapCache() {
        for (SoftReference<Bitmap> reference : bitmapCache) {
            if (reference.get() != null && !reference.get().isRecycled()) {
                reference.get().recycle();
                reference.clear();
            }
        }
        bitmapCache.clear();
    }

    /**
     * Decides by file name only. A content Uri is looked up for its MediaStore DATA path, a file
     * Uri is checked by its own string, and both match .gif case-insensitively. Any other scheme,
     * a null cursor or an empty cursor gives false.
     */
    private static boolean isGifUri(Context context, Uri uri) {
        if (uri.toString().startsWith("content://")) {
            Cursor c = context.getContentResolver().query(uri, null, null, null, null);
            if (c == null) {
                return false;
            }
            if (c.getCount() > 0) {
                c.moveToFirst();
                int ix = c.getColumnIndex(MediaStore.Images.Media.DATA);

                // A missing DATA column or a null value is not treated as a GIF; on the true return
                // the cursor is closed.
                if (ix >= 0 && c.getString(ix) != null && c.getString(ix).toLowerCase().endsWith(".gif")) {
                    c.close();
                    return true;
                }
            }
            if (c != null) {
                c.close();
            }
        } else if (uri.toString().startsWith("file://")) {
            if (uri.toString().toLowerCase().endsWith(".gif")) {
                return true;
            }
        }
        return false;
    }

    public static boolean isHttpUrl(String path) {
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断是否是支持的图片类型
     *
     * @param fileType 文件类型
     */
    public static boolean isImageFileName(String fileType) {
        if (StringUtils2.isEmpty(fileType)) {
            return false;
        }
        String[] imageTypes = {"png", "jpg", "gif", "bmp", "ico", "jpeg", "dib", "jfif", "jpe", "xtimg", "heif","heic", "webp"};
        for (int i = 0; i < imageTypes.length; i++) {
            // Expects a bare extension. JPG matches after lowercasing, but .jpg or photo.jpg do
            // not, since an entry must equal the whole string.
            if (imageTypes[i].equals(fileType.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    // 将图片内容解析成字节数组
    public static byte[] bitmapToBytes(Bitmap bm) {
        // Recycles bm before returning, so the caller must not use it afterwards. If compression
        // throws, the method returns null and bm is left unrecycled.
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int options = 100;
            bm.compress(Bitmap.CompressFormat.JPEG, options, baos);
            // Quality drops 10 per pass down to 10; after a pass at 10 the loop stops even if the
            // image is still over 200 KB. The first pass always repeats at 100.
            while (baos.size() / 1024 > 200) { // 循环判断如果压缩后图片是否大于200kb,大于继续压缩
                // The size test counts whole kilobytes by integer division: 205,000 bytes counts
                // as 200 KB and ends the loop, while 205,900 bytes counts as 201 and triggers
                // another pass.
                baos.reset();// 重置baos即清空baos
                bm.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
                if (options > 10) {
                    options -= 10;// 质量减少10
                } else {
                    break;
                }
            }
            bm.recycle();
            return baos.toByteArray();// 返回有效数据
        } catch (Exception ex) {
            Logger.e(TAG, "exception:" + ex.getMessage());
        }
        return null;
    }

    /*
     *创建图片目录
     */
    public static class ImageDirs {

        public static String newsDir;
        public static String logoDir;
        public static String shareDir;

        static {
            // Each path ends with a separator, so callers can append a file name directly.
            // createDirs runs once, when the class is first initialized, and makes any missing
            // folder along with its parents.
            newsDir = CommonConstants.IMAGES_DIR + File.separator + "news" + File.separator;//资讯内容
            logoDir = CommonConstants.IMAGES_DIR + File.separator + "logo" + File.separator;
            shareDir = CommonConstants.IMAGES_DIR + File.separator + "share" + File.separator;
            createDirs();
        }

        private static void createDirs() {
            File fileNews = new File(newsDir);
            if (!fileNews.exists())
                fileNews.mkdirs();
            File filecache = new File(logoDir);
            if (!filecache.exists())
                filecache.mkdirs();
            File fileShare = new File(shareDir);
            if (!fileShare.exists()) {
                fileShare.mkdirs();
            }
        }
    }
}
