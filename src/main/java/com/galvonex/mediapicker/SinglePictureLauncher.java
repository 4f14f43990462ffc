/*
 * Opens the media preview screen for one picture path and waits for a result. It first releases
 * the shared MediaManager state, then wraps the path in a one-item PictureFile list and lets
 * PreviewBuilder build the config and start MediaPreviewActivity.
 */
package com.galvonex.mediapicker;

import android.app.Activity;

import com.galvonex.mediapicker.bean.BMediaFile;
import com.galvonex.mediapicker.bean.PictureFile;
import com.galvonex.mediapicker.builder.PreviewBuilder;
import com.galvonex.mediapicker.manage.state.MediaManager;

import java.util.ArrayList;

public class SinglePictureLauncher {

    /**
     * open the preview page for a single picture.
     */
    public static void launch(Activity activity, String picturePath,int requestCode) {
        // Released here because PreviewBuilder.startForResult, unlike GalleryBuilder's, does not
        // release it itself.
        MediaManager.getInstance().onRelease();

        PictureFile pictureFile = new PictureFile();
        pictureFile.setPath(picturePath);
        ArrayList<BMediaFile> list = new ArrayList<>();
        list.add(pictureFile);

        PreviewBuilder.create(activity)
                .setAnchorPosition(0)
                .setMaxCount(1)
                .setPageFrom(3)
                .setDisplayFileList(list)
                .setHideTopBar(true)
                .setShowType(0)
                .setShowOriginal(true)
                .setEnableGesture(false)
                .setShowCountOnSendBtn(false)
                .startForResult(requestCode);
    }
}
