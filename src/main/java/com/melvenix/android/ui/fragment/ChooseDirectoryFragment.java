/*
 * Lets the user pick a destination folder in a group's file space and moves the given files there.
 * Folders arrive in pages of 21 through the presenter: loadPage builds a request, and the
 * presenter answers with showFolders, which appends to FileItemList, advances pageIndex and sets
 * the loading footer to Idle or TheEnd. The scroll listener asks for the next page when the footer
 * row is reached. Selection is single, either one listed folder or the header's root entry
 * (addDirectoryChecked), and onMoveClick turns that choice into targetFile for
 * presenter.moveFiles. When isRefresh is set, requestFolderInfo first replaces fromFileId with the
 * id the server reports, and only then does paging start.
 */
package com.melvenix.android.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig2;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.ui.adapter.HeaderAndFooterRecyclerViewAdapter;
import com.melvenix.android.ui.adapter.RecyclerViewAdapter;
import com.melvenix.android.ui.adapter.RecyclerViewUtils;
import com.melvenix.android.ui.filelist.FileItemList;
import com.melvenix.android.ui.itemView.BaseRecyclerItemHolder;
import com.melvenix.android.ui.view.LoadingFooter;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.ImageCaptureUtil;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.message.FileInFolderRequest;
import com.dornemex.eas.eclite.message.GroupFileListRequest2;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.ui.common.CommonListItem;
import com.galvonex.ui.common.ContactInfoHolder;
import com.galvonex.ui.presenter.FileMoveContract;
import com.galvonex.ui.presenter.FileOperationPresenter;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ChooseDirectoryFragment extends KDBaseFragment implements View.OnClickListener, FileMoveContract.View {

    private View bottomLayout;
    private View createDirectoryView;
    private TextView moveView;
    private RecyclerView recyclerView;
    private RecyclerView.ItemDecoration itemDecoration;
    private GridLayoutManager gridLayoutManager;
    private HeaderAndFooterRecyclerViewAdapter headerFooterAdapter;
    private LoadingFooter loadingFooter;
    private FileItemList directoryAdapter;
    /**
     * Last adapter position seen by onScrolled; onScrollStateChanged compares it with the final
     * row, the loading footer, to decide whether to load more.
     */
    private int lastVisiblePosition;

    private View addDirectoryView;

    private CommonListItem addDirectoryItem;
    private View tipsView;
    private FileMoveContract.Presenter presenter;
    /**
     * True while the header's root entry is the selection, in which case every listed folder is
     * unchecked.
     */
    private boolean addDirectoryChecked;
    private String[] fileIds;
    private String mGroupId;
    private String fromFileId;
    private boolean isRootDirectory;
    /**
     * Kept as a field so the retry button of the move-failure dialog resends the same destination.
     */
    private KdFileInfo targetFile;
    private String[] messageIds;
    /**
     * Read from the key_is_refresh_folderid argument; together with a non-null fromFileId it makes
     * onStart resolve the folder id from the server before loading.
     */
    private boolean isRefresh;

    /**
     * Serves both as the request limit and as the end marker, since a page with fewer than 21
     * folders means there are no more.
     */
    private final int PAGESIZE = 21;
    private final int defaultColumnCount = 8;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Reads the launch arguments, so getArguments must be non-null. It runs from onCreateView
     * before initViews, which needs the directoryAdapter created here. The presenter built here
     * can be replaced later through setPresenter or accept2.
     */
    private void initArguments() {
        directoryAdapter = new FileItemList();
        directoryAdapter.setCheckable(true);
        Bundle bundle = getArguments();
        fileIds = bundle.getStringArray("key_fileid");
        mGroupId = bundle.getString("key_groupid");
        fromFileId = bundle.getString("key_fromFileId");
        messageIds = bundle.getStringArray("key_message_id");
        isRefresh = bundle.getBoolean("key_is_refresh_folderid", false);
        presenter = new FileOperationPresenter(this);
        isRootDirectory = StringUtils2.isEmpty(fromFileId) || fromFileId == null;

    }

    /**
     * TheEnd also blanks the footer text, so a finished list shows no footer label.
     */
    private void setFooterState(LoadingFooter.State state) {
        loadingFooter.setState(state);
        if (LoadingFooter.State.TheEnd == state) {
            loadingFooter.setText("");
        }
    }

    private LoadingFooter.State getFooterState() {
        return loadingFooter.getState();
    }

    /**
     * Shows a loading dialog, then asks the server for folder info using the first file id and the
     * first message id, so both arrays need at least one element. On success fromFileId is
     * overwritten with the returned fileId and paging starts at pageIndex. On failure the error is
     * toasted and the host activity is closed, because there is no known source folder.
     */
    private void requestFolderInfo() {
        LoadingDialogHelper.getInstance().showLoadingRes(mActivity, R.string.ext_256);
        FileInFolderRequest request = new FileInFolderRequest(new Response.ResponseCallback() {
            protected void handleResult(JSONObject jsonObject) {
                LoadingDialogHelper.getInstance().dismissLoading();
                fromFileId = jsonObject.optString("fileId");
                loadPage(pageIndex);
            }

            @Override
            protected void onFail(NetworkException e) {
                LoadingDialogHelper.getInstance().dismissLoading();
                ToastUtils2.showToast(mActivity, e.getErrorMessage());
                mActivity.finish();
            }

            @Override
            protected boolean shouldIgnoreError() {
                // When the host activity is already gone, the error is swallowed, but the loading
                // dialog is still dismissed so it does not stay on screen.
                if (ChooseDirectoryFragment.this == null || ActivityUtils.isActivityGone(mActivity)) {
                    LoadingDialogHelper.getInstance().dismissLoading();
                    return true;
                }
                return super.shouldIgnoreError();
            }

            @Override
            protected void onSuccess(Object o) {
                handleResult((JSONObject) o);
            }
        });
        // The request is sent only when there is a source folder id; onStart calls this method
        // only in that case.
        if (fromFileId != null) {
            request.setParams(mGroupId, fileIds[0], messageIds[0]);
            NetworkManager.getInstance().sendRequest(request);
        }
    }

    private void showTips() {
        tipsView.setVisibility(View.VISIBLE);
    }

    private void checkAddDirectory() {
        addDirectoryItem.getContactInfoHolder().setLeftCheckImageRes(R.drawable.common_single_select);
        addDirectoryChecked = true;
    }

    /**
     * Opens a text-entry dialog. The confirm handler reads the typed name from the clicked view's
     * tag, hides the keyboard, and asks the presenter to create the folder only when
     * validateDirectoryName accepts the name. The list is refreshed later, in onFolderCreated.
     */
    private void showCreateDirectoryDialog() {
        DialogUtils.showEditDialog(mActivity, mActivity.getResources().getString(R.string.input_dir_name), "", "",
                mActivity.getResources().getString(R.string.cancel),
                null, mActivity.getResources().getString(R.string.confirm), new MyDialogBase.ButtonClickListener() {

                    @Override
                    public void onBtnClick(View v) {
                        String dirName = (String) v.getTag();
                        ActivityUtils.hideKeyboard(mActivity);
                        if (!validateDirectoryName(dirName)) {
                            return;
                        }
                        ChooseDirectoryFragment.this.presenter.createFolder(dirName, mGroupId);
                    }
                }, false);
    }

    /**
     * Resets the single selection by unchecking every listed folder and the header root entry,
     * then redraws through the wrapper adapter.
     */
    private void clearSelection() {
        directoryAdapter.uncheckAll();
        addDirectoryItem.getContactInfoHolder().setLeftCheckImageRes(R.drawable.common_uncheck);
        addDirectoryChecked = false;
        notifyDataChanged();
    }

    /**
     * Index of the next page to request. showFolders increments it after each non-empty page, and
     * onFolderCreated sets it back to 0.
     */
    private int pageIndex = 0;
    private boolean firstLoad = true;

    /**
     * The empty-folder tip appears only when the very first page comes back empty; a later empty
     * page just ends the list.
     */
    private void onLoadEnd(boolean isEmpty) {
        setFooterState(LoadingFooter.State.TheEnd);
        if (pageIndex == 0 && isEmpty) {
            showTips();
        }
    }

    private void selectFile(KdFileInfo fileInfo) {
        List<KdFileInfo> checkedFiles = new ArrayList<>();
        checkedFiles.add(fileInfo);
        directoryAdapter.checkFile(fileInfo);
    }

    /**
     * Checks in this order: blank, illegal characters, then length. The first check that fails
     * shows its message in a dialog. For example, a 16-character name of valid characters passes
     * the first two checks and fails with the more-than-15 message, while a 15-character name is
     * accepted.
     */
    private boolean validateDirectoryName(String dirName) {
        int res = 0;
        if (ImageCaptureUtil.isBlankText(dirName)) {
            res = R.string.directory_can_not_empty;
        } else if (!ImageCaptureUtil.isValidName(dirName)) {
            res = R.string.dir_can_not_contain_illegal_string;
        } else if (dirName.length() > 15) {
            res = R.string.dir_can_not_more_than_15;
        } else {
            return true;
        }
        showErrorDialog(ResourceUtils.getString2(res));
        return false;
    }

    private void showErrorDialog(String errorMsg) {
        DialogUtils.showConfirmDialog(mActivity, null, errorMsg,
                ResourceUtils.getString2(R.string.btn_dialog_ok), null);
    }

    /**
     * Requests one page, with the offset set to startIndex times 21, so page 2 asks for folders 42
     * to 62. A start index of 0 or less first empties the list, which is how a reload from the top
     * begins. Setting the footer to Loading keeps the scroll listener from firing a second request
     * in the meantime.
     */
    private void loadPage(int startIndex) {
        setFooterState(LoadingFooter.State.Loading);
        if (startIndex <= 0) {
            this.directoryAdapter.clear();
            notifyDataChanged();
        }
        GroupFileListRequest2 request = new GroupFileListRequest2(5);
        request.groupId = mGroupId;
        request.folderOffset = startIndex * PAGESIZE;
        request.limit = PAGESIZE;
        presenter.loadFolders(request);
    }

    /**
     * Tapping a folder clears every check, including the header root entry, and then checks only
     * that folder, so there is one selection at a time.
     */
    private BaseRecyclerItemHolder.OnItemClickListener itemClickListener = new BaseRecyclerItemHolder.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            clearSelection();
            KdFileInfo item = directoryAdapter.getFileInfo(position);
            selectFile(item);
            notifyDataChanged();
        }
    };

    /**
     * Builds the list from a grid whose span count is set to 1 after creation, the divider
     * decoration, and a header/footer wrapper around the item adapter. The header holds the root
     * entry with its check mark, the create-folder row and the empty-folder tip, which stays
     * hidden until needed. The loading footer is added as the last row, and both the scroll
     * listener and the divider rely on that.
     */
    private void initViews(View rootView) {
        bottomLayout = rootView.findViewById(R.id.bottom_ll);
        createDirectoryView = rootView.findViewById(R.id.tv_create_dir);
        moveView = rootView.findViewById(R.id.tv_move);
        recyclerView = rootView.findViewById(R.id.recyclerView);

        itemDecoration = new DividerGridItemDecoration(mActivity, R.drawable.bg_listview_diver_v10);
        gridLayoutManager = new GridLayoutManager(mActivity, 3);
        gridLayoutManager.setSpanCount(1);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setOnScrollListener(mOnScrollListener);
        recyclerView.addItemDecoration(itemDecoration);
        RecyclerViewAdapter adapter = new RecyclerViewAdapter(getActivity(), itemClickListener);
        adapter.setItems(directoryAdapter.getItems());
        headerFooterAdapter = new HeaderAndFooterRecyclerViewAdapter(adapter);
        recyclerView.setAdapter(headerFooterAdapter);

        loadingFooter = new LoadingFooter(mActivity);
        loadingFooter.setTextColorRes(mActivity.getResources().getColor(R.color.fc2));

        LayoutInflater inflater = LayoutInflater.from(mActivity);
        View headView = inflater.inflate(R.layout.act_chat_choose_directory_listview_head, null);

        addDirectoryItem = (CommonListItem) headView.findViewById(R.id.item_add_directory_choose);
        addDirectoryItem.setVisibility(View.VISIBLE);
        addDirectoryItem.getContactInfoHolder().setLeftCheckImageRes(R.drawable.common_uncheck);
        addDirectoryItem.getContactInfoHolder().setLeftCheckVisibility(View.VISIBLE);
        populateAddDirectoryItem(addDirectoryItem.getContactInfoHolder());
        addDirectoryView = headView.findViewById(R.id.item_add_directory);
        tipsView = headView.findViewById(R.id.tv_show_tips);
        tipsView.setVisibility(View.GONE);
        View directoryView = addDirectoryView.findViewById(R.id.item_add_directory);
        directoryView.setOnClickListener(this);
        RecyclerViewUtils.addHeaderView(recyclerView, headView);
        RecyclerViewUtils.addFooterView(recyclerView, loadingFooter.getView());
        addDirectoryItem.setOnClickListener(this);
        bottomLayout.setOnClickListener(this);
        createDirectoryView.setOnClickListener(this);
        moveView.setOnClickListener(this);

    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.item_add_directory_choose:
                // Works as a toggle. The old state is saved before clearSelection resets it, so
                // tapping a checked root entry leaves nothing selected, and tapping an unchecked
                // one selects it.
                boolean oldStatus = addDirectoryChecked;
                clearSelection();
                if (!oldStatus) {
                    checkAddDirectory();
                }
                break;
            // The bottom button and the header row open the same dialog and differ only in the
            // analytics event they record.
            case R.id.tv_create_dir:
                AnalyticsUtils.traceEvent(null, "groupfile_file_move_newfolder_max");
                showCreateDirectoryDialog();
                break;
            case R.id.item_add_directory:
                AnalyticsUtils.traceEvent(null, "groupfile_file_move_newfolder_mini");
                showCreateDirectoryDialog();
                break;
            case R.id.tv_move:
                onMoveClick();
                break;
        }
    }

    public void setPresenter(FileMoveContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Casts its argument, so anything other than a FileMoveContract.Presenter throws
     * ClassCastException.
     */
    public void accept2(Object o) {
        setPresenter((FileMoveContract.Presenter) o);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fag_choose_directory, container, false);
        // Must run before initViews, which uses the directoryAdapter and presenter created here.
        initArguments();
        initViews(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start. With a folder to refresh, the id is resolved first and
        // requestFolderInfo starts loading; otherwise the page at the current pageIndex is
        // requested directly.
        if (isRefresh && fromFileId != null) {
            requestFolderInfo();
        } else {
            loadPage(pageIndex);
        }
    }

    /**
     * Presenter callback for a loaded page. A full page of 21 leaves the footer Idle so scrolling
     * can fetch more, and a shorter page ends the list. When the list already held at least one
     * page, only the new rows are announced, starting after the existing items plus one for the
     * header: with 21 folders shown, 21 more are inserted at wrapper positions 22 to 42. Smaller
     * lists are redrawn whole. A null or empty page ends loading without advancing pageIndex.
     */
    @Override
    public void showFolders(List<KdFileInfo> folders) {
        tipsView.setVisibility(View.GONE);
        firstLoad = false;
        if (folders != null && !folders.isEmpty()) {
            int currentSize = directoryAdapter.getSize();
            directoryAdapter.addFiles(folders, false, 6);
            LoadingFooter.State state = LoadingFooter.State.Idle;
            if (folders.size() < PAGESIZE) {
                onLoadEnd(false);
                state = LoadingFooter.State.TheEnd;
            }
            setFooterState(state);
            if (currentSize >= PAGESIZE) {
                notifyItemsInserted(currentSize + 1, folders.size());
            } else {
                notifyDataChanged();
            }
            pageIndex++;
        } else {
            onLoadEnd(true);
        }
    }

    @Override
    public void showError(String message) {
        ToastUtils2.showToast(mActivity, message);
    }

    /**
     * Called after a folder is created; it restarts from the first page so the new folder shows
     * up.
     */
    @Override
    public void onFolderCreated() {
        pageIndex = 0;
        directoryAdapter.clear();
        loadPage(pageIndex);
    }

    /**
     * On success the list is reset, the folder's id and name go back to the caller under
     * direct_directory_id and direct_directory_name, and the activity closes with RESULT_OK. On
     * failure a dialog offers a retry, which resends the move with the stored targetFile.
     */
    @Override
    public void onMoveResult(boolean success, String directId, String directoryName) {
        if (success) {
            onFolderCreated();
            Intent intent = new Intent();
            intent.putExtra("direct_directory_id", directId);
            intent.putExtra("direct_directory_name", directoryName);
            mActivity.setResult(Activity.RESULT_OK, intent);
            mActivity.finish();
        } else {
            DialogUtils.showTwoButtonDialog(mActivity, "", ResourceUtils.getString2(R.string.move_file_fail),
                    ResourceUtils.getString2(R.string.mydialog_btn_vociemeeting_mydialog_btn_left_text),
                    null, ResourceUtils.getString2(R.string.retry), new MyDialogBase.ButtonClickListener() {
                        @Override
                        public void onBtnClick(View v) {
                            presenter.moveFiles(mGroupId, fileIds, targetFile, messageIds);
                        }
                    });
        }
    }

    /**
     * Requires either a checked folder or the root entry. The target starts as the root, with file
     * id "0" and an empty name, and is replaced by the checked folder if there is one. Moving
     * files into the folder they already sit in is refused with a toast: with fromFileId "abc" and
     * folder "abc" checked, nothing is sent.
     */
    public void onMoveClick() {
        AnalyticsUtils.traceEvent(null, "groupfile_file_move_botton");
        KdFileInfo choosedFile = directoryAdapter.getCheckedFile();
        if (choosedFile == null && !addDirectoryChecked) {
            showErrorDialog(ResourceUtils.getString2(R.string.choose_dir));
            return;
        }
        targetFile = new KdFileInfo();
        targetFile.setFileId("0");
        targetFile.setFileName("");

        if (choosedFile != null) {
            targetFile = choosedFile;
        }
        // With no source folder id the files are in the root, so the root counts as the source.
        if ((StringUtils2.isEmpty(fromFileId) && "0".equals(targetFile.getFileId()))
                || (fromFileId != null && targetFile.getFileId().equals(fromFileId))) {
            ToastUtils2.showToast(getContext(), ResourceUtils.getString2(R.string.this_file_in_destination_dir));
            return;
        }
        presenter.moveFiles(mGroupId, fileIds, targetFile, messageIds);
    }

    private void populateAddDirectoryItem(ContactInfoHolder holder) {
        holder.setAvatarImageRes(R.drawable.folder_icon_share_file);
        holder.setFirstLineTextOrEmpty(ResourceUtils.getString2(R.string.group_file));
        holder.setSecondLineVisibility(View.GONE);
    }

    /**
     * Draws a divider drawable under each item row and reserves that much space below it. The
     * header at position 0 and the last row, the loading footer, get neither.
     */
    public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {
        private Drawable mDivider;
        private int dividerHeight;

        public DividerGridItemDecoration(Context context, int drawableId) {
            mDivider = context.getResources().getDrawable(drawableId);
            dividerHeight = DensityUtils.dip2px(context, 4);
        }

        public void drawHorizontal(Canvas c, RecyclerView parent) {
            final int childCount = parent.getChildCount();
            // Each attached child is checked by adapter position, skipping the header (position 0)
            // and the footer (last position), the same rows that get no offset.
            final int itemCount = parent.getAdapter().getItemCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final int position = parent.getChildAdapterPosition(child);
                if (position == 0 || (position + 1) == itemCount) {
                    continue;
                }
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                        .getLayoutParams();
                final int left = child.getLeft() - params.leftMargin;
                // The right edge runs past the child's right margin by the drawable's intrinsic
                // width.
                final int right = child.getRight() + params.rightMargin + mDivider.getIntrinsicWidth();
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + mDivider.getIntrinsicHeight();
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }

        @Override
        public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
            final int itemCount = parent.getAdapter().getItemCount();
            if (itemPosition == 0 || (itemPosition + 1) == itemCount) {
                return;
            }
            // Only the bottom is offset, by the drawable's intrinsic height, matching the band
            // drawHorizontal paints.
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            drawHorizontal(c, parent);
        }
    }

    /**
     * Drives paging: onScrolled records the last visible position, and when scrolling comes to
     * rest on the final row, the next page is requested.
     */
    RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            // No request is made while one is in flight (Loading) or after the last page (TheEnd);
            // both states are set through setFooterState.
            if (getFooterState() == LoadingFooter.State.Loading || getFooterState() == LoadingFooter.State.TheEnd) {
                return;
            }

            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            int visibleItemCount = layoutManager.getChildCount();
            int totalItemCount = layoutManager.getItemCount();

            // 判断是否滚动到底部
            if (visibleItemCount > 0 && newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition == (totalItemCount - 1)) {
                //加载更多功能的代码
                loadPage(pageIndex);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // While the network is unavailable, the last visible position is not updated during
            // scrolling.
            if (!AppConfig2.isNetworkAvailable()) {
                return;
            }

            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // GridLayoutManager extends LinearLayoutManager, so the grid used here is handled by
            // this first branch.
            if (layoutManager instanceof LinearLayoutManager) {
                lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            } else if (layoutManager instanceof GridLayoutManager) {
                lastVisiblePosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
            } else {
                return;
            }
        }
    };

    /**
     * Notifications go to the header/footer wrapper set on the RecyclerView, whose positions
     * include the header row.
     */
    public void notifyDataChanged() {
        headerFooterAdapter.notifyDataSetChanged();
    }

    /**
     * The position is a wrapper position, so it counts the header row.
     */
    public void notifyItemsInserted(int position, int itemCount) {
        headerFooterAdapter.notifyItemRangeInserted(position, itemCount);
    }
}
