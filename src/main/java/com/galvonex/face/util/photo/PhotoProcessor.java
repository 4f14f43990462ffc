/*
 * Turns camera or album image bytes into a saved JPEG, and helps choose camera sizes and display
 * rotation. processPhoto decodes the bytes, rotates and optionally mirrors them, then either crops
 * a square from the top or stamps a watermark band. It passes the result to saveBitmap, which
 * scales toward the ScaleUtils target and writes the file to an album or local store path. Each
 * stage recycles the bitmap it replaces, so only the newest bitmap in the chain stays usable.
 * findOptimalSize and getDisplayRotation are separate helpers used for camera setup.
 */
package com.galvonex.face.util.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Camera;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Surface;

import androidx.core.content.res.ResourcesCompat;

import com.melvenix.android.util.BitmapUtil2;
import com.melvenix.android.util.DensityUtils;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.ui.utils.DateUtil;
import com.galvonex.app.context.AppContextHolder;
import com.galvonex.common.util.DateUtils;
import com.galvonex.face.data.SignWaterMark;
import com.galvonex.log.Logger;
import com.galvonex.networksdk.NetworkConfig;
import com.galvonex.utils.MediaFileUtils;
import com.galvonex.utils.PathUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class PhotoProcessor {

    /**
     * Full line height: fontMetrics.top is negative (above the baseline) and bottom is positive,
     * so the difference is the whole span used to advance startY past a drawn line.
     */
    private static float fontHeight(Paint paint) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        return fontMetrics.bottom - fontMetrics.top;
    }

    /**
     * Turns a desired top edge into the baseline y that drawText expects; for example, top 100
     * with fontMetrics.top of -20 gives baseline 120.
     */
    private static float baselineY(Paint paint, int top) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        return top - fontMetrics.top;
    }

    /**
     * Returns the input bitmap untouched when there is no application context or the bitmap is
     * null or recycled; otherwise draws onto a fresh ARGB_8888 copy.
     */
    private static Bitmap addWatermark(Bitmap bitmap, SignWaterMark mark) {
        Context context = AppContextHolder.getApplication();
        Bitmap watermarkImage = bitmap;
        if (context == null) {
            return watermarkImage;
        }
        if (bitmap == null) {
            return watermarkImage;
        }
        if (bitmap.isRecycled()) {
            return watermarkImage;
        }
        try {
            watermarkImage = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(watermarkImage);
            canvas.drawBitmap(bitmap, 0, 0, null);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setDither(true);

            int color = ResourcesCompat.getColor(context.getResources(), com.galvonex.design.res.AppResources.color.photo_watermark, null);
            paint.setColor(color);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Scales every dp and sp measure from screen width to photo width; for example, a
            // 2160-wide photo on a 1080-wide screen gives rate 2, so the 100dp band becomes 200dp
            // worth of pixels.
            float rate = width * 1.0f / DensityUtils.getScreenWidth(context);

            float nameSize = DensityUtils.sp2px(context, 18) * rate;
            float metaSize = DensityUtils.sp2px(context, 12) * rate;

            int waterHeight = (int) (DensityUtils.dip2px(context, 100) * rate);
            int startX = (int) (DensityUtils.dip2px(context, 24) * rate);

            // The band covers the bottom waterHeight pixels across the full width, filled with the
            // photo_watermark color that the paint still holds.
            int startY = height - waterHeight;
            canvas.drawRect(0, startY, width, height, paint);

            startY += DensityUtils.dip2px(context, 16) * rate;
            color = ResourcesCompat.getColor(context.getResources(), com.galvonex.design.res.AppResources.color.fc6, null);
            paint.setColor(color);
            paint.setTextSize(nameSize);
            // An empty userName falls back to the current user's name from Me.
            canvas.drawText(TextUtils.isEmpty(mark.userName) ? Me.get().name : mark.userName,
                    startX, baselineY(paint, startY), paint);

            // The compound assignment truncates the float sum back to int before the next drawing
            // step.
            startY += (int) fontHeight(paint) + DensityUtils.dip2px(context, 4) * rate;

            int plumbWidth = (int) (DensityUtils.dip2px(context, 24) * rate);
            // plumbHeight is left unscaled here; rate is applied both when drawing the bar and
            // when advancing past it.
            int plumbHeight = DensityUtils.dip2px(context, 2);
            canvas.drawRect(startX, startY, startX + plumbWidth, startY + (int) (plumbHeight * rate), paint);

            startY += (int) (plumbHeight * rate) + DensityUtils.dip2px(context, 4) * rate;

            paint.setTextSize(metaSize);
            // Uses server time rather than the device clock, formatted to the minute, followed by
            // the zone offset in full-width parentheses.
            String signTime = DateUtil.formatDateWith(new Date(NetworkConfig.getInstance().getServerTime()), DateUtil.MINUTE_FORMAT) + "\uFF08" +
                    DateUtils.getSystemZoneOffset() + "\uFF09";
            canvas.drawText(signTime, startX, baselineY(paint, startY), paint);

            if (!TextUtils.isEmpty(mark.contentMsg)) {
                TextPaint textPaint = new TextPaint();
                textPaint.setColor(Color.WHITE);
                textPaint.setAntiAlias(true);
                textPaint.setDither(true);
                textPaint.setTextSize(metaSize);

                // Advances with the meta-size paint, whose text size matches textPaint, so the gap
                // equals one meta line plus 2dp.
                startY += (int) fontHeight(paint) + DensityUtils.dip2px(context, 2) * rate;

                // Wraps the content to the photo width minus the left margin on both sides;
                // StaticLayout draws at the origin, so the canvas is translated to startX and
                // startY first.
                StaticLayout layout = new StaticLayout(mark.contentMsg,
                        textPaint, width - startX * 2,
                        Layout.Alignment.ALIGN_NORMAL, 1.0F, 1.0F, false);
                canvas.translate(startX, startY);
                layout.draw(canvas);
            }
            canvas.save();
            canvas.restore();
            // The source is recycled only when a new bitmap was created; after this, callers must
            // use the returned bitmap.
            if (watermarkImage != bitmap) {
                bitmap.recycle();
            }
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
        return watermarkImage;
    }

    /**
     * Returns fileName on success, and null when the bitmap is null or recycled or when IO,
     * out-of-memory or illegal-argument errors are caught. The stream is closed in finally either
     * way.
     */
    private static String saveBitmap(String fileName, Bitmap bitmap, boolean squareCrop) {
        FileOutputStream outputStream = null;
        try {
            File file = new File(fileName);
            String path = null;
            if (bitmap != null) {
                try {
                    if (!bitmap.isRecycled()) {
                        int w = bitmap.getWidth();
                        int h = bitmap.getHeight();

                        outputStream = FileUtils.openOutputStream(file);
                        int[] scaledSize = ScaleUtils.computeScaledSize(w, h, squareCrop);
                        int tw = scaledSize[0]; //目标宽
                        int th = scaledSize[1]; //目标高

                        // Derives an integer divisor from the source and target sizes; dividing
                        // both sides by it gives a candidate size that keeps the aspect ratio.
                        int sampledSize = BitmapUtil2.computeSampleSize(h, w, tw, th);
                        int targetWidth = w / sampledSize;
                        int targetHeight = h / sampledSize;
                        if (targetWidth != w || targetHeight != h) {
                            Bitmap newBitmap;
                            // Keeps the sampled size when its area fits the target area
                            // (non-square only); otherwise scales exactly to tw by th. For
                            // example, 4000x3000 gives a target of 1440x1080, and with a sample
                            // size of 2 the 2000x1500 area is too large, so the result is
                            // 1440x1080.
                            if (targetWidth * targetHeight <= th * tw && !squareCrop) {
                                newBitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
                            } else {
                                newBitmap = Bitmap.createScaledBitmap(bitmap, tw, th, true);
                            }
                            bitmap.recycle();
                            bitmap = newBitmap;
                        }
                        if (!bitmap.isRecycled()) {
                            // Square crops are written at quality 100, others at 90.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, squareCrop ? 100 : 90, outputStream);
                        }
                        path = fileName;
                    }
                } catch (IOException e) {
                    Logger.d("CaptureOp", "save Photo to album failed at IO.");
                } catch (OutOfMemoryError e) {
                    Logger.d("CaptureOp", "save Photo to album failed at OOM.");
                } catch (IllegalArgumentException e) {
                    Logger.d("CaptureOp", "cannot use a recycled source in createBitmap.");
                }
            }
            return path;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null for null or empty data, or for bytes that BitmapFactory cannot decode.
     */
    public static String processPhoto(boolean fromAlbum, byte[] data, int rotation, boolean squareCrop, boolean reverseFace, SignWaterMark waterMark) {
        if (data != null && data.length > 0) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap == null) {
                return null;
            }
            Matrix matrix = new Matrix();
            // The mirror is applied after the rotation; createBitmap with a matrix shifts the
            // transformed bounds so the flipped image still starts at zero.
            matrix.setRotate(rotation);
            if (reverseFace) {
                matrix.postScale(-1, 1);
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
            // createBitmap can return the same instance when the matrix changes nothing, so the
            // source is recycled only when a new bitmap came back.
            if (rotateBitmap != bitmap) {
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            bitmap = rotateBitmap;

            if (squareCrop) {
                // 按旋转后的宽度从顶部裁出正方形
                int cropWidth = bitmap.getWidth();
                // Keeps the full width and takes at most that many rows from the top; 1080x1920
                // becomes 1080x1080, while a landscape 1920x1080 is left at 1920x1080.
                rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, cropWidth, Math.min(bitmap.getHeight(), cropWidth), null, false);
                if (bitmap != rotateBitmap) {
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
                bitmap = rotateBitmap;
            }

            // Square crops never get a watermark.
            if (!squareCrop && waterMark != null) {
                bitmap = addWatermark(bitmap, waterMark);
            }
            return saveBitmap(
                    fromAlbum ? getAlbumFilePath() : getCameraFilePath(),
                    bitmap,
                    squareCrop);
        }
        return null;
    }

    private static String getAlbumFilePath() {
        String fileName = MediaFileUtils.buildImageName(null);
        return MediaFileUtils.getPicturePath(fileName);
    }

    /**
     * 获取保存图片的本地路径
     *
     * @return String
     */
    private static String getCameraFilePath() {
        String imgName = MediaFileUtils.buildImageName(null);
        return PathUtils.getLocalFileStoreDir() + imgName;
    }

    /**
     * First picks the largest supported size whose short-to-long ratio exactly equals the wanted
     * one, capped at 2960 by 1440; ties go to the later entry because of >=. Otherwise it takes
     * the largest size whose area does not exceed the wanted area, with long side at most 2960 and
     * short side at most wantWight. Returns null for an empty list or when nothing qualifies.
     */
    public static Camera.Size findOptimalSize(List<Camera.Size> suportedSizes, int wantWight, int wantHeight) {
        if (suportedSizes == null || suportedSizes.size() <= 0) {
            return null;
        }

        Camera.Size optimalSize;
        int fitIndex = -1;
        int bestArea = 0;

        float wantAspect = aspectRatio(wantWight, wantHeight);
        final int suportedSizesCount = suportedSizes.size();
        for (int i = 0; i < suportedSizesCount; i++) {
            final Camera.Size tempSize = suportedSizes.get(i);
            float currentAspect = aspectRatio(tempSize.width, tempSize.height);
            // Exact float equality; 1920x1080 and 1280x720 both give 0.5625 and match, in either
            // orientation.
            if (currentAspect == wantAspect
                    && tempSize.width * tempSize.height >= bestArea
                    && Math.max(tempSize.width, tempSize.height) <= 2960
                    && Math.min(tempSize.width, tempSize.height) <= 1440) {
                fitIndex = i;
                bestArea = tempSize.width * tempSize.height;
            }
        }

        if (fitIndex != -1) {
            optimalSize = suportedSizes.get(fitIndex);
        } else {
            int maxArea = 0;
            for (int i = 0; i < suportedSizes.size(); i++) {
                Camera.Size size = suportedSizes.get(i);
                if ((size.height * size.width) >= maxArea
                        && (size.height * size.width) <= wantWight * wantHeight
                        && Math.max(size.width, size.height) <= 2960
                        && Math.min(size.width, size.height) <= wantWight) {
                    maxArea = (size.height * size.width);
                    fitIndex = i;
                }
            }
            if (fitIndex == -1) {
                optimalSize = null;
            } else {
                optimalSize = suportedSizes.get(fitIndex);
            }
        }

        return optimalSize;
    }

    /**
     * Short side over long side, so the value lies in 0 to 1 regardless of orientation; two zero
     * sides give NaN, which matches nothing.
     */
    private static float aspectRatio(int wight, int height) {
        int max = Math.max(wight, height);
        int min = Math.min(wight, height);
        return (float) min * 1.0f / max;
    }

    /**
     * Any camera id other than 1 returns 90 without querying the camera. For id 1, a front camera
     * with orientation 270 and ROTATION_90 gives (270 + 90) % 360 = 0; a back camera uses
     * orientation minus degrees, wrapped into 0 to 359.
     */
    public static int getDisplayRotation(int activityRotation, int cameraID, boolean Reverse) {
        if (cameraID != 1) {
            return 90;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraID, info);
        int degrees = 0;
        switch (activityRotation) {
            case Surface.ROTATION_0: {
                degrees = 0;
                break;
            }
            case Surface.ROTATION_90: {
                degrees = 90;
                break;
            }
            case Surface.ROTATION_180: {
                degrees = 180;
                break;
            }
            case Surface.ROTATION_270: {
                degrees = 270;
                break;
            }
            default:
                break;
        }
        int result = 0;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            if (Reverse) {
                // Mirrors the angle, for example 90 becomes 270, and 0 stays 0 because of the
                // final modulo.
                result = (360 - result) % 360;
            }
        } else { // back-facing
            result = (info.orientation - degrees + 360) % 360;
        }
        return result;
    }
}
