/*
 * Forwards a root path, item list and config to an FEAdapter in one call, and does nothing when
 * the delegate was built with a null adapter.
 */
package com.galvonex.filemanager.ui.adapter.delegate;

import com.galvonex.filemanager.bean.FEConfig;
import com.galvonex.filemanager.bean.FEItemData;
import com.galvonex.filemanager.ui.adapter.FEAdapter;

import java.util.List;

public class FEAdapterDelegate {
    private FEAdapter feAdapter;

    public FEAdapterDelegate(FEAdapter feAdapter) {
        this.feAdapter = feAdapter;
    }

    public void setData(String rootPath, List<FEItemData> dataList, FEConfig config) {
        if (feAdapter != null) {
            feAdapter.refreshData(rootPath, dataList, config);
        }
    }
}
