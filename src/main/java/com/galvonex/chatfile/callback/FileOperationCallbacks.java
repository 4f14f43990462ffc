/*
 * The outer interface declares type parameters but has no members. Its nested listener reports
 * finished operations and changed items by file id, name and group id.
 */
package com.galvonex.chatfile.callback;

import com.galvonex.chatfile.data.PageParams;

/**
 * 描述：定义公文操作回调
 *
 */
public interface FileOperationCallbacks<VV, T> {
    interface FileOperationListener {

        void onCompleted(String id, String name, String groupId);

        void onItemChanged(String fileId, String name, String groupId, PageParams pageParams);
    }

}
