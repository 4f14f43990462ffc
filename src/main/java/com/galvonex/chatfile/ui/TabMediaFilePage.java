/*
 * Shows the group's images and videos as a four-column grid at root level, built the same way as
 * the common file tab. initViews builds the adapter over the view model's FileCache.
 * observeViewModel renders media list results, mirrors select mode into the cache and reloads
 * after deletes. A tap on any item opens it through the file cache together with the current list,
 * with no separate branch for folders. Deletes post NOTIFY_RELOAD_COMMON_TAB so the list tab
 * reloads too, and this tab reloads itself on NOTIFY_RELOAD_MEDIA_TAB.
 */
package com.galvonex.chatfile.ui;

import android.text.TextUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.ResourceUtils;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.galvonex.chatfile.viewmodel.FileCache;
import com.galvonex.chatfile.callback.FileActionCallback;
import com.galvonex.chatfile.callback.FileOperationCallbacks;
import com.galvonex.chatfile.data.FolderNav;
import com.galvonex.chatfile.data.GroupTransfer;
import com.galvonex.chatfile.data.PageParams;
import com.galvonex.chatfile.data.event.GFEvent;
import com.galvonex.chatfile.data.response.ListFileResult;
import com.galvonex.chatfile.model.GroupFileViewModel;
import com.galvonex.chatfile.ui.adapter2.GFGridDecoration;
import com.galvonex.chatfile.ui.adapter2.MediaTabAdapter;
import com.galvonex.chatfile.ui.adapter2.RefreshLoadHelper;
import com.galvonex.chatfile.ui.base.BaseGroupFileFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 摘要: 群文件，媒体页面
 */
public class TabMediaFilePage extends BaseGroupFileFragment implements FileOperationCallbacks.FileOperationListener, FileActionCallback {

    /**
     * Grid adapter whose data list is read by the empty checks, by opening and by isAllSelected.
     */
    private MediaTabAdapter mediaAdapter;
    private RecyclerView fileListView;
    private RefreshLoadHelper refreshHelper;
    private GroupFileViewModel viewModel;
    /**
     * Empty-state message, set to the no-media text in initViews.
     */
    protected TextView emptyMessageView;
    private View searchProgressView;

