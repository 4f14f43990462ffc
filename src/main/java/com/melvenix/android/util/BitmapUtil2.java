/*
 * Decodes image files at a size bounded by the screen or a target length, turns them upright from
 * their EXIF orientation, can draw a name, time and address watermark band, and writes the result
 * as JPEG or as a byte array. The cached path builder runs readScaledSize (a bounds-only decode),
 * then loadScaledBitmap (sampled decode, exact scale, rotation), then addWatermark, then
 * saveBitmap. It names the output from an MD5 of the source path, size and modified time, so a
 * repeat call with unchanged input reuses the file. The decode helpers pick inSampleSize through
 * computeSampleSize. rotateBitmap and addWatermark may recycle the bitmap they were given, so
 * callers must keep only the returned one.
 */
package com.melvenix.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.core.content.res.ResourcesCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.io.IOUtils;

import com.galvonex.app.context.AppContextHolder;
import com.galvonex.common.util.ResourceIds;

/**
 * 图片解码、旋转、压缩及加水印的工具方法
 */
public class BitmapUtil2 {

    /**
     * 按较短的一边缩放到 specWidth，等比例计算另一边
     */
    public static int[] computeScaledSize(int w, int h, int specWidth) {
        // Example: w=4000, h=3000, specWidth=1080 takes the first branch, giving height 1080 and
        // width 4000*1080/3000 = 1440; a portrait 3000x4000 gives 1080x1440. A square image takes
        // the else branch.
        int scaledWidth, scaledHeight;
        if (w > h) {
            scaledHeight = specWidth;
            scaledWidth = (int) ((float) (w * specWidth) / h);
        } else {
            scaledWidth = specWidth;
            scaledHeight = (int) ((float) (h * specWidth) / w);
        }
        return new int[]{scaledWidth, scaledHeight};
    }

    /**
     * 写入图片的exif属性
     */
    public static void writeExifOrientation(String scrfilePath, int degrees) {
        try {
            ExifInterface newEi = new ExifInterface(scrfilePath);
            String orientation = String.valueOf(ExifInterface.ORIENTATION_NORMAL);
            // Degrees other than 0, 90, 180 and 270 fall to the default and keep
            // ORIENTATION_NORMAL, so the file is still tagged as upright.
            switch (degrees) {
                case 0:
                    orientation = String.valueOf(ExifInterface.ORIENTATION_NORMAL);
                    break;
                case 90:
                    orientation = String.valueOf(ExifInterface.ORIENTATION_ROTATE_90);
                    break;
                case 180:
                    orientation = String.valueOf(ExifInterface.ORIENTATION_ROTATE_180);
                    break;
                case 270:
                    orientation = String.valueOf(ExifInterface.ORIENTATION_ROTATE_270);
                    break;
                default:
                    break;
            }
            newEi.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
            newEi.saveAttributes();
        } catch (Exception e) {
            // Failures while reading or saving the tag are only printed; the caller gets no
            // signal.
            e.printStackTrace();
        }
    }

