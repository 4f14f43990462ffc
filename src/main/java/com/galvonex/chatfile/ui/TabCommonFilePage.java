/*
 * Shows the root level of a group's files as a vertical list and keeps it in step with a view
 * model obtained from the activity. initViews builds the adapter over the view model's FileCache.
 * observeViewModel then turns each LiveData result into either a list render or a reload of the
 * root page. Taps in the adapter come back through the listener callbacks to open files, open
 * folders or show the tip dialog. Create, rename and delete results all end in loadRootFiles, and
 * a delete also posts an event so the media tab reloads. EventBus is registered in
 * onActivityCreated and released in onDetach.
 */
package com.galvonex.chatfile.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.ToastUtils2;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.galvonex.chatfile.viewmodel.FileCache;
import com.galvonex.chatfile.helper.ChatFileCheck;
import com.galvonex.chatfile.callback.FileActionCallback;
import com.galvonex.chatfile.callback.FileOperationCallbacks;
import com.galvonex.chatfile.data.FolderNav;
import com.galvonex.chatfile.data.GroupTransfer;
import com.galvonex.chatfile.data.PageParams;
import com.galvonex.chatfile.data.event.GFEvent;
import com.galvonex.chatfile.data.response.CreateDirResult;
import com.galvonex.chatfile.data.response.ListFileResult;
import com.galvonex.chatfile.model.GroupFileViewModel;
import com.galvonex.chatfile.ui.action.GFArgs;
import com.galvonex.chatfile.ui.action.GroupFileTipDialogFragment;
import com.galvonex.chatfile.ui.adapter2.CommonTabAdapter;
import com.galvonex.chatfile.ui.adapter2.RefreshLoadHelper;
import com.galvonex.chatfile.ui.base.BaseGroupFileFragment;
import com.galvonex.common.util.NetworkTipUtils;
import com.galvonex.utils.dialog.DialogUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 摘要:群文件主体页面
 */
public class TabCommonFilePage extends BaseGroupFileFragment implements View.OnClickListener, FileOperationCallbacks.FileOperationListener, FileActionCallback {

    /**
     * Adapter over the root page; its data list is what the empty checks, file opening and
     * isAllSelected read.
     */
    private CommonTabAdapter commonAdapter;
    private RecyclerView fileListView;
    /**
     * Wraps the pull-to-refresh layout and feeds each loaded page into the adapter; this fragment
     * is its refresh listener.
     */
    private RefreshLoadHelper refreshHelper;
    /**
     * Obtained from the activity in initViews; its FileCache holds the group id, the select mode
     * and the selected files used across this page.
     */
    private GroupFileViewModel viewModel;
    protected View searchLayout;
    private ImageView newDirButton;
    protected View searchProgressView;
    protected View topBarLayout;

    /**
     * Puts the group transfer in the arguments under "BUNDLE_GROUP_INFO", so it is kept when the
     * fragment is recreated.
     */
    public static BaseGroupFileFragment newInstance(GroupTransfer groupTransfer) {
        BaseGroupFileFragment fragment = new TabCommonFilePage();
        Bundle args = new Bundle();
        args.putParcelable("BUNDLE_GROUP_INFO", groupTransfer);
        fragment.setArguments(args);
        return fragment;
    }

    private void showNetworkTip() {
        // Skips the tip when DialogUtils reports the activity invalid, so a late result does not
        // touch a dead activity.
        if (!DialogUtils.isActivityInvalid(getActivity())) {
            NetworkTipUtils.show(getActivity());
        }
    }

    /**
     * Loads the group root (parent id "0") with page size 20. The same 20 is passed to
     * onFileListLoaded in renderFileList, so change both together.
     */
    private void loadRootFiles() {
        viewModel.listDocs(getGroupId(), "0", FolderNav.FOLDER_GROUP_ROOT_NAME, 0, 0, 20, null, true);
    }

