/*
 * Preview screen that builds MediaPreviewPresenter and MPreviewViewProvider in onCreate and hands
 * the provider the title-bar styling, activity results, back presses, teardown and edited-path
 * refresh events. The presenter is reachable only through the provider.
 */
package com.galvonex.mediapicker.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.galvonex.mediapicker.MediaPickerResources;
import com.galvonex.mediapicker.callback.PreviewCallbacks;
import com.galvonex.mediapicker.presenter2.MediaPreviewPresenter;
import com.galvonex.mediapicker.ui.provider.MPreviewViewProvider;

public class MediaPreviewActivity extends MelveNixFragmentActivity implements PreviewCallbacks.PreviewViewCallback {

    private MPreviewViewProvider viewProvider;


    private void initView() {
        MediaPreviewPresenter presenter = new MediaPreviewPresenter(this);
        viewProvider = new MPreviewViewProvider(presenter);
        viewProvider.initView();
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        // viewProvider is created in initView, so the title bar is bound only after initView in
        // onCreate.
        viewProvider.applyTitleBarStyle();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        viewProvider.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The provider runs its back handling before the default handling finishes the activity.
        viewProvider.onBackPressed();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MediaPickerResources.layout.act_media_preview);
        initView();
        bindTitleBar(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        viewProvider.onRelease();
    }

    @Override
    public void onRefreshEditedMapEvent(String oldPath, String newPath) {
        // Passes the old and new paths of an edited image on to the provider.
        viewProvider.onRefreshEditedMapEvent(oldPath, newPath);
    }

}