    /**
     * Returns null for a blank path, a missing file or a directory.
     */
    public static Bitmap decodeScaledBitmap(Context context, String imagePath) {
        if (StringUtils2.isNull(imagePath) || !new File(imagePath).exists() || new File(imagePath).isDirectory()) {
            return null;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight without allocating pixels, so the
        // sample size is known before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        // Example: a 4000x3000 photo on a 1080x1920 screen fails the area test in
        // computeSampleSize, and calculateInSampleSize stops at 1 because half the height (1500)
        // is already below 1920.
        options.inSampleSize = computeSampleSize(options.outWidth, options.outHeight, metrics.widthPixels, metrics.heightPixels);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = null;
        try {
            bitmap = decodeFile(imagePath, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static Bitmap decodeHalfScreenBitmap(Context context, String imagePath) {
        if (StringUtils2.isNull(imagePath) || !new File(imagePath).exists() || new File(imagePath).isDirectory()) {
            return null;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        // This is the same two-pass decode as decodeScaledBitmap, but the target is half the
        // screen width and height, so larger sample sizes are reached sooner.
        options.inSampleSize = computeSampleSize(options.outWidth, options.outHeight, metrics.widthPixels / 2, metrics.heightPixels / 2);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = null;
        try {
            bitmap = decodeFile(imagePath, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * This is the full line box from font top to bottom; addWatermark uses it to move currentTop
     * below each drawn line.
     */
    private static float getTextHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (fm.bottom - fm.top);
    }

    /**
     * FontMetrics.top is negative, so subtracting it puts the baseline far enough below top that
     * the tallest glyph starts exactly at top.
     */
    private static float getTextBaseline(Paint paint, int top) {
        return top - paint.getFontMetrics().top;
    }

    /**
     * Returns the input unchanged for 0 degrees or a null bitmap. Whenever createBitmap yields a
     * new bitmap, the old one is recycled.
     */
    public static Bitmap rotateBitmap(int orientationDegree, Bitmap bitmap) {
        if (orientationDegree == 0 || null == bitmap) {
            return bitmap;
        }
        Matrix m = new Matrix();
        // 180 degrees is done as two 90-degree turns, each recycling the bitmap it replaced.
        if (orientationDegree == 180) {
            int i = 0;
            while (i < 2) {
                m.setRotate(90, (float) bitmap.getWidth() / 2,
                        (float) bitmap.getHeight() / 2);
                try {
                    Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0,
                            bitmap.getWidth(), bitmap.getHeight(), m, true);
                    if (bitmap != rotated) {
                        bitmap.recycle();
                        bitmap = rotated;
                    }
                } catch (OutOfMemoryError e) {
                    // If memory runs out, the bitmap is returned as far as it got: unrotated after
                    // the first turn, rotated 90 degrees after the second.
                    return bitmap;
                }
                i++;
            }
        } else {
            // Other angles are applied in one step around the centre; createBitmap sizes the
            // output to the rotated bounds, so 90 and 270 swap width and height.
            m.setRotate(orientationDegree, (float) bitmap.getWidth() / 2,
                    (float) bitmap.getHeight() / 2);
            // On OutOfMemoryError the catch is empty and the original, unrotated bitmap is
            // returned.
            try {
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(), m, true);
                if (bitmap != rotated) {
                    bitmap.recycle();
                    bitmap = rotated;
                }
            } catch (OutOfMemoryError e) {
            }
        }
        return bitmap;
    }

    /**
     * 给位图添加水印
     *
     * @param bitmap    the specified bitmap.
     */
    private static Bitmap addWatermark(Bitmap bitmap, WatermarkInfo watermarkInfo) {
        // Without the application context from AppContextHolder, or without a bitmap, nothing is
        // drawn and the input is returned.
        Context context = AppContextHolder.getContext();
        if (context == null || bitmap == null) {
            return bitmap;
        }
        // newb starts as the input, so the final return and the recycle check still work if an
        // exception is thrown before a new bitmap exists.
        Bitmap newb = bitmap;
        try {
            if (bitmap.isRecycled()) {
                return bitmap;
            }
            //创建一个bitmap，提供给canvas使用（利用bitmap创建canvas，然后再canvas上绘图）
            newb = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas cv = new Canvas(newb);
            //把传进来的bitmap画到canvas上
            cv.drawBitmap(bitmap, 0, 0, null);
            //new 一个画笔，带抗锯齿，用于绘制背景长方形
            Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            rectPaint.setDither(true);
            //背景的颜色
            rectPaint.setColor(ResourcesCompat.getColor(context.getResources(), ResourceIds.Colors.common_util_photo_watermark, null));
            //获取图片的宽高
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            //根据图片宽度算出水印等比例宽度
            float ratio = (float) w / DensityUtils.getScreenWidth(context);
            //名字字体大小
            float nameMargin = DensityUtils.sp2px(context, 18.0F) * ratio;
            //内容字体大小
            float contentMargin = DensityUtils.sp2px(context, 12.0F) * ratio;
            //水印高度
            int contentHeight = (int) (DensityUtils.dip2px(context, 100.0F) * ratio);
            //左边距
            int contentLeft = (int) (DensityUtils.dip2px(context, 24.0F) * ratio);

            //先绘制一个长方形背景
            cv.drawRect(0, h - contentHeight, w, h, rectPaint);
            // Every size is given in dp or sp and multiplied by ratio (bitmap width / screen
            // width), so the band keeps its proportion on any image. For example, a 2160-px-wide
            // bitmap on a 1080-px screen doubles all sizes. Text starts 16dp below the top of the
            // 100dp band.
            int currentTop = (int) (h - contentHeight + ratio * DensityUtils.dip2px(context, 16.0F));
            //名字的画笔颜色
            rectPaint.setColor(ResourcesCompat.getColor(context.getResources(), ResourceIds.Colors.common_util_fc6, null));

            //绘制姓名
            rectPaint.setTextSize(nameMargin);
            // The 18sp name is placed by converting currentTop into a baseline.
            float baseline = getTextBaseline(rectPaint, currentTop);
            cv.drawText(watermarkInfo.getUserName(), contentLeft, baseline, rectPaint);

            //姓名下方绘制一条短横线
            currentTop = (int) (currentTop + (int) getTextHeight(rectPaint) + DensityUtils.dip2px(context, 4.0F) * ratio);
            // The bar is 24x2 dp (scaled), sits 4dp below the name line and uses the same paint
            // colour.
            int iconWidth = (int) (DensityUtils.dip2px(context, 24.0F) * ratio);
            int iconHeight = (int) (DensityUtils.dip2px(context, 2.0F) * ratio);
            cv.drawRect(contentLeft, currentTop, contentLeft + iconWidth, currentTop + iconHeight, rectPaint);

            //绘制时间
            currentTop = (int) (currentTop + iconHeight + DensityUtils.dip2px(context, 4.0F) * ratio);
            // The time is drawn at 12sp, 4dp below the bar.
            rectPaint.setTextSize(contentMargin);
            baseline = getTextBaseline(rectPaint, currentTop);
            cv.drawText(watermarkInfo.getTime(), contentLeft, baseline, rectPaint);

            //绘制地址，自动换行
            currentTop += (int) getTextHeight(rectPaint);
            String address = watermarkInfo.getAddress();
            // The address is optional; when it is empty the band holds only the name, the bar and
            // the time.
            if (!TextUtils.isEmpty(address)) {
                currentTop += DensityUtils.dip2px(context, 2.0F) * ratio;
                TextPaint mTextPaint = new TextPaint();
                mTextPaint.setColor(0xffffffff);
                mTextPaint.setAntiAlias(true);
                mTextPaint.setDither(true);
                mTextPaint.setTextSize(contentMargin);
                // The wrap width leaves a contentLeft margin on both sides of the image.
                int width = bitmap.getWidth() - contentLeft * 2;
                // StaticLayout wraps the address into as many lines as the width needs, drawn in
                // opaque white at 12sp.
                StaticLayout mNameLayout = new StaticLayout(address, mTextPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0F, 1.0F, false);
                //平移到地址的位置后绘制多行文本
                cv.translate(contentLeft, currentTop);
                mNameLayout.draw(cv);
            }

            cv.save();
            cv.restore();

            // Once the pixels are copied into newb, the source is recycled, so callers must use
            // the returned bitmap.
            if (newb != bitmap) {
                bitmap.recycle();
            }
        } catch (Exception e) {
            // After an exception the partly drawn newb is returned, and the original bitmap is not
            // recycled.
            e.printStackTrace();
        }
        return newb != null ? newb : bitmap;
    }

    /**
     * The decode goes through the descriptor of a FileInputStream. A missing file or a read error
     * yields null, and an opened stream is always closed.
     */
    public static Bitmap decodeFile(String path, Options opt) {

        Bitmap bm = null;

        FileInputStream is = null;
        try {
            is = new FileInputStream(path);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
        if (is != null) {
            try {
                bm = BitmapFactory.decodeFileDescriptor(is.getFD(), null, opt);
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return bm;
    }

    /**
     * preOptions must already hold outWidth and outHeight from a bounds-only decode
     * (readScaledSize), because the sample size is computed from them.
     */
    private static Bitmap loadScaledBitmap(String srcImageFile, int[] outSize, Options preOptions) {
        Bitmap result = null;
        int expectedWidth = outSize[0];
        int expectedHeight = outSize[1];
        preOptions.inSampleSize = computeSampleSize(preOptions.outWidth, preOptions.outHeight, expectedWidth, expectedHeight);
        preOptions.inJustDecodeBounds = false;
        Bitmap bitmap = decodeFile(srcImageFile, preOptions);
        if (null != bitmap) {
            // Sampling only divides by powers of two, so a decoded width still above the target is
            // scaled exactly to outSize. A bitmap at or below the target width is kept as it is.
            if (bitmap.getWidth() > expectedWidth) {
                bitmap = Bitmap.createScaledBitmap(bitmap, expectedWidth, expectedHeight, true);
            }
            // Rotation happens after scaling, so for a 90 or 270 degree photo the result has
            // outSize with its sides swapped.
            int orientationDegree = readPictureDegree(srcImageFile);
            if (orientationDegree != 0) {
                result = rotateBitmap(orientationDegree, bitmap);
            } else {
                result = bitmap;
            }
        }
        return result;
    }

    /**
     * Returns null only if opening the stream or compressing throws. The stream is closed quietly
     * in every case.
     */
    public static File saveBitmap(Bitmap bm, CompressFormat format, String destPath, int quality) {
        File photoFile = new File(destPath);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(photoFile);
            bm.compress(format, quality, fos);
        } catch (Exception e) {
            return null;
        } finally {
            IOUtils.closeQuietly(fos);
        }
        return photoFile;
    }

    public static File saveJpeg(Bitmap bm, String destPath, int quality) {
        return saveBitmap(bm, CompressFormat.JPEG, destPath, quality);
    }

    /**
     * When outSize has at least two slots, it receives the final size, with its sides swapped for
     * a 90 or 270 degree EXIF rotation so it matches the upright image.
     */
    protected static String getCachedScaledImagePath(int maxLen, String srcImagePath, String staticPath, String prefix, int[] outSize, WatermarkInfo watermarkInfo) {
        if (StringUtils2.isBlank(srcImagePath)) {
            return null;
        }
        Options preOptions = new Options();
        int[] scaledXY = readScaledSize(maxLen, srcImagePath, preOptions);
        if (scaledXY == null) {
            return null;
        }
        int expectedWidth = scaledXY[0];
        int expectedHeight = scaledXY[1];
        if (outSize != null && outSize.length >= 2) {
            outSize[0] = expectedWidth;
            outSize[1] = expectedHeight;
            int orientationDegree = readPictureDegree(srcImagePath);
            if (orientationDegree == 90 || orientationDegree == 270) {
                int tmpSize = outSize[0];
                outSize[0] = outSize[1];
                outSize[1] = tmpSize;
            }
        }
        File srcImage = new File(srcImagePath);
        // The cache key is a base-36 MD5 of the source path, original dimensions and last-modified
        // time, plus the target size. Editing the file or asking for another maxLen gives a new
        // name. The watermark info is not part of the key.
        String uniqueName = md5Base36(srcImagePath + "_" + preOptions.outWidth + "X" + preOptions.outHeight + "_" + srcImage.lastModified()) + "_" + expectedWidth + "X" + expectedHeight;
        // staticPath is concatenated directly, so it must end with a path separator.
        String destImagePath = staticPath + (TextUtils.isEmpty(prefix) ? uniqueName : (prefix + uniqueName)) + ".jpg";

        File destImageFile = new File(destImagePath);
        // An existing non-empty file is returned without decoding; an empty file counts as missing
        // and is rewritten.
        if (destImageFile.exists() && destImageFile.length() > 0) {
            return destImagePath;
        }
        Bitmap bitmap = loadScaledBitmap(srcImagePath, scaledXY, preOptions);
        if (bitmap != null) {
            //加水印
            if (watermarkInfo != null) {
                bitmap = addWatermark(bitmap, watermarkInfo);
            }
            // Output is JPEG at quality 90.
            destImageFile = saveBitmap(bitmap, CompressFormat.JPEG, destImagePath, 90);

            if (destImageFile != null) {
                return destImageFile.getPath();
            }
        }
        return null;
    }

    /**
     * Decodes at screen size, rotates upright, can add a watermark and writes JPEG at quality 100.
     * The destination path is returned even if decoding or writing failed.
     */
    public static String saveRotatedBitmap(String srcImagePath, String distImagePath, WatermarkInfo watermarkInfo) {
        int orientationDegrees = readPictureDegree(srcImagePath);
        Bitmap photo = decodeScaledBitmap(ResourceUtils.getAppContext(), srcImagePath);
        Bitmap rotatedBitmap;
        // readPictureDegree yields only 0, 90, 180 or 270, so this test matches any non-zero
        // rotation.
        if (orientationDegrees % 360 != 0) {
            rotatedBitmap = rotateBitmap(orientationDegrees, photo);
        } else {
            rotatedBitmap = photo;
        }
        //加水印
        if (watermarkInfo != null) {
            rotatedBitmap = addWatermark(rotatedBitmap, watermarkInfo);
        }
        //目标路径为空时覆盖原图
        String destPath = TextUtils.isEmpty(distImagePath) ? srcImagePath : distImagePath;
        FileOutputStream fileOutputStream = null;
        try {
            if (rotatedBitmap != null) {
                fileOutputStream = new FileOutputStream(destPath);
                if (rotatedBitmap.compress(CompressFormat.JPEG, 100, fileOutputStream)) {
                    // Because the pixels are already upright, EXIF is reset to normal, but only
                    // after a successful compress, so viewers do not rotate the image again.
                    writeExifOrientation(destPath, 0);
                }
                fileOutputStream.flush();
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(fileOutputStream);
            // This method frees the bitmap it decoded, whether or not writing succeeded.
            if (rotatedBitmap != null && !rotatedBitmap.isRecycled()) {
                rotatedBitmap.recycle();
            }
        }
        return destPath;
    }

    /**
     * Uses JPEG quality 90 when isSpostPicture is set and 80 otherwise. Only the EXIF tag records
     * orientationDegree; the pixels are not rotated. Returns true only when compress succeeded.
     */
    public static boolean saveCompressed(boolean isSpostPicture, Bitmap bitmap, int orientationDegree, String filePath) {
        boolean done = false;
        FileOutputStream fileOutputStream = null;
        try {
            File imgFile = new File(filePath);
            fileOutputStream = new FileOutputStream(imgFile);
            if (bitmap != null && bitmap.compress(CompressFormat.JPEG, isSpostPicture ? 90 : 80, fileOutputStream)) {
                writeExifOrientation(filePath, orientationDegree);
                done = true;
            }
        } catch (OutOfMemoryError e) {
            // 失败时返回 false
        } catch (FileNotFoundException e) {
            // 失败时返回 false
        } finally {
            // The flush and close run in finally; an IOException there is printed and does not
            // change the result.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return done;
    }

    /**
     * Returns null for a blank path or an image that cannot be read, which shows as a zero
     * dimension. Otherwise preOptions is left filled so the caller can reuse outWidth and
     * outHeight.
     */
    private static int[] readScaledSize(int maxLen, String srcImage, Options preOptions) {
        if (StringUtils2.isBlank(srcImage)) {
            return null;
        }
        preOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcImage, preOptions);
        if (0 == preOptions.outHeight || 0 == preOptions.outWidth) {
            return null;
        }
        int[] scaledXY = computeScaledSize(preOptions.outWidth, preOptions.outHeight, maxLen);
        return scaledXY;
    }

    /**
     * 按exif方向旋转图片后写入contentFileName文件，contentFileName为空时覆盖原文件
     */
    public static String saveImageFile(String srcImageFile, String contentFileName) {
        return saveRotatedBitmap(srcImageFile, contentFileName, null);
    }

    public static File saveHighQualityJpeg(Bitmap bm, String destPath) {
        return saveJpeg(bm, destPath, 90);
    }

    /**
     * Returns null if the MD5 algorithm is unavailable.
     */
    private static byte[] getMD5(byte[] bytes) {
        byte[] digest = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(bytes);
            digest = md.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return digest;
    }

    /** The bitmap as PNG bytes, recycling it afterwards when asked; null gives null. */
    public static byte[] toPngBytes(Bitmap bitmap, boolean recycle) {
        return compressToBytes(bitmap, CompressFormat.PNG, 100, recycle);
    }

    /** The bitmap as JPEG bytes (quality 100, for share thumbnails), recycling it when asked. */
    public static byte[] toByteArray(Bitmap bitmap, boolean recycle) {
        return compressToBytes(bitmap, CompressFormat.JPEG, 100, recycle);
    }

    /**
     * The bitmap is recycled only after its bytes are in the stream, so the returned array stays
     * valid.
     */
    private static byte[] compressToBytes(Bitmap bitmap, CompressFormat format, int quality, boolean recycle) {
        if (bitmap == null) {
            return null;
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bitmap.compress(format, quality, out);
        if (recycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }

    /**
     * BigInteger reads the digest as signed two's complement and abs() drops the sign. The result
     * therefore uses only 0-9 and a-z, and its length varies because leading zeros disappear.
     */
    public static String md5Base36(String content) {
        byte[] bt = getMD5(content.getBytes());
        BigInteger bi = new BigInteger(bt);
        bi = bi.abs();
        String s = bi.toString(36);
        return s;
    }

    /**
     * Using & when the URL already has a ? keeps existing parameters: a/b.jpg becomes
     * a/b.jpg?spec=180, and a/b?x=1 becomes a/b?x=1&spec=180.
     */
    public static String appendSpec180(String url) {
        if (url == null) return null;
        StringBuilder sb = new StringBuilder(url);
        if (url.contains("?")) {
            sb.append("&spec=180");
        } else {
            sb.append("?spec=180");
        }
        return sb.toString();
    }

    /**
     * Same rule as appendSpec180, with spec=640.
     */
    public static String appendSpec640(String url) {
        if (url == null) return null;
        StringBuilder sb = new StringBuilder(url);
        if (url.contains("?")) {
            sb.append("&spec=640");
        } else {
            sb.append("?spec=640");
        }
        return sb.toString();
    }

    /**
     * Mirrored and undefined orientations fall to the default, and any read error also gives 0.
     */
    public static int readPictureDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * 目标尺寸的面积大于原图面积的1.1倍时不做采样，
     * 否则按2的幂计算采样率。
     */
    public static int computeSampleSize(int width, int height,
                                        int specWidth, int specHeight) {
        int w = specWidth;
        int h = specHeight;
        // Example: a 1000x1500 source for a 1080x1920 target compares 20,736,000 against
        // 16,500,000, so the result is 1 with no sampling.
        if (w * h * 10L > width * height * 11L) {
            return 1;
        }
        return calculateInSampleSize(width, height,
                specWidth, specHeight);
    }

    private static int calculateInSampleSize(int width, int height,
                                             int reqWidth, int reqHeight) {
        int inSampleSize = 1;

        // Example: 4000x3000 for 1000x750 has halves 2000x1500. The loop doubles to 2, then to 4
        // (1500/2=750 and 2000/2=1000 still meet the target), then stops at 375. The result is 4,
        // which decodes to 1000x750.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }
}
