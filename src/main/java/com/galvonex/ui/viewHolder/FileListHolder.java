/*
 * Drives a paged, folder-by-folder file browser and picker inside KdNormalFileListActivity. The
 * constructor reads the launch intent, and onShow must run before any loading because it creates
 * the list, footer and empty view that later calls use. Pages of 20 come from FileListPresenter;
 * its onSuccess and onFailure callbacks append rows and move the footer between Loading, Idle and
 * TheEnd, and scrolling to the bottom requests the next page. A stack of FolderFileQuery entries
 * keeps each opened folder's page number, fetched files and load-all flag, so popFolder restores a
 * parent without a request.
 */
package com.galvonex.ui.viewHolder;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig2;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.ui.activity.MultiImagesFrameActivity;
import com.melvenix.android.ui.adapter.HeaderAndFooterRecyclerViewAdapter;
import com.melvenix.android.ui.adapter.RecyclerViewAdapter;
import com.melvenix.android.ui.adapter.RecyclerViewUtils;
import com.melvenix.android.ui.filelist.FileItem;
import com.melvenix.android.ui.filelist.FileListModel;
import com.melvenix.android.ui.filelist.ListItem;
import com.melvenix.android.ui.itemView.BaseRecyclerItemHolder;
import com.melvenix.android.ui.view.LoadingFooter;
import com.melvenix.android.ui.viewholder.BaseViewHolder;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.ImageListUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.ui.FilePreviewActivity;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.galvonex.domain.FolderFileQuery;
import com.galvonex.filemanager.icon.FileOpener;
import com.galvonex.ui.activity.KdNormalFileListActivity;
import com.galvonex.ui.presenter.FileListPresenter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

import ru.truba.touchgallery.bean.ImageInfo;

public class FileListHolder extends BaseViewHolder implements FileListPresenter.Callback {
    private boolean selectFileMode = true;  //是否处于选择模式
    private LoadingFooter loadingFooter;
    private FileListModel fileDataList;  // 文件数据
    private KdNormalFileListActivity activity;

    /**
     * Last visible adapter position, recorded in onScrolled and compared in onScrollStateChanged
     * to decide when to load the next page.
     */
    private int lastVisiblePosition;

    /**
     * Starts from the selectSize extra rather than from the preselected list and moves by one per
     * toggle; it only feeds the send button label.
     */
    private int selectedCount;
    private List<KdFileInfo> selectedFiles;
    private RecyclerView recyclerView;
    private HeaderAndFooterRecyclerViewAdapter headerFooterAdapter;

    private FileListPresenter presenter;

    private KdFileMainViewHolder.FileType fileType;

    private boolean pptShare = false;

    private final int PAGE_SIZE = 20;
    /**
     * The no-more-files text appears only when more rows than this are listed; shorter lists get a
     * blank footer.
     */
    private final int noMoreHintThreshold = 8;

    /**
     * The bottom entry is the start folder from the folderId extra; each opened subfolder is
     * pushed on top, and the top entry is the one loaded and shown.
     */
    private Stack<FolderFileQuery> folderStack;
    private final int firstPageNum = 1;
    private LinearLayout noFileView;

    public FileListHolder(KdNormalFileListActivity activity) {
        selectedCount = 0;
        this.activity = activity;
        // Missing extras default to select mode on, ppt sharing off, request type 0 (mapped to my
        // files) and a preselected count of 0.
        selectFileMode = activity.getIntent().getBooleanExtra("selectFileMode", true);
        pptShare = activity.getIntent().getBooleanExtra("pptShare", false);
        fileType = toFileType(activity.getIntent().getIntExtra("requestType", 0));
        selectedCount = this.activity.getIntent().getIntExtra("selectSize", 0);
        // The preselected files are passed to addFilesWithSelection with every page; a missing
        // extra gives an empty list.
        selectedFiles = (List<KdFileInfo>) this.activity.getIntent().getSerializableExtra("fileList");
        if (selectedFiles == null) {
            selectedFiles = new ArrayList<>();
        }
        fileDataList = new FileListModel(selectFileMode);

        folderStack = new Stack<>();
        folderStack.add(new FolderFileQuery(activity.getIntent().getStringExtra("folderId")));

        presenter = new FileListPresenter();
        presenter.setCallback(this);
    }

