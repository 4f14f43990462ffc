/*
 * Crops an image with uCrop's gesture crop view and returns the outcome to the caller wrapped in a
 * CropResult. onCreate reads the input and output URIs, aspect ratio and maximum size from the
 * Intent. setupCropView then loads the image using those values, so the extras must be read before
 * initView. The onClip methods handle cancel, done and reset. Cropping saves in the background,
 * and its callbacks, like a load failure, go through sendResult, which finishes with RESULT_OK and
 * leaves success to CropResult.isSuccess.
 */
package com.galvonex.func.imge;

import android.content.Intent;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.yalantis.ucrop.callback.BitmapCropCallback;
import com.yalantis.ucrop.view.GestureCropImageView;
import com.yalantis.ucrop.view.TransformImageView;
import com.yalantis.ucrop.view.UCropView;
import com.galvonex.func.res.R;

/**
 * 编辑图片的截取
 * 使用的ucrop框架
 */
public class IMGCropActivity extends AppCompatActivity {

    /**
     * Set only when setupCropView has both URIs; otherwise it stays null, which makes the done and
     * reset actions do nothing.
     */
    private GestureCropImageView cropImageView;
    private Uri mInputUri;
    private Uri mOutputUri;
    /**
     * Target width-to-height ratio; the default of 1 gives a square crop.
     */
    private float mRatio;
    /**
     * Upper bounds in pixels for the saved image, each defaulting to 640.
     */
    private int maxResultImageSizeX;
    private int maxResultImageSizeY;

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            mInputUri = intent.getParcelableExtra("com.galvonex.func.imageedit.InputUri");
            mOutputUri = intent.getParcelableExtra("com.galvonex.func.imageedit.OutputUri");
            mRatio = intent.getFloatExtra("com.galvonex.func.imageedit.CropAspectRatio", 1f);
            maxResultImageSizeY = intent.getIntExtra("com.galvonex.func.imageedit.ImageHeight", 640);
            maxResultImageSizeX = intent.getIntExtra("com.galvonex.func.imageedit.ImageWidth", 640);
        }
    }

    private void setupCropView(@NonNull UCropView ucrop) {
        // Without both URIs nothing is loaded and no result is sent, so the screen stays open with
        // an empty crop view.
        if (mInputUri == null || mOutputUri == null) {
            return;
        }
        // Errors are printed and sent back as an error result, and the screen closes. cropImageView
        // may already be assigned even though the image failed to load.
        try {
            cropImageView = ucrop.getCropImageView();
            // The image is decoded in the background; a failure there is reported to this listener.
            cropImageView.setTransformImageListener(new TransformImageView.TransformImageListener() {
                @Override
                public void onLoadComplete() {
                }

                @Override
                public void onLoadFailure(@NonNull Exception e) {
                    sendResult(buildErrorResult(e));
                }

                @Override
                public void onRotate(float currentAngle) {
                }

                @Override
                public void onScale(float currentScale) {
                }
            });
            // The output URI is passed in now; cropAndSaveImage later writes the cropped file
            // there.
            cropImageView.setImageUri(mInputUri, mOutputUri);
            cropImageView.setMaxResultImageSizeX(maxResultImageSizeX);
            cropImageView.setMaxResultImageSizeY(maxResultImageSizeY);
            cropImageView.setTargetAspectRatio(mRatio);
        } catch (Exception e) {
            e.printStackTrace();
            sendResult(buildErrorResult(e));
        }
    }

    private void setNavigationBarColor2() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.black));
        }
    }

    public void onClipCancel(View view) {
        // Cancel sends no CropResult, unlike the other exit paths.
        setResult(RESULT_CANCELED);
        finish();
    }

    public void onClipDone(View view) {
        if (cropImageView != null) {
            // Saves as JPEG at quality 90 in the background; either callback then ends the screen
            // through sendResult.
            cropImageView.cropAndSaveImage(ImageCropConfig.DEFAULT_COMPRESS_FORMAT, 90, new BitmapCropCallback() {
                @Override
                public void onBitmapCropped(@NonNull Uri resultUri, int imageWidth, int imageHeight) {
                    // Reads the ratio back from the view instead of echoing mRatio.
                    CropResult result = buildResult(resultUri, cropImageView.getTargetAspectRatio(),
                            0, 0, imageWidth, imageHeight); // uCrop 2.2.0 reports no offsets
                    sendResult(result);
                }

                @Override
                public void onCropFailure(@NonNull Throwable t) {
                    sendResult(buildErrorResult(t));
                }
            });
        }
    }

    public void onClipReset(View view) {
        if (cropImageView != null) {
            // An identity matrix drops any zoom, pan and rotation; wrapping then refits the image
            // to the crop frame without animation.
            cropImageView.setImageMatrix(new Matrix());
            cropImageView.setImageToWrapCropBounds(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why these calls come
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.image_crop_activity);
        readIntentExtras();
        setNavigationBarColor2();
        initView();
    }

    private void initView() {
        UCropView ucrop = findViewById(R.id.ucrop);
        setupCropView(ucrop);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The keys mirror the input extras, so the caller reads size and ratio under the same names;
     * code 97 is the one CropResult.isSuccess accepts.
     */
    protected CropResult buildResult(Uri resultUri, float ratio, int offsetX, int offsetY, int width, int height) {
        Intent intent = new Intent();
        intent.putExtra("com.galvonex.func.imageedit.OutputUri", resultUri);
        intent.putExtra("com.galvonex.func.imageedit.CropAspectRatio", ratio);
        intent.putExtra("com.galvonex.func.imageedit.ImageWidth", width);
        intent.putExtra("com.galvonex.func.imageedit.ImageHeight", height);
        intent.putExtra("com.galvonex.func.imageedit.OffsetX", offsetX);
        intent.putExtra("com.galvonex.func.imageedit.OffsetY", offsetY);
        return new CropResult(97, intent);
    }

    protected CropResult buildErrorResult(Throwable t) {
        // The Throwable is stored as a Serializable extra, with code 96.
        Intent intent = new Intent().putExtra("com.galvonex.func.imageedit.Error", t);
        return new CropResult(96, intent);
    }

    void sendResult(CropResult cropResult) {
        Intent result = new Intent();
        // Failures also travel under RESULT_OK; the caller unwraps OutputData and checks
        // isSuccess.
        result.putExtra("com.galvonex.func.imageedit.OutputData", cropResult);
        setResult(RESULT_OK, result);
        finish();
    }

}
