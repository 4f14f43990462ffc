/*
 * Wraps an FSAdapter so callers can read its selected storage items, untick them or replace its
 * list. Each method first checks the adapter for null, and then does nothing or returns null.
 */
package com.galvonex.filemanager.ui.adapter.delegate;

import com.melvenix.android.util.ResourceUtils;
import com.galvonex.filemanager.bean.YzjStorageData;
import com.galvonex.filemanager.ui.adapter.FSAdapter;

import java.util.List;

public class FSAdapterDelegate {
    private FSAdapter fsAdapter;

    public FSAdapterDelegate(FSAdapter fsAdapter) {
        this.fsAdapter = fsAdapter;
    }

    public List<YzjStorageData> getDataList() {
        if (fsAdapter != null) {
            return fsAdapter.getSelectedItems();
        }
        return null;
    }

    /**
     * Only flips isCheck on the items the adapter reports as selected. A null or empty selection
     * is skipped.
     */
    public void clearCheck() {
        if (fsAdapter != null) {
            List<YzjStorageData> fileList = fsAdapter.getSelectedItems();
            if (!ResourceUtils.isEmpty(fileList)) {
                for (YzjStorageData data : fileList) {
                    data.isCheck = false;
                }
            }
        }
    }

    public void updateList(List<YzjStorageData> fileList) {
        if (fsAdapter != null) {
            fsAdapter.setData(fileList);
        }
    }

}
