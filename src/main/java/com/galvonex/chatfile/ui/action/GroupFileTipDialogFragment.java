/*
 * Builds a bottom sheet of actions for one group file or folder, then routes the chosen action to
 * the file cache of a view model. getActionItems reads a GFArgs from the dialog's source and uses
 * its op type plus the admin and ownership checks to pick the items. Each item carries a numeric
 * code and the same GFArgs. onActionSelected reads the code back and calls the matching file cache
 * operation. setViewModel must be called first, or selections do nothing.
 */
package com.galvonex.chatfile.ui.action;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.jgxxjs.yzj.R;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.chatfile.helper.ChatFileCheck;
import com.galvonex.chatfile.model.GroupFileViewModel;
import com.galvonex.ui.action.AbsMV1ActionBottomDialog;
import com.galvonex.ui.action.ActionItem;

import java.util.ArrayList;
import java.util.List;

public class GroupFileTipDialogFragment extends AbsMV1ActionBottomDialog {
    public static final String TAG = GroupFileTipDialogFragment.class.getSimpleName();

    /**
     * Set through setViewModel; while it is null, every selection is ignored.
     */
    private GroupFileViewModel viewModel;

    public static GroupFileTipDialogFragment newInstance() {
        return new GroupFileTipDialogFragment();
    }

    public GroupFileTipDialogFragment setViewModel(GroupFileViewModel viewModel) {
        this.viewModel = viewModel;
        return this;
    }

    @Override
    protected List<ActionItem> getActionItems() {
        List<ActionItem> list = new ArrayList<>();
        // Any source that is not a GFArgs, including null, gives an empty list.
        Object biz = getSource();
        ActionItem item = null;
        if (biz instanceof GFArgs) {
            GFArgs gfArgs = (GFArgs) biz;
            int opType = gfArgs.getOpType();
            boolean isAdmin = gfArgs.isGroupAdmin();
            KdFileInfo fileInfo = gfArgs.getFileInfo();
            // canMove holds for admins or the file's owner; canDelete holds for admins or when
            // ChatFileCheck.canOperate allows this file in this group.
            boolean canMove = isAdmin || ChatFileCheck.isOwnFile(fileInfo);
            boolean canDelete = isAdmin || ChatFileCheck.canOperate(fileInfo, gfArgs.getGroupId());
            // 文件
            if (opType == 1) {
                // Files get move when allowed, forward always, and delete last. Delete is gated by
                // canMove rather than canDelete, so a non-admin sees delete only on their own
                // files.
                if (canMove) {
                    list.add(new ActionItem(ResourceUtils.getString(R.string.gf_menu_move),
                            R.color.fc1, 2, gfArgs));
                }
                list.add(new ActionItem(ResourceUtils.getString(R.string.gf_menu_forward),
                        R.color.fc1, 3, gfArgs));
                if (canMove) {
                    // Delete is held in item and added after the switch, so it always ends up last
                    // in the list.
                    item = new ActionItem(ResourceUtils.getString(R.string.gf_menu_delete),
                            R.color.fc1, 1, gfArgs);
                }
            } else if (opType == 2) {
                // 文件夹
                if (canDelete) {
                    // Folders get rename, move and delete together only when canDelete holds, and
                    // get no actions otherwise; op type 0 (no file info) also gives an empty list.
                    list.add(new ActionItem(ResourceUtils.getString(R.string.gf_menu_rename),
                            R.color.fc1, 4, gfArgs));
                    list.add(new ActionItem(ResourceUtils.getString(R.string.gf_menu_move),
                            R.color.fc1, 2, gfArgs));
                    item = new ActionItem(ResourceUtils.getString(R.string.gf_menu_delete),
                            R.color.fc1, 1, gfArgs);
                }
            }
            if (item != null) {
                list.add(item);
            }
        }
        return list;
    }

    @Override
    protected void onActionSelected(int position, ActionItem item) {
        if (viewModel == null) {
            return;
        }
        // The cast relies on every item having been built by getActionItems with a GFArgs source.
        GFArgs gfArgs = (GFArgs) item.getSource();
        // 1: delete, 2: move, 3: forward, 4: rename
        int menu = item.getCode();
        switch (menu) {
            case 2:
                viewModel.getFileCache().moveFile(getActivity(), gfArgs.getGroupId(), gfArgs.isGroupAdmin(), gfArgs.getFileInfo());
                break;
            case 1:
                // Delete passes the op type so the cache receives 1 for a file and 2 for a folder.
                viewModel.getFileCache().handleFileAction(getActivity(), gfArgs.getOpType(),gfArgs.getGroupId(), gfArgs.isGroupAdmin(),gfArgs.getFileInfo(),viewModel);
                break;
            case 3:
                // Forward wraps the single file in a one-element list and saves it to local
                // storage.
                List<KdFileInfo> list = new ArrayList<>();
                list.add(gfArgs.getFileInfo());
                viewModel.getFileCache().saveFilesToLocal(getActivity(),list);
                break;
            case 4:
                viewModel.getFileCache().showRenameDialog(getActivity(), (GFArgs) item.getSource(),viewModel);
                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
