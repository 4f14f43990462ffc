/*
 * Group file list adapter for one folder. Files and folders are shown through two item delegates,
 * which report clicks back to this adapter; the adapter forwards them to an optional
 * FileActionCallback. It keeps the current folder id and name, and updateFolder replaces them when
 * navigation moves. Each callback override casts its Object argument to the concrete type and
 * calls the matching forwarding method.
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

public class CommonTabAdapter extends BaseGFTabAdapter {
    /**
     * Optional; every forwarding method does nothing while it is null.
     */
    private FileActionCallback<KdFileInfo, PageParams> listener;

    private String folderId;
    private String folderName;

    public CommonTabAdapter(Activity activity, List<KdFileInfo> list, FileCache fileCache,
                            String folderId, String folderName) {
        super(activity, list, fileCache);
        this.folderId = folderId;
        this.folderName = folderName;
        // Both delegates receive this adapter as their callback, so their events come back through
        // the overrides at the end of the class.
        addItemViewDelegate(new FileItemAdapter(activity, this));
        addItemViewDelegate(new FolderItemAdapter(activity, this));
    }

    public void setListener(FileActionCallback<KdFileInfo, PageParams> listener) {
        this.listener = listener;
    }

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

    /**
     * Always null here, so getCurrentFolder is null for this adapter.
     */
    public PageParams getSelectedFolder() {
        return null;
    }

    public void onFileClick(KdFileInfo event, int position) {
        if (listener != null) {
            listener.onItemMoved(event, position);
        }
    }

    /**
     * Only the two fields change and no notify is made, so the shown items stay as they are until
     * the list is replaced.
     */
    public void updateFolder(FolderNav folderNav) {
        this.folderId = folderNav.folderId;
        this.folderName = folderNav.folderName;
    }

    @Override
    public String getFolderId() {
        return folderId;
    }

    @Override
    public String getFolderName() {
        return folderName;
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
        // These casts throw ClassCastException if a delegate passes anything other than PageParams
        // or KdFileInfo.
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
