/*
 * Adapter for the media tab that shows every item through one media delegate sized for four
 * columns. The cell width and spacing are computed once from the screen width and passed to that
 * delegate as a two-element array. Of the forwarding methods, only notifyFileActionFlagged reaches
 * the listener; the others accept calls and return. The folder is always the group root, with id
 * "0".
 */
package com.galvonex.chatfile.ui.adapter2;

import android.app.Activity;
import android.app.Application;

import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.util.DensityUtils;
import com.galvonex.chatfile.callback.FileActionCallback;
import com.galvonex.chatfile.data.FolderNav;
import com.galvonex.chatfile.data.PageParams;
import com.galvonex.chatfile.ui.adapter.MediaItemAdapter;
import com.galvonex.chatfile.viewmodel.FileCache;
import com.galvonex.app.context.AppContextHolder;
import com.galvonex.common.util.ScreenUtils;

import java.util.List;

public class MediaTabAdapter extends BaseGFTabAdapter {

    private FileActionCallback<KdFileInfo, PageParams> listener;

    /**
     * Index 0 holds the cell width and index 1 the spacing, both in pixels; the delegate receives
     * this same array.
     */
    private int[] itemDimensions = new int[2];

    public MediaTabAdapter(Activity activity, List<KdFileInfo> list, FileCache fileCache) {
        super(activity, list, fileCache);
        // Must run before the delegate is created so the array it receives is already filled.
        computeItemDimensions();
        addItemViewDelegate(new MediaItemAdapter(activity, this, itemDimensions));
    }

    private void computeItemDimensions() {
        Application application = AppContextHolder.getApplication();
        // Screen width minus 15dp, split into four cells. On a 1080px screen at density 3 (15dp =
        // 45px), the width is (1080-45)/4 = 258, since integer division drops the 0.75.
        int width = ScreenUtils.getScreenWidth() - DensityUtils.dip2px(application, 15);
        width = width / 4;
        // Four cells leave three 5dp gaps, which add up to the 15dp subtracted above.
        int spacing = DensityUtils.dip2px(application, 5);
        itemDimensions[0] = width;
        itemDimensions[1] = spacing;
    }

    public void setListener(FileActionCallback<KdFileInfo, PageParams> listener) {
        this.listener = listener;
    }

    public void dispatchSelection(PageParams event) {

    }

    public void notifyFileAction(String action, int position, KdFileInfo data) {

    }

    public void notifyFileActionFlagged(String action, boolean flag, int position, KdFileInfo data) {
        // The only forwarder in this adapter that reaches the listener, and only when one is set.
        if (listener != null) {
            listener.onItemToggled(action, flag, position, data);
        }
    }

    public PageParams getSelectedFolder() {
        return null;
    }

    public void onFileClick(KdFileInfo event, int position) {

    }


    @Override
    public String getFolderId() {
        return "0";
    }

    @Override
    public String getFolderName() {
        return FolderNav.FOLDER_GROUP_ROOT_NAME;
    }

    /**
     * @return the current folder
     */
    @Override
    public Object getCurrentFolder() {
        return getSelectedFolder();
    }

    /**
     * @param event notify data changed
     */
    @Override
    public void onItemSelected(Object event) {
        dispatchSelection((PageParams)event);
    }

    @Override
    public void onItemMoved(Object event, int position) {
        onFileClick((KdFileInfo)event,position);
    }

    @Override
    public void onItemUpdated(String action, int position, Object data) {
        notifyFileAction(action,position,((KdFileInfo)data));
    }

    @Override
    public void onItemToggled(String action, boolean flag, int position, Object data) {
        notifyFileActionFlagged(action,flag,position,((KdFileInfo)data));
    }
}
