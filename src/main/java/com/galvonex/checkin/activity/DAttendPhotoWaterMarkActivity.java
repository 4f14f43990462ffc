/*
 * Stamps a watermark onto a captured attendance photo and hands the photo back to the caller.
 * start launches the screen for a result. onCreate reads the extras, and initView checks that the
 * photo file exists, shows a preview, and runs drawWaterMark in the background. drawWaterMark
 * paints a bottom band with a name, the server time with the zone offset, and a status text. It
 * then overwrites the thumbnail file and updates the size and rotation on the ImageUrl.
 * returnResult sends back the same extras keys with RESULT_OK. A missing or absent photo is
 * returned at once, unchanged.
 */
package com.galvonex.checkin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.domain.ImageUrl;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.ui.utils.DateUtil;
import com.galvonex.camera.capture.CaptureStorage;
import com.galvonex.common.util.DateUtils;
import com.galvonex.log.Logger;
import com.galvonex.networksdk.NetworkConfig;
import com.galvonex.utils.RxThreads;

import io.reactivex.functions.Consumer;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.util.Date;

public class DAttendPhotoWaterMarkActivity extends MelveNixFragmentActivity {

    /**
     * The same three keys are used for the launch intent and for the result intent.
     */
    private static final String EXTRA_SIGN_WATERMARK_FROM = "extra_sign_watermark_from";

    private static final String EXTRA_SIGN_WATERMARK_SUGGEST = "extra_sign_watermark_suggest";

    private static final String EXTRA_SIGN_WATERMARK_PHOTO_SOURCE = "extra_sign_watermark_photo_source";

    /**
     * 图片来源
     */
    private int fromType;

    /**
     * 打卡状态提示信息
     */
    private String suggestText;

    private ImageView imageView;