    /**
     * Puts the group transfer in the arguments under "BUNDLE_GROUP_INFO", so it is kept when the
     * fragment is recreated.
     */
    public static BaseGroupFileFragment newInstance(GroupTransfer groupTransfer) {
        BaseGroupFileFragment fragment = new TabMediaFilePage();
        Bundle args = new Bundle();
        args.putParcelable("BUNDLE_GROUP_INFO", groupTransfer);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Loads the root (parent "0") with page size 32, eight rows of 4. renderFileList passes the
     * same 32 to onFileListLoaded.
     */
    private void loadRootFiles() {
        viewModel.listImagesAndVideos(getGroupId(), "0", FolderNav.FOLDER_GROUP_ROOT_NAME, 0, 0, 32, null, true);
    }

    private void observeViewModel() {
        // Listens on the media list, a different LiveData from the list tab's, so each tab renders
        // only its own results. Every branch posts NOTIFY_REFRESH_BATCH_BOTTOM for the
        // select-state refresh.
        viewModel.getFileRepository().getMediaFileList().observe(getViewLifecycleOwner(), new Observer<ListFileResult>() {
            @Override
            public void onChanged(@Nullable ListFileResult listFileResult) {
                if (listFileResult != null) {
                    renderFileList(listFileResult);
                } else {
                    // A null result hides the progress view and checks emptiness against the data
                    // already in the adapter.
                    searchProgressView.setVisibility(View.GONE);
                    showEmptyView(ResourceUtils.isEmpty(mediaAdapter.getDatas()));
                }
                EventBus.getDefault().post(new GFEvent(GFEvent.NOTIFY_REFRESH_BATCH_BOTTOM));
            }
        });

        viewModel.getFileRepository().getSelectMode().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                handleFlag(aBoolean);
            }

            // Null leaves the mode unchanged; otherwise the cache takes the flag and is handed
            // back to the adapter so the cells redraw.
            void handleFlag(Boolean flag) {
                if (flag != null) {
                    FileCache cache = viewModel.getFileSource();
                    cache.setSelectMode(flag);
                    mediaAdapter.setDataProvider(cache);
                }
            }
        });

        // Only delete results are observed in this tab; create and rename results are not handled
        // here.
        viewModel.getFileRepository().getDeleteResult().observe(getViewLifecycleOwner(), new Observer<JSONObject>() {
            @Override
            public void onChanged(@Nullable JSONObject aBoolean) {
                // Reloads the root grid and tells the list tab to reload as well.
                loadRootFiles();
                EventBus.getDefault().post(new GFEvent(GFEvent.NOTIFY_RELOAD_COMMON_TAB));
            }
        });
    }

    private void scrollToTopIfReset(@NonNull ListFileResult listFileResult) {
        // Only a full reset scrolls to the top, and appended pages keep their position.
        if (listFileResult.isNeedResetAll() && fileListView != null) {
            fileListView.scrollToPosition(0);
        }
    }

    @Override
    public void onCompleted(String tag, String id, String title) {
        loadRootFiles();
    }

    @Override
    protected void initViews(View cachedView) {
        // The view model comes from the activity first because the adapter is built over its
        // FileCache.
        viewModel = GroupFileViewModel.obtain(getActivity());
        emptyMessageView = cachedView.findViewById(R.id.tvEmptyMsg);
        emptyMessageView.setText(R.string.gf_tip_no_media);
        fileListView = (RecyclerView) cachedView.findViewById(R.id.fileListRv);
        searchProgressView = cachedView.findViewById(R.id.gf_search_progress);
        searchProgressView.setVisibility(View.VISIBLE);
        // The column count 4 must match the count passed to GFGridDecoration below.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4);
        fileListView.setLayoutManager(gridLayoutManager);

        List<KdFileInfo> dataList = new ArrayList<>();
        FileCache cache = viewModel.getFileSource();
        // The group id is set on the shared cache before the adapter reads it.
        cache.setGroupId(getGroupId());
        mediaAdapter = new MediaTabAdapter(getActivity(), dataList, cache);
        mediaAdapter.setListener(this);
        fileListView.setAdapter(mediaAdapter);

        GFGridDecoration gridDecoration = new GFGridDecoration(4);
        fileListView.addItemDecoration(gridDecoration);

        TwinklingRefreshLayout twinklingRefreshLayout = cachedView.findViewById(R.id.rl_twink);
        refreshHelper = new RefreshLoadHelper(twinklingRefreshLayout, mediaAdapter);
        refreshHelper.setRefreshListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_tab_media_file;
    }

    public void onFolderSelected(PageParams pageParams) {

    }

    protected void renderFileList(@NonNull ListFileResult fileResult) {
        // Same order as the list tab: the indicators close around onFileListLoaded, then the
        // emptiness and scroll checks read the updated data.
        searchProgressView.setVisibility(View.GONE);
        refreshHelper.finishRefreshing(fileResult.isNeedResetAll());
        refreshHelper.onFileListLoaded(32, fileResult);
        refreshHelper.finishLoadMore();
        showEmptyView(ResourceUtils.isEmpty(mediaAdapter.getDatas()));
        scrollToTopIfReset(fileResult);
    }

    public void onMediaFileTip(String parentId, int requestCode, KdFileInfo checkable) {

    }

    @Override
    public void onItemUpdated(String parentId, int requestCode, Object data) {
        onMediaFileTip(parentId, requestCode, (KdFileInfo) data);
    }

    @Override
    public void onItemChanged(String parentId, String folderName, String rootFolderName, PageParams pageParams) {
        // Loads a page of the given folder with the caller's paging, passing false where
        // loadRootFiles passes true.
        viewModel.listImagesAndVideos(parentId, folderName, rootFolderName, pageParams, false);
    }

    public void openMediaFile(String parentId, boolean isPickFile, int requestCode, KdFileInfo checkable) {
        // Every item, folder or not, opens through the file cache with request code 101 and the
        // full current list.
        viewModel.getFileCache().openFile(getActivity(), getGroupId(), checkable, mediaAdapter.getDatas(), 101);
    }

    @Override
    public void onItemToggled(String parentId, boolean isPickFile, int requestCode, Object checkable) {
        openMediaFile(parentId, isPickFile, requestCode, (KdFileInfo) checkable);
    }

    @Override
    public boolean isListEmpty() {
        return mediaAdapter == null || ResourceUtils.isEmpty(mediaAdapter.getDatas());
    }

    @Override
    public void onItemSelected(Object pageParams) {
        onFolderSelected((PageParams) pageParams);
    }

    public void onMediaFileMore(KdFileInfo kdFileInfo, int position) {

    }

    @Override
    public void onItemMoved(Object data, int position) {
        onMediaFileMore((KdFileInfo) data, position);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The check keeps a repeated onActivityCreated from registering twice; the subscriber is
        // released in onDetach.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread because the handlers touch the adapter and the host activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventReceived(GFEvent event) {
        // The list tab posts this after a delete.
        if (event.notifyType == GFEvent.NOTIFY_RELOAD_MEDIA_TAB) {
            loadRootFiles();
        } else if (event.notifyType == GFEvent.NOTIFY_REFRESH_BATCH_BOTTOM) {
            // The select-state refresh runs only for GroupFileMainActivity and only in select
            // mode.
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
        // An empty grid is never reported as all selected.
        if (isListEmpty()) {
            return false;
        }
        // Selection is keyed by message id; a non-empty grid whose items all lack one returns
        // true.
        java.util.Map<String, KdFileInfo> chosen = viewModel.getFileSource().getSelectedFiles();
        for (Object item : mediaAdapter.getDatas()) {
            KdFileInfo file = (KdFileInfo) item;
            // Rows without a message id cannot be chosen, so they do not count.
            if (!TextUtils.isEmpty(file.getMsgId()) && !chosen.containsKey(file.getMsgId())) {
                return false;
            }
        }
        return true;
    }
}
