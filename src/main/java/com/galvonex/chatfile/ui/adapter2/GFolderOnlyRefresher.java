/*
 * Narrows each loaded page to folders by overriding the extractFiles hook of RefreshLoadHelper, so
 * the inherited refresh and load-more flow adds or replaces only folder entries in the adapter.
 */
package com.galvonex.chatfile.ui.adapter2;

import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.util.ResourceUtils;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.galvonex.chatfile.data.PageParams;
import com.galvonex.chatfile.data.response.ListFileResult;
import com.galvonex.chatfile.viewmodel.FileCache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 只刷新文件夹, 不刷新文件
 */
public class GFolderOnlyRefresher extends RefreshLoadHelper {

    private String folderId;
    private String groupId;

    public GFolderOnlyRefresher(TwinklingRefreshLayout refreshLayout, BaseGFTabAdapter<KdFileInfo, PageParams, FileCache> adapter, String groupId, String folderId) {
        super(refreshLayout, adapter);
        this.folderId = folderId;
        this.groupId = groupId;
    }

    @Override
    public List<KdFileInfo> extractFiles(ListFileResult result) {
        List<KdFileInfo> fileList = result.getFileList();
        List<KdFileInfo> newItems = null;
        if (!ResourceUtils.isEmpty(fileList)) {
            // Filters a new list so the result's own file list keeps its entries; for a page of
            // folder A, file b and folder C the adapter gets A and C. When ResourceUtils.isEmpty
            // reports the list empty, null is returned and handed on to the adapter.
            newItems = new ArrayList<>(fileList);
            Iterator<KdFileInfo> it = newItems.iterator();
            while (it.hasNext()) {
                KdFileInfo fileInfo = it.next();
                if (!fileInfo.isFolder()) {
                    it.remove();
                }
            }
        }
        return newItems;
    }
}
