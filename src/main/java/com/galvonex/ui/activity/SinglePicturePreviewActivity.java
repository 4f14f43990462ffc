/*
 * Full-screen viewer for one local image file: start puts the path in the "PIC_PATH" extra,
 * onCreate makes the status bar transparent with dark icons, and if the file exists it is handed
 * to LargeImageView through a file decoder, with a tap closing the screen.
 */
package com.galvonex.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.shizhefei.view.largeimage.LargeImageView;
import com.shizhefei.view.largeimage.factory.FileBitmapDecoderFactory;
import com.galvonex.utils.StatusBarHelper;

import java.io.File;

/**
 * 单张图片预览
 */
public class SinglePicturePreviewActivity extends SwipeBackActivity {

    private LargeImageView imageView;

    public static void start(Context context, String filePath) {
        Intent intent = new Intent(context, SinglePicturePreviewActivity.class);
        intent.putExtra("PIC_PATH", filePath);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_pic_preview);
        StatusBarHelper sbh = new StatusBarHelper();
        sbh.setStatusBarMode(1);
        sbh.setStatusBarColor(android.R.color.transparent);
        sbh.setDarkIcon(true);
        sbh.apply(this);

        imageView = (LargeImageView) findViewById(R.id.imageView);

        String filePath = getIntent().getStringExtra("PIC_PATH");
        // An empty path or a missing file returns early, leaving an empty viewer without the
        // tap-to-close listener, so the user leaves with back.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return;
        }

        // The view decodes the image from the file through this factory instead of loading a whole
        // bitmap here.
        imageView.setImage(new FileBitmapDecoderFactory(file));
        imageView.setEnabled(true);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
