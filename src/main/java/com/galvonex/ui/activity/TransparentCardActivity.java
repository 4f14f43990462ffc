/*
 * Shows a card image, downloaded by id, in a layout that follows device orientation. onCreate
 * reads "tag_img_id", takes the current display rotation and calls refreshImage, which loads the
 * original image upright for rotation 0 or 180 and rotated for 90 or 270. An
 * OrientationEventListener posts each sensor reading to rotationHandler. When system auto-rotate
 * is on, the handler maps the angle to a rotation index and reloads only when that index changes.
 * Tapping the background or the rotated image closes the screen, and the rotate button switches to
 * the rotated view.
 */
package com.galvonex.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.jgxxjs.yzj.R;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.LoadingDialogHelper;
import com.galvonex.utils.helper.YzjRemoteUrlAssembler;

/**
 * 透明卡片预览
 */
public class TransparentCardActivity extends Activity implements View.OnClickListener{
    /**
     * 图片id
     */
    private String imageId;
    private ImageView cardImageView;
    private RelativeLayout rootLayout;
    private ImageView rotateButton;
    private ImageView maxImageView;
    /**
     * Holds a Surface.ROTATION_* value; it starts from the display rotation and afterwards only
     * takes 0, 90 or 270 from toRotationIndex.
     */
    private int rotation;
    private OrientationEventListener mOrientationListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_transparent);
        Intent intent = getIntent();
        imageId = intent.getStringExtra("tag_img_id");
        cardImageView = (ImageView) findViewById(R.id.iv_card);
        rootLayout = (RelativeLayout)findViewById(R.id.rl_root);
        rotateButton = (ImageView)findViewById(R.id.iv_rotate);
        maxImageView = (ImageView) findViewById(R.id.iv_max);
        rootLayout.setOnClickListener(this);
        maxImageView.setOnClickListener(this);
        rotateButton.setOnClickListener(this);
        rotation = getWindowManager().getDefaultDisplay().getRotation();
        refreshImage();

        // Readings go through a Handler message, so the reloads run on the main thread where
        // rotationHandler was created.
        mOrientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                Message msg = new Message();
                msg.obj = orientation;
                rotationHandler.sendMessage(msg);
            }
        };
        // If the sensor cannot report orientation, the image keeps the layout chosen from the
        // initial display rotation.
        if (mOrientationListener.canDetectOrientation()) {
            mOrientationListener.enable();
        } else {
            mOrientationListener.disable();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mOrientationListener.disable();
        // Drops queued readings so that no reload starts after the screen is destroyed.
        rotationHandler.removeCallbacksAndMessages(null);
    }

    private Handler rotationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // With auto-rotate off in system settings (0 is the default when the setting is
            // absent), sensor readings are ignored.
            if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0) {
                return;
            }
            int rota = (int) msg.obj;
            // Comparing indices rather than raw degrees means readings within one band cause no
            // reload; for example, 100 then 120 are both ROTATION_90.
            if (rotation != toRotationIndex(rota)) {
                rotation = toRotationIndex(rota);
                refreshImage();
            }
        }
    };

    /**
     * Maps degrees to bands: values strictly between 225 and 315 give ROTATION_270, values
     * strictly between 45 and 135 give ROTATION_90, and everything else, including the borders and
     * -1 for an unknown reading, gives ROTATION_0. For example, 250 gives ROTATION_270 and 180
     * gives ROTATION_0.
     */
    private int toRotationIndex(int ori) {
        if (ori > 225 && ori < 315){
            return  Surface.ROTATION_270;
        }else if (ori > 45 && ori < 135){
            return  Surface.ROTATION_90;
        }else {
            return  Surface.ROTATION_0;
        }
    }

    private void refreshImage() {
        // ROTATION_180 can only come from the initial display rotation, since toRotationIndex
        // never returns it.
        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
            loadUprightImage();
        } else {
            loadRotatedImage();
        }
    }


    /**
     * Hides the rotated view, the card and the rotate button while the original image downloads.
     */
    private void loadUprightImage() {
        maxImageView.setVisibility(View.GONE);
        LoadingDialogHelper.getInstance().showLoadingRes(this, R.string.ext_256);
        cardImageView.setVisibility(View.GONE);
        rotateButton.setVisibility(View.GONE);
        // The URL is built from imageId, the ORIGINAL download type and "common";
        // R.drawable.no_photo is passed to the loader as well.
        ImageLoaderUtils.loadBitmapWithProgress(this, YzjRemoteUrlAssembler.getDownloadUrl(imageId,
                YzjRemoteUrlAssembler.DownloadType.ORIGINAL,"common"), R.drawable.no_photo, new ImageLoaderUtils.BitmapProgressCallback() {
            @Override
            public void onProgress(long loadedSize, long totalSize) {
            }

            @Override
            public void onConnecting() {

            }

            @Override
            public void onDelivered() {

            }

            @Override
            public void onDownloaded() {

            }

            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                LoadingDialogHelper.getInstance().dismissLoading();
                cardImageView.setImageBitmap(bitmap);
                cardImageView.setVisibility(View.VISIBLE);
                // The rotate button appears only for a landscape-shaped bitmap; for example,
                // 800x600 shows it and 600x800 does not.
                if (bitmap.getHeight() < bitmap.getWidth()){
                    rotateButton.setVisibility(View.VISIBLE);
                }
            }
        });


    }

    private void loadRotatedImage() {
        cardImageView.setVisibility(View.GONE);
        rotateButton.setVisibility(View.GONE);
        LoadingDialogHelper.getInstance().showLoadingRes(this, R.string.ext_256);
        ImageLoaderUtils.loadBitmapWithProgress(this, YzjRemoteUrlAssembler.getDownloadUrl(imageId,
                YzjRemoteUrlAssembler.DownloadType.ORIGINAL,"common"), R.drawable.no_photo, new ImageLoaderUtils.BitmapProgressCallback() {
            @Override
            public void onProgress(long loadedSize, long totalSize) {
            }

            @Override
            public void onConnecting() {

            }

            @Override
            public void onDelivered() {

            }

            @Override
            public void onDownloaded() {

            }

            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                // Rotation 90 turns the image by 270 degrees, while rotation 270 and any other
                // value keep 90. Other values occur when the rotate button is used with an upright
                // screen.
                int angle = 90;
                if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270){
                    //最小程度的旋转，即向上或者逆时针对齐
                    if (rotation == Surface.ROTATION_90){
                        angle = 270;
                    }
                }
                Matrix matrix = new Matrix();
                matrix.postRotate(angle);
                // Builds a new bitmap through the matrix, with filtering on; a 90 or 270 degree
                // turn swaps the dimensions, so an 800x600 image becomes 600x800.
                Bitmap rotatedImage = Bitmap.createBitmap(bitmap,0,0,
                        bitmap.getWidth(),bitmap.getHeight(),matrix,true);
                LoadingDialogHelper.getInstance().dismissLoading();
                maxImageView.setImageBitmap(rotatedImage);
                maxImageView.setVisibility(View.VISIBLE);

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the background or the rotated image closes the screen.
            case R.id.rl_root:
            case R.id.iv_max:
                finish();
                break;
            case R.id.iv_rotate:
                // Shows the rotated view without changing rotation; with rotation at 0 the image
                // is turned by 90 degrees.
                loadRotatedImage();
                break;
        }
    }

}
