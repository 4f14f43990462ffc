/*
 * Adapter for group file search results. It shows files and folders through two item delegates and
 * forwards their events to an optional FileActionCallback. It always reports the group root as its
 * folder, with id "0" and the root name. It also keeps a settable selected folder, which
 * getCurrentFolder returns. Callback overrides cast their Object arguments to KdFileInfo or
 * PageParams before forwarding.
 */
package com.galvonex.chatfile.ui.adapter2;

import android.app.Activity;

import com.melvenix.android.domain.KdFileInfo;
import com.galvonex.chatfile.callback.FileActionCallback;
import com.galvonex.chatfile.data.FolderNav;
import com.galvonex.chatfile.data.PageParams;
import com.galvonex.chatfile.ui.adapter.FileItemAdapter;
import com.galvonex.chatfile.ui.adapter.FolderItemAdapter;
import com.galvonex.chatfile.viewmodel.FileCache;

import java.util.List;

public class GFSearchAdapter extends BaseGFTabAdapter {
    private FileActionCallback<KdFileInfo, PageParams> listener;
    /**
     * Null until setSelectedFolder is called, and getCurrentFolder returns null until then.
     */
    private PageParams selectedFolder;

    public GFSearchAdapter(Activity activity, List<KdFileInfo> list, FileCache fileCache) {
        super(activity, list, fileCache);
        // The delegates call back into this adapter, which is how their clicks reach the listener.
        addItemViewDelegate(new FileItemAdapter(activity, this));
        addItemViewDelegate(new FolderItemAdapter(activity, this));
    }

    public void setListener(FileActionCallback<KdFileInfo, PageParams> listener) {
        this.listener = listener;
    }

    /**
     * Does nothing while the listener is null, and the same holds for the other forwarders here.
     */
    public void dispatchSelection(PageParams event) {
        if (listener != null) {
            listener.onItemSelected(event);
        }
    }

    public void notifyFileAction(String action, int position, KdFileInfo data) {
        if (listener != null) {
            listener.onItemUpdated(action, position, data);
        }
    }

    public void notifyFileActionFlagged(String action, boolean flag, int position, KdFileInfo data) {
        if (listener != null) {
            listener.onItemToggled(action, flag, position, data);
        }
    }

    public PageParams getSelectedFolder() {
        return selectedFolder;
    }

    public void setSelectedFolder(PageParams selectedFolder) {
        this.selectedFolder = selectedFolder;
    }

    public void onFileClick(KdFileInfo event, int position) {
        if (listener != null) {
            listener.onItemMoved(event, position);
        }
    }

    @Override
    public String getFolderId() {
        // Fixed at the root id whatever folder a result actually lives in.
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
