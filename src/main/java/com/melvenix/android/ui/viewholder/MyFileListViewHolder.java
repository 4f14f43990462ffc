/*
 * Drives a screen that lists a user's files in tabs for documents, images and other files or, in
 * the all-files mode, one combined list, paging each list from the server through
 * FileTransferViewModel. Every tab keeps its own loaded files, page counter, reached-end flag and
 * selected positions, and a request code from 5 to 8 tags each request so its result can be routed
 * back through the onFileResult, onFilesLoaded, onLoadFail and onRequestFail callbacks. The
 * visible rows live in FileListModel and are shown through a header-and-footer adapter whose
 * LoadingFooter both displays paging state and gates scroll-triggered loads. Taps toggle a
 * selection, hand a file back to the calling activity, or open a file or image preview. initViews
 * must run before any tab is shown, because it creates the views, adapter and footer that every
 * other step uses.
 */
package com.melvenix.android.ui.viewholder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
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
import com.melvenix.android.ui.viewmodel.FileTransferViewModel;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.ImageListUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.message.openserver.DocQueryRequest;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.ui.FilePreviewActivity;
import com.dornemex.eas.eclite.ui.MyFileListActivity;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.filemanager.icon.FileOpener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

import ru.truba.touchgallery.bean.ImageInfo;

/**
 * One instance serves one MyFileListActivity and registers itself as both listener and callback of
 * its own FileTransferViewModel, so all network and cache results arrive back here.
 */
public class MyFileListViewHolder extends BaseViewHolder implements View.OnClickListener, FileTransferViewModel.FileTransferCallback, FileTransferViewModel.FileTransferListener {