    private ImageUrl photoSource;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_photo_filter);

        readIntentExtras();

        initView();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // With no intent, photoSource stays null, so initView returns the result right away.
        if (intent == null) return;

        // The default 0 matches none of the codes in buildWaterMarkText, so the status text is
        // shown as given.
        fromType = intent.getIntExtra(EXTRA_SIGN_WATERMARK_FROM, 0);
        suggestText = intent.getStringExtra(EXTRA_SIGN_WATERMARK_SUGGEST);
        photoSource = ResourceUtils.cast(intent.getSerializableExtra(EXTRA_SIGN_WATERMARK_PHOTO_SOURCE));

        Logger.d("SignPhotoWaterMark", "获取到当前处理的拍照文件:" + (photoSource == null ? "null" : photoSource.toString()));
    }

    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_SIGN_WATERMARK_PHOTO_SOURCE, photoSource);
        intent.putExtra(EXTRA_SIGN_WATERMARK_FROM, fromType);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }


    /**
     * 获取文本高度
     */
    private static float getTextHeight(Paint textPaint) {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // The full line height from the top to the bottom metric, so a stacked row clears any
        // descenders.
        return fm.bottom - fm.top;
    }

    /**
     * 获取文本baseline
     */
    private static float getTextBaseline(Paint textPaint, float pivotY) {
        // top is negative, so subtracting it puts the glyph top at pivotY; with top -20 and pivotY
        // 100 the baseline is 120.
        return pivotY - textPaint.getFontMetrics().top;
    }

    private Bitmap loadRotatedBitmap(ImageUrl photoSource) {
        Bitmap bitmap = ImageUtils.loadBitmap(getApplicationContext(), photoSource.getThumbUrl());
        int rotate = photoSource.getRotateDegree();
        // A multiple of 360, including 0, needs no rotation; 90 or 270 rotates the pixels.
        if (rotate % 360 != 0) {
            bitmap = ImageUtils.rotateBitmap(rotate, bitmap);
        }

        // Canvas needs a mutable bitmap; an immutable decode result is copied as ARGB_8888 so it
        // can be drawn on.
        if (bitmap != null && !bitmap.isMutable()) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        return bitmap;
    }

    /**
     * @param statusCustom 针对考勤模块：状态自定义
     */
    public static void start(Activity activity, int from, String statusCustom, ImageUrl photoSource, int requestCode) {
        Intent intent = new Intent(activity, DAttendPhotoWaterMarkActivity.class);
        intent.putExtra(EXTRA_SIGN_WATERMARK_FROM, from);
        intent.putExtra(EXTRA_SIGN_WATERMARK_SUGGEST, statusCustom);
        intent.putExtra(EXTRA_SIGN_WATERMARK_PHOTO_SOURCE, photoSource);

        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Called from the subscribe callback in initView. It returns null or a recycled bitmap without
     * saving anything, so in that case the file stays unwatermarked.
     */
    private synchronized Bitmap drawWaterMark(String statusCustom, int from) throws Exception {
        Bitmap bitmap = loadRotatedBitmap(photoSource);
        if (bitmap == null || bitmap.isRecycled()) return bitmap;

        Context context = MelvenixApplication.getContext();
        Canvas canvas = new Canvas(bitmap);

        Paint tPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tPaint.setDither(true);
        int photoWatermarkColor = ResourcesCompat.getColor(context.getResources(), R.color.photo_watermark, null);
        tPaint.setColor(photoWatermarkColor);

        int width = bitmap.getWidth(), height = bitmap.getHeight();
        // sizes are scaled from screen units to the photo's resolution
        float scale;
        // Screen-based sizes are scaled to the photo. Landscape photos use the height ratio, never
        // below 1. Portrait photos use the width ratio with no floor: a 3000-wide photo on a 1080
        // px wide screen gives a scale of about 2.78.
        if (width > height) {
            scale = Math.max(height * 1.0f / DensityUtils.getScreenHeight(context), 1.0f);
        } else {
            scale = width * 1.0f / DensityUtils.getScreenWidth(context);
        }
        float mTextSize = DensityUtils.sp2px(context, 18) * scale;
        float mTextSize2 = DensityUtils.sp2px(context, 12) * scale;
        float mSpeedHeight = DensityUtils.dip2px(context, 100) * scale;
        int mSpeedMargin = Math.round(DensityUtils.dip2px(context, 24) * scale);

        // Draws the background band of scaled height 100dp across the full width at the bottom, in
        // the watermark color.
        canvas.drawRect(0, height - mSpeedHeight, width, height, tPaint);

        // The first text row starts 16dp (scaled) below the top of the band.
        float mPointHeight = height - mSpeedHeight + DensityUtils.dip2px(context, 16) * scale;

        tPaint.setColor(ResourcesCompat.getColor(context.getResources(), R.color.fc6, null));
        tPaint.setTextSize(mTextSize);
        canvas.drawText(Me.get().name, mSpeedMargin, getTextBaseline(tPaint, mPointHeight), tPaint);

        // A short bar 24dp wide and 2dp tall sits 4dp below the name row and uses the same paint
        // color.
        float lineTop = mPointHeight + getTextHeight(tPaint) + DensityUtils.dip2px(context, 4) * scale;
        canvas.drawRect(mSpeedMargin, lineTop,
                mSpeedMargin + DensityUtils.dip2px(context, 24) * scale,
                lineTop + DensityUtils.dip2px(context, 2) * scale,
                tPaint
        );

        tPaint.setTextSize(mTextSize2);
        float pointWeather = lineTop + DensityUtils.dip2px(context, 4) * scale;
        // The stamp uses the server clock rather than the device clock, followed by the zone
        // offset in full-width parentheses.
        String date = DateUtil.formatDateWith(new Date(NetworkConfig.getInstance().getServerTime()),
                DateUtil.MINUTE_FORMAT);
        String zoneOffset = "（" + DateUtils.getSystemZoneOffset() + "）";
        canvas.drawText(date + zoneOffset, mSpeedMargin, getTextBaseline(tPaint, pointWeather), tPaint);

        float mTempPointY = pointWeather + getTextHeight(tPaint) + DensityUtils.dip2px(context, 2) * scale;
        String watermarkText = buildWaterMarkText(statusCustom, from);
        TextPaint textPaint = new TextPaint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setTextSize(mTextSize2);
        // StaticLayout wraps the status text to the photo width minus both margins, so long text
        // breaks into lines instead of running off the edge.
        StaticLayout staticLayout = new StaticLayout(
                watermarkText,
                textPaint,
                width - mSpeedMargin * 2,
                Layout.Alignment.ALIGN_NORMAL,
                1.0f, 1.0f, false);
        // StaticLayout draws at the canvas origin, so the canvas is moved to the margin and row
        // position first.
        canvas.translate(mSpeedMargin, mTempPointY);
        staticLayout.draw(canvas);

        canvas.save();
        canvas.restore();

        // Overwrites the thumbnail file in place, so the path the caller already holds now points
        // to the watermarked image.
        saveThumbnail(bitmap);

        String thumbUrl = photoSource.getThumbUrl();
        // Rotation and size are read back from the rewritten file so the returned ImageUrl
        // describes what is now on disk.
        int rotateDegree = ImageUtils.readPictureDegree(thumbUrl);
        photoSource.setSize((new File(thumbUrl)).length());
        photoSource.setRotateDegree(rotateDegree);

        return bitmap;
    }

    /**
     * Codes 100, 200 and 300 prefix a localized label to statusCustom. Code 400 maps known status
     * codes, case-insensitively, to localized text, and anything else to a fallback. Any other
     * code returns statusCustom as it is.
     */
    private String buildWaterMarkText(String statusCustom, int from) {
        String waterMarkStatusDesc;
        if (100 == from) {
            waterMarkStatusDesc = ResourceUtils.getString2(R.string.water_mark_inner_text) + statusCustom;
        } else if (200 == from) {
            waterMarkStatusDesc = ResourceUtils.getString2(R.string.water_mark_outter_text) + statusCustom;
        } else if (300 == from) {
            waterMarkStatusDesc = ResourceUtils.getString2(R.string.water_mark_notnetwork_text) + statusCustom;
        } else if (400 == from) {
            if ("LATE".equalsIgnoreCase(statusCustom)) {
                statusCustom = ResourceUtils.getString2(R.string.water_mark_late_text);
            } else if ("EARLYLEAVE".equalsIgnoreCase(statusCustom)) {
                statusCustom = ResourceUtils.getString2(R.string.water_mark_earlyleave_text);
            } else if ("NOTCLOCKIN_MORNING".equalsIgnoreCase(statusCustom)) {
                statusCustom = ResourceUtils.getString2(R.string.water_mark_notclockin_morning_text);
            } else if ("NOTCLOCKIN_AFTERNOON".equalsIgnoreCase(statusCustom)) {
                statusCustom = ResourceUtils.getString2(R.string.water_mark_notclockin_afternoon_text);
            } else if ("ABSENCE".equalsIgnoreCase(statusCustom)) {
                statusCustom = ResourceUtils.getString2(R.string.water_mark_absence_text);
            } else {
                statusCustom = ResourceUtils.getString2(R.string.water_mark_else_text);
            }

            waterMarkStatusDesc = statusCustom;
        } else {
            waterMarkStatusDesc = statusCustom;
        }

        return waterMarkStatusDesc;
    }

    private void initView() {
        imageView = (ImageView) findViewById(R.id.imgPicFilter);
        findViewById(R.id.ly_control).setVisibility(View.GONE);

        // Without a readable thumbnail file there is nothing to stamp, so the unchanged photo goes
        // straight back.
        if (photoSource == null || TextUtils.isEmpty(photoSource.getThumbUrl()) || !CaptureStorage.fileExists(photoSource.getThumbUrl())) {
            returnResult();
            return;
        }

        // Shows the photo without the watermark while the stamping runs in the background.
        Bitmap rotated = loadRotatedBitmap(photoSource);
        imageView.setImageBitmap(rotated);

        LoadingDialogHelper.getInstance().showLoadingCancelable(DAttendPhotoWaterMarkActivity.this,
                ResourceUtils.getString2(R.string.ext_148), false, false);

        RxThreads.subscribeAsync(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                Object bitmap = drawWaterMark(suggestText, fromType);
                // RxJava 2 does not accept null in onNext, so a plain Object stands in; the
                // consumer tells the two apart with instanceof.
                if (bitmap == null) {
                    bitmap = new Object();
                }
                emitter.onNext(bitmap);
                emitter.onComplete();
            }
        }, new Consumer<Object>() {
            @Override
            public void accept(Object result) throws Exception {
                if (result instanceof Bitmap) {
                    Bitmap bitmap = (Bitmap) result;
                    imageView.setImageBitmap(bitmap);
                }
                LoadingDialogHelper.getInstance().dismissLoading();
                // The result is returned whether or not a watermarked bitmap came back.
                returnResult();
            }
        });

    }

    /**
     * The drawable is detached from the view before its bitmap is recycled, so the view never
     * draws a recycled bitmap.
     */
    private void recycleImage(ImageView imageView) {
        if (imageView == null || imageView.getDrawable() == null) return;

        BitmapDrawable bd = (BitmapDrawable) imageView.getDrawable();
        imageView.setImageDrawable(null);
        if (bd != null) {
            Bitmap bitmap = bd.getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    private void saveThumbnail(Bitmap bitmap) {
        // Saves at JPEG-style quality 60 below API 23 (M) and 70 from M upward.
        int quality = 60;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            quality = 70;
        }
        ImageUtils.saveBitmap(bitmap, photoSource.getThumbUrl(), quality);
    }

    @Override
    protected void onDestroy() {
        // Frees the preview bitmap and closes any loading dialog still showing, before the
        // activity is torn down.
        recycleImage(imageView);
        LoadingDialogHelper.getInstance().dismissLoading();
        super.onDestroy();
    }
}
