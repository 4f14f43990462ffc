package com.melvenix.android.ui.activity;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.jgxxjs.yzj.R;

/**
 * 在相机预览时显示聚焦图片的SurfaceView
 * <p>
 * 这个类在支持的平台上提供了连续聚焦功能
 */
public class MobilePhotoCameraPreview extends SurfaceView implements
        SurfaceHolder.Callback {

    private ImageView focusImage;
    private boolean continuousFocusEnabled;
    private boolean focusIndicatorVisible;

    private Camera camera;
    private SurfaceHolder surfaceHolder;

    public MobilePhotoCameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /**
     * 设置预览所用的相机
     */
    public void setCamera(Camera camera) {
        this.camera = camera;
    }

    /**
     * 暂停预览，然后重新载入预览
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        // 如果预览处于不可用的状态
        if (holder.getSurface() == null) {
            return;
        }

        stopPreview();

        startPreview(holder);
    }

    /**
     * 保存surface并载入预览
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.surfaceHolder = holder;
        startPreview(holder);
    }

    /**
     * 载入预览
     */
    private void startPreview(SurfaceHolder holder) {
        try {
            if (holder != null && holder.getSurface() != null) {
                camera.setPreviewDisplay(holder);

                camera.setDisplayOrientation(90);

                // 启用连续聚焦时，根据聚焦状态显示或移除聚焦图片
                if (continuousFocusEnabled
                        && Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                    Camera.Parameters parameters = camera.getParameters();
                    parameters
                            .setFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    camera.setParameters(parameters);

                    if (focusIndicatorVisible) {
                        resetFocusImage();
                    } else {
                        focusImage
                                .setImageResource(R.drawable.login_img_headpic_bg_normal);
                    }

                    camera.setAutoFocusMoveCallback(new Camera.AutoFocusMoveCallback() {
                        @Override
                        public void onAutoFocusMoving(boolean start, Camera camera) {
                            animateFocus(!start);
                        }
                    });
                }

                camera.startPreview();
            }
        } catch (Exception e) {
            Log.e("MobilePhotoCameraPreview", "Error starting camera preview", e);
        }
    }

    /**
     * 聚焦时聚焦图片变大或者变小
     */
    private void animateFocus(boolean show) {
        ScaleAnimation fade;
        if (show) {
            fade = new ScaleAnimation(.5f, 1, .5f, 1, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        } else {
            fade = new ScaleAnimation(1, .5f, 1, .5f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        }
        fade.setDuration(100);
        fade.setFillAfter(true);
        focusImage.startAnimation(fade);
    }

    /**
     * 在surface消除的时候停止预览
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopPreview();
    }

    private void stopPreview() {
        try {
            camera.stopPreview();
        } catch (Exception e) {
            return;
        }
    }

    public void resetFocusImage() {
        focusImage.clearAnimation();
        focusImage.setImageResource(0);
    }
}
