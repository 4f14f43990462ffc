/*
 * Drives a ProgressBar from the web control's load progress and recolors its fill from a color
 * string passed to onTitleReceived. setProgressBar stores the bar before installing the progress
 * listener, so progress is tracked only once a bar exists. The page lifecycle callbacks are left
 * empty.
 */
package com.galvonex.web.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;

import com.jgxxjs.yzj.R;
import com.galvonex.utils.ColorParser;
import com.galvonex.web.view.ProgressListener;
import com.galvonex.web.view.WebViewHost;

public class ProgressBarController implements AbsWebController.WebStateListener {

    private Activity activity;
    private WebViewHost webControl;
    private ProgressBar progressBar;

    public ProgressBarController(Activity activity, WebViewHost webControl) {
        this.activity = activity;
        this.webControl = webControl;
    }

    private void init() {
        webControl.setProgressListener(new ProgressListener() {
            @Override
            public void onProgressChanged(int progress) {
                // Values 0 to 99 show the bar at that value, while 100 or a negative value hides
                // it. For example, 42 shows 42% and 100 hides the bar.
                if (progress >= 0 && progress < 100) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(progress);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {

    }

    @Override
    public void onPageLoadStart() {

    }

    @Override
    public void onPageLoadFinish() {

    }

    @Override
    public void onTitleReceived(String title) {
        // A color arriving before a bar is set is dropped, not stored.
        if (progressBar == null) {
            return;
        }
        // The theme_fc18 resource color is supplied as the fallback for parseColorOrDefault.
        int color = ColorParser.parseColorOrDefault(title, activity.getResources().getColor(R.color.theme_fc18));
        LayerDrawable progressDrawable = (LayerDrawable) progressBar.getProgressDrawable();
        ClipDrawable mDrawable = new ClipDrawable(new ColorDrawable(color), Gravity.LEFT, ClipDrawable.HORIZONTAL);
        // Replaces the layer at index 2 with a left-anchored horizontal clip of the color, so the
        // filled part still scales with progress. The cast requires a LayerDrawable that has such
        // a layer.
        progressDrawable.setDrawableByLayerId(progressDrawable.getId(2), mDrawable);
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
        init();
    }

}
