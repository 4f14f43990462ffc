/*
 * Collects preview options into an MPreviewConfig through chained setters and opens
 * MediaPreviewActivity with it. create makes a fresh config, and each setter writes one field and
 * returns the builder. Either startForResult or start ends the chain by putting the config into an
 * intent extra. Neither launch method releases MediaManager state, so callers that need that, such
 * as SinglePictureLauncher, do it before building.
 */
package com.galvonex.mediapicker.builder;

import android.app.Activity;
import android.content.Intent;

import com.galvonex.mediapicker.bean.BMediaFile;
import com.galvonex.mediapicker.manage.MPreviewConfig;
import com.galvonex.mediapicker.ui.activity.MediaPreviewActivity;

import java.util.List;

public class PreviewBuilder {

    private Activity mAct;
    private MPreviewConfig config;

    private PreviewBuilder(Activity act) {
        this.mAct = act;
        this.config = new MPreviewConfig();
    }

    public static PreviewBuilder create(Activity act) {
        return new PreviewBuilder(act);
    }

    /**
     * set input file list.
     */
    public PreviewBuilder setDisplayFileList(List<BMediaFile> displayFileList) {
        // Keeps the caller's list reference, so changes made to that list before launch show up in
        // the config.
        this.config.displayFileList = displayFileList;
        return this;
    }

    public PreviewBuilder setHideTopBar(boolean hideTopBar) {
        this.config.hideTopBar = hideTopBar;
        return this;
    }

    public PreviewBuilder setHideBottomBar(boolean hideBottomBar) {
        this.config.hideBottomBar = hideBottomBar;
        return this;
    }

    public PreviewBuilder setFromJs(boolean fromJs) {
        this.config.fromJs = fromJs;
        return this;
    }

    public PreviewBuilder setShowEdit(boolean showEdit) {
        this.config.showEdit = showEdit;
        return this;
    }

    public PreviewBuilder setShowOriginal(boolean showOriginal) {
        this.config.showOriginal = showOriginal;
        return this;
    }

    public PreviewBuilder setEnableGesture(boolean enableGesture) {
        this.config.enableGesture = enableGesture;
        return this;
    }

    public PreviewBuilder setShowCountOnSendBtn(boolean showCountOnSendBtn) {
        this.config.showCountOnSendBtn = showCountOnSendBtn;
        return this;
    }

    public PreviewBuilder setSingleType(boolean singleType) {
        this.config.singleType = singleType;
        return this;
    }

    public PreviewBuilder setLaunchedByCapture(boolean launchedByCapture) {
        this.config.launchedByCapture = launchedByCapture;
        return this;
    }

    /**
     * @param requestCode Request activity result code.
     */
    public void startForResult(int requestCode) {
        // Both launch methods use the same extra key; this one also reports back through
        // onActivityResult with requestCode.
        Intent intent = new Intent(mAct, MediaPreviewActivity.class);
        intent.putExtra("EXTRA_MEDIA_PREVIEW_CONFIG", config);
        mAct.startActivityForResult(intent, requestCode);
    }

    /**
     * Stored unchecked, and nothing here compares it with the minimum set by setMinVideoDuration.
     */
    public PreviewBuilder setMaxVideoDuration(int maxVideoDuration) {
        config.maxVideoDuration = maxVideoDuration;
        return this;
    }

    public PreviewBuilder setMinVideoDuration(int minVideoDuration) {
        config.minVideoDuration = minVideoDuration;
        return this;
    }

    /**
     * set anchor position
     */
    public PreviewBuilder setAnchorPosition(int anchorPosition) {
        // Index into the display list, stored without a range check; SinglePictureLauncher passes
        // 0 for its one-item list.
        config.anchorPosition = anchorPosition;
        return this;
    }

    /**
     * set preview showType
     */
    public PreviewBuilder setShowType(int showType) {
        config.showType = showType;
        return this;
    }

    /**
     * SinglePictureLauncher passes 1 here alongside its one-file list.
     */
    public PreviewBuilder setMaxCount(int maxCount) {
        config.maxCount = maxCount;
        return this;
    }

    /**
     * set page launcher from
     */
    public PreviewBuilder setPageFrom(int pageFrom) {
        config.pageFrom = pageFrom;
        return this;
    }

    public void start(){
        // Same config and key as startForResult, but the activity is started without asking for a
        // result.
        Intent intent = new Intent(mAct, MediaPreviewActivity.class);
        intent.putExtra("EXTRA_MEDIA_PREVIEW_CONFIG", config);
        mAct.startActivity(intent);
    }
}
