/*
 * Drives the media picker screen. It reads the picker config from the launching intent and asks
 * GalleryPresenter to load folders, then hands the sorted folders to the view. The selected-media
 * list and the open-origin flag live in the MediaManager singleton, shared with the preview
 * presenter. onActivityResult folds edit, preview and camera results into that list. onCreate must
 * register with EventBus before events arrive, and onDestroy unregisters and releases the shared
 * state.
 */
package com.galvonex.mediapicker.presenter2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.melvenix.android.util.ResourceUtils;
import com.galvonex.common.util.FileUtils2;
import com.galvonex.common.util.ThreadUtils;
import com.galvonex.log.Logger;
import com.galvonex.mediapicker.callback.LoadCallbacks;
import com.galvonex.mediapicker.model.EmptyMarker;
import com.galvonex.mediapicker.model.EmptyMarkerB;
import com.galvonex.mediapicker.model.FlagHolder;
import com.galvonex.mediapicker.bean.BMediaFile;
import com.galvonex.mediapicker.bean.MediaFolder;
import com.galvonex.mediapicker.bean.PictureFile;
import com.galvonex.mediapicker.capture.CaptureHelper;
import com.galvonex.mediapicker.manage.GalleryMConfig;
import com.galvonex.mediapicker.manage.state.MediaManager;
import com.galvonex.mediapicker.presenter.GalleryPresenter;
import com.galvonex.utils.MediaFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MediaPickPresenter implements LoadCallbacks.FoldersCallback {

    protected LoadCallbacks.ViewCallback view;
    protected GalleryPresenter loader;
    private GalleryMConfig config;
    private File captureFile;

    public MediaPickPresenter(LoadCallbacks.ViewCallback view) {
        this.view = view;
        // The config must be read before any load. If the intent lacks it, config stays null and
        // loadGallery refuses to run.
        loadConfig(view.getActivity());
        loader = new GalleryPresenter(this);
    }

    private void loadConfig(Activity activity) {
        String tag;
        if (activity != null && activity.getIntent() != null
                && activity.getIntent().getSerializableExtra("EXTRA_MEDIA_PICK_CONFIG") != null) {
            tag = "pick_config_init success:";
            config = (GalleryMConfig) activity.getIntent().getSerializableExtra("EXTRA_MEDIA_PICK_CONFIG");
            tag += config.toString();
        } else {
            tag = "pick_config_init failed.";
        }
        Logger.d("MediaPicker", tag);
    }

    /**
     * Finds the first selected entry whose path equals the URI's path and swaps in a new
     * PictureFile at the same index, so the selection order is kept. A positive date token from
     * the old entry is reused. Otherwise, for example a token of 0, the edited file's
     * last-modified time is used. When no entry matches, the list is left unchanged.
     */
    private void replaceEditedFile(Uri fromUri, String toPath) {
        List<BMediaFile> bMediaFileList = getMediaFiles();
        int index = -1;
        long dateToken = -1;
        int size = bMediaFileList.size();
        for (int i = 0; i < size; i++) {
            BMediaFile file = bMediaFileList.get(i);
            if (TextUtils.equals(file.getPath(), fromUri.getPath())) {
                index = i;
                dateToken = file.getDateToken();
                break;
            }
        }
        if (index != -1) {
            PictureFile pictureFile = new PictureFile();
            pictureFile.setPath(toPath);
            long lastModified = FileUtils2.getLastModified(toPath);
            dateToken = dateToken > 0 ? dateToken : lastModified;
            pictureFile.setDateToken(dateToken);
            bMediaFileList.set(index, pictureFile);
        }
    }

    /**
     * Posts a full reload to the main handler after 500 ms. Both callers reach it right after
     * starting a media scan of a newly saved file.
     */
    private void scheduleRefresh() {
        ThreadUtils.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshGallery();
            }
        }, 500);
    }

    private void refreshGallery() {
        loadGallery(true);
    }

    @Override
    public void onFoldersReady(ConcurrentHashMap<String, MediaFolder> folderMap, boolean fullRefresh) {
        // The first folder of the sorted list becomes MediaManager's current folder before the
        // view is told. An empty result leaves the previous current folder in place.
        List<MediaFolder> folderList = GalleryPresenter.toSortedList(folderMap);
        if (!ResourceUtils.isEmpty(folderList))
            MediaManager.getInstance().setCurrentFolder(folderList.get(0));
        view.onFoldersLoaded(folderList, fullRefresh);
    }

    public GalleryMConfig getConfig() {
        return config;
    }

    public List<MediaFolder> getFolders() {
        return loader.getFolderList();
    }

    /**
     * Returns MediaManager's open-origin flag.
     */
    public boolean hasSelectedItems() {
        return MediaManager.getInstance().isOpenOrigin();
    }

    public List<BMediaFile> getMediaFiles() {
        return MediaManager.getInstance().getMediaFiles();
    }

    public void startCapture() {
        captureFile = CaptureHelper.getCaptureFile();
        // The 258 passed here is the request code that onActivityResult matches to pick up the
        // photo. captureFile must stay set until that result arrives.
        CaptureHelper.openCamera(getActivity(), 258, captureFile, false, 0);
    }

    public Activity getActivity() {
        return view.getActivity();
    }

    public void setOpenOrigin(boolean openOrigin) {
        MediaManager.getInstance().setOpenOrigin(openOrigin);
    }

    /**
     * Always starts at offset 0. fullRefresh is passed through to the loader and comes back in
     * onFoldersReady.
     */
    public void loadGallery(boolean fullRefresh) {
        if (config == null) {
            Logger.d("MediaPicker", "fetch local gallery failed of no init config.");
            return;
        }
        loader.loadMedia(config, fullRefresh, 0);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 照片编辑
        if (requestCode == 37) {
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = data.getParcelableExtra("IMAGE_URI");
                // Both the edited image's URI path and the save path must be non-empty. Otherwise
                // the result is ignored and nothing is scanned or replaced.
                if (uri != null && !TextUtils.isEmpty(uri.getPath())
                        && data.hasExtra("IMAGE_SAVE_PATH")
                        && !TextUtils.isEmpty(data.getStringExtra("IMAGE_SAVE_PATH"))) {
                    String toImagePath = data.getStringExtra("IMAGE_SAVE_PATH");
                    // 插入媒体库
                    MediaFileUtils.scanMediaFile(toImagePath);

                    replaceEditedFile(uri, toImagePath);

                    scheduleRefresh();
                }
            }
        } else if (requestCode == 257) { // 回调数据
            // On success, the open-origin flag and the list returned in the extras go straight to
            // the view.
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    boolean originOpen = data.getBooleanExtra("EXTRA_OPEN_ORIGIN", false);
                    ArrayList<BMediaFile> cast = (ArrayList<BMediaFile>) ResourceUtils
                            .cast(data.getSerializableExtra("EXTRA_MEDIA_PICK_DATA"));
                    view.onMediaLoaded(originOpen, cast);
                }
            } else if (resultCode == Activity.RESULT_CANCELED){ // 保存更新数据
                // A cancelled result refreshes immediately, without the 500 ms delay, but only
                // when the extras flag that a capture was launched.
                if (data != null && data.getBooleanExtra("EXTRA_LAUNCHED_CAPTURE", false))
                    refreshGallery();
            }
        } else if (requestCode == 258) { // 摄像
            // Requires the file prepared in startCapture to exist on disk. A cancelled camera
            // leaves the selection untouched.
            if (resultCode == Activity.RESULT_OK && captureFile != null && captureFile.exists()){
                // 摄影完毕
                String toImagePath = captureFile.getAbsolutePath();
                // 插入媒体库
                MediaFileUtils.scanMediaFile(toImagePath);
                // 添加拍摄的图片
                PictureFile pictureFile = new PictureFile();
                pictureFile.setPath(toImagePath);
                pictureFile.setDateToken(FileUtils2.getLastModified(captureFile));

                List<BMediaFile> bMediaFileList = getMediaFiles();
                // With singleType set, the new photo replaces the whole selection, so the list
                // ends with exactly one entry.
                if (config.singleType)  // 单选模式下先清空数据
                    bMediaFileList.clear();
                bMediaFileList.add(pictureFile);

                view.setLoading(true);
            }
        }
    }

    /***************************************
     * 生命周期处理
     ***************************************/
    public void onCreate() {
        // Registration enables the three @Subscribe handlers below, which run on the main thread.
        // It must be paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);

        view.onLoadStart();
    }

    public void onDestroy() {
        EventBus.getDefault().unregister(this);

        // Releasing MediaManager clears state that the preview presenter also reads, so this must
        // run only when the picker is finished.
        loader.onRelease();
        MediaManager.getInstance().onRelease();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditImageEvent(EmptyMarker event) {
        // Fired when the preview presenter posts an EmptyMarker after saving an edit, so the
        // picker list catches up with the new file.
        scheduleRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenOriginalEvent(FlagHolder event) {
        view.onOpenOriginEvent(event.getFlag());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectItemEvent(EmptyMarkerB event) {
        view.onSelectItemEvent();
    }
}
