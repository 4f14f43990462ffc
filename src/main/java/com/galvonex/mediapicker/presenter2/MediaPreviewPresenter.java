/*
 * Backs the media preview screen. It reads a preview config from the launching intent and works on
 * the same selected-media list and open-origin flag that MediaManager shares with the picker. When
 * an edit result comes back, it scans the saved file and swaps it into the shared list. It then
 * tells its view to remap the old path to the new one and posts an EmptyMarker, which the picker's
 * subscriber turns into a delayed refresh.
 */
package com.galvonex.mediapicker.presenter2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.galvonex.common.util.FileUtils2;
import com.galvonex.log.Logger;
import com.galvonex.mediapicker.callback.PreviewCallbacks;
import com.galvonex.mediapicker.model.EmptyMarker;
import com.galvonex.mediapicker.bean.BMediaFile;
import com.galvonex.mediapicker.bean.PictureFile;
import com.galvonex.mediapicker.manage.MPreviewConfig;
import com.galvonex.mediapicker.manage.state.MediaManager;
import com.galvonex.utils.MediaFileUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MediaPreviewPresenter {

    protected PreviewCallbacks.PreviewViewCallback view;
    private MPreviewConfig config;

    public MediaPreviewPresenter(PreviewCallbacks.PreviewViewCallback view) {
        this.view = view;
        // A missing config only logs a failure, so getConfig can return null afterwards.
        loadConfig(view.getActivity());
    }

    private void loadConfig(Activity activity) {
        String tag;
        if (activity != null && activity.getIntent() != null
                && activity.getIntent().getSerializableExtra("EXTRA_MEDIA_PREVIEW_CONFIG") != null) {
            tag = "preview_config success:";
            config = (MPreviewConfig) activity.getIntent().getSerializableExtra("EXTRA_MEDIA_PREVIEW_CONFIG");
            tag += config.toString();
        } else {
            tag = "preview_config init failed.";
        }
        Logger.d("MediaPicker", tag);
    }

    /**
     * Same matching as in the picker: the first entry whose path equals the URI path is replaced
     * in place. It keeps a positive date token from the old entry, or otherwise takes the saved
     * file's last-modified time.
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

    public List<BMediaFile> getMediaFiles() {
        return MediaManager.getInstance().getMediaFiles();
    }

    /**
     * Returns the shared open-origin flag rather than inspecting the list.
     */
    public boolean hasSelectedItems() {
        return MediaManager.getInstance().isOpenOrigin();
    }

    public MPreviewConfig getConfig() {
        return config;
    }

    public Activity getActivity() {
        return view.getActivity();
    }

    public void setOpenOrigin(boolean openOrigin) {
        MediaManager.getInstance().setOpenOrigin(openOrigin);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 照片编辑
        if (requestCode == 37) {
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = data.getParcelableExtra("IMAGE_URI");
                // Both paths must be non-empty before the scan, the replacement and the
                // notifications run, and any other request code is ignored.
                if (uri != null && !TextUtils.isEmpty(uri.getPath())
                        && data.hasExtra("IMAGE_SAVE_PATH")
                        && !TextUtils.isEmpty(data.getStringExtra("IMAGE_SAVE_PATH"))) {
                    String toImagePath = data.getStringExtra("IMAGE_SAVE_PATH");
                    // 插入媒体库
                    MediaFileUtils.scanMediaFile(toImagePath);

                    // 替换编辑后的文件
                    replaceEditedFile(uri, toImagePath);
                    // The view gets both the original and the saved path so it can map the edited
                    // item. This runs after the shared list already holds the replacement.
                    view.onRefreshEditedMapEvent(uri.getPath(), toImagePath);

                    // for refresh picker
                    EventBus.getDefault().post(new EmptyMarker());
                }
            }
        }
    }
}
