/*
 * Describes one share preview: a shared file or a screen share, plus an orientation flag and a
 * list index. Each constructor sets at most one model, and isEmpty reports when neither is set.
 */
package com.zennoria.meeting.call.ui.camerastatus;

import com.zennoria.meeting.call.request.ShareScreenModel;
import com.zennoria.meeting.call.ui.file.ShareFileCtoModel;

public final class SharePreviewItem {

    private ShareFileCtoModel fileModel;
    private ShareScreenModel screenModel;
    private boolean portrait;
    private int index;

    public SharePreviewItem() {
        // The no-argument item has no model, so isEmpty is true, and it starts in portrait.
        portrait = true;
    }

    public SharePreviewItem(boolean portrait, ShareScreenModel screenModel) {
        this.portrait = portrait;
        this.screenModel = screenModel;
    }

    public SharePreviewItem(boolean portrait, ShareFileCtoModel fileModel) {
        this.portrait = portrait;
        this.fileModel = fileModel;
    }

    public boolean isEmpty() {
        return fileModel == null && screenModel == null;
    }

    public boolean hasScreen() {
        return screenModel != null;
    }

    public ShareScreenModel getScreenModel() {
        return screenModel;
    }

    public ShareFileCtoModel getFileModel() {
        return fileModel;
    }

    public SharePreviewItem toggleOrientation() {
        // Returns a new item with flipped orientation and the same model references; index is not
        // copied, so the new item reports 0 until withIndex is called.
        SharePreviewItem previewItem = new SharePreviewItem();
        previewItem.portrait = !this.portrait;
        previewItem.fileModel = this.fileModel;
        previewItem.screenModel = this.screenModel;
        return previewItem;
    }

    public int getIndex() {
        return index;
    }

    public SharePreviewItem withIndex(int index) {
        // Unlike toggleOrientation, this changes the item in place and returns it.
        this.index = index;
        return this;
    }

    public boolean isFile() {
        return fileModel != null;
    }

    public boolean isPortrait() {
        return portrait;
    }
}
