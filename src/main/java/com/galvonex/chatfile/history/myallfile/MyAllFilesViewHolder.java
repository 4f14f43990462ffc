/*
 * Drives a paged list of files for a given user and group. initView finds the views, builds a
 * RecyclerView whose adapter is wrapped to carry a loading footer, and ends with refreshList,
 * which starts the first load. loadFiles asks MyAllFilesLoader for 21 items at offset
 * pageIndex*21, and the loader's callback reaches onFileListLoaded, which appends the files, sets
 * the footer to idle or end, and advances pageIndex. Scrolling stops on the last row while the
 * footer is idle starts the next page, and item clicks open an image gallery, a file preview or
 * the owner's shared files.
 */
package com.galvonex.chatfile.history.myallfile;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig2;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.ui.activity.MultiImagesFrameActivity;
import com.melvenix.android.ui.activity.MyFileActivity;
import com.melvenix.android.ui.adapter.HeaderAndFooterRecyclerViewAdapter;
import com.melvenix.android.ui.adapter.RecyclerViewAdapter;
import com.melvenix.android.ui.adapter.RecyclerViewUtils;
import com.melvenix.android.ui.itemView.BaseRecyclerItemHolder;
import com.melvenix.android.ui.filelist.ListItem;
import com.melvenix.android.ui.filelist.ShareFileListItem;
import com.melvenix.android.ui.filelist.FileSelectableList;
import com.melvenix.android.ui.view.LoadingFooter;
import com.melvenix.android.ui.viewholder.BaseViewHolder;
import com.melvenix.android.util.ImageListUtils;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.FileInfoConverter;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.message.MyFileListRequest;
import com.dornemex.eas.eclite.ui.FilePreviewActivity;
import com.dornemex.eas.eclite.ui.MyFileListActivity;
import com.galvonex.filemanager.icon.FileIconUtils;
import com.galvonex.utils.ChatIdUtils;

import java.util.ArrayList;
import java.util.List;

import ru.truba.touchgallery.bean.ImageInfo;

public class MyAllFilesViewHolder extends BaseViewHolder implements View.OnClickListener, MyAllFilesLoader.MyAllFilesLoadCallback {

    private MyAllFilesActivity mActivity;
    private FileSelectableList fileListManager;
    private List<KdFileInfo> fileList;

    private LinearLayout contentLayout;
    private LinearLayout noFileLayout;

    private RecyclerView recyclerView;
    private LoadingFooter loadingFooter;
    private Handler mHandler;
    /**
     * Last visible adapter position, footer included; onScrolled writes it only while AppConfig2
     * paging is enabled.
     */
    private int lastVisiblePosition;

    private TextView uploadButton;
    private GridLayoutManager gridLayoutManager;

    private HeaderAndFooterRecyclerViewAdapter headerFooterAdapter;
    /**
     * Used both as the request limit and as the offset step; a reply shorter than this is treated
     * as the last page.
     */
    private final int PAGESIZE = 21;
    /**
     * With more than this many files loaded, the end footer shows a no-more-files message; smaller
     * lists get a blank footer.
     */
    private final int footerThreshold = 8;
    /**
     * Zero-based index of the next page to request; onFileListLoaded increments it after every
     * successful reply, empty ones included, while failures leave it unchanged.
     */
    private int pageIndex = 0;
    /**
     * Set by setLoadFinished and never cleared in this class; refreshList reads it to restore the
     * end footer.
     */
    private boolean noMoreData;
    private RecyclerView.ItemDecoration divider;
    private String mGroupId;
    private final String mUserId;

    private MyAllFilesLoader loader;

    /**
     * Dispatches on the id of the clicked view: the row or its image opens the file, and the owner
     * label opens that owner's shared-file list. Other ids do nothing.
     */
    private BaseRecyclerItemHolder.ItemListener itemClickListener = new BaseRecyclerItemHolder.ItemListener() {

        @Override
        public void onItemClick(View convertView, int position) {
            switch (convertView.getId()) {
                case R.id.common_list_item:
                case R.id.item_image:
                    openFile(fileListManager.getFileInfo(position));
                    onFileSelected(fileListManager.getFileInfo(position));
                    break;
                case R.id.tv_fileowner:
                    onFileSelected(fileListManager.getFileInfo(position));
                    openPersonShare(fileListManager.getFileInfo(position));
                    break;
            }
        }
    };

