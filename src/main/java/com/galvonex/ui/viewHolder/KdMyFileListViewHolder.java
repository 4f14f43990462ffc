/*
 * Drives a file list screen inside KdMyFileListActivity. It builds paged DocQueryRequest objects
 * for the chosen RequestType and file-category tab, sends them through a FileTransferViewModel,
 * and gets pages back in onFileResult. The request code in each result routes the page into that
 * tab's PagedFileList cache in pageStates. The visible rows live in a FileListModel behind a
 * header/footer adapter, and a LoadingFooter state (Loading, Idle, TheEnd) decides whether
 * scrolling may ask for another page. onShow must run before any tab switch or load, because it
 * creates the adapter, footer and views those methods touch. In select mode, taps toggle entries
 * in selectedFiles, which finishWithResult hands back to the caller; after a failed request on an
 * empty list, a load keyed by tags fills the list through onFilesLoaded.
 */
package com.galvonex.ui.viewHolder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig2;
import com.melvenix.android.data.prefs.UserPrefs;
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
import com.melvenix.android.ui.viewmodel.FileTransferViewModel;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.ImageListUtils;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.message.openserver.DocQueryRequest;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.ui.FilePreviewActivity;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.galvonex.domain.PagedFileList;
import com.galvonex.filemanager.icon.FileOpener;
import com.galvonex.ui.activity.KdMyFileListActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

import ru.truba.touchgallery.bean.ImageInfo;

/**
 * Serves as its own click listener for the tabs and send buttons, and as both view-model
 * interfaces, so every load result and failure comes back to this object.
 */
