/*
 * Lists folders and files for the explorer using two item binders, and reports item clicks back to
 * this adapter. A file tap passes a size check and the model's selection-limit check, then toggles
 * the item's selection in the model. A folder tap asks the model to load that folder. refreshData
 * rebuilds the list and restores each file's check state from the model's map of selected files,
 * keyed by path.
 */
package com.galvonex.filemanager.ui.adapter;

import android.app.Activity;

import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.ToastUtils2;
import com.galvonex.common.ui.adapter.recyclerview.MultiItemTypeAdapter;
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder;
import com.galvonex.filemanager.bean.FEConfig;
import com.galvonex.filemanager.bean.FEItemData;
import com.galvonex.filemanager.contract.FileItemListener;
import com.galvonex.filemanager.helper.FileSelectHelper;
import com.galvonex.filemanager.helper.LocalFileLister;
import com.galvonex.filemanager.model.FileExplorerModel;
import com.galvonex.filemanager.ui.adapter.item.FileItemBinder;
import com.galvonex.filemanager.ui.adapter.item.FolderItemBinder;
import com.galvonex.module.filemanager.R;

import java.util.HashMap;
import java.util.List;

public class FEAdapter extends MultiItemTypeAdapter<FEItemData> implements FileItemListener {
    private FileExplorerModel model;
    /**
     * Static, so one lock is shared by every FEAdapter instance and refreshData calls from
     * different adapters run one at a time.
     */
    private static final Object sLock = new Object();

    public FEAdapter(Activity act, FileExplorerModel model, List<FEItemData> dataList, FEConfig config) {
        super(act, dataList);
        this.model = model;

        this.addItemDelegate(new FolderItemBinder(act, this,config));
        this.addItemDelegate(new FileItemBinder(act, this,config));
    }

    @Override
    public void onFileItemClick(ViewHolder holder, FEItemData data, FEConfig config) {
        if (data == null) {
            return;
        }
        // files larger than 100 MB cannot be selected
        if (data.getFileItem() != null && data.getFileItem().getFileSize() > 104857600L) {
            ToastUtils2.show(mContext, R.string.fe_file_length_over_limit);
            return;
        }
        // When the model blocks another pick, the toast shows the limit: 9 by default, or the
        // config's max count when it is above 0 (a max of 0 still shows 9).
        if (model.isSelectionBlocked(data)) {
            int amount = 9;
            if (config != null) {
                if (config.getMaxSelectCount() > 0)
                    amount = config.getMaxSelectCount();
            }
            String format = String.format(ResourceUtils.getString(R.string.fe_file_amount_over_limit), amount);
            ToastUtils2.showText(mContext, format);
            return;
        }
        // The new state is the opposite of the current one, so a checked item becomes unchecked.
        boolean isCheck = !data.isCheck();
        // In single-select mode every item is unchecked before the pick, so the whole list is
        // redrawn. In multi-select mode only the tapped row's check icon changes.
        if (config != null && config.isSelectOne()) {
            FileSelectHelper.uncheckAll(mDatas);
            model.selectFile(isCheck, data, config);
            notifyDataSetChanged();
        } else {
            model.selectFile(isCheck, data, config);
            holder.setImageResource(R.id.ivCheck, isCheck ? R.drawable.common_select_check : R.drawable.common_select_uncheck);
        }

    }

    @Override
    public void onFolderItemClick(FEItemData data, String path, FEConfig config) {

        // Opens the path stored on the item, not the path argument, and passes false to
        // loadFolder.
        if (null != model && LocalFileLister.isFolder(data)) {
            String sdPath = data.getFileItem().getFilePath();
            model.loadFolder(sdPath, false);
        }

    }

    /**
     * Replaces the list contents under the lock. Only items of type 101 have their check state
     * reset: an item whose path is a key in the model's selected map is checked, and any other is
     * unchecked.
     */
    public void refreshData(String dir, List<FEItemData> dataList, FEConfig config) {
        synchronized (sLock) {
            mDatas.clear();

            HashMap<String, FEItemData> nMap = model.getSelectedFiles();
            if (!ResourceUtils.isEmpty(dataList)) {
                for (FEItemData data : dataList) {
                    if (data.getItemType() == 101) {
                        boolean isCheck = nMap.containsKey(data.getFileItem().getFilePath());
                        data.setCheck(isCheck);
                    }

                    mDatas.add(data);
                }
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Reports 0 whenever ResourceUtils considers the list empty.
     */
    @Override
    public int getItemCount() {
        if (ResourceUtils.isEmpty(mDatas)) {
            return 0;
        }
        return mDatas.size();
    }
}