    public MyFileListViewHolder(MyFileListActivity activity, RequestType requestType, KdFileInfo groupFileInfo,
                                PersonDetail personDetail) {
        this.activity = activity;
        this.requestType = requestType;
        // The three intent flags fix the mode for the instance's lifetime: selectFileMode shows
        // the send bar and makes row taps toggle selection, pptShare makes a tap return a file for
        // sharing, and resultFileIdMode, read only inside the pptShare branch, returns the file id
        // instead of a path.
        this.selectFileMode = activity.getIntent().getBooleanExtra("selectFileMode", false);
        this.pptShare = activity.getIntent().getBooleanExtra("pptShare", false);
        this.resultFileIdMode = activity.getIntent().getBooleanExtra("result_file_id", false);
        this.groupFileInfo = groupFileInfo;
        this.personDetail = personDetail;

        presenter = new FileTransferViewModel();

        presenter.setListener(this);
        presenter.setCallback(this);

        // fileListData holds only the rows of the tab on screen, while docFiles, imgFiles,
        // otherFiles and allFiles keep every file loaded per tab so a tab can be redrawn without a
        // new request.
        fileListData = new FileListModel(selectFileMode);

        docFiles = new ArrayList<KdFileInfo>();
        imgFiles = new ArrayList<KdFileInfo>();
        otherFiles = new ArrayList<KdFileInfo>();
        allFiles = new ArrayList<>();
        itemDecoration = new DividerGridItemDecoration(this.activity);
        // One grid manager serves every tab; updateTabs switches it between 3 columns for images
        // and 1 column for the rest.
        gridLayoutManager = new GridLayoutManager(this.activity, 3);

        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Header and footer rows take the full row width, e.g. 3 spans in the image grid,
                // while file rows take 1. headerAdapter is assigned only in initViews, and the
                // manager is attached to the RecyclerView only in updateTabs, so this lookup runs
                // after both exist.
                return (headerAdapter.isHeader(position) || headerAdapter.isFooter(position)) ? gridLayoutManager.getSpanCount() : 1;
            }
        });
    }

    /**
     * 加载结束
     */
    private void markReachedEnd(int fileType, boolean empty) {

        // 设置footer 为TheEnd
        setFooterState(currentType, LoadingFooter.State.TheEnd);

        // Marks a tab as fully loaded and shows the no-file hint only when its first request came
        // back empty. Page counters advance only on a non-empty result, so a page still at 1 with
        // empty true means nothing was ever loaded: a first doc request returning no files leaves
        // docPage at 1 and shows the hint, while an empty third page (docPage 3) just ends paging.
        switch (fileType) {

            case REQUEST_CODE_DOC:
                docReachedEnd = true;
                if (docPage == 1 && empty) {
                    showNoFile();
                }
                break;

            case REQUEST_CODE_IMG:
                imgReachedEnd = true;
                if (imgPage == 1 && empty) {
                    showNoFile();
                }
                break;

            case REQUEST_CODE_OTHER:
                otherReachedEnd = true;
                if (otherPage == 1 && empty) {
                    showNoFile();
                }
                break;
            case REQUEST_CODE_ALL:
                allReachedEnd = true;
                if (allPage == 1 && empty) {
                    showNoFile();
                }
                break;
        }
    }

    /**
     * 没有文件时提示语
     */
    private int getNoFileHintRes(RequestType type) {

        // Maps the request mode, not the tab, to the empty-state message that showNoFile displays.
        switch (type) {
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
     * 展示指定类型的文件信息
     */
    private void showType(FileType type) {

        // Re-selecting the tab already on screen does nothing; currentType starts as TYPE_NONE so
        // the first call from initViews always gets through.
        if (currentType == type) {
            return;
        }

        // updateTabs must run first because it sets currentType, which markReachedEnd,
        // onFilesLoaded and getSelectedPositions read to decide which tab a result or selection
        // belongs to.
        updateTabs(type);

        // 隐藏无文件提示
        contentLayout.setVisibility(View.VISIBLE);
        // Clears any empty-state hint left by the previous tab; showNoFile hides the content again
        // if this tab turns out empty.
        noFileImage.setVisibility(View.GONE);
        noFileHintText.setVisibility(View.GONE);

        List<KdFileInfo> list = null;

        switch (type) {
            case TYPE_DOC:
                list = docFiles;
                // Two paths per tab: if files were already loaded, the rows are rebuilt from
                // memory with the tab's saved checked positions and no request is sent; otherwise
                // the page is reset to 1 and the first page is requested, which clears the rows
                // while it loads.
                if (list != null && !list.isEmpty()) {
                    fileListData.clear();
                    // Check marks are restored from selectedDocPositions, so selections survive
                    // switching tabs.
                    fileListData.addFilesWithChecked(docFiles, selectedDocPositions);
                    headerAdapter.notifyDataSetChanged();

                    // 已经加载结束，就不请求数据了
                    if (docReachedEnd) {
                        // A fully loaded tab only needs the end footer redrawn; empty is false so
                        // no hint appears.
                        markReachedEnd(getRequestCode(type), false);
                        return;
                    }

                } else {
                    docPage = 1;
                    loadPage(buildRequestForType(type), type);
                    break;
                }

                // Paging is still open for this tab, so the footer returns to Idle and the next
                // scroll to the bottom requests docPage.
                setFooterState(type, LoadingFooter.State.Idle);
                return;

            case TYPE_IMG:
                list = imgFiles;
                if (list != null && !list.isEmpty()) {
                    fileListData.clear();
                    // The image tab uses the positions variant and passes 3, the image grid's
                    // column count.
                    fileListData.addFilesWithCheckedPositions(imgFiles, selectedImgPositions, 3);
                    headerAdapter.notifyDataSetChanged();

                    // 已经加载结束，就不请求数据了
                    if (imgReachedEnd) {
                        markReachedEnd(getRequestCode(type), false);
                        return;
                    }

                } else {
                    imgPage = 1;
                    loadPage(buildRequestForType(type), type);
                    break;
                }

                setFooterState(type, LoadingFooter.State.Idle);
                return;

            case TYPE_OTHER:
                list = otherFiles;
                if (list != null && !list.isEmpty()) {
                    fileListData.clear();
                    fileListData.addFilesWithChecked(otherFiles, selectedOtherPositions);
                    headerAdapter.notifyDataSetChanged();

                    // 已经加载结束，就不请求数据了
                    if (otherReachedEnd) {
                        markReachedEnd(getRequestCode(type), false);
                        return;
                    }

                } else {
                    otherPage = 1;
                    loadPage(buildRequestForType(type), type);
                    break;
                }

                setFooterState(type, LoadingFooter.State.Idle);
                return;
            case TYPE_ALL:
                list = allFiles;
                if (list != null && !list.isEmpty()) {
                    fileListData.clear();
                    fileListData.addFilesWithChecked(allFiles, selectedAllPositions);
                    headerAdapter.notifyDataSetChanged();

                    // 已经加载结束，就不请求数据了
                    if (allReachedEnd) {
                        markReachedEnd(getRequestCode(type), false);
                        return;
                    }

                } else {
                    // TYPE_ALL is chosen only by initViews; onClick never selects it.
                    allPage = 1;
                    loadPage(buildRequestForType(type), type);
                    break;
                }

                setFooterState(type, LoadingFooter.State.Idle);
                return;
        }
    }

    /**
     * 设置Footer状态
     */
    private void setFooterState(FileType type, LoadingFooter.State state) {

        // The footer state always changes; only TheEnd also changes the text. With more than
        // footerThreshold (8) rows the end text says there are no more pictures on the image tab
        // or no more files elsewhere; with 8 or fewer rows the text is blank, e.g. a tab holding 5
        // files ends silently.
        footer.setState(state);

        if (LoadingFooter.State.TheEnd == state) {

            if (fileListData.getSize() > footerThreshold) {
                footer.setTextResource((FileType.TYPE_IMG == type) ? R.string.file_chat_nomorepic :
                        R.string.file_chat_nomorefile);
            } else {
                footer.setText("");
            }
        }
    }

    /**
     * 加载指定类型文件
     */
    private void loadPage(DocQueryRequest request, final FileType type) {
        // 先设置底部footer状态为Loading
        setFooterState(type, LoadingFooter.State.Loading);

        // 如果是加载第一页，在加载前先清空原有数据，避免闪动
        if (getPage(type) <= 1) {
            // Only a first-page load clears the rows; later pages keep them and onFilesLoaded
            // appends.
            fileListData.clear();
            headerAdapter.notifyDataSetChanged();
        }

        // 去加载新页面数据，同一类型已有请求在进行时不重复发送
        if (!loadingRequestCodes.contains(getRequestCode(type))) {
            loadingRequestCodes.add(getRequestCode(type));
            presenter.sendRequest(request, getRequestCode(type));
        }
    }

    /**
     * 获取底部Footer状态
     */
    private LoadingFooter.State getFooterState() {
        // Read by the scroll listener, which treats Loading and TheEnd as reasons not to load.
        return footer.getState();
    }

    /**
     * 没有文件，显示无文件提示
     */
    private void showNoFile() {
        // Hides the list with its header and footer and shows the image and the message chosen by
        // the request mode.
        contentLayout.setVisibility(View.GONE);
        noFileImage.setVisibility(View.VISIBLE);
        noFileHintText.setVisibility(View.VISIBLE);
        noFileHintText.setText(getNoFileHintRes(requestType));
    }

    /**
     * 获取当前Request key
     */
    private String getRequestTypeKey() {

        // TYPE_ALL falls through with the empty string.
        String requestKey = "";

        switch (requestType) {
            case TYPE_UPLOAD:
                requestKey = uploadKey;
                break;

            case TYPE_DOWNLOAD:
                requestKey = downloadKey;
                break;

            case TYPE_COLLECT:
                requestKey = collectKey;
                break;
        }

        return requestKey;
    }

    /**
     * 构建参数
     */
    private DocQueryRequest buildRequest(RequestType requestType) throws JSONException {
        // Builds the parts of a query that depend only on the request mode; buildRequestForType
        // adds page index and doc type. Uploads query parent id "0" with sort type 1, downloads
        // and collections share one endpoint with type "download" or "stow", and TYPE_ALL narrows
        // by group id and user id when those objects are given.
        DocQueryRequest request = null;

        switch (requestType) {

            case TYPE_UPLOAD:
                request = new DocQueryRequest("/docrest/doc/user/myDocs");
                request.setParentId("0");
                request.setKeyword(null);
                request.setSortType(1);
                // In share mode uploads, downloads and collections are limited to the extensions
                // in the share_file_ext string resource; TYPE_ALL gets no such limit.
                if (pptShare) {
                    request.setFileExt(ResourceUtils.getString(R.string.share_file_ext));
                }
                break;

            case TYPE_DOWNLOAD:
                request = new DocQueryRequest("/docrest/doc/user/showmydoc");
                request.setType("download");
                if (pptShare) {
                    request.setFileExt(ResourceUtils.getString(R.string.share_file_ext));
                }
                break;

            case TYPE_COLLECT:
                request = new DocQueryRequest("/docrest/doc/user/showmydoc");
                request.setType("stow");
                if (pptShare) {
                    request.setFileExt(ResourceUtils.getString(R.string.share_file_ext));
                }
                break;

            case TYPE_ALL:
                request = new DocQueryRequest("/docrest/doc/user/showalluploadfile");
                if (groupFileInfo != null) {
                    request.setGroupId(groupFileInfo.getGroupId());
                }
                if (personDetail != null) {
                    request.setUserId(personDetail.wbUserId);
                }
                break;
        }

        if (request != null) {
            // Every query asks for PAGESIZE (21) files plus the total count, within the current
            // user's network from UserPrefs.
            request.setPageSize(PAGESIZE);
            request.setNeedTotal(true);
            request.setNetworkId(UserPrefs.getNetworkId());
        }

        return request;
    }

    /**
     * 更新tab
     */
    private void updateTabs(FileType type) {

        // The selected tab shows its indicator and fc5 text colour; the other two keep their
        // layout space as INVISIBLE with fc2 text. TYPE_ALL leaves all three indicators hidden.
        chooseDocView.setVisibility(type == FileType.TYPE_DOC ? View.VISIBLE : View.INVISIBLE);
        chooseImgView.setVisibility(type == FileType.TYPE_IMG ? View.VISIBLE : View.INVISIBLE);
        chooseOtherView.setVisibility(type == FileType.TYPE_OTHER ? View.VISIBLE : View.INVISIBLE);

        searchDocText.setTextColor(activity.getResources().getColor(type == FileType.TYPE_DOC ?
                R.color.fc5 : R.color.fc2));
        searchImgText.setTextColor(activity.getResources().getColor(type == FileType.TYPE_IMG ?
                R.color.fc5 : R.color.fc2));
        searchOtherText.setTextColor(activity.getResources().getColor(type == FileType.TYPE_OTHER ?
                R.color.fc5 : R.color.fc2));

        // TYPE_IMG gets a 3-column grid, every other tab a single column.
        gridLayoutManager.setSpanCount(FileType.TYPE_IMG == type ? 3 : 1);
        fileListView.setLayoutManager(gridLayoutManager);
        // currentType is set last, after the tab views and span count already reflect the new
        // type.
        currentType = type;
    }

    /**
     * 构建参数
     */
    private DocQueryRequest buildRequestForType(FileType type) {
        // Returns null when buildRequest throws. The page index comes from the tab's own counter,
        // so once onFilesLoaded has advanced it the same call asks for the next page.
        DocQueryRequest request = null;

        try {
            request = buildRequest(requestType);

            if (request != null) {
                request.setPageIndex(getPage(type));
                request.setDocType(getTypeCode(type));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return request;
    }

    /**
     * 打开文件预览
     */
    private void openPreviewForResult(KdFileInfo kdFileInfo, int requestForShareWithPreview) {
        // Request code 4 comes back to the activity's result handling; the extras carry the file,
        // the share flag and startDownload set to true.
        Intent intent = new Intent(activity, FilePreviewActivity.class);
        intent.putExtra("previewfile", kdFileInfo);
        intent.putExtra("pptShare", pptShare);
        intent.putExtra("startDownload", true);
        activity.startActivityForResult(intent, requestForShareWithPreview);
    }

    /**
     * 加载当前类型的下一页
     */
    private void reloadPage(FileType type) {
        // Used for scroll paging: it requests whatever page the tab's counter holds, which
        // onFilesLoaded has already moved past the last loaded page.
        loadPage(buildRequestForType(type), type);
    }

    /**
     * 获取指定类型在请求中的类型码
     *
     * @param type 文件类型
     */
    private int getTypeCode(FileType type) {
        // Maps tabs to the doc type sent with the query: 0 for documents, 1 for images, 4 for
        // other files, and -1, left unset by the switch, for the all-files tab.
        int typeCode = -1;

        switch (type) {
            case TYPE_DOC:
                typeCode = 0;
                break;

            case TYPE_IMG:
                typeCode = 1;
                break;

            case TYPE_OTHER:
                typeCode = 4;
                break;

            case TYPE_ALL:
                break;
        }

        return typeCode;
    }

    /**
     * 获取当前页数
     */
    private int getPage(FileType type) {
        // Counters start at 1 and only onFilesLoaded advances them, once per non-empty result.
        int page = 1;

        switch (type) {
            case TYPE_DOC:
                page = docPage;
                break;

            case TYPE_IMG:
                page = imgPage;
                break;

            case TYPE_OTHER:
                page = otherPage;
                break;

            case TYPE_ALL:
                page = allPage;
                break;
        }

        return page;
    }

    /**
     * 获取指定类型的文件列表
     */
    private List<KdFileInfo> getFilesOfType(FileType type) {
        // TYPE_ALL and TYPE_NONE both fall to allFiles.
        switch (type) {
            case TYPE_DOC:
                return docFiles;
            case TYPE_IMG:
                return imgFiles;
            case TYPE_OTHER:
                return otherFiles;
            default:
                return allFiles;
        }
    }

    /**
     * 获取Request code
     */
    private int getRequestCode(FileType type) {
        // Each tab's code tags its request and is the value onFilesLoaded and onRequestFail
        // compare with the tab on screen; TYPE_NONE gives -1.
        int requestCode = -1;

        switch (type) {
            case TYPE_DOC:
                requestCode = REQUEST_CODE_DOC;
                break;

            case TYPE_IMG:
                requestCode = REQUEST_CODE_IMG;
                break;

            case TYPE_OTHER:
                requestCode = REQUEST_CODE_OTHER;
                break;

            case TYPE_ALL:
                requestCode = REQUEST_CODE_ALL;
                break;
        }

        return requestCode;
    }

    /**
     * 获取指定类型的Cache key
     */
    private String getTypeCacheKey(FileType type) {
        // Joins mode and tab keys, e.g. upload mode on the image tab gives "uploadimg"; the same
        // key tags files saved in onFilesLoaded and is what loadCache and the cache callback look
        // up.
        return getRequestTypeKey() + getTypeName(type);
    }

    /**
     * 文件列表项的单击事件的处理方法
     */
    private void onFileClick(KdFileInfo file) {

        if (file == null) {
            return;
        }

        // 选择分享文件
        if (pptShare) {

            // In file-id mode only pdf, ppt, pptx, pps, ppsx, doc and docx files up to 52428800
            // bytes (50 × 1024 × 1024, the 50M in the message) are accepted; an accepted file ends
            // the activity with its id and name, anything else only shows a toast and keeps the
            // screen open.
            if (resultFileIdMode) {
                String type = file.getFileExt();
                if (!"pdf".equalsIgnoreCase(type) && !"ppt".equalsIgnoreCase(type) && !"pptx".equalsIgnoreCase(type) && !"pps".equalsIgnoreCase(type) && !"ppsx".equalsIgnoreCase(type)
                        && !"doc".equalsIgnoreCase(type) && !"docx".equalsIgnoreCase(type)) {
                    ToastUtils2.show(activity,"共享文件只支持ppt、pdf、doc文件");
                    return;
                } else if (52428800L < file.getFileLength()) {
                    ToastUtils2.show(activity,"共享文件暂不支持大于50M的文件");
                    return;
                } else {

                    Intent data = new Intent();
                    data.putExtra("extra_share_file_id", file.getFileId());
                    data.putExtra("extra_share_file_name", file.getFileName());
                    activity.setResult(Activity.RESULT_OK, data);
                    activity.finish();
                    return;
                }
            }

            // Otherwise a local copy is returned by path; without one the file goes through the
            // preview screen with request code 4 so it can be downloaded first.
            String filePath = FileOpener.getExistingLocalPath(file);

            // 文件不存在于本地任何路径，需要去服务器端下载
            if (StringUtils2.isEmpty(filePath)) {
                openPreviewForResult(file, 4);
                return;
            }

            // 文件已经下载到本地，返回文件路径进行共享
            Intent data = new Intent();
            data.putExtra("extra_share_file", filePath);
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();

            return;
        }

        // 文件类型是图片，打开图片预览
        if (com.galvonex.filemanager.icon.FileIconUtils.getFileIcon(file.getFileExt(), false) == R.drawable.v10_file_icon_image) {
            openImagePreview(file);

        } else {
            openFilePreview(file);
        }
    }

    /**
     * 获取指定类型名称
     */
    private String getTypeName(FileType type) {
        // TYPE_ALL and TYPE_NONE give the empty string.
        String typeName = "";

        switch (type) {
            case TYPE_DOC:
                typeName = docKey;
                break;

            case TYPE_IMG:
                typeName = imgKey;
                break;

            case TYPE_OTHER:
                typeName = otherKey;
                break;
        }

        return typeName;
    }

//===========================================方法===================================================

    /**
     * 文件预览
     */
    private void openFilePreview(KdFileInfo file) {
        Intent intent = new Intent(activity, FilePreviewActivity.class);
        intent.putExtra("previewfile", file);
        // The encryption flag is passed only when the list was opened for a person.
        if (personDetail != null) {
            intent.putExtra("Extra_File_Is_Encrypted", file.isEncrypted());
        }
        activity.startActivity(intent);
    }

    /**
     * 图片预览
     */
    private void openImagePreview(KdFileInfo fileInfo) {

        // Collects every image row currently shown into ImageInfo entries marked to load from the
        // server, recording where the tapped file falls; nothing opens if the tapped file is not
        // among them. Rows image A, document, image B with B tapped give a two-entry list and
        // index 1.
        if (!fileListData.isEmpty()) {
            ArrayList<ImageInfo> imageInfoList = new ArrayList<ImageInfo>();
            int selectedIndex = -1;

            for (ListItem item : fileListData.getItems()) {
                KdFileInfo file = ((FileItem) item).getFileInfo();

                if (file != null && com.galvonex.filemanager.icon.FileIconUtils.getFileIcon(file.getFileExt(), false) == R.drawable.v10_file_icon_image) {
                    ImageInfo mImageInfo = new ImageInfo();
                    mImageInfo.idOnServer = file.getFileId();
                    // Gif detection is by extension suffix, compared in lower case with
                    // Locale.ROOT.
                    if (file.getFileExt().toLowerCase(Locale.ROOT).endsWith("gif"))
                        mImageInfo.isGifType = 1;
                    else
                        mImageInfo.isGifType = 0;

                    mImageInfo.mSize = file.getFileLength();
                    // 要从服务器下载
                    mImageInfo.fromServer = 1;
                    imageInfoList.add(mImageInfo);

                    if (fileInfo.getFileId().equals(file.getFileId())) {
                        selectedIndex = imageInfoList.size() - 1;
                    }
                }
            }

            if (selectedIndex >= 0) {
                // The list is passed through subListAround and the index is looked up again by
                // file id in the returned list, so it points at the tapped image there.
                imageInfoList = ImageListUtils.subListAround(selectedIndex, imageInfoList);
                selectedIndex = ImageListUtils.findIndex(imageInfoList, fileInfo.getFileId());

                MultiImagesFrameActivity.launchWithColleagueButton(activity, "", imageInfoList,
                        selectedIndex, false, false);
            }
        }
    }

    /**
     * 缓存文件数据
     *
     * @param fileType 文件类型
     */
    private void cacheFiles(List<KdFileInfo> fileList, String fileType) {
        // Hands loaded files to the view model under a cache key; loadCache later asks for the
        // same key, and the answer arrives in onFilesLoaded(String, List).
        presenter.sendFiles(fileList, fileType);
    }

    /**
     * 加载文件缓存数据
     */
    private void loadCache(String fileType) {
        // pptShare is passed along with the key.
        presenter.loadFiles(fileType, pptShare);
    }

    /**
     * 勾选/取消勾选
     */
    private void toggleCheck(final int position) {
        // The Integer cast makes List.remove drop the matching value; remove(int) would drop by
        // index instead. The list is the live one getSelectedPositions returns for the current
        // tab, and the row's checked flag is kept in step with it.
        if (getSelectedPositions().contains(position)) {
            getSelectedPositions().remove((Integer) position);

            fileListData.getItem(position).setChecked(false);

        } else {
            getSelectedPositions().add(position);

            fileListData.getItem(position).setChecked(true);
        }
    }

//===========================================继承BaseViewHolder=====================================
    public void initViews() {
        // Must run before showType or any load, since it creates the adapter, footer and views
        // every other method uses. The adapter wraps a RecyclerViewAdapter given
        // fileListData.getItems(), and each later change to fileListData is followed by a notify
        // call on headerAdapter.
        fileListView = (RecyclerView) activity.findViewById(R.id.fileListRv);
        fileListView.setOnScrollListener(mOnScrollListener);
        fileListView.addItemDecoration(itemDecoration);

        RecyclerViewAdapter fileListAdapterT = new RecyclerViewAdapter(activity, itemClickListener);
        fileListAdapterT.setItems(fileListData.getItems());
        headerAdapter = new HeaderAndFooterRecyclerViewAdapter(fileListAdapterT);

        footer = new LoadingFooter(activity);
        footer.setTextColorRes(activity.getResources().getColor(R.color.fc2));

        View headView = LayoutInflater.from(activity).inflate(R.layout.act_chatfile_listview_head, null);
        headerView = headView.findViewById(R.id.header_content);

        fileListView.setAdapter(headerAdapter);
        // One inflated layout becomes the header and the LoadingFooter view becomes the footer;
        // both span a full row through the lookup set in the constructor.
        RecyclerViewUtils.setHeaderView(fileListView, headView);
        RecyclerViewUtils.setFooterView(fileListView, footer.getView());
        fileListView.setItemAnimator(null);

        searchDocText = (TextView) activity.findViewById(R.id.search_doc);
        searchImgText = (TextView) activity.findViewById(R.id.search_img);
        searchOtherText = (TextView) activity.findViewById(R.id.search_other);
        searchDocText.setOnClickListener(this);
        searchImgText.setOnClickListener(this);
        searchOtherText.setOnClickListener(this);

        chooseDocView = activity.findViewById(R.id.choose_doc);
        chooseImgView = activity.findViewById(R.id.choose_img);
        chooseOtherView = activity.findViewById(R.id.choose_other);

        contentLayout = (LinearLayout) activity.findViewById(R.id.content_layout);
        noFileHintText = (TextView) activity.findViewById(R.id.no_file_hint_text);

        sendFileLayout = (LinearLayout) activity.findViewById(R.id.linear_sendfile);
        noFileImage = (ImageView) activity.findViewById(R.id.no_file_image);
        sendFileBtn = (TextView) activity.findViewById(R.id.myfile_sendFileBtn);
        sendFileBtnSecret = (TextView) activity.findViewById(R.id.myfile_sendFileBtn_secret);

        sendFileBtn.setOnClickListener(this);
        sendFileBtnSecret.setOnClickListener(this);

        // The send bar shows only in selection mode.
        if (!selectFileMode) {
            sendFileLayout.setVisibility(View.GONE);
        }

        sendFileBtn.setText(ResourceUtils.getString(R.string.act_multi_image_choose_tv_send_image_text));

        // 发送按钮只显示1个
        sendFileBtnSecret.setVisibility(View.GONE);
        activity.findViewById(R.id.view_divide).setVisibility(View.GONE);

        // The all-files mode and the share mode hide the search layout and the list header.
        if (requestType == RequestType.TYPE_ALL || pptShare) {
            activity.findViewById(R.id.search_layout).setVisibility(View.GONE);
            headerView.setVisibility(View.GONE);

        } else {
            headerView.setVisibility(View.VISIBLE);
        }

        // 初始显示内容
        showType((requestType == RequestType.TYPE_ALL) ? FileType.TYPE_ALL :
                FileType.TYPE_DOC);
    }

    /**
     * Returns the live selection list for the tab on screen, so toggleCheck changes it in place;
     * TYPE_ALL and TYPE_NONE share selectedAllPositions.
     */
    public List<Integer> getSelectedPositions() {

        switch (currentType) {
            case TYPE_DOC:
                return selectedDocPositions;

            case TYPE_IMG:
                return selectedImgPositions;

            case TYPE_OTHER:
                return selectedOtherPositions;

            default:
                return selectedAllPositions;
        }
    }

    /**
     * 单选或者多选退出
     */
    public void finishWithSelection(boolean isEncrypted) {

        // Refuses to finish, with a toast, when no tab has a selection.
        if (selectedDocPositions.isEmpty() && selectedImgPositions.isEmpty() && selectedOtherPositions.isEmpty() && selectedAllPositions.isEmpty()) {
            ToastUtils2.show(activity,activity.getString(R.string.toast_38));
            return;
        }

        // 构建通知聊天文件列表
        List selectFiles = new ArrayList();

        // Stored positions index straight into each tab's loaded list, and files are gathered tab
        // by tab: documents, images, other, then all. Each file is marked encrypted or not
        // according to the button that was pressed.
        for (Integer pos : selectedDocPositions) {
            KdFileInfo file = docFiles.get(pos);
            file.setEncrypted(isEncrypted);// 选择发送加密还是普通文件
            selectFiles.add(file);
        }

        for (Integer pos : selectedImgPositions) {
            KdFileInfo file = imgFiles.get(pos);
            file.setEncrypted(isEncrypted);
            selectFiles.add(file);
        }

        for (Integer pos : selectedOtherPositions) {
            KdFileInfo file = otherFiles.get(pos);
            file.setEncrypted(isEncrypted);
            selectFiles.add(file);
        }

        for (Integer pos : selectedAllPositions) {
            KdFileInfo file = allFiles.get(pos);
            file.setEncrypted(isEncrypted);
            selectFiles.add(file);
        }

        Intent intent = new Intent();
        // The list goes back as a Serializable under "fileList" with RESULT_OK before the activity
        // finishes.
        intent.putExtra("fileList", (Serializable) selectFiles);
        activity.setResult(Activity.RESULT_OK, intent);

        // 退出
        activity.finish();
    }

    /**
     * 文件加载
     */
    public void onFilesLoaded(int requestCode, List<KdFileInfo> fileList) {
        // Handles a server page for any tab, not only the visible one. The code is removed from
        // loadingRequestCodes first so the tab can request again; a non-empty page is appended to
        // that tab's list and advances its page counter.
        loadingRequestCodes.remove((Integer) requestCode);
        if (fileList != null && !fileList.isEmpty()) {
            String filetype = null;

            // 拼接本地允许加载的文件
            switch (requestCode) {

                case REQUEST_CODE_DOC:
                    docFiles.addAll(fileList);
                    docPage++;
                    filetype = getTypeCacheKey(FileType.TYPE_DOC);
                    break;

                case REQUEST_CODE_IMG:
                    imgFiles.addAll(fileList);
                    imgPage++;
                    filetype = getTypeCacheKey(FileType.TYPE_IMG);
                    break;

                case REQUEST_CODE_OTHER:
                    otherFiles.addAll(fileList);
                    otherPage++;
                    filetype = getTypeCacheKey(FileType.TYPE_OTHER);
                    break;
                case REQUEST_CODE_ALL:
                    allFiles.addAll(fileList);
                    allPage++;
                    break;
            }

            // Doc, image and other pages are also cached under their key unless in share mode; the
            // all-files tab leaves filetype null and is not cached. Each file is stamped with the
            // key and gathered in pendingCacheFiles before being handed on.
            if (!pptShare && filetype != null) {

                pendingCacheFiles.clear();

                for (KdFileInfo file : fileList) {
                    file.setFileType(filetype);
                    pendingCacheFiles.add(file);
                }

                // 缓存到本地
                cacheFiles(pendingCacheFiles, filetype);
            }
        }

        // Only the tab on screen updates the rows; results for other tabs stay in their lists
        // until showType draws them.
        if (requestCode == getRequestCode(currentType)) {

            // 有数据
            if (fileList != null && !fileList.isEmpty()) {
                // oldSize is taken before appending so the inserted range can be reported.
                final int oldSize = fileListData.getSize();
                // 更新数据
                if (currentType == FileType.TYPE_IMG) {
                    fileListData.addFilesOfTypeInt(fileList, 3);
                } else {
                    fileListData.addFilesSimple(fileList);
                }

                // 小于页数，则表示已经加载完毕
                if (fileList.size() < PAGESIZE) {
                    // 无更多数据，设置状态
                    markReachedEnd(requestCode, false);

                } else {
                    // A full page of 21 keeps the footer Idle for another scroll load; pages of
                    // 21, 21 and 9 files end with docPage at 4 and paging marked ended.
                    setFooterState(currentType, LoadingFooter.State.Idle);
                }

                // 更新adapter
                if (oldSize >= PAGESIZE) {
                    // The adapter index is shifted by one for the header view, e.g. oldSize 21
                    // with 21 new files reports 21 items inserted from position 22. Smaller lists,
                    // such as a first page after loadPage cleared the rows, get a full refresh.
                    headerAdapter.notifyItemRangeInserted(oldSize + 1, fileList.size());

                } else {
                    headerAdapter.notifyDataSetChanged();
                }
            } else {
                // An empty page ends paging and shows the no-file hint only if it was the tab's
                // first page.
                markReachedEnd(requestCode, true);
            }
        }
    }


    @Override
    public void onFilesLoaded(String fileType, List<KdFileInfo> filesByType) {
        // Cache results count only when their key matches the tab now on screen, since the tab may
        // have changed while the cache was read. They are appended both to the tab's loaded list
        // and to the rows, and if the rows are still empty the no-file hint is shown.
        final String currentTypeKey = getTypeCacheKey(currentType);
        if (currentTypeKey.equals(fileType)) {
            getFilesOfType(currentType).addAll(filesByType);
            if (currentType == FileType.TYPE_IMG) {
                fileListData.addFilesOfTypeInt(filesByType, 3);
            } else {
                fileListData.addFilesSimple(filesByType);
            }
            if (!fileListData.isEmpty()) {
                headerAdapter.notifyDataSetChanged();
            } else {
                showNoFile();
            }
        }
    }

    @Override
    public void onFileResult(int requestCode, Object result) {
        // Server results are routed to onFilesLoaded(int, List) through an unchecked cast.
        onFilesLoaded(requestCode, (List<KdFileInfo>) result);
    }

    @Override
    public void onLoadFail(String description) {
        // A failed cache load shows the empty-state hint whatever tab is on screen.
        showNoFile();
    }

    @Override
    public void onRequestFail(int requestCode) {
        loadingRequestCodes.remove((Integer) requestCode);
        // A failed request for a tab that is not shown leaves the visible tab untouched.
        if (requestCode != getRequestCode(currentType)) {
            return;
        }
        // The footer is set to TheEnd when the visible tab's request fails, which also blocks
        // further scroll loads until it changes.
        setFooterState(currentType, LoadingFooter.State.TheEnd);
        // 如果没数据，则加载缓存
        if (requestType != RequestType.TYPE_ALL && fileListData.isEmpty()) {
            // Asks for the files cacheFiles saved under this tab's key; they arrive in
            // onFilesLoaded(String, List).
            loadCache(getTypeCacheKey(currentType));
        }
    }

    @Override
    public void onClick(View v) {
        // Tab buttons switch tabs and log an analytics event named after the tab; the two send
        // buttons finish with the selection, plain or encrypted.
        String umTag = "";
        switch (v.getId()) {
            case R.id.search_doc:
                showType(FileType.TYPE_DOC);
                umTag = "myfile_doc";
                // 统计
                AnalyticsUtils.trackEvent(umTag);
                break;

            case R.id.search_img:
                showType(FileType.TYPE_IMG);
                umTag = "myfile_img";
                AnalyticsUtils.trackEvent(umTag);
                break;

            case R.id.search_other:
                showType(FileType.TYPE_OTHER);
                umTag = "myfile_other";
                AnalyticsUtils.trackEvent(umTag);
                break;

            case R.id.myfile_sendFileBtn:
                finishWithSelection(false);
                break;

            case R.id.myfile_sendFileBtn_secret:
                finishWithSelection(true);
                break;

            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels the view model's transfer when the view goes away.
        presenter.cancelTransfer();
    }

    //===========================================成员变量=====================================
    // 文件类型
    public enum FileType {
        /**
         * TYPE_NONE is only the starting value of currentType.
         */
        TYPE_DOC, TYPE_IMG, TYPE_OTHER, TYPE_ALL, TYPE_NONE
    }

    // 文件请求类型
    public enum RequestType {
        TYPE_UPLOAD, TYPE_DOWNLOAD, TYPE_COLLECT, TYPE_ALL
    }

    // 各类型文件的请求码
    private static final int REQUEST_CODE_DOC = 5;
    /**
     * Codes 5 to 8 must stay distinct: they key loadingRequestCodes and route each result to its
     * tab.
     */
    private static final int REQUEST_CODE_IMG = 6;
    private static final int REQUEST_CODE_OTHER = 7;
    private static final int REQUEST_CODE_ALL = 8;

    /**
     * Changed only in updateTabs.
     */
    private FileType currentType = FileType.TYPE_NONE;

    // 每页加载数量
    private final int PAGESIZE = 21;
    /**
     * PAGESIZE of 21 fills seven rows of the image grid, and a page shorter than 21 ends paging;
     * above footerThreshold rows the end footer shows a "no more" message.
     */
    private final int footerThreshold = 8;

    // 文档，图片的页号(每页PAGESIZE个)
    private int docPage = 1;
    private int imgPage = 1;
    private int otherPage = 1;
    private int allPage = 1;

    // 上一个显示的位置
    private int lastVisiblePosition;
    // 是否加载结束
    private boolean docReachedEnd;//是否加载完毕文档类型的文件
    private boolean imgReachedEnd;//是否加载完毕图片类型的文件
    private boolean otherReachedEnd;//是否加载完毕其它类型文件
    private boolean allReachedEnd;//是否加载完毕所有类型的文件

    private RecyclerView fileListView;

    private HeaderAndFooterRecyclerViewAdapter headerAdapter;
    private LoadingFooter footer;

    private LinearLayout contentLayout;// 内容部分
    private LinearLayout sendFileLayout;// 底部发送文件按钮部分

    private ImageView noFileImage;
    private TextView noFileHintText;
    private View headerView;

    private TextView sendFileBtn;
    private TextView sendFileBtnSecret;// 加密发送按钮

    private TextView searchDocText;// 搜索过滤的文档
    private TextView searchImgText;// 搜索过滤的图片
    private TextView searchOtherText;// 搜索过滤的其他

    private View chooseDocView;// 选择的文档
    private View chooseImgView;// 选择的图片
    private View chooseOtherView;// 选择的其他

    private BaseRecyclerItemHolder.ItemListener itemClickListener = new BaseRecyclerItemHolder.ItemListener() {
        @Override
        public void onItemClick(final View view, final int position) {

            // 文件列表项事件处理
            if (fileListData.isEmpty() || position >= fileListData.getSize()) {
                return;
            }

            final KdFileInfo file = fileListData.getFileInfo(position);

            int viewId = view.getId();
            // The check box always toggles; in selection mode any other part of the row except the
            // image toggles too, and outside selection mode only item_check and left_check_icon
            // toggle. Every other tap opens the file through onFileClick, and positions outside
            // the current rows are ignored.
            if (viewId == R.id.item_check || viewId != R.id.item_image && (viewId == R.id.left_check_icon
                    || selectFileMode)) {

                toggleCheck(position);

            } else {
                onFileClick(file);
            }
        }
    };

    /**
     * 滚动监听
     */
    RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {


        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Loads the next page only when the footer is Idle, scrolling has stopped and the last
            // visible position recorded by onScrolled is the final adapter item, e.g. with 23
            // items it must be 22. TheEnd, set after the last page or a failed request, stops
            // further loads until the footer is set back to Idle.
            if (getFooterState() == LoadingFooter.State.Loading
                    || getFooterState() == LoadingFooter.State.TheEnd) {// 正在加载或加载完毕则不进行加载数据
                return;
            }

            RecyclerView.LayoutManager layoutManager = recyclerView
                    .getLayoutManager();
            int visibleItemCount = layoutManager.getChildCount();
            int totalItemCount = layoutManager.getItemCount();
            if (visibleItemCount > 0) {
                /* 如果两个条件都满足则说明是真正的滑动到了底部 */
                if (newState == RecyclerView.SCROLL_STATE_IDLE

                        && (lastVisiblePosition) == totalItemCount - 1) {
                    reloadPage(currentType);
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // 开关关闭时不记录最后显示的位置
            if (!AppConfig2.isLoadMoreEnabled()) {
                return;
            }

            if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                lastVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager())
                        .findLastVisibleItemPosition();
            } else if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                lastVisiblePosition = ((GridLayoutManager) recyclerView.getLayoutManager())
                        .findLastVisibleItemPosition();
            }
        }

    };

    /**
     * Selections are kept per tab so switching tabs keeps each tab's checks; the values are
     * indexes into that tab's loaded list, as finishWithSelection reads them.
     */
    private List<Integer> selectedDocPositions = new ArrayList<>();
    private List<Integer> selectedImgPositions = new ArrayList<>();
    private List<Integer> selectedOtherPositions = new ArrayList<>();
    private List<Integer> selectedAllPositions = new ArrayList<>();

    /**
     * Reused buffer, cleared before each page is cached.
     */
    private List<KdFileInfo> pendingCacheFiles = new ArrayList<>();
    // 正在进行中的请求码
    private final List<Integer> loadingRequestCodes = new ArrayList<>();
    // 文件类型key
    private final String uploadKey = "upload";
    /**
     * getTypeCacheKey joins one mode key with one tab key to name a cached file set.
     */
    private final String downloadKey = "download";
    private final String collectKey = "collect";
    private final String docKey = "doc";
    private final String imgKey = "img";
    private final String otherKey = "other";


    private MyFileListActivity activity;
    private RequestType requestType;
    // 选择文件模式: 点击右上角选按钮后，进入选文件模式，界面底部安装“发送”按钮
    private boolean selectFileMode;
    // 选择的文件用于会话内分享ppt
    private boolean pptShare;
    // 点击item返回file id
    private boolean resultFileIdMode;

    private KdFileInfo groupFileInfo;
    private PersonDetail personDetail;

    // 文件数据获取
    private FileTransferViewModel presenter;
    /**
     * Rows of the visible tab only; showType and loadPage clear and refill it on each tab change.
     */
    private FileListModel fileListData;

    private List<KdFileInfo> docFiles;
    private List<KdFileInfo> imgFiles;
    private List<KdFileInfo> otherFiles;
    private List<KdFileInfo> allFiles ;

    private RecyclerView.ItemDecoration itemDecoration;
    private GridLayoutManager gridLayoutManager;

    public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {

        private int dividerSize;

        public DividerGridItemDecoration(Context context ) {
            // The spacing is 4 dp, converted to pixels once.
            dividerSize = DensityUtils.dip2px(context, 4.0F);
        }

        @Override
        public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
            // Adds spacing only in the image grid and skips adapter position 0 and the last
            // position, the header and footer slots. Each image cell gets spacing below and on its
            // left, and cells whose position is a multiple of the span count also get right
            // spacing: with 3 columns positions 3 and 6 do, while 4 and 5 do not.
            int spanCount = gridLayoutManager.getSpanCount();
            int childCount = parent.getAdapter().getItemCount();
            if (itemPosition == 0 || itemPosition + 1 == childCount) {
                return;
            }
            if (currentType != FileType.TYPE_IMG) {//只有这个类型的才会有padding
                return;
            }
            // item bottom
            outRect.bottom = dividerSize;

            // item left and right
            outRect.left = dividerSize;
            outRect.right = (0);
            if (itemPosition % spanCount == 0) {
                outRect.right = dividerSize;
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        }
    }
}