    private void observeViewModel() {
        // Observers are bound to the view lifecycle, so they stop when the view is destroyed and
        // are added again on each onViewCreated. Every branch posts NOTIFY_REFRESH_BATCH_BOTTOM,
        // which onEventReceived turns into a select-state refresh in the host activity.
        viewModel.getFileRepository().getFileList().observe(getViewLifecycleOwner(), new Observer<ListFileResult>() {
            @Override
            public void onChanged(@Nullable ListFileResult listFileResult) {
                // A null result still hides the progress view and rechecks the empty view against
                // the data the adapter already holds.
                if (listFileResult != null) {
                    renderFileList(listFileResult);
                } else {
                    searchProgressView.setVisibility(View.GONE);
                    showEmptyView(ResourceUtils.isEmpty(commonAdapter.getDatas()));
                }
                EventBus.getDefault().post(new GFEvent(GFEvent.NOTIFY_REFRESH_BATCH_BOTTOM));
            }
        });

        viewModel.getFileRepository().getSelectMode().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                handleFlag(aBoolean);
            }

            // Writes the mode into the shared FileCache and hands the cache back to the adapter so
            // the rows redraw for the new mode; a null value changes nothing.
            void handleFlag(Boolean flag) {
                if (flag != null) {
                    FileCache cache = viewModel.getFileSource();
                    cache.setSelectMode(flag);
                    commonAdapter.setDataProvider(cache);
                }
            }
        });

        viewModel.getFileRepository().getCreateDirResult().observe(getViewLifecycleOwner(), new Observer<CreateDirResult>() {
            @Override
            public void onChanged(@Nullable CreateDirResult createDirResult) {
                // Only a non-null result reloads here, while the rename and delete observers below
                // reload on any value, null included.
                if (createDirResult != null) {
                    showNetworkTip();
                    loadRootFiles();
                }
            }
        });

        viewModel.getFileRepository().getRenameResult().observe(getViewLifecycleOwner(), new Observer<JSONObject>() {
            @Override
            public void onChanged(@Nullable JSONObject aBoolean) {
                showNetworkTip();
                loadRootFiles();
            }
        });

        viewModel.getFileRepository().getDeleteResult().observe(getViewLifecycleOwner(), new Observer<JSONObject>() {
            @Override
            public void onChanged(@Nullable JSONObject aBoolean) {
                // Reloads the root list, then posts NOTIFY_RELOAD_MEDIA_TAB so the media tab
                // reloads its root as well.
                loadRootFiles();
                EventBus.getDefault().post(new GFEvent(GFEvent.NOTIFY_RELOAD_MEDIA_TAB));
            }
        });
    }

    /**
     * Only a full reset jumps to the top, and appended pages keep their scroll position.
     * fileListView is null-checked because it is assigned in initViews.
     */
    private void scrollToTopIfReset(@NonNull ListFileResult listFileResult) {
        if (listFileResult.isNeedResetAll() && fileListView != null) {
            fileListView.scrollToPosition(0);
        }
    }

    @Override
    public void onCompleted(String tag, String id, String title) {
        // Any completed action reloads the root page from offset 0, whatever tag, id or title it
        // reports.
        loadRootFiles();
    }

    @Override
    protected void initViews(View cachedView) {
        // The view model is fetched first because the adapter and refresh helper below are built
        // over its FileCache.
        viewModel = GroupFileViewModel.obtain(getActivity());
        fileListView = (RecyclerView) cachedView.findViewById(R.id.fileListRv);
        newDirButton = cachedView.findViewById(R.id.ivNewDir);
        searchLayout = cachedView.findViewById(R.id.ll_search);
        topBarLayout = cachedView.findViewById(R.id.rl_top_bar);
        searchProgressView = cachedView.findViewById(R.id.gf_search_progress);
        // The progress view stays visible until the first list result, or a null result, hides it.
        searchProgressView.setVisibility(View.VISIBLE);
        TextView mainEditText = searchLayout.findViewById(R.id.search_main_et);
        mainEditText.setText(R.string.gf_search_hint);

        // The new-folder button shows for group admins and for single-chat groups, and is hidden
        // otherwise.
        newDirButton.setVisibility(isGroupAdmin() || ChatFileCheck.isSingleChatGroup(getGroupId()) ? View.VISIBLE : View.GONE);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        fileListView.setLayoutManager(linearLayoutManager);

        // The adapter starts empty at root parent "0"; pages reach it through
        // refreshHelper.onFileListLoaded.
        List<KdFileInfo> dataList = new ArrayList<>();
        FileCache cache = viewModel.getFileSource();
        // The group id is set on the shared cache before the adapter is built over it.
        cache.setGroupId(getGroupId());
        commonAdapter = new CommonTabAdapter(getActivity(), dataList, cache, "0", FolderNav.FOLDER_GROUP_ROOT_NAME);
        commonAdapter.setListener(this);
        fileListView.setAdapter(commonAdapter);

        TwinklingRefreshLayout twinklingRefreshLayout = cachedView.findViewById(R.id.rl_twink);
        refreshHelper = new RefreshLoadHelper(twinklingRefreshLayout, commonAdapter);
        refreshHelper.setRefreshListener(this);
        newDirButton.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_tab_common_file;
    }

    public void onFolderSelected(PageParams pageParams) {

    }

    protected void renderFileList(@NonNull ListFileResult fileResult) {
        searchProgressView.setVisibility(View.GONE);
        // Both the refresh indicator and the load-more indicator are closed on every result, so
        // neither keeps spinning, whichever gesture started the load.
        refreshHelper.finishRefreshing(fileResult.isNeedResetAll());
        refreshHelper.onFileListLoaded(20, fileResult);
        refreshHelper.finishLoadMore();
        // The empty view is checked after onFileListLoaded has updated the adapter's data.
        showEmptyView(ResourceUtils.isEmpty(commonAdapter.getDatas()));
        scrollToTopIfReset(fileResult);
    }

    public void showFileTipDialog(String parentId, int requestCode, KdFileInfo kdFileInfo) {
        GFArgs args = new GFArgs(isGroupAdmin(), kdFileInfo, getGroupId());
        // With no fragment manager, as when the fragment is not attached, the dialog is skipped
        // without any message.
        if (getFragmentManager() != null) {
            GroupFileTipDialogFragment.newInstance()
                    .setViewModel(viewModel)
                    .setTitle(args.getTitle())
                    .setSource(args)
                    .show(getFragmentManager(), GroupFileTipDialogFragment.TAG);
        }
    }

    @Override
    public void onItemUpdated(String parentId, int requestCode, Object data) {
        showFileTipDialog(parentId, requestCode, (KdFileInfo) data);
    }

    @Override
    public void onItemChanged(String parentId, String folderName, String rootFolderName, PageParams pageParams) {
        // Loads a page of the given folder with the caller's paging, passing false where
        // loadRootFiles passes true.
        viewModel.listDocs(parentId, folderName, rootFolderName, pageParams, false);
    }

    public void openFileItem(String parentId, boolean isPickFile, int requestCode, KdFileInfo kdFileInfo) {
        // Folders open FolderDetailActivity with request code 103. Other files open through the
        // file cache with request code 101 and the current list. onActivityResult handles only
        // 104, not these codes.
        if (kdFileInfo.isFolder()) {
            FolderDetailActivity.start(getActivity(), kdFileInfo.getFileId(), isGroupAdmin(), kdFileInfo.getFileName(), getGroupId(), 103);
        } else {
            viewModel.getFileCache().openFile(getActivity(), getGroupId(), kdFileInfo, commonAdapter.getDatas(), 101);
        }
    }

    @Override
    public void onItemToggled(String parentId, boolean isPickFile, int requestCode, Object data) {
        openFileItem(parentId, isPickFile, requestCode, (KdFileInfo) data);
    }

    @Override
    public boolean isListEmpty() {
        // A null adapter, as before initViews has run, counts as empty.
        return commonAdapter == null || ResourceUtils.isEmpty(commonAdapter.getDatas());
    }

    @Override
    public void onItemSelected(Object pageParams) {
        onFolderSelected((PageParams) pageParams);
    }

    public void openFileAction(KdFileInfo kdFileInfo, int position) {
        ChatFileCheck.openMyAllFiles(getActivity(), kdFileInfo, getGroupId());
    }

    @Override
    public void onItemMoved(Object data, int position) {
        openFileAction((KdFileInfo) data, position);
    }

    /**
     * Registration happens here, once while attached, and unregistration happens in onDetach.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // EventBus throws if the same subscriber registers twice, so the check keeps a repeated
        // onActivityCreated harmless.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a code-104 move result is handled; it shows a toast naming the destination.
        if (requestCode == 104 &&
                resultCode == Activity.RESULT_OK && data != null) {
            String moveType = data.getStringExtra("EXTRA_MOVE_TYPE");
            String targetFolderName = data.getStringExtra("EXTRA_MOVE_TO_FOLDER_NAME");
            String targetFolderId = data.getStringExtra("EXTRA_MOVE_TO_FOLDER_ID");

            // True only for the move type "move_folder", which selects the folder wording; any
            // other value, null included, gets the file wording.
            boolean isMoveFile = TextUtils.equals(moveType, "move_folder");
            String tipPrefix = ResourceUtils.getString(isMoveFile ? R.string.gf_move_folder_to : R.string.gf_move_file_to);
            StringBuilder tipMessage = new StringBuilder(tipPrefix);
            // An empty or "0" target id means the group root, so the root name string takes the
            // place of the folder name. Example: type "move_folder" with id "0" gives the
            // gf_move_folder_to text followed by the gf_group_folder text.
            if (TextUtils.isEmpty(targetFolderId) || TextUtils.equals(targetFolderId, "0")) {
                tipMessage.append(ResourceUtils.getString(R.string.gf_group_folder));
            } else {
                tipMessage.append(targetFolderName);
            }
            ToastUtils2.show(getActivity(), tipMessage.toString());
        }
    }

    @Override
    public void onClick(View view) {
        if (view == newDirButton) {
            viewModel.getFileCache().showCreateFolderDialog(getActivity(), getGroupId(), viewModel);
        } else if (view == searchLayout) {
            Activity activity = getActivity();
            // Starting the search screen and setting its transition both need a live activity, so
            // a detached fragment ignores the tap.
            if (activity == null) return;

            GFSearchActivity.start(activity, getGroupId(), isGroupAdmin());
            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the register in onActivityCreated.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread because the handlers touch the adapter and the host activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventReceived(GFEvent event) {
        // The media tab posts this after a delete, so both tabs reload.
        if (event.notifyType == GFEvent.NOTIFY_RELOAD_COMMON_TAB) {
            loadRootFiles();
        } else if (event.notifyType == GFEvent.NOTIFY_REFRESH_BATCH_BOTTOM) {
            // The select-state refresh applies only inside GroupFileMainActivity and only while
            // select mode is on.
            if (ActivityUtils.isActivityInvalid(getActivity()) || !(getActivity() instanceof GroupFileMainActivity)) return;
            FileCache cache = viewModel.getFileSource();
            if (!cache.isSelectMode()) return;
            ((GroupFileMainActivity) getActivity()).refreshSelectState();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        observeViewModel();
    }

    @Override
    public boolean isAllSelected() {
        if (isListEmpty()) {
            return false;
        }
        // Selection is keyed by message id.
        java.util.Map<String, KdFileInfo> chosen = viewModel.getFileSource().getSelectedFiles();
        // Example: rows A and B have ids and row C has none; if A and B are in the map the result
        // is true, and if B is missing it returns false at B. A non-empty list whose rows all lack
        // ids returns true.
        for (Object item : commonAdapter.getDatas()) {
            KdFileInfo file = (KdFileInfo) item;
            // Rows without a message id cannot be chosen, so they do not count.
            if (!TextUtils.isEmpty(file.getMsgId()) && !chosen.containsKey(file.getMsgId())) {
                return false;
            }
        }
        return true;
    }
}