    @Override
    public void onShow() {
        recyclerView = (RecyclerView) activity.findViewById(R.id.fileListRv);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 1));
        recyclerView.setOnScrollListener(mOnScrollListener);
        RecyclerViewAdapter recyclerViewAdapter = new RecyclerViewAdapter(activity, itemClickListener);
        recyclerViewAdapter.setItems(fileDataList.getItems());
        headerFooterAdapter = new HeaderAndFooterRecyclerViewAdapter(recyclerViewAdapter);

        loadingFooter = new LoadingFooter(activity);
        loadingFooter.setTextColorRes(activity.getResources().getColor(R.color.fc2));

        recyclerView.setAdapter(headerFooterAdapter);
        RecyclerViewUtils.addFooterView(recyclerView, loadingFooter.getView());

        activity.findViewById(R.id.search_layout).setVisibility(View.GONE);

        activity.findViewById(R.id.ll_myfile_header).setVisibility(View.GONE);

        noFileView = (LinearLayout) activity.findViewById(R.id.fag_nofile_view);
        updateSendButton(selectedCount);
        // Resetting to the first page makes loadPage clear the list and request offset 0.
        folderStack.peek().pageNum = firstPageNum;
        loadPage(getRequestType(fileType));
    }

    private void openFolder(KdFileInfo clickItem) {
        // Entering a folder pushes a new query for its id and retitles the bar; loadPage then
        // works on that top entry.
        FolderFileQuery folderFileQuery = new FolderFileQuery(clickItem.getTpFileId());
        folderStack.add(folderFileQuery);
        activity.getTitleBar().setTopTitle(clickItem.getFileName());
        loadPage(getRequestType(fileType));

    }

    @Override
    public void onFailure(String error, int errorCode) {
        // Callbacks can arrive after the activity has finished, so views are left untouched in
        // that case.
        if (ActivityUtils.isActivityGone(activity)) {
            return;
        }
        // Back to Idle rather than TheEnd, and pageNum is unchanged, so a later scroll to the
        // bottom retries the same page.
        updateFooterState(LoadingFooter.State.Idle);
    }

    @Override
    public void onSuccess(List<KdFileInfo> fileInfo, String nextCursor, int largeDataCount) {
        if (ActivityUtils.isActivityGone(activity)) {
            return;
        }
        if (fileInfo != null && !fileInfo.isEmpty()) {
            // The fetched rows are kept on the folder's stack entry so popFolder can rebuild the
            // list later, and pageNum advances so the next request starts after them.
            folderStack.peek().fileInfoList.addAll(fileInfo);
            folderStack.peek().pageNum++;
            final int startInsert = fileDataList.getSize();
            fileDataList.addFilesWithSelection(fileInfo, selectedFiles, fileType);
            // Example: 20 rows means more may follow and the footer goes Idle; 7 rows ends the
            // folder without the empty view, since rows were found.
            if (fileInfo.size() < PAGE_SIZE) {
                handleLoadEnd(false);
            } else {
                updateFooterState(LoadingFooter.State.Idle);
            }
            // From the second page on, only the new range is announced. For example, 20 existing
            // items and 20 new ones notify 20 insertions starting at position 20. The first page
            // redraws everything.
            if (startInsert >= PAGE_SIZE) {
                headerFooterAdapter.notifyItemRangeInserted(startInsert, fileInfo.size());
            } else {
                headerFooterAdapter.notifyDataSetChanged();
            }
        } else {
            // An empty page ends the folder; handleLoadEnd shows the empty view only if nothing
            // was loaded for it before.
            handleLoadEnd(true);
        }
    }

    /**
     * Returns false when the start folder itself was popped, leaving the stack empty; otherwise
     * the parent's cached rows are rebuilt without a request and its footer shows whether it was
     * fully loaded.
     */
    public boolean popFolder() {
        folderStack.pop();
        if (folderStack.isEmpty()) {
            return false;
        }
        fileDataList.clear();
        fileDataList.addFilesWithSelection(folderStack.peek().fileInfoList, selectedFiles, fileType);
        updateNoFileView();
        headerFooterAdapter.notifyDataSetChanged();
        updateFooterState(folderStack.peek().isLoadAll ? LoadingFooter.State.TheEnd : LoadingFooter.State.Idle);
        return true;
    }


    /**
     * Returns the selection, plus the caller's pLink and type extras unchanged, as the activity
     * result and closes the activity.
     */
    public void finishWithSelection(int resultCode) {
        Intent data = new Intent();
        data.putExtra("fileList", (Serializable) selectedFiles);
        data.putExtra("pLink", activity.getIntent().getBooleanExtra("pLink", false));
        data.putExtra("type", activity.getIntent().getStringExtra("type"));
        activity.setResult(resultCode, data);
        activity.finish();
    }

    private void updateFooterState(LoadingFooter.State state) {
        loadingFooter.setState(state);
        if (LoadingFooter.State.TheEnd == state) {
            // Example: with 12 rows the end text reads no more files; with 5 rows the footer is
            // blank.
            if (fileDataList.getSize() > noMoreHintThreshold) {
                loadingFooter.setTextResource(R.string.file_chat_nomorefile);
            } else {
                loadingFooter.setText("");
            }
        }
    }

    private LoadingFooter.State getFooterState() {
        return loadingFooter.getState();
    }

    /**
     * Matches by getTpOrFileId ignoring case, because selection entries and list rows need not be
     * the same objects; returns -1 when absent.
     */
    private int indexOfFile(List<KdFileInfo> files, KdFileInfo item) {
        for (KdFileInfo f : files) {
            if (f.getTpOrFileId().equalsIgnoreCase(item.getTpOrFileId())) {
                return files.indexOf(f);
            }
        }
        return -1;
    }

    private void updateNoFileView() {
        List<ListItem> listItems = fileDataList.getItems();
        noFileView.setVisibility((listItems != null && listItems.size() > 0) ? View.GONE : View.VISIBLE);
    }

    private void openFilePreviewForResult(KdFileInfo fileInfo, int requestCode) {
        Intent intent = new Intent(activity, FilePreviewActivity.class);
        intent.putExtra("previewfile", fileInfo);
        intent.putExtra("pptShare", pptShare);
        intent.putExtra("startDownload", true);
        activity.startActivityForResult(intent, requestCode);
    }

    // 加载结束: 切换 loadingFooter, 第一页为空时显示无文件视图
    private void handleLoadEnd(boolean checkNoFile) {
        updateFooterState(LoadingFooter.State.TheEnd);
        // pageNum still equal to firstPageNum means no non-empty page has arrived for this folder,
        // since each one increments pageNum.
        if (firstPageNum == folderStack.peek().pageNum && checkNoFile) {
            noFileView.setVisibility(View.VISIBLE);
        }
        // popFolder reads this flag to restore the TheEnd footer for this folder.
        folderStack.peek().isLoadAll = true;
    }

    private int getRequestType(KdFileMainViewHolder.FileType fileType) {
        // Inverse of toFileType: my files and any other type send 1, shared files 2, public files
        // 3.
        int type = 1;
        if (fileType == KdFileMainViewHolder.FileType.TYPE_SHARE_FILE) {
            type = 2;
        } else if (fileType == KdFileMainViewHolder.FileType.TYPE_PUBLIC_FILE) {
            type = 3;
        }
        return type;
    }

    private void handleFileClick(KdFileInfo item) {
        if (item != null) {
            // In ppt share mode a file already on the device is returned at once as a local path
            // with RESULT_OK; otherwise it opens in preview with downloading started under request
            // code 20, so the activity can receive its result.
            if (pptShare) {
                String path = FileOpener.getExistingLocalPath(item);
                if (!StringUtils2.isEmpty(path)) {
                    Intent data = new Intent();
                    data.putExtra("extra_share_file", path);
                    activity.setResult(Activity.RESULT_OK, data);
                    activity.finish();
                } else {
                    openFilePreviewForResult(item, 20);
                }
                return;
            }

            // A file counts as an image when computeMode maps its extension to the image icon;
            // images open in the gallery viewer, anything else in the file preview.
            if (ImageUitls.computeMode(item.getFileExt(), false) == R.drawable.v10_file_icon_image) {
                openImagePreview(item);
            } else {
                openFilePreview(item);
            }
        }
    }

    private void openFilePreview(KdFileInfo kdFileInfo) {
        Intent intent = new Intent(activity, FilePreviewActivity.class);
        intent.putExtra("previewfile", kdFileInfo);
        activity.startActivity(intent);
    }

    private void openImagePreview(KdFileInfo kdFileInfo) {
        if (fileDataList.isEmpty()) {
        } else {
            ArrayList<ImageInfo> listAll = new ArrayList<ImageInfo>();
            int indexFinded = -1;
            KdFileInfo info;
            ImageInfo mImageInfo = null;

            // Collects every image row in list order and notes where the clicked file, matched by
            // file id, lands among them; if it is the third image, indexFinded becomes 2.
            for (ListItem item : fileDataList.getItems()) {
                info = ((FileItem) item).getFileInfo();
                if (info != null && ImageUitls.computeMode(info.getFileExt(), false)
                        == R.drawable.v10_file_icon_image) {
                    mImageInfo = new ImageInfo();
                    mImageInfo.idOnServer = info.getFileId();
                    // Lower-casing with Locale.ROOT keeps the gif check independent of the device
                    // language.
                    if (info.getFileExt().toLowerCase(Locale.ROOT).endsWith("gif")) {
                        mImageInfo.isGifType = 1;
                    } else {
                        mImageInfo.isGifType = 0;
                    }

                    mImageInfo.mSize = info.getFileLength();
                    mImageInfo.fromServer = 1;
                    listAll.add(mImageInfo);
                    if (kdFileInfo.getFileId().equals(info.getFileId())) {
                        indexFinded = listAll.size() - 1;
                    }
                }
            }
            // If the clicked file was not found no viewer opens; subListAroundIndex may return a
            // different list, so the index is looked up again by file id before launching.
            if (indexFinded >= 0) {
                listAll = ImageListUtils.subListAroundIndex(indexFinded, listAll);
                indexFinded = ImageListUtils.indexOfFileId(listAll, kdFileInfo.getFileId());
                MultiImagesFrameActivity.launch(activity, "", listAll, indexFinded);
            }
        }
    }

    RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            // While a request is running or the folder is complete no further page is requested,
            // which keeps a single request in flight.
            if (getFooterState() == LoadingFooter.State.Loading || getFooterState() == LoadingFooter.State.TheEnd) {
                return;
            }

            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            int lastItemPosition = layoutManager.getChildCount();
            int totalItemCount = layoutManager.getItemCount();

            // Loads only when scrolling has settled with views attached and the last adapter
            // position visible; with 21 items the trigger is lastVisiblePosition 20.
            if (lastItemPosition > 0 &&
                    newState == RecyclerView.SCROLL_STATE_IDLE &&
                    lastVisiblePosition == (totalItemCount - 1)) {
                int requestType = getRequestType(fileType);
                loadNextPage(requestType);
            }
        }


        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Without network the recorded position keeps its previous value.
            if (!AppConfig2.isNetworkAvailable()) {
                return;
            }

            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // GridLayoutManager extends LinearLayoutManager, so the one-column grid from onShow
            // takes this branch.
            if (layoutManager instanceof LinearLayoutManager) {
                lastVisiblePosition = ((LinearLayoutManager) layoutManager)
                        .findLastVisibleItemPosition();
            } else if (layoutManager instanceof GridLayoutManager) {
                lastVisiblePosition = ((GridLayoutManager) layoutManager)
                        .findLastVisibleItemPosition();
            } else {
                return;
            }
        }
    };

    private void loadNextPage(int requestType) {
        loadPage(requestType);
    }

    private void toggleSelection(int position) {
        KdFileInfo item = fileDataList.getFileInfo(position);
        // The decision comes from the selection list, not the row's checked flag: a file whose id
        // is already selected is removed and unchecked, otherwise added and checked, and the count
        // and send button follow.
        int pos = indexOfFile(selectedFiles, item);
        if (pos >= 0) {
            selectedFiles.remove(pos);
            fileDataList.getItem(position).setChecked(false);
            selectedCount--;
        } else {
            selectedFiles.add(item);
            fileDataList.getItem(position).setChecked(true);
            selectedCount++;
        }
        updateSendButton(selectedCount);
    }

    private void loadPage(int requestType) {
        updateFooterState(LoadingFooter.State.Loading);
        noFileView.setVisibility(View.GONE);
        // The first page replaces the list and later pages append; the offset is (pageNum - 1) *
        // 20, so page 3 asks for rows starting at 40.
        if (folderStack.peek().pageNum <= 1) {
            fileDataList.clear();
            headerFooterAdapter.notifyDataSetChanged();
        }
        presenter.searchFiles(folderStack.peek().pFolderId, requestType,
                (folderStack.peek().pageNum - 1) * PAGE_SIZE, PAGE_SIZE);
    }

    private void updateSendButton(int size) {
        // With nothing selected the button is disabled and shows the plain label; otherwise the
        // label includes the count.
        if (size == 0) {
            activity.getTitleBar().getTopRightBtn().setEnabled(false);
            activity.getTitleBar().setRightBtnText(R.string.file_send);
        } else {
            activity.getTitleBar().getTopRightBtn().setEnabled(true);
            activity.getTitleBar().setRightBtnText(activity.getString(R.string.file_send_size, size));
        }
    }

    private KdFileMainViewHolder.FileType toFileType(int type) {
        switch (type) {
            case 1:
                return KdFileMainViewHolder.FileType.TYPE_MYFILE;

            case 2:
                return KdFileMainViewHolder.FileType.TYPE_SHARE_FILE;

            case 3:
                return KdFileMainViewHolder.FileType.TYPE_PUBLIC_FILE;

            default:
                return KdFileMainViewHolder.FileType.TYPE_MYFILE;
        }
    }

    /**
     * 列表项的点击事件监听, 点击文件夹时加载文件夹内容并入栈
     */
    private BaseRecyclerItemHolder.OnItemClickListener itemClickListener =
            new BaseRecyclerItemHolder.OnItemClickListener() {

                @Override
                public void onItemClick(View view, int position) {
                    // Positions at or beyond the row count are ignored.
                    if(fileDataList.isEmpty() || position >= fileDataList.getSize()) {
                        return ;
                    }
                    KdFileInfo clickItem = fileDataList.getFileInfo(position);

                    // Check icons toggle selection and the thumbnail opens the file; a tap
                    // elsewhere enters folders, opens files when not selecting, and otherwise
                    // toggles selection.
                    switch (view.getId()) {
                        case R.id.left_check_icon:
                        case R.id.item_check:
                            toggleSelection(position);
                            break;
                        case R.id.item_image:
                            if (clickItem == null) {
                                return;
                            }
                            handleFileClick(clickItem);
                            break;
                        default:
                            if (clickItem.isFolder()) {
                                openFolder(clickItem);
                                break;
                            } else if (!selectFileMode) {
                                handleFileClick(clickItem);
                                break;
                            }

                            // 此为选择文件,由于不是对文件夹执行进入,所以default需要区分一下
                            toggleSelection(position);
                    }
                }

            };

}
