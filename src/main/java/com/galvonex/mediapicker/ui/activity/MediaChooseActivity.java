/*
 * Picker screen that builds nothing until storage permission is granted, and finishes at once if
 * it is denied. On grant it inflates the layout, builds MediaPickPresenter and MediaPickerView,
 * starts gallery loading and binds the title bar. Presenter callbacks from
 * LoadCallbacks.ViewCallback go to pickerView, and activity results go to the presenter.
 */
package com.galvonex.mediapicker.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melvenix.android.ui.SwipeBackActivity;
import com.galvonex.permission.PermissionCallback;
import com.galvonex.mediapicker.MediaPickerResources;
import com.galvonex.mediapicker.bean.BMediaFile;
import com.galvonex.mediapicker.bean.MediaFolder;
import com.galvonex.mediapicker.callback.LoadCallbacks;
import com.galvonex.mediapicker.presenter2.MediaPickPresenter;
import com.galvonex.mediapicker.ui.provider.MediaPickerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 类功能：照片控制选择器
 */

public class MediaChooseActivity extends SwipeBackActivity implements LoadCallbacks.ViewCallback {

    private MediaPickerView pickerView;
    private MediaPickPresenter presenter;

    private void initView() {

        // The presenter must exist first because the view's constructor takes it.
        presenter = new MediaPickPresenter(this);
        //1。创建View
        pickerView = new MediaPickerView(presenter);
        //2。初始化Presenter
        presenter.onCreate();
        //3.数据加载
        presenter.loadGallery(false);

    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        // pickerView is set only in initView, so the title bar is bound after initView in the
        // grant callback.
        pickerView.initTitleBar();
    }

    @Override
    public void onMediaLoaded(boolean isFull, ArrayList<BMediaFile> dataList) {
        // Loaded results go straight to finishWithResult, which receives the isFull flag with the
        // list.
        pickerView.finishWithResult(isFull, dataList);
    }

    @Override
    public void onLoadStart() {
        pickerView.initView();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void setLoading(boolean active) {
        pickerView.openPreview(active);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded whatever its request code, so the presenter must match its own
        // codes.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If permission is denied, the activity finishes with no content, and presenter and
        // pickerView stay null; that is why onDestroy checks them.
        requestStoragePermission(new PermissionCallback() {
            @Override
            public void onPermissionGranted(int requestCode, List<String> perms) {
                setContentView(MediaPickerResources.layout.act_media_picker);
                initView();
                bindTitleBar(MediaChooseActivity.this);
            }

            @Override
            public void onPermissionDenied(int requestCode, List<String> perms) {
                finish();
            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.onDestroy();
        }
        if (pickerView != null) {
            // The presenter is torn down before the view is released.
            pickerView.onRelease();
        }
    }

    @Override
    public void onSelectItemEvent() {
        pickerView.onSelectItemEvent();
    }

    @Override
    public void onOpenOriginEvent(boolean selected) {
        pickerView.onOpenOriginEvent(selected);
    }

    @Override
    public void onUpdateEditImageEvent() {

    }

    @Override
    public void onFoldersLoaded(List<MediaFolder> folders, boolean selectFirst) {
        pickerView.onMediaLoaded(folders, selectFirst);
    }
}
