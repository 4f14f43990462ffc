/*
 * Shows an image fetched by its file id and lets the user see a copy rotated by 90 degrees in an
 * overlay. onCreate reads the "fileid" extra, wires up the rotate button and the overlay, then
 * starts the download behind a loading dialog. The downloaded bitmap is kept in a field and
 * rotation works from it, so tapping rotate before the image arrives does nothing. Tapping the
 * overlay hides it again.
 */
package com.galvonex.ui.activity;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.jgxxjs.yzj.R;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.LoadingDialogHelper;
import com.galvonex.utils.helper.YzjRemoteUrlAssembler;

public class CardPicCheckActivity extends SwipeBackActivity {

    /**
     * The original downloaded image. Each rotation starts from it, so repeated taps show the same
     * 90-degree view rather than turning further.
     */
    private Bitmap bitmap;

    private ImageView normalImageView, rotateButton, maxImageView;

    private void loadImage(String fileid) {
        // Asks for the original-size download of the file.
        String url = YzjRemoteUrlAssembler.getDownloadUrl(fileid, YzjRemoteUrlAssembler.DownloadType.ORIGINAL, "common");
        LoadingDialogHelper.getInstance().showLoadingMessage(CardPicCheckActivity.this, getString(R.string.ext_256));
        ImageLoaderUtils.loadBitmapWithProgress(CardPicCheckActivity.this, url, R.drawable.no_photo, new ImageLoaderUtils.BitmapProgressCallback() {
            @Override
            public void onConnecting() {
            }

            @Override
            public void onProgress(long prog, long total) {

            }

            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                // 请求成功，隐藏 loading
                LoadingDialogHelper.getInstance().dismissLoading();
                // Kept for the rotate button, which reads this field as its source.
                bitmap = resource;
                normalImageView.setImageBitmap(bitmap);
            }

            @Override
            public void onDelivered() {
                // The request has ended, loaded or failed: hide the loading dialog.
                LoadingDialogHelper.getInstance().dismissLoading();
            }

            @Override
            public void onDownloaded() {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_card_pic_check);
        String fileid = getIntent().getStringExtra("fileid");
        normalImageView = findViewById(R.id.iv_card_normal);
        rotateButton = findViewById(R.id.btn_rotate);
        maxImageView = findViewById(R.id.iv_card_max);
        // The overlay starts hidden and appears only after a rotation.
        maxImageView.setVisibility(View.GONE);
        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bitmap == null) {
                    return;
                }
                Bitmap rotaBitmap;
                Matrix m = new Matrix();
                m.postRotate(90);
                // Builds a new bitmap rotated 90 degrees with filtering, which swaps width and
                // height; an 800x500 image becomes 500x800.
                rotaBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                maxImageView.setImageBitmap(rotaBitmap);
                maxImageView.setVisibility(View.VISIBLE);
            }
        });
        maxImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the rotated view only hides it; the rotated copy stays in the view until
                // the next rotation replaces it.
                maxImageView.setVisibility(View.GONE);
            }
        });
        // getStringExtra returns null when the extra is missing, and that value is passed on
        // unchanged.
        loadImage(fileid);
    }
}
