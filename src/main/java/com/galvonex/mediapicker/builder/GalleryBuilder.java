/*
 * Collects gallery-picker options into a GalleryMConfig through chained setters, then starts
 * MediaChooseActivity with that config. create builds a fresh config, and each setter writes one
 * field and returns the builder. startForResult must come last: it releases the shared
 * MediaManager state and then sends the config as an intent extra. No setter checks its input, so
 * if a setter is called twice the last value is kept.
 */
package com.galvonex.mediapicker.builder;

import android.app.Activity;
import android.content.Intent;

import com.galvonex.mediapicker.manage.GalleryMConfig;
import com.galvonex.mediapicker.manage.state.MediaManager;
import com.galvonex.mediapicker.ui.activity.MediaChooseActivity;

public class GalleryBuilder {

    private Activity mAct;
    private GalleryMConfig config;

    private GalleryBuilder(Activity act) {
        this.mAct = act;
        this.config = new GalleryMConfig();
    }

    public static GalleryBuilder create(Activity act) {
        return new GalleryBuilder(act);
    }

    public GalleryBuilder setEnableCapture(boolean enableCapture) {
        this.config.enableCapture = enableCapture;
        return this;
    }

    public GalleryBuilder setHideTopBar(boolean hideTopBar) {
        this.config.hideTopBar = hideTopBar;
        return this;
    }

    public GalleryBuilder setHideBottomBar(boolean hideBottomBar) {
        this.config.hideBottomBar = hideBottomBar;
        return this;
    }

    public GalleryBuilder setSingleType(boolean singleType) {
        this.config.singleType = singleType;
        return this;
    }

    public GalleryBuilder setFromJs(boolean fromJs) {
        this.config.fromJs = fromJs;
        return this;
    }

    public GalleryBuilder setShowOrigin(boolean showOrigin) {
        config.showOrigin = showOrigin;
        return this;
    }

    public GalleryBuilder setShowEdit(boolean showEdit) {
        this.config.showEdit = showEdit;
        return this;
    }

    /**
     * @param requestCode Request activity result code.
     */
    public void startForResult(int requestCode) {
        // Releases the shared MediaManager instance before the new picker opens.
        MediaManager.getInstance().onRelease();
        Intent intent = new Intent(mAct, MediaChooseActivity.class);
        // The config travels under this key, and putExtra accepts it only because GalleryMConfig
        // is Parcelable or Serializable.
        intent.putExtra("EXTRA_MEDIA_PICK_CONFIG", config);
        mAct.startActivityForResult(intent, requestCode);
    }

    /**
     * GalleryPresenter.loadMedia reads this value: 0 loads images, 2 loads videos, and any other
     * value uses the file loader.
     */
    public GalleryBuilder setShowMode(int showMode) {
        this.config.showMode = showMode;
        return this;
    }

    /**
     * Stored unchecked, so zero or negative counts are passed through as given.
     */
    public GalleryBuilder setMaxCount(int maxCount) {
        config.maxCount = maxCount;
        return this;
    }

    /**
     * set min video duration
     */
    public GalleryBuilder setMinVideoDuration(int minVideoDuration) {
        config.minVideoDuration = minVideoDuration;
        return this;
    }

    /**
     * set max video duration
     */
    public GalleryBuilder setMaxVideoDuration(int maxVideoDuration) {
        config.maxVideoDuration = maxVideoDuration;
        return this;
    }
}