    /**
     * The Loading check stops duplicate requests while a page is in flight, and TheEnd stops
     * requests after the last page.
     */
    RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (getFooterState() == LoadingFooter.State.Loading ||
                    getFooterState() == LoadingFooter.State.TheEnd) {
                return;
            }
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            int visibleItemCount = layoutManager.getChildCount();
            int totalItemCount = layoutManager.getItemCount();
            // Example: 21 files plus the footer give totalItemCount 22, so a load starts when
            // scrolling stops with position 21, the footer, as the last visible item.
            if (visibleItemCount > 0
                    && newState == RecyclerView.SCROLL_STATE_IDLE
                    && lastVisiblePosition == totalItemCount - 1) {
                loadNextPage(pageIndex);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (!AppConfig2.isPagingEnabled()) {
                return;
            }
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // GridLayoutManager is a subclass of LinearLayoutManager, so a grid manager is handled
            // by this first branch.
            if (layoutManager instanceof LinearLayoutManager) {
                lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            } else if (layoutManager instanceof GridLayoutManager) {
                lastVisiblePosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
            }
        }
    };

    /**
     * Registers itself as the loader's callback. The views, the list model and the footer are
     * created later in initView, which must run before any load.
     */
    public MyAllFilesViewHolder(MyAllFilesActivity activity, String groupId, String groupUser) {
        mActivity = activity;
        mGroupId = groupId;
        mUserId = groupUser;
        loader = new MyAllFilesLoader();
        loader.setCallback(MyAllFilesViewHolder.this);
        fileList = new ArrayList<KdFileInfo>();
        mHandler = new Handler();
        gridLayoutManager = new GridLayoutManager(mActivity, 3);
        // Header and footer rows span the full grid width and file rows take one span; the lookup
        // reads headerFooterAdapter, which is assigned only in initView.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                return headerFooterAdapter.isHeader(i) || headerFooterAdapter.isFooter(i) ? gridLayoutManager.getSpanCount() : 1;
            }
        });
        divider = new DividerGridItemDecoration(mActivity, R.drawable.bg_listview_diver_v10);
    }


    /**
     * Setting the footer to Loading also blocks scroll-triggered loads until a reply arrives. A
     * page index of 0 or less clears the shown list first. Example: pageIndex 2 requests offset 42
     * with limit 21.
     */
    public void loadFiles(final int pageIndex) {
        updateFooter(LoadingFooter.State.Loading);
        if (pageIndex <= 0) {
            fileListManager.clear();
            refreshAdapter();
        }
        MyFileListRequest reqMsg = new MyFileListRequest();
        reqMsg.userId = mUserId;
        reqMsg.groupId = mGroupId;
        // This uses the parameter, which shadows the field of the same name.
        reqMsg.offset = pageIndex * PAGESIZE;
        reqMsg.limit = PAGESIZE;
        loader.requestFileList(reqMsg);
    }

    public void notifyItemsInserted(int positionStart, int itemCount) {
        headerFooterAdapter.notifyItemRangeInserted(positionStart, itemCount);
    }

    /**
     * For TheEnd it also picks the text: the no-more-files message when more than 8 files are
     * loaded, otherwise an empty string, so a short list ends without a note.
     */
    private void updateFooter(LoadingFooter.State state) {
        loadingFooter.setState(state);
        if (LoadingFooter.State.TheEnd == state) {
            if (fileListManager.getSize() > footerThreshold) {
                loadingFooter.setTextResource(R.string.file_chat_nomorefile);
            } else {
                loadingFooter.setText("");
            }
        }
    }

    /**
     * It shows the content layout first, which hides an earlier empty view. If fileList holds
     * files, the list model is rebuilt from them and the footer restored (end if noMoreData, else
     * idle). Otherwise loading restarts from page 0.
     */
    private void refreshList() {
        contentLayout.setVisibility(View.VISIBLE);
        noFileLayout.setVisibility(View.GONE);
        if (null != fileList && !fileList.isEmpty()) {
            fileListManager.clear();
            fileListManager.addFiles(fileList, false, false, false);
            refreshAdapter();
            if (noMoreData) {
                // Passing false keeps the content view even when pageIndex is still 0.
                setLoadFinished(false);
            } else {
                updateFooter(LoadingFooter.State.Idle);
            }
        } else {
            pageIndex = 0;
            loadFiles(pageIndex);
        }

    }

    private LoadingFooter.State getFooterState() {
        return loadingFooter.getState();
    }

    private void showNoFile() {
        contentLayout.setVisibility(View.GONE);
        noFileLayout.setVisibility(View.VISIBLE);
        uploadButton.setVisibility(View.VISIBLE);
    }

    private void openFile(final KdFileInfo info) {
        if (info == null) {
            return;
        }
        openFileOrImage(info, false);
    }

    /**
     * The viewer is chosen from the icon that the extension maps to. Only files with the image
     * icon, and only when not collecting, go to the gallery; everything else goes to the preview
     * screen. Example: isCollect true sends even an image to the preview, with startDownload set.
     */
    private void openFileOrImage(KdFileInfo info, boolean isCollect) {
        if (null != info) {
            int imageResource = FileIconUtils.getFileIcon(info.getFileExt(), false);
            if (isCollect || imageResource != R.drawable.v10_file_icon_image) {
                openFilePreview(info, isCollect);
            } else {
                showImagePreview(info);
            }
        }
    }

    /**
     * The current group id is stamped on the file info before it is passed. The owner's person
     * record is attached, looked up through PersonCacheHelper.findByWbUserId when
     * ChatIdUtils.endsWithSuffix is true for the group id, otherwise through Cache.findPersonById.
     */
    private void openFilePreview(KdFileInfo info, boolean isCollect) {
        Intent intent = new Intent(mActivity, FilePreviewActivity.class);
        KdFileInfo kdFileInfo = withGroupId(info);
        intent.putExtra("previewfile", kdFileInfo);
        intent.putExtra("startDownload", isCollect);
        intent.putExtra("Extra_File_Is_Encrypted", info.isEncrypted());
        intent.putExtra("fromwherekey", "fromwheremsgvalue");
        intent.putExtra("filefromdetail", ChatIdUtils.endsWithSuffix(mGroupId) ? PersonCacheHelper.getInstance().findByWbUserId(kdFileInfo.getOwnerId(), true) : Cache.findPersonById(kdFileInfo.getOwnerId()));
        mActivity.startActivityForResult(intent, 102);
    }

    /**
     * Footer goes to TheEnd, and the empty view replaces the list only when requested and
     * pageIndex is still 0. Callers run this before onFileListLoaded increments pageIndex, so an
     * empty first reply shows the empty view.
     */
    private void setLoadFinished(boolean showNoFile) {
        updateFooter(LoadingFooter.State.TheEnd);
        if (pageIndex == 0 && showNoFile) {
            showNoFile();
        }
        noMoreData = true;
    }

    /**
     * The gallery is built from the image files now in the list, in list order, and the position
     * of the tapped file among them is recorded. Example: for [doc, image A, pdf, image B],
     * tapping B gives [A, B] and index 1. The gallery opens only if the tapped file is found. The
     * list is then cut around that index, and the index is found again by file id because the cut
     * can shift it.
     */
    private void showImagePreview(KdFileInfo info) {
        if (!fileListManager.isEmpty()) {
            int currentImageIndex = -1;
            ArrayList<ImageInfo> imageInfoList = new ArrayList<ImageInfo>();

            List<ListItem> list = fileListManager.getItems();
            for (ListItem listItem : list) {
                // Every item is taken to be a ShareFileListItem; any other ListItem type would
                // throw ClassCastException here.
                KdFileInfo shareFileListItemInfo = ((ShareFileListItem) listItem).getFileInfo();
                if (FileIconUtils.getFileIcon(shareFileListItemInfo.getFileExt(), false) != R.drawable.v10_file_icon_image) {
                    continue;
                }
                // The encryption flag of the tapped file is applied to every converted image.
                ImageInfo imageInfo = FileInfoConverter.toImageInfo(shareFileListItemInfo, info.isEncrypted());
                imageInfoList.add(imageInfo);
                if (info.getFileId().equals(shareFileListItemInfo.getFileId())) {
                    currentImageIndex = imageInfoList.size() - 1;
                }
            }

            if (currentImageIndex >= 0) {
                imageInfoList = ImageListUtils.subListAroundIndex(currentImageIndex, imageInfoList);
                int index = ImageListUtils.indexOfFileId(imageInfoList, info.getFileId());
                MultiImagesFrameActivity.launchFromColleague(mActivity, "", imageInfoList, index, !ChatIdUtils.endsWithSuffix(mGroupId));
            }
        }
    }

    /**
     * Mutates the given object and returns it, so the group id also changes on the instance held
     * in the list.
     */
    private KdFileInfo withGroupId(KdFileInfo info) {
        info.setGroupId(mGroupId);
        return info;
    }

    private void onFileSelected(KdFileInfo info) {
    }

    /**
     * Opens the file-list screen in person-share mode for the file's owner, passing the file with
     * the current group id set.
     */
    private void openPersonShare(KdFileInfo info) {
        Intent intent = new Intent(mActivity, MyFileListActivity.class);
        intent.putExtra("filepersonshareiconkey", true);
        intent.putExtra("extra_wbuserid_key", info.getOwnerId());
        intent.putExtra("filepersonshareiconinfokey", withGroupId(info));
        mActivity.startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    // Always loads the page held in the field; the argument is not used.
    private void loadNextPage(int pageIndex) {
        loadFiles(this.pageIndex);
    }

    @Override
    public void onLoadFailed() {
        // A failed load with nothing shown ends paging and switches to the empty view; with files
        // already shown they stay and the footer goes idle so a later scroll can retry.
        if (fileListManager.isEmpty()) {
            updateFooter(LoadingFooter.State.TheEnd);
            showNoFile();
        } else {
            updateFooter(LoadingFooter.State.Idle);
        }
    }

    /**
     * Each received file is tagged with the current group id and appended to the list model. A
     * reply with fewer than 21 files, or none at all, ends paging. pageIndex advances after every
     * reply that reaches here, so the next scroll asks for the following offset.
     */
    public void onFileListLoaded(List<KdFileInfo> fileList) {
        if (!ResourceUtils.isEmpty(fileList)) {
            for (KdFileInfo kdFileInfo : fileList) {
                kdFileInfo.setGroupId(mGroupId);
            }
        }
        if (!ResourceUtils.isEmpty(fileList)) {
            int orignalSize = fileListManager.getSize();
            fileListManager.addFiles(fileList, false, false, false);
            LoadingFooter.State state = LoadingFooter.State.Idle;
            // Example: a reply of 5 files is short of 21, so paging ends and the footer stays
            // TheEnd; a full 21 leaves it Idle for the next scroll.
            if (fileList.size() < PAGESIZE) {
                setLoadFinished(false);
                state = LoadingFooter.State.TheEnd;
            }
            updateFooter(state);
            // Once a full page is already shown, only the new range is announced; the wrapping
            // adapter has no leading row. Smaller lists are redrawn in full.
            if (orignalSize >= PAGESIZE) {
                notifyItemsInserted(orignalSize, fileList.size());
            } else {
                refreshAdapter();
            }
        } else {
            // An empty reply on the first page shows the empty view; on later pages only the
            // footer switches to its end state.
            setLoadFinished(true);
        }
        pageIndex++;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_uploadfile:
                openFileSelector();
                break;
        }
    }

    /**
     * Logs an analytics event, then opens the file picker in selection mode with request code 100.
     */
    public void openFileSelector() {
        AnalyticsUtils.trackEvent("msg_myfile");
        Intent intent = new Intent(mActivity, MyFileActivity.class);
        intent.putExtra("selectFileMode", true);
        mActivity.startActivityForResult(intent, 100);
    }

    @Override
    public void onDataLoaded(Object data) {
        onFileListLoaded((List<KdFileInfo>) data);
    }

    @Override
    public void onDestroyView() {
        // Cancels pending file-list requests when the view is destroyed.
        loader.cancelRequests();
    }

    /**
     * Must run once before any load. It creates fileListManager, the adapters and loadingFooter,
     * which loadFiles, updateFooter and the callbacks depend on.
     */
    public void initView() {
        contentLayout = (LinearLayout) mActivity.findViewById(R.id.content_layout);
        noFileLayout = (LinearLayout) mActivity.findViewById(R.id.fag_nofile_view);

        recyclerView = (RecyclerView) mActivity.findViewById(R.id.fileListRv);

        recyclerView.setOnScrollListener(mOnScrollListener);

        recyclerView.addItemDecoration(divider);
        fileListManager = new FileSelectableList();

        RecyclerViewAdapter innerAdapter = new RecyclerViewAdapter(mActivity, itemClickListener);
        innerAdapter.setItems(fileListManager.getItems());
        headerFooterAdapter = new HeaderAndFooterRecyclerViewAdapter(innerAdapter);
        loadingFooter = new LoadingFooter(mActivity);
        loadingFooter.setTextColorRes(mActivity.getResources().getColor(R.color.fc2));

        recyclerView.setAdapter(headerFooterAdapter);
        RecyclerViewUtils.setFooterView(recyclerView, loadingFooter.getView());
        // Without an item animator, range inserts and full refreshes redraw with no animation.
        recyclerView.setItemAnimator(null);


        uploadButton = (TextView) mActivity.findViewById(R.id.tv_uploadfile);
        uploadButton.setOnClickListener(this);

        // Replaces the constructor's manager with a new one; setSpanCount(1) lays the rows out in
        // a single column, and the divider reads span count through this field.
        gridLayoutManager = new GridLayoutManager(mActivity, 3);
        gridLayoutManager.setSpanCount(1);
        recyclerView.setLayoutManager(gridLayoutManager);
        refreshList();
    }

    public void refreshAdapter() {
        headerFooterAdapter.notifyDataSetChanged();
    }

    /**
     * Draws a divider under visible children and reserves its intrinsic height as bottom space.
     * Both skip the first and last item.
     */
    public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {

        private Drawable mDivider;
        private int dividerSize;

        public DividerGridItemDecoration(Context context, int resource) {
            mDivider = context.getResources().getDrawable(resource);
            dividerSize = DensityUtils.dip2px(context, 4);
        }

        public void drawHorizontal(Canvas c, RecyclerView parent) {
            int childCount = parent.getChildCount();
            // Starting at 1 and stopping before childCount-1 leaves the first and last attached
            // child views without a divider.
            for (int i = 1; i < childCount - 1; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                        .getLayoutParams();
                final int left = child.getLeft() - params.leftMargin;
                // The right edge is widened by the divider's intrinsic width beyond the child's
                // right margin.
                final int right = child.getRight() + params.rightMargin
                        + mDivider.getIntrinsicWidth();
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + mDivider.getIntrinsicHeight();
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }

        @Override
        public void getItemOffsets(Rect outRect, int itemPosition,
                                   RecyclerView parent) {
            int spanCount = gridLayoutManager.getSpanCount();
            int childCount = parent.getAdapter().getItemCount();
            // Example: with an adapter item count of 10, positions 1 to 8 get bottom space equal
            // to the divider height, and positions 0 and 9 get none.
            if (itemPosition != 0 && (itemPosition + 1) != childCount) {
                outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            drawHorizontal(c, parent);
        }
    }
}