public class KdMyFileListViewHolder extends BaseViewHolder implements View.OnClickListener,
        FileTransferViewModel.FileTransferCallback, FileTransferViewModel.FileTransferListener {
    /**
     * Starts as TYPE_NONE, which is never a real tab, so the first switchFileType call is not cut
     * short by its "already on this tab" check.
     */
    private FileType currentFileType;
    private ImageView noFileImage;
    private LinearLayout sendFileLayout;
    private LinearLayout contentLayout;
    private TextView noFileHintText;
    private RecyclerView fileListRecyclerView;

    /**
     * Read from the launching intent; in select mode a tap on a row body toggles selection instead
     * of opening the file, and the flag is also handed to FileListModel.
     */
    private boolean selectFileMode;
    /**
     * When set, the own-file requests are limited to the share extension, the tab bar is hidden,
     * and tapping a file either returns its local path or opens a download preview.
     */
    private boolean pptShare;
    private FileTransferViewModel fileListPresenter;
    private RequestType requestType;
    private FileListModel fileListManager;
    /**
     * One cache per tab, created in the constructor for DOC, IMG, OTHER and ALL. It holds the
     * loaded files, pageNum (the next page to request) and isLoadAll. TYPE_NONE has no entry, so a
     * lookup with it returns null.
     */
    private Map<FileType, PagedFileList> pageStates;
    private KdMyFileListActivity activity;
    private String sourceTag;

    private HeaderAndFooterRecyclerViewAdapter headerFooterAdapter;
    private LoadingFooter loadingFooter;

    private GridLayoutManager gridLayoutManager;

    private RecyclerView.ItemDecoration itemDecoration;
    /**
     * Handles taps on list rows. The bounds check drops taps whose position has no file in the
     * model. The check-box views always toggle selection and the image view always opens the file,
     * even in select mode; any other view follows selectFileMode.
     */
    private BaseRecyclerItemHolder.ItemListener itemClickListener = new BaseRecyclerItemHolder.ItemListener() {
        @Override
        public void onItemClick(View v, int position) {
            if (fileListManager.isEmpty() || position >= fileListManager.getSize()) {
                return;
            }
            KdFileInfo fileInfo = fileListManager.getFileInfo(position);
            switch (v.getId()) {
                case R.id.item_check:
                    toggleSelection(position);
                    break;
                case R.id.item_image:
                    handleFileClick(fileInfo);
                    break;
                case R.id.left_check_icon:
                    toggleSelection(position);
                    break;
                default:
                    if (selectFileMode) {
                        toggleSelection(position);
                    } else {
                        handleFileClick(fileInfo);
                    }
                    break;
            }
        }
    };


    private boolean fromJs;

    /**
     * Each constant picks an endpoint in buildRequest. TYPE_ALL is the only one filtered by folder
     * group and person, and it has no tag in getRequestTag.
     */
    public enum RequestType {
        TYPE_UPLOAD, // 我上传的
        TYPE_DOWNLOAD, // 我下载的
        TYPE_COLLECT, // 我收藏的
        TYPE_ALL, // 某人上传的文件
    }

    public KdMyFileListViewHolder(KdMyFileListActivity activity, String sourceTag, RequestType requestType, KdFileInfo folderInfo, PersonDetail personDetail) {
        currentFileType = FileType.TYPE_NONE;
        this.activity = activity;
        this.sourceTag = sourceTag;
        this.requestType = requestType;
        // The selection extras let a caller pre-select files: the passed list is matched against
        // loaded files by id, and selectSize seeds the count on the send button.
        selectFileMode = activity.getIntent().getBooleanExtra("selectFileMode", false);
        pptShare = activity.getIntent().getBooleanExtra("pptShare", false);
        selectSize = this.activity.getIntent().getIntExtra("selectSize", 0);
        selectedFiles = (List<KdFileInfo>) this.activity.getIntent().getSerializableExtra("fileList");
        fromJs = activity.getIntent().getBooleanExtra("extra_from_js", false);
        // A missing "fileList" extra gives an empty list, so the selection code can add and remove
        // without null checks.
        if (selectedFiles == null) {
            selectedFiles = new ArrayList<>();
        }

        this.folderInfo = folderInfo;
        this.personDetail = personDetail;

        fileListPresenter = new FileTransferViewModel();
        // The same object registers as both listener and callback; the casts only choose which
        // interface each setter receives.
        fileListPresenter.setListener((FileTransferViewModel.FileTransferListener) this);
        fileListPresenter.setCallback((FileTransferViewModel.FileTransferCallback) this);
        fileListManager = new FileListModel(selectFileMode);
        pageStates = new HashMap<>();
        pageStates.put(FileType.TYPE_DOC, new PagedFileList());
        pageStates.put(FileType.TYPE_IMG, new PagedFileList());
        pageStates.put(FileType.TYPE_OTHER, new PagedFileList());
        pageStates.put(FileType.TYPE_ALL, new PagedFileList());
        itemDecoration = new DividerGridItemDecoration(this.activity);
        // The manager starts with 3 spans, and updateTabs later switches it between 3 for images
        // and 1 for other tabs. The span lookup reads headerFooterAdapter, which onShow creates,
        // so layout must not happen before onShow.
        gridLayoutManager = new GridLayoutManager(this.activity, 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Header and footer rows take the full span count, so in the image grid they span
                // all 3 columns instead of sitting in one cell.
                return headerFooterAdapter.isHeader(position) || headerFooterAdapter.isFooter(position) ? gridLayoutManager.getSpanCount() : 1;
            }
        });
    }

    /**
     * Picks the empty-state text for the request type; every RequestType has a case, so the
     * trailing 0 is not reached for a non-null type.
     */
    private int getEmptyHintResId(RequestType requestType) {
        switch (requestType) {
            case TYPE_UPLOAD:
                return R.string.file_no_upload;
            case TYPE_DOWNLOAD:
                return R.string.file_no_download;
            case TYPE_COLLECT:
                return R.string.file_no_collection;
            case TYPE_ALL:
                return R.string.file_no_persons;
        }
        return 0;
    }

    /**
     * Footer state goes to Loading first; the scroll listener ignores a Loading footer, so one
     * load is in flight at a time. A first page (pageNum 1) clears the visible rows so the
     * previous tab's content doesn't stay on screen, and the request code lets the result find its
     * tab later.
     */
    private void requestFileList(DocQueryRequest request, FileType fileType) {
        setFooterState(fileType, LoadingFooter.State.Loading);

        if (pageStates.get(fileType).pageNum <= 1) {
            fileListManager.clear();
            headerFooterAdapter.notifyDataSetChanged();
        }
        fileListPresenter.sendRequest(request, getTypeRequestCode(fileType));
    }

    /**
     * Re-selecting the current tab does nothing. A tab with an empty cache restarts at page 1 and
     * loads. A tab that has data is rebuilt from its cache at once, with selectedFiles used to
     * restore check marks. For example: with DOC holding two pages (pageNum 3), going to IMG and
     * back shows 42 files without a request, the footer becomes Idle, and the next scroll asks for
     * page 3.
     */
    private void switchFileType(FileType fileType) {
        if (currentFileType == fileType) {
            return;
        }
        updateTabs(fileType);
        // Resets any empty state left by the previous tab before the new tab's content or request
        // arrives.
        contentLayout.setVisibility(View.VISIBLE);
        noFileImage.setVisibility(View.GONE);
        noFileHintText.setVisibility(View.GONE);
        if (pageStates.get(fileType).fileInfoList.isEmpty()) { // 没加载内容，请求加载
            pageStates.get(fileType).pageNum = 1;
            requestFileList(buildPageRequest(fileType), fileType);
        } else {
            fileListManager.clear();
            if (FileType.TYPE_IMG != fileType) {
                fileListManager.addFilesWithSelectionOnly(pageStates.get(fileType).fileInfoList, selectedFiles);
            } else {
                fileListManager.addFilesWithSelectionType(pageStates.get(fileType).fileInfoList, selectedFiles, 3);
            }
            headerFooterAdapter.notifyDataSetChanged();
            // A tab already marked load-all gets the TheEnd footer back but never the empty view,
            // because showEmptyView is false here.
            if (pageStates.get(fileType).isLoadAll) {
                markLoadAll(fileType, false);
            } else {
                setFooterState(fileType, LoadingFooter.State.Idle);
            }
        }
    }

    /**
     * On TheEnd, the "no more" text appears only when the visible model holds more than 8 items,
     * so a short list ends quietly. For example: 5 files give a blank footer, while 21 image files
     * show the no-more-pictures text. The size checked is the visible model, not the cache of the
     * fileType argument.
     */
    private void setFooterState(FileType fileType, LoadingFooter.State state) {
        loadingFooter.setState(state);
        if (LoadingFooter.State.TheEnd == state) {
            if (fileListManager.getSize() > 8) {
                if (FileType.TYPE_IMG == fileType) {
                    loadingFooter.setTextResource(R.string.file_chat_nomorepic);
                } else {
                    loadingFooter.setTextResource(R.string.file_chat_nomorefile);
                }
            } else {
                loadingFooter.setText("");
            }
        }
    }

    /**
     * The footer always follows currentFileType, whatever tab is passed in. pageNum only grows
     * after a non-empty page, so a value of 1 means nothing was ever loaded; only then, and only
     * if asked, is the empty view shown. isLoadAll lets switchFileType restore TheEnd later.
     */
    private void markLoadAll(FileType fileType, boolean showEmptyView) {
        setFooterState(currentFileType, LoadingFooter.State.TheEnd);
        if (1 == pageStates.get(fileType).pageNum && showEmptyView) { // 此分屏第一个就加载为空
            showEmptyView();
        }
        pageStates.get(fileType).isLoadAll = true;
    }

    private LoadingFooter.State getFooterState() {
        return loadingFooter.getState();
    }

    private void showEmptyView() {
        contentLayout.setVisibility(View.GONE);
        noFileImage.setVisibility(View.VISIBLE);
        noFileHintText.setVisibility(View.VISIBLE);
        noFileHintText.setText(getEmptyHintResId(requestType));
    }

    /**
     * The first half of a cache key; TYPE_ALL yields an empty tag, and onRequestFail never runs a
     * keyed load for TYPE_ALL.
     */
    private String getRequestTag() {
        switch (requestType) {
            case TYPE_UPLOAD:
                return uploadTag;
            case TYPE_DOWNLOAD:
                return downloadTag;
            case TYPE_COLLECT:
                return collectTag;
        }
        return "";
    }

    /**
     * Matches on getTpOrFileId, ignoring case, rather than on object identity. That lets a file
     * passed in through the intent match a freshly loaded copy of the same file. Returns -1 when
     * there is no match.
     */
    private int indexOfFile(List<KdFileInfo> fileInfoList, KdFileInfo toFile) {
        for (KdFileInfo fileInfo : fileInfoList) {
            if (fileInfo.getTpOrFileId().equalsIgnoreCase(toFile.getTpOrFileId())) {
                return fileInfoList.indexOf(fileInfo);
            }
        }
        return -1;
    }

    /**
     * Download and collection lists use the same endpoint and differ only by the type value. Only
     * the three own-file types get the share-extension filter. Callers add the page index and doc
     * type afterwards.
     */
    private DocQueryRequest buildRequest(RequestType requestType) throws JSONException {
        DocQueryRequest request = null;
        switch (requestType) {
            case TYPE_UPLOAD:
                request = new DocQueryRequest("/docrest/doc/user/myDocs");
                request.setParentId("0");
                request.setKeyword(null);
                request.setSortType(1);
                if (pptShare)
                    request.setFileExt(ResourceUtils.getString2(R.string.share_file_ext));
                break;
            case TYPE_DOWNLOAD:
                request = new DocQueryRequest("/docrest/doc/user/showmydoc");
                request.setType("download");
                if (pptShare)
                    request.setFileExt(ResourceUtils.getString2(R.string.share_file_ext));
                break;
            case TYPE_COLLECT:
                request = new DocQueryRequest("/docrest/doc/user/showmydoc");
                request.setType("stow");
                if (pptShare)
                    request.setFileExt(ResourceUtils.getString2(R.string.share_file_ext));
                break;
            case TYPE_ALL:
                request = new DocQueryRequest("/docrest/doc/user/showalluploadfile");
                if (folderInfo != null)
                    request.setGroupId(folderInfo.getGroupId());
                if (personDetail != null)
                    request.setUserId(personDetail.wbUserId);
                break;
            default:
                break;
        }
        if (request != null) {
            // The page size of 21 must match the 21 checks in onPageLoaded. There, a page with
            // fewer than 21 entries ends paging, and a visible model with fewer than 21 rows gets
            // a full refresh.
            request.setPageSize(21);
            request.setNeedCount(true);
            request.setNetworkId(UserPrefs.getNetworkId());

        }
        return request;
    }

    /**
     * Unselected tab underlines become INVISIBLE rather than GONE, so the tab bar keeps its
     * layout. One GridLayoutManager serves both a 3-column image grid and a single-column list,
     * and it is set again so the new span count applies. currentFileType changes here, so anything
     * called after this already sees the new tab.
     */
    private void updateTabs(FileType fileType) {
        chooseDocView.setVisibility(fileType == FileType.TYPE_DOC ? View.VISIBLE : View.INVISIBLE);
        chooseImgView.setVisibility(fileType == FileType.TYPE_IMG ? View.VISIBLE : View.INVISIBLE);
        chooseOtherView.setVisibility(fileType == FileType.TYPE_OTHER ? View.VISIBLE : View.INVISIBLE);
        searchDocView.setTextColor(activity.getResources().getColor(fileType == FileType.TYPE_DOC ? R.color.fc5 : R.color.fc2));
        searchImgView.setTextColor(activity.getResources().getColor(fileType == FileType.TYPE_IMG ? R.color.fc5 : R.color.fc2));
        searchOtherView.setTextColor(activity.getResources().getColor(fileType == FileType.TYPE_OTHER ? R.color.fc5 : R.color.fc2));
        gridLayoutManager.setSpanCount(FileType.TYPE_IMG == fileType ? 3 : 1);
        fileListRecyclerView.setLayoutManager(gridLayoutManager);
        currentFileType = fileType;
    }

    /**
     * Adds the tab's next page number and doc type code to the base request. Any exception from
     * building it is printed and swallowed, and the method then returns null.
     */
    private DocQueryRequest buildPageRequest(FileType fileType) {
        DocQueryRequest request = null;
        try {
            request = buildRequest(requestType);
            if (request != null) {
                request.setPageIndex(pageStates.get(fileType).pageNum);
                request.setDocType(getTypeCode(fileType));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return request;
    }

    /**
     * Starts the preview for a result with startDownload set; it is used only in the pptShare
     * path, with request code 20, when the file has no local copy yet.
     */
    private void previewFile(KdFileInfo fileInfo, int requestCode) {
        Intent intent = new Intent(activity, FilePreviewActivity.class);
        intent.putExtra("previewfile", fileInfo);
        intent.putExtra("pptShare", pptShare);
        intent.putExtra("startDownload", true);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Requests the page at the stored pageNum, which onPageLoaded advances after each non-empty
     * page.
     */
    private void loadNextPage(FileType fileType) {
        requestFileList(buildPageRequest(fileType), fileType);
    }

    /**
     * Gives the docType value sent to the server for each tab; TYPE_ALL and TYPE_NONE fall through
     * to -1.
     */
    private int getTypeCode(FileType fileType) {
        switch (fileType) {
            case TYPE_DOC:
                return 0;
            case TYPE_IMG:
                return 1;
            case TYPE_OTHER:
                return 4;
        }
        return -1;
    }

    /**
     * The request code travels with the load and comes back in onFileResult. That is how a late
     * page is routed to its own tab even after the user has switched tabs.
     */
    private int getTypeRequestCode(FileType fileType) {
        // These codes must stay in step with typeFromCode, which maps them back; for example, 6
        // returns to TYPE_IMG. A code it doesn't know falls back to TYPE_DOC there.
        switch (fileType) {
            case TYPE_DOC:
                return 5;
            case TYPE_IMG:
                return 6;
            case TYPE_OTHER:
                return 7;
            case TYPE_ALL:
                return 8;
        }
        return -1;
    }

    /**
     * Joins the request tag and the type tag; for example, TYPE_COLLECT on the image tab gives
     * "collectimg". onFilesLoaded compares this key so results for a tab that is no longer shown
     * are dropped.
     */
    private String getCacheKey(FileType fileType) {
        return getRequestTag() + getTypeTag(fileType);
    }

    private String getTypeTag(FileType fileType) {
        switch (fileType) {
            case TYPE_DOC:
                return docTag;
            case TYPE_IMG:
                return imgTag;
            case TYPE_OTHER:
                return otherTag;
        }
        return "";
    }

    /**
     * In pptShare mode, an existing local path is returned to the caller at once and the activity
     * finishes. Otherwise the file is opened as images or as a preview. A file counts as an image
     * when computeMode maps its extension to the image icon resource.
     */
    private void handleFileClick(KdFileInfo clickedFile) {
        if (clickedFile == null) return;
        if (pptShare) {
            String path = FileOpener.getExistingLocalPath(clickedFile);
            if (!StringUtils2.isBlank(path)) {
                Intent intent = new Intent();
                intent.putExtra("extra_share_file", path);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            } else {
                previewFile(clickedFile, 20); //文件不存在则跳转到文件预览界面进行下载操作
            }
            return;
        }
        if (ImageUitls.computeMode(clickedFile.getFileExt(), false) == R.drawable.v10_file_icon_image) {
            openImageGallery(clickedFile);
        } else {
            openFilePreview(clickedFile);
        }
    }

    /**
     * The encryption flag is added only when a person is set; otherwise the preview gets just the
     * file.
     */
    private void openFilePreview(KdFileInfo clickedFile) {
        Intent intent = new Intent(activity, FilePreviewActivity.class);
        intent.putExtra("previewfile", clickedFile);
        if (null != personDetail) {
            intent.putExtra("Extra_File_Is_Encrypted", clickedFile.isEncrypted());
        }
        activity.startActivity(intent);
    }

    /**
     * Builds gallery entries from the image files in the visible model, in list order. clickIndex
     * is the tapped file's position within that image-only list; for example, tapping the third
     * image gives 2. The list is then trimmed around that index, the position is looked up again
     * by file id, and nothing opens if the tapped file was not found. Every model item is cast to
     * FileItem.
     */
    private void openImageGallery(KdFileInfo clickedFile) {
        if (fileListManager.isEmpty()) return;
        int clickIndex = -1;
        ArrayList<ImageInfo> imageInfoList = new ArrayList<>();
        for (ListItem listItem : fileListManager.getItems()) {
            KdFileInfo fileInfo = ((FileItem) listItem).getFileInfo();
            if (fileInfo != null &&
                    (ImageUitls.computeMode(fileInfo.getFileExt(), false) == R.drawable.v10_file_icon_image)) {
                ImageInfo imageInfo = new ImageInfo();
                imageInfo.idOnServer = fileInfo.getFileId();
                if (fileInfo.getFileExt().toLowerCase(Locale.ROOT).endsWith("gif")) {
                    imageInfo.isGifType = 1;
                } else {
                    imageInfo.isGifType = 0;
                }
                imageInfo.ownerName = fileInfo.getOwnerName();
                imageInfo.ownerId = fileInfo.getOwnerId();
                imageInfo.fileName = fileInfo.getFileName();
                imageInfo.isEncrypted = fileInfo.isEncrypted();
                imageInfo.fileId = fileInfo.getFileId();
                imageInfo.time = fileInfo.getUploadDate();
                imageInfo.mSize = fileInfo.getFileLength();
                imageInfo.ext = fileInfo.getFileExt();
                imageInfo.mSize = fileInfo.getFileLength();
                imageInfo.fromServer = 1;
                imageInfoList.add(imageInfo);
                if (clickedFile.getFileId().equals(fileInfo.getFileId())) {
                    clickIndex = imageInfoList.size() - 1;
                }
            }
        }
        if (clickIndex >= 0) {
            ArrayList<ImageInfo> imageInfos = ImageListUtils.subListAroundIndex(clickIndex, imageInfoList);
            int subClickIndex = ImageListUtils.indexOfFileId(imageInfos, clickedFile.getFileId());
            // The final flag is false only when sourceTag equals the my_shoucang string.
            MultiImagesFrameActivity.launchWithColleagueButton(activity, "", imageInfos, subClickIndex, false, !TextUtils.equals(ResourceUtils.getString2(R.string.my_shoucang), sourceTag));
        }
    }

    /**
     * The result comes back through onFilesLoaded with the same key, or through onLoadFail.
     */
    private void requestFilesByKey(String cacheKey) {
        fileListPresenter.loadFiles(cacheKey, pptShare);
    }

    // Selection
    private List<KdFileInfo> selectedFiles;
    private List<KdFileInfo> fileList = new ArrayList<>();
    private int selectSize = 0;
    private TextView sendFileBtn;
    private TextView sendFileSecretBtn;

    /**
     * Looks the tapped file up in selectedFiles by id and flips its state: it removes or adds the
     * file, sets the item's check mark and adjusts the count. For example: with 2 selected,
     * tapping an unselected file gives 3 and the button shows the count of 3.
     */
    private void toggleSelection(int position) {
        KdFileInfo clickedFile = fileListManager.getFileInfo(position);
        int fileIndex = indexOfFile(selectedFiles, clickedFile);
        if (fileIndex >= 0) { // 已选中，则删除
            selectedFiles.remove(fileIndex);
            fileListManager.getItem(position).setChecked(false);
            selectSize--;
        } else { // 未选中则添加
            selectedFiles.add(clickedFile);
            fileListManager.getItem(position).setChecked(true);
            selectSize++;
        }
        updateSendButton(selectSize);
    }

    /**
     * With nothing selected, the title-bar button is disabled and shows plain confirm or send
     * text. Otherwise it is enabled, and the count is put into the format string; fromJs picks the
     * confirm wording over send.
     */
    private void updateSendButton(int selected) {
        if (selected == 0) {
            activity.getTitleBar().getTopRightBtn().setEnabled(false);
            activity.getTitleBar().setRightBtnText(fromJs ? R.string.confirm : R.string.file_send);
        } else {
            activity.getTitleBar().getTopRightBtn().setEnabled(true);
            activity.getTitleBar().setRightBtnText(activity.getString(fromJs ? R.string.file_confirm_size : R.string.file_send_size, selected));
        }
    }

    /**
     * TYPE_NONE exists only as the value before the first tab is chosen; it has no cache and no
     * request code.
     */
    public enum FileType {
        TYPE_DOC,
        TYPE_IMG,
        TYPE_OTHER,
        TYPE_ALL,
        TYPE_NONE
    }

    /**
     * Reverses getTypeRequestCode for codes 5 to 8; any other code is treated as the document tab.
     */
    private FileType typeFromCode(int code) {
        switch (code) {
            case 8:
                return FileType.TYPE_ALL;
            case 7:
                return FileType.TYPE_OTHER;
            case 6:
                return FileType.TYPE_IMG;
            case 5:
            default:
                return FileType.TYPE_DOC;
        }
    }

    /**
     * Finds and wires the views, adapter, header and footer, then opens the first tab, which
     * starts the first load. switchFileType comes after all view lookups because it uses the tabs,
     * layouts and footer set up here. Search tabs and the header are hidden for TYPE_ALL and
     * pptShare, since those lists are not split by category.
     */
    @Override
    public void onShow() {
        fileListRecyclerView = (RecyclerView) activity.findViewById(R.id.fileListRv);
        fileListRecyclerView.setOnScrollListener(mOnScrollListener);
        fileListRecyclerView.addItemDecoration(itemDecoration);
        RecyclerViewAdapter adapter = new RecyclerViewAdapter(activity, itemClickListener);
        adapter.setItems(fileListManager.getItems());
        headerFooterAdapter = new HeaderAndFooterRecyclerViewAdapter(adapter);

        loadingFooter = new LoadingFooter(activity);
        loadingFooter.setTextColorRes(activity.getResources().getColor(R.color.fc2));
        View headerView = LayoutInflater.from(activity).inflate(R.layout.act_chatfile_listview_head, null);
        headerContent = headerView.findViewById(R.id.header_content);
        fileListRecyclerView.setAdapter(headerFooterAdapter);
        RecyclerViewUtils.setHeaderView(fileListRecyclerView, headerView);
        RecyclerViewUtils.setFooterView(fileListRecyclerView, loadingFooter.getView());
        searchDocView = (TextView) activity.findViewById(R.id.search_doc);
        searchImgView = (TextView) activity.findViewById(R.id.search_img);
        searchOtherView = (TextView) activity.findViewById(R.id.search_other);
        searchDocView.setOnClickListener(this);
        searchImgView.setOnClickListener(this);
        searchOtherView.setOnClickListener(this);
        chooseDocView = activity.findViewById(R.id.choose_doc);
        chooseDocView.setBackgroundColor(activity.getResources().getColor(R.color.fc5));
        chooseImgView = activity.findViewById(R.id.choose_img);
        chooseImgView.setBackgroundColor(activity.getResources().getColor(R.color.fc5));
        chooseOtherView = activity.findViewById(R.id.choose_other);
        chooseOtherView.setBackgroundColor(activity.getResources().getColor(R.color.fc5));
        contentLayout = (LinearLayout) activity.findViewById(R.id.content_layout);

        noFileHintText = (TextView) activity.findViewById(R.id.no_file_hint_text);
        sendFileLayout = (LinearLayout) activity.findViewById(R.id.linear_sendfile);
        noFileImage = (ImageView) activity.findViewById(R.id.no_file_image);
        sendFileBtn = (TextView) activity.findViewById(R.id.myfile_sendFileBtn);
        sendFileSecretBtn = (TextView) activity.findViewById(R.id.myfile_sendFileBtn_secret);
        sendFileBtn.setOnClickListener(this);
        sendFileSecretBtn.setOnClickListener(this);
        // The send bar starts hidden, and the secret-send button and divider are hidden too, so
        // selection is confirmed through the title-bar button that updateSendButton drives.
        sendFileLayout.setVisibility(View.GONE);

        sendFileBtn.setText(ResourceUtils.getString2(R.string.fag_xt_chat_bottom_chat_bottom_btn_send_text));
        sendFileSecretBtn.setVisibility(View.GONE);
        activity.findViewById(R.id.view_divide).setVisibility(View.GONE);

        if (requestType == RequestType.TYPE_ALL || pptShare) {
            activity.findViewById(R.id.search_layout).setVisibility(View.GONE);
            headerContent.setVisibility(View.GONE);
        } else {
            headerContent.setVisibility(View.VISIBLE);
        }

        switchFileType(requestType == RequestType.TYPE_ALL ? FileType.TYPE_ALL : FileType.TYPE_DOC);

        updateSendButton(selectSize);
    }

    private TextView searchDocView;
    private TextView searchImgView;
    private TextView searchOtherView;
    private View chooseDocView;
    private View chooseImgView;
    private View chooseOtherView;
    private View headerContent;

    /**
     * Both send buttons end the screen with RESULT_OK and the current selection.
     */
    public void sendSelectedFiles(boolean encrypted) {
        finishWithResult(encrypted, Activity.RESULT_OK);
    }

    /**
     * Results for an activity that is finishing or gone are ignored. A non-empty page always goes
     * into its tab's cache and advances pageNum, even when that tab is hidden, so switching later
     * shows it. A hidden tab gets no isLoadAll mark from a short or empty page, so its footer
     * returns to Idle when shown.
     */
    public void onPageLoaded(int fileTypeCode, List<KdFileInfo> fileInfoList) {
        if (ActivityUtils.isActivityGone(activity))
            return;
        FileType fileType = typeFromCode(fileTypeCode);
        if (fileInfoList != null && !fileInfoList.isEmpty()) {
            pageStates.get(fileType).fileInfoList.addAll(fileInfoList);
            pageStates.get(fileType).pageNum++;
        }
        if (currentFileType == fileType) {
            if (fileInfoList != null && !fileInfoList.isEmpty()) {
                int oldSize = fileListManager.getSize();
                if (currentFileType == FileType.TYPE_IMG) {
                    fileListManager.addFilesWithSelectionType(fileInfoList, selectedFiles, 3);
                } else {
                    fileListManager.addFilesWithSelectionOnly(fileInfoList, selectedFiles);
                }
                // A short page ends paging. For example: a page of 15 sets TheEnd, while a full
                // page of 21 leaves the footer Idle so the next scroll loads more.
                if (fileInfoList.size() < 21) { // 该页不满一整页，加载结束
                    markLoadAll(fileType, false);
                } else {
                    setFooterState(fileType, LoadingFooter.State.Idle);
                }
                // When the model had fewer than 21 rows, a full refresh is done. Otherwise only
                // the new rows are inserted, starting at oldSize + 1 to skip the header at adapter
                // position 0. For example: oldSize 21 plus 21 new files inserts positions 22 to
                // 42.
                if (oldSize < 21) { // 首次加载内容
                    headerFooterAdapter.notifyDataSetChanged();
                } else {
                    headerFooterAdapter.notifyItemRangeInserted(oldSize + 1, fileInfoList.size()); // 正常的加载更多，只刷新新加的几行
                }
            } else {
                // An empty or null page on the visible tab ends paging and shows the empty view if
                // nothing was ever loaded.
                markLoadAll(currentFileType, true);
            }
        }
    }

    /**
     * Keyed results for any tab other than the one shown are dropped. Files are added without
     * clearing first; onRequestFail asks for this load only when the model is empty. If nothing
     * arrives, the empty view is shown.
     */
    @Override
    public void onFilesLoaded(String cacheKey, List<KdFileInfo> uploadedFileList) {
        if (getCacheKey(currentFileType).equals(cacheKey)) { // 结果与当前Tag匹配
            if (currentFileType == FileType.TYPE_IMG) {
                fileListManager.addFilesOfTypeInt(uploadedFileList, 3);
            } else {
                fileListManager.addFilesSimple(uploadedFileList);
            }
            if (!fileListManager.isEmpty()) {
                headerFooterAdapter.notifyDataSetChanged();
            } else {
                showEmptyView();
            }
        }
    }

    /**
     * The result must be a List of KdFileInfo or null; the unchecked cast passes it straight to
     * onPageLoaded with its request code.
     */
    @Override
    public void onFileResult(int fileTypeCode, Object result) {
        onPageLoaded(fileTypeCode, (List<KdFileInfo>) result);
    }

    /**
     * Any failure of the keyed fallback load shows the empty view, whatever the tag.
     */
    @Override
    public void onLoadFail(String tag) {
        showEmptyView();
    }

    /**
     * Failures for a tab that is not shown are ignored. For the shown tab, TheEnd stops scroll
     * paging until the tab is rebuilt by switchFileType.
     */
    @Override
    public void onRequestFail(int fileTypeCode) {
        if (typeFromCode(fileTypeCode) != currentFileType) {
            return;
        }
        setFooterState(currentFileType, LoadingFooter.State.TheEnd);
        // Get local files, and show them if list is empty, when load end.
        if (requestType != RequestType.TYPE_ALL && fileListManager.isEmpty()) {
            requestFilesByKey(getCacheKey(currentFileType));
        }
    }

    /**
     * onScrolled records the last visible adapter position, but only while the network is
     * available. When scrolling stops with the last item (the footer) visible and the footer is
     * neither Loading nor TheEnd, onScrollStateChanged loads the next page. For example: header,
     * 21 files and footer make 23 items, so paging starts when position 22 is visible.
     */
    RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        private int lastVisiblePosition;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            LoadingFooter.State state = getFooterState();
            if (state == LoadingFooter.State.Loading || state == LoadingFooter.State.TheEnd) {
                return;
            }
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            int visibleItemCount = manager.getChildCount();
            int totalItemCount = manager.getItemCount();
            // 判断是否滚动到底部
            if (visibleItemCount > 0 && newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition == totalItemCount - 1) {
                //加载更多功能的代码
                loadNextPage(currentFileType);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (!AppConfig2.isNetworkAvailable()) {
                return;
            } else {
                RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                // 判断是当前layoutManager是否为LinearLayoutManager
                // 获取最后一个可见view的位置
                if (manager instanceof LinearLayoutManager) {
                    lastVisiblePosition = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
                }
                // 判断是当前layoutManager是否为GridLayoutManager
                // 获取最后一个可见view的位置
                else if (manager instanceof GridLayoutManager) {
                    lastVisiblePosition = ((GridLayoutManager) manager).findLastVisibleItemPosition();
                } else {
                    return;
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Tab taps switch the category and log an analytics event; the two send buttons differ
        // only in the flag passed to sendSelectedFiles.
        switch (v.getId()) {
            case R.id.search_doc:
                switchFileType(FileType.TYPE_DOC);
                AnalyticsUtils.trackEvent("myfile_doc");
                break;
            case R.id.search_img:
                switchFileType(FileType.TYPE_IMG);
                AnalyticsUtils.trackEvent("myfile_img");
                break;
            case R.id.search_other:
                switchFileType(FileType.TYPE_OTHER);
                AnalyticsUtils.trackEvent("myfile_other");
                break;
            case R.id.myfile_sendFileBtn:
                sendSelectedFiles(false);
                break;
            case R.id.myfile_sendFileBtn_secret:
                sendSelectedFiles(true);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        fileListPresenter.cancelTransfer();
    }


    /**
     * Returns the selection under "fileList", the same key the constructor reads, so a caller can
     * pass a result back in to pre-select. The incoming pLink and type extras are copied into the
     * result unchanged.
     */
    public void finishWithResult(boolean toEncrypted, int result) {
        Intent selectFileIntent = new Intent();
        selectFileIntent.putExtra("fileList", (Serializable) selectedFiles);
        selectFileIntent.putExtra("pLink", activity.getIntent().getBooleanExtra("pLink", false));
        selectFileIntent.putExtra("type", activity.getIntent().getStringExtra("type"));
        activity.setResult(result, selectFileIntent);
        activity.finish();
    }

    /**
     * Reads gridLayoutManager and currentFileType from the enclosing holder, so it always spaces
     * items for whichever tab is active. The divider size is 4dp converted to pixels.
     */
    public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {
        private int dividerSize;

        public DividerGridItemDecoration(Context context) {
            dividerSize = DensityUtils.dip2px(context, 4.0F);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        }

        /**
         * 仅在图片网格中为条目设置间距，首尾条目除外
         */
        @Override
        public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
            int spanCount = gridLayoutManager.getSpanCount();
            int childCount = parent.getAdapter().getItemCount();
            if (itemPosition == 0 || itemPosition + 1 == childCount || currentFileType != FileType.TYPE_IMG) {
                return;
            }
            outRect.bottom = dividerSize; // item底部偏移
            // Image items start at adapter position 1 because the header is at 0, so with 3 spans,
            // positions 1 and 2 get only a left gap and position 3, the last in its row, gets both
            // a left and a right gap.
            if (itemPosition % spanCount == 0) {
                outRect.left = dividerSize; // item左边偏移
                outRect.right = dividerSize; // item右边偏移
            } else {
                outRect.left = dividerSize; // item左边偏移
                outRect.right = 0; // item右边偏移
            }
        }
    }

    /**
     * Building blocks for the cache keys in getCacheKey: one of the first three is joined with one
     * of the last three.
     */
    private final String uploadTag = "upload";
    private final String downloadTag = "download";
    private final String collectTag = "collect";
    private final String docTag = "doc";
    private final String imgTag = "img";
    private final String otherTag = "other";
    /**
     * Used only by TYPE_ALL requests, as the group and user filters; a non-null personDetail also
     * adds the encryption flag when a file is previewed.
     */
    private KdFileInfo folderInfo;
    private PersonDetail personDetail;
}
