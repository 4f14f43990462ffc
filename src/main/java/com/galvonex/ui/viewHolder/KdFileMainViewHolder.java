/*
 * Drives a file-picking screen with three tabs of server files (own, shared, public), loading each
 * tab in pages of 20 through FileListPresenter and showing the visible tab in one RecyclerView
 * backed by a single FileListModel. Each tab keeps its own FileTypeState with its loaded files,
 * next page number and load-all flag, so switching back to a tab redraws from that cache instead
 * of reloading. When the title-bar button is pressed, picks made here, in folder screens and in
 * the own-file list screen are merged. Local files are uploaded first, and the result goes to a
 * chat, to a group forward dialog, or back to the caller. The constructor reads the launch extras,
 * and initViews must run before any tab switch, scroll or click, since those use the views it
 * looks up.
 */
package com.galvonex.ui.viewHolder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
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
import com.melvenix.android.util.ImageListUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.ActivityUtils;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.ui.FilePreviewActivity;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.galvonex.domain.FileTypeState;
import com.galvonex.filemanager.icon.FileOpener;
import com.galvonex.im.chat.message.MessageItemFactory;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.im.forward.ForwardDialog;
import com.galvonex.im.forward.ForwardDialogFactory;
import com.galvonex.im.forward.ForwardTarget;
import com.galvonex.ui.activity.KdFileMainActivity;
import com.galvonex.ui.activity.KdMyFileListActivity;
import com.galvonex.ui.activity.KdNormalFileListActivity;
import com.galvonex.ui.presenter.FileListPresenter;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ru.truba.touchgallery.bean.ImageInfo;

/**
 * Receives the presenter's results through onSuccess, onFailure, onEmpty and onFilesLoaded. It
 * also handles clicks on the tabs, the header entries and the title-bar button, and gets the
 * activity's results through onActivityResult.
 */
public class KdFileMainViewHolder extends BaseViewHolder
        implements View.OnClickListener, FileListPresenter.ListListener, FileListPresenter.Callback {

    private KdFileMainActivity activity;
    private FileListPresenter presenter;

    /**
     * Defaults to true when the extra is absent. When true, tapping a file row toggles its
     * selection instead of opening it; the flag is also passed to FileListModel and to the
     * own-file list screen.
     */
    private boolean selectFileMode;
    private boolean pptShare;//判断是不是ppt共享
    /**
     * When set, sendOrForward opens ChatActivity with the chosen files instead of returning them
     * to the caller or forwarding them.
     */
    private boolean jumpToChat; // 是否能跳转到其会话界面
    /**
     * Switches the title-bar button text between confirm and send wording, and is passed on to the
     * own-file list screen.
     */
    private boolean fromJs;//从js接口转过来的

    private RecyclerView fileListRv;
    private HeaderAndFooterRecyclerViewAdapter headerAdapter;
    private View myFileHeader;
    private LoadingFooter footer;
    private LinearLayout noFileView;
    private TextView noFileHintText;

    private TextView searchMyFile, searchShareFile, searchPublicFile;
    private View myFileUnderline, shareFileUnderline, publicFileUnderline;

    /**
     * Starts as TYPE_NONE so that the first switchFileType(TYPE_MYFILE) from initViews gets past
     * its same-type check.
     */
    private FileType currentType;
    /**
     * TYPE_NONE has no entry in typeStates; it only marks that no tab has been shown yet.
     */
    public enum FileType {
        TYPE_MYFILE,
        TYPE_SHARE_FILE,
        TYPE_PUBLIC_FILE,
        TYPE_NONE
    }

    /**
     * Holds the rows of the visible tab only. initViews hands its item list to the
     * RecyclerViewAdapter, and each change here is followed by a notify call on headerAdapter.
     */
    private FileListModel listAdapter;
    /**
     * Per-tab cache that outlives tab switches, so results that arrive for a hidden tab are still
     * stored and used on the next switch.
     */
    private Map<FileType, FileTypeState> typeStates;

    /**
     * Written by onScrolled and read by onScrollStateChanged to decide whether scrolling stopped
     * on the last row.
     */
    private int lastVisiblePosition;

    private String mGroupId;
    /**
     * fromDirName and fromDirId are copied onto each file in the chat path. fromDirId is also set
     * as the folder id of every merged selection when it is not empty.
     */
    private String fromDirName;
    private String fromDirId;

    /**
     * Counts only toggles made in this screen; getSelectedCount adds the sizes of the lists
     * returned by the folder and own-file screens.
     */
    private int selectedCount = 0;
    private List<KdFileInfo> selectedFiles = new ArrayList<>();
    /**
     * Replaced, not merged, by each result from the own-file list screen (request 21), and sent
     * back to that screen as its fileList extra the next time it opens.
     */
    private List<KdFileInfo> myFileListSelection;
    /**
     * Replaced by each result from a folder screen (request 22), and passed to the next folder
     * screen that is opened.
     */
    private List<KdFileInfo> folderSelection;

    /* 合并新选择文件数据 */
    private List<KdFileInfo> mergedSelection = new ArrayList<>();
    /**
     * Filled by dispatchSelected and read by onFilesLoaded, which appends the uploaded files
     * before calling sendOrForward.
     */
    private List<KdFileInfo> pendingFiles = new ArrayList<>();

    /**
     * Held weakly so this holder does not keep the dialog alive. onActivityResult checks that the
     * dialog is still present and showing before passing it a request 23 result.
     */
    private WeakReference<ForwardDialog> forwardDialogRef;

    /**
     * Only reads intent extras and builds state that needs no views, since no views are looked up
     * until initViews. selectFileMode defaults to true and the other flags to false; the string
     * extras may be null.
     */
    public KdFileMainViewHolder(KdFileMainActivity activity) {
        this.activity = activity;
        this.presenter = new FileListPresenter();
        this.presenter.setCallback(this);
        this.presenter.setListener(this);

        this.selectFileMode = activity.getIntent().getBooleanExtra("selectFileMode", true);
        this.pptShare = activity.getIntent().getBooleanExtra("pptShare", false);

        this.mGroupId = activity.getIntent().getStringExtra("groupId");
        this.fromDirName = activity.getIntent().getStringExtra("from_dir_name");
        this.fromDirId = activity.getIntent().getStringExtra("from_dir_id");
        this.jumpToChat = activity.getIntent().getBooleanExtra("is_jump_2_chatact", false);

        this.fromJs = activity.getIntent().getBooleanExtra("extra_from_js", false);

        currentType = FileType.TYPE_NONE;
        listAdapter = new FileListModel(selectFileMode);

        typeStates = new HashMap<>();
        typeStates.put(FileType.TYPE_MYFILE, new FileTypeState());
        typeStates.put(FileType.TYPE_SHARE_FILE, new FileTypeState());
        typeStates.put(FileType.TYPE_PUBLIC_FILE, new FileTypeState());
    }

    /**
     * Routes a row tap by the id of the tapped view. The check views always toggle and the image
     * view always opens the file. Any other view opens a folder screen for a folder, and for a
     * file it toggles or opens depending on selectFileMode.
     */
    private BaseRecyclerItemHolder.ItemListener itemClickListener = new BaseRecyclerItemHolder.ItemListener() {

        @Override
        public void onItemClick(View v, int position) {
            // Taps on positions beyond the current list are dropped; the list can shrink when
            // loadPage clears it for a first page.
            if (listAdapter.isEmpty() || position >= listAdapter.getSize()) {
                return;
            }
            final KdFileInfo fileInfo = listAdapter.getFileInfo(position);
            switch (v.getId()) {
                case R.id.item_check:
                case R.id.left_check_icon:
                    toggleSelection(position);
                    break;
                case R.id.item_image:
                    if (fileInfo == null) {
                        return;
                    }
                    openFile(fileInfo);
                    break;
                default:
                    if (fileInfo == null) {
                        return;
                    }
                    if (fileInfo.isFolder()) {
                        // Opens the folder with request code 22, passing the current tab's source
                        // code, the earlier folder picks and the total selected count. Its result
                        // comes back through the request 22 case of onActivityResult.
                        KdNormalFileListActivity.launch(activity, 22, fileInfo.getFileName(), fileInfo.getTpFileId(),
                                getFileSourceType(currentType), folderSelection, getSelectedCount());
                    } else {
                        if (selectFileMode) {
                            toggleSelection(position);
                        } else {
                            openFile(fileInfo);
                        }
                    }
            }
        }

    };

    /**
     * Loads the next page when scrolling settles on the last row. onScrolled records the last
     * visible position, and onScrollStateChanged acts on it.
     */
    RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int state) {
            super.onScrollStateChanged(recyclerView, state);
            // 正在加载或已全部加载时不再加载更多
            if (getFooterState() == LoadingFooter.State.Loading || getFooterState() == LoadingFooter.State.TheEnd) {
                return;
            }
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            int visibleItemCount = layoutManager.getChildCount();
            final int totalItemCount = layoutManager.getItemCount();
            // All three must hold: some rows are laid out, scrolling has stopped, and the last
            // visible row is the final item. For example, with 40 items and lastVisiblePosition
            // 39, the next page is requested.
            if (visibleItemCount > 0 && state == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition == totalItemCount - 1) {
                reloadType(currentType);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Returns before recording the position when scroll loading is disabled, so
            // lastVisiblePosition keeps its earlier value.
            if (!AppConfig2.isScrollLoadEnabled()) {
                return;
            }
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // GridLayoutManager is a LinearLayoutManager, so the one-column grid from initViews is
            // handled by this first branch.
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
     * In the end state the footer shows the no-more-files text only when more than eight rows are
     * listed, so a short list ends with a blank footer.
     */
    private void setFooterState(LoadingFooter.State state) {
        footer.setState(state);
        if (LoadingFooter.State.TheEnd == state) {
            if (listAdapter.getSize() > 8) {
                footer.setTextResource(R.string.file_chat_nomorefile);
            } else {
                footer.setText("");
            }
        }
    }

    /**
     * TYPE_MYFILE and TYPE_NONE give 0. showEmptyView returns early for TYPE_MYFILE, so that 0 is
     * not passed to setText from there.
     */
    private int getEmptyHintRes(FileType type) {
        switch (type) {
            case TYPE_SHARE_FILE:
                return R.string.file_no_share_file;
            case TYPE_PUBLIC_FILE:
                return R.string.file_no_public_file;
            default:
                return 0;
        }
    }

    /**
     * Marks the tab fully loaded, and shows the empty view only when the tab's first page came
     * back empty. pageNum grows only on non-empty pages, so a pageNum of 1 here means nothing has
     * loaded yet.
     */
    private void finishTypeLoad(FileType type, boolean empty) {
        setFooterState(LoadingFooter.State.TheEnd);
        if (1 == typeStates.get(type).pageNum && empty) {
            showEmptyView();
        }
        typeStates.get(type).isLoadAll = true;
    }

    /**
     * Null or empty input does nothing. Otherwise each non-folder file is sorted by whether it has
     * a server file id.
     */
    private void dispatchSelected(List<KdFileInfo> selectedFiles) {
        if (selectedFiles == null || selectedFiles.isEmpty()) {
            return;
        }
        List<KdFileInfo> remoteFiles = new ArrayList<>();
        List<KdFileInfo> localFiles = new ArrayList<>();
        for (KdFileInfo info : selectedFiles) {
            if (info.isFolder()) {
                continue;
            }
            if (StringUtils2.isBlank(info.getFileId())) {
                localFiles.add(info);
            } else {
                remoteFiles.add(info);
            }
        }
        // Folders are dropped here. Files without a server id are local: they are uploaded first,
        // and the remote files wait in pendingFiles until onFilesLoaded sends both together.
        if (localFiles.isEmpty()) {
            sendOrForward(remoteFiles);
        } else {
            pendingFiles.clear();
            pendingFiles.addAll(remoteFiles);
            presenter.updateFileList(localFiles);
        }
    }

    private LoadingFooter.State getFooterState() {
        return footer.getState();
    }

    /**
     * Uses currentType rather than a passed type. The callers of finishTypeLoad pass currentType,
     * or the type that updateTabs has just made current, so the two agree. On the own-file tab the
     * list stays visible.
     */
    private void showEmptyView() {
        if (FileType.TYPE_MYFILE == currentType) {
            return;
        }
        fileListRv.setVisibility(View.GONE);
        noFileView.setVisibility(View.VISIBLE);
        noFileHintText.setText(getEmptyHintRes(currentType));
    }

    /**
     * A tab with cached files is redrawn with the current selections marked and its footer
     * restored; a tab with no cached files restarts at page 1. A call for the tab already shown
     * returns at once.
     */
    private void switchFileType(FileType type) {
        if (currentType == type) {
            return;
        }
        updateTabs(type);
        fileListRv.setVisibility(View.VISIBLE);
        noFileView.setVisibility(View.GONE);
        // The cache is used only when some files were loaded, so a tab whose first page came back
        // empty is requested again on each switch.
        if (!typeStates.get(type).fileInfoList.isEmpty()) {
            listAdapter.clear();
            // Passing selectedFiles marks rows picked earlier as checked again after the list is
            // rebuilt.
            listAdapter.addFilesWithSelection(typeStates.get(type).fileInfoList, selectedFiles, type);
            headerAdapter.notifyDataSetChanged();
            if (typeStates.get(type).isLoadAll) {
                finishTypeLoad(type, false);
            } else {
                setFooterState(LoadingFooter.State.Idle);
            }
        } else {
            typeStates.get(type).pageNum = 1;
            loadPage(type);
        }
    }

    /**
     * Example: two files toggled here, three returned from a folder screen and one from the
     * own-file list give 6.
     */
    private int getSelectedCount() {
        int count = selectedCount;
        count += folderSelection == null ? 0 : folderSelection.size();
        count += myFileListSelection == null ? 0 : myFileListSelection.size();
        return count;
    }

    /**
     * Used only in ppt-share mode, with request code 20; onActivityResult hands that result
     * straight to this screen's caller and finishes.
     */
    private void openPreviewForResult(KdFileInfo fileInfo, int requestCode) {
        Intent intent = new Intent(activity, FilePreviewActivity.class);
        intent.putExtra("previewfile", fileInfo);
        intent.putExtra("pptShare", pptShare);
        intent.putExtra("startDownload", true);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Apart from the constructor, this is the only place currentType changes, so every tab switch
     * goes through it before loading.
     */
    private void updateTabs(FileType type) {
        myFileHeader.setVisibility(type == FileType.TYPE_MYFILE ? View.VISIBLE : View.GONE);
        myFileUnderline.setVisibility(type == FileType.TYPE_MYFILE ? View.VISIBLE : View.INVISIBLE);
        shareFileUnderline.setVisibility(type == FileType.TYPE_SHARE_FILE ? View.VISIBLE : View.INVISIBLE);
        publicFileUnderline.setVisibility(type == FileType.TYPE_PUBLIC_FILE ? View.VISIBLE : View.INVISIBLE);

        searchMyFile.setTextColor(activity.getResources().getColor(type == FileType.TYPE_MYFILE ? R.color.theme_fc18 : R.color.fc2));
        searchShareFile.setTextColor(activity.getResources().getColor(type == FileType.TYPE_SHARE_FILE ? R.color.theme_fc18 : R.color.fc2));
        searchPublicFile.setTextColor(activity.getResources().getColor(type == FileType.TYPE_PUBLIC_FILE ? R.color.theme_fc18 : R.color.fc2));
        currentType = type;
    }

    private void reloadType(FileType type) {
        loadPage(type);
    }

    /**
     * Requests page pageNum at offset (pageNum - 1) * 20 with 20 items: page 1 starts at 0 and
     * page 3 at 40. For page 1 or lower, the visible list is cleared first so the fresh page
     * replaces it.
     */
    private void loadPage(FileType type) {
        setFooterState(LoadingFooter.State.Loading);
        if (typeStates.get(type).pageNum <= 1) {
            listAdapter.clear();
            headerAdapter.notifyDataSetChanged();
        }

        presenter.loadFiles(getFileSourceType(type),
                (typeStates.get(type).pageNum - 1) * 20,
                20);
    }

    /**
     * Maps a tab to the source code used by the presenter and the folder screen; typeFromCode maps
     * it back. TYPE_NONE falls to 1, like the own-file tab.
     */
    private int getFileSourceType(FileType type) {
        switch (type) {
            case TYPE_SHARE_FILE:
                return 2;
            case TYPE_PUBLIC_FILE:
                return 3;
            default:
                return 1;
        }
    }

    /**
     * In ppt-share mode, a file already stored locally is returned at once as a path; otherwise it
     * is previewed with request 20 so that the preview's result is passed on. Outside that mode,
     * images open the image viewer and other files open the plain preview.
     */
    private void openFile(KdFileInfo fileInfo) {
        if (fileInfo == null) {
            return;
        }
        if (pptShare) {
            String filePath = FileOpener.getExistingLocalPath(fileInfo);
            if (!StringUtils2.isEmpty(filePath)) {
                Intent data = new Intent();
                data.putExtra("extra_share_file", filePath);
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            } else {
                openPreviewForResult(fileInfo, 20);
            }
        } else {
            // ImageUitls.computeMode returns an icon resource, and matching the image icon is how
            // an image file is recognised here and in previewImages.
            if (ImageUitls.computeMode(fileInfo.getFileExt(), false) == R.drawable.v10_file_icon_image) {
                previewImages(fileInfo);
            } else {
                previewFile(fileInfo);
            }
        }
    }

    /**
     * 选择完成后跳转会话、转发或返回所选文件
     */
    @SuppressLint("CheckResult")
    private void sendOrForward(final List<KdFileInfo> finalList) {
        // from_group_id is separate from mGroupId, which is used only for the chat path. The
        // outcome is chosen in this order: open the chat when jumpToChat is set, return fileList
        // to the caller when from_group_id is blank, otherwise forward to that group.
        final String groupId = activity.getIntent().getStringExtra("from_group_id");
        if (jumpToChat) {
            for (KdFileInfo fileInfo : finalList) {
                fileInfo.setFolderId(fromDirId);
                fileInfo.setFolderName(fromDirName);
            }
            Intent intent = new Intent();
            intent.setClass(activity, ChatActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("groupId", mGroupId);
            // The cast needs a Serializable list at runtime; the lists built and passed in by this
            // class are ArrayLists.
            intent.putExtra("shareObject", (Serializable) finalList);
            activity.startActivityForResult(intent, 1);
        } else if (StringUtils2.isBlank(groupId)) {
            Intent data = new Intent();
            data.putExtra("fileList", (Serializable) finalList);
            data.putExtra("pLink", activity.getIntent().getBooleanExtra("pLink", false));
            data.putExtra("type", activity.getIntent().getStringExtra("type"));
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        } else {
            // The group is read from Cache on an io thread and the dialog is built on the main
            // thread. When no group is found, the stream completes without emitting, and no dialog
            // appears.
            Observable.create(new ObservableOnSubscribe<Group>() {
                @Override
                public void subscribe(ObservableEmitter<Group> emitter) throws Exception {
                    Group group = Cache.loadGroup(groupId);
                    if (group != null) {
                        emitter.onNext(group);
                    }
                    emitter.onComplete();
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Group>() {
                        @Override
                        public void accept(Group group) throws Exception {
                            List<ForwardTarget> targets = new ArrayList<>();
                            targets.add(group);
                            List<SendMessageItem> messageItems = new ArrayList<>();
                            for (KdFileInfo item : finalList) {
                                // Folders are skipped again, and files for which
                                // MessageItemFactory returns null are left out of the forward.
                                if (item.isFolder()) {
                                    continue;
                                }
                                SendMessageItem messageItem = MessageItemFactory.createFileMessage(item);
                                if (messageItem != null) {
                                    messageItems.add(messageItem);
                                }
                            }
                            Intent data = new Intent();
                            data.putExtra("BundleShareManyMsgAlone", (Serializable) messageItems);
                            ForwardDialog dialog = ForwardDialogFactory.create(activity, targets, data,
                                    23);
                            // Request code 23 given to the dialog matches the case in
                            // onActivityResult that hands the result back to it.
                            forwardDialogRef = new WeakReference<>(dialog);
                        }
                    });
        }
    }

    private void previewFile(KdFileInfo fileInfo) {
        Intent intent = new Intent(activity, FilePreviewActivity.class);
        intent.putExtra("previewfile", fileInfo);
        activity.startActivity(intent);
    }

    /**
     * 预览图片
     */
    private void previewImages(KdFileInfo kdFileInfo) {
        // Collects every image in the visible list as ImageInfo entries and finds the tapped
        // file's index among them. If the tapped file is not found, nothing opens.
        if (listAdapter.isEmpty()) {
            return;
        }

        ArrayList<ImageInfo> imageInfos = new ArrayList<>();
        int position = -1;
        for (ListItem item : listAdapter.getItems()) {
            // The cast requires every list item to be a FileItem.
            FileItem fileItem = (FileItem) item;
            KdFileInfo fileInfo = fileItem.getFileInfo();
            if (fileInfo == null) {
                continue;
            }
            // 是图片文件则加入预览图片列表
            if (ImageUitls.computeMode(fileInfo.getFileExt(), false) == R.drawable.v10_file_icon_image) {
                ImageInfo imageInfo = new ImageInfo();
                imageInfo.idOnServer = fileInfo.getFileId();
                // The gif check ignores case, so both GIF and gif set isGifType to 1.
                if (fileInfo.getFileExt().toLowerCase(Locale.ROOT).endsWith("gif")) {
                    imageInfo.isGifType = 1;
                } else {
                    imageInfo.isGifType = 0;
                }
                imageInfo.mSize = fileInfo.getFileLength();
                //文件全部视作从服务器端获取
                imageInfo.fromServer = 1;
                imageInfos.add(imageInfo);

                // Matching is by server file id, so if two images share an id, the later one
                // becomes the start position.
                if (kdFileInfo.getFileId().equals(fileInfo.getFileId())) {
                    position = imageInfos.size() - 1;
                }
            }
        }

        // 初始化图片显示的序号以及图片列表
        if (position >= 0) {
            // The start index is looked up again by file id after trimFrom, because the viewer is
            // given the trimmed list.
            imageInfos = ImageListUtils.trimFrom(position, imageInfos);
            position = ImageListUtils.indexOfImage(imageInfos, kdFileInfo.getFileId());
            MultiImagesFrameActivity.launch(activity, "", imageInfos, position);
        }
    }

    /**
     * Opens the own-file list with the earlier own-file picks and the total count. Request 20,
     * used in ppt-share mode, sends its result straight back to the caller; request 21 merges it
     * through finishSelection.
     */
    private void openMyFileList(String title) {
        Intent intent = new Intent(activity, KdMyFileListActivity.class);
        intent.putExtra("titleName", title);
        intent.putExtra("extra_from_js", fromJs);
        intent.putExtra("extra_show_secfile", true);
        intent.putExtra("pptShare", pptShare);
        intent.putExtra("selectFileMode", selectFileMode);
        intent.putExtra("fileList", (Serializable) myFileListSelection);
        intent.putExtra("selectSize", getSelectedCount());
        if (pptShare) {
            activity.startActivityForResult(intent, 20);
        } else {
            activity.startActivityForResult(intent, 21);
        }
    }

    /**
     * Membership is decided by List.contains, and the row's checked flag and selectedCount change
     * together with the list. The title button is then refreshed with the total across all
     * sources.
     */
    private void toggleSelection(int position) {
        KdFileInfo candidate = listAdapter.getFileInfo(position);
        if (selectedFiles.contains(candidate)) {
            selectedFiles.remove(candidate);
            listAdapter.getItem(position).setChecked(false);
            selectedCount--;
        } else {
            selectedFiles.add(candidate);
            listAdapter.getItem(position).setChecked(true);
            selectedCount++;
        }
        updateSendButton(getSelectedCount());
    }

    /**
     * A count of zero disables the button and shows plain text. A positive count is put into the
     * text; for example, 3 fills the size-format string with 3.
     */
    private void updateSendButton(final int count) {
        if (count == 0) {
            activity.getTitleBar().setRightBtnText(fromJs ? R.string.confirm : R.string.file_send);
            activity.getTitleBar().getTopRightBtn().setEnabled(false);
        } else {
            activity.getTitleBar().setRightBtnText(activity.getString(fromJs ? R.string.file_confirm_size : R.string.file_send_size, count));
            activity.getTitleBar().getTopRightBtn().setEnabled(true);
        }
    }

    /**
     * Any unknown code, including 1, maps to the own-file tab.
     */
    private FileType typeFromCode(int code) {
        switch (code) {
            case 2:
                return FileType.TYPE_SHARE_FILE;
            case 3:
                return FileType.TYPE_PUBLIC_FILE;
            default:
                return FileType.TYPE_MYFILE;
        }
    }

    /**
     * RESULT_OK merges the files picked here, in folders and in the own-file list, in that order,
     * and dispatches them. RESULT_CANCELED closes the screen. Any other code only refreshes the
     * button count from the stored selections.
     */
    private void finishSelection(int resultCode) {
        if (Activity.RESULT_OK == resultCode) {
            // Rebuilt from scratch each time, so pressing the button twice does not add the same
            // files twice.
            mergedSelection.clear();
            mergedSelection.addAll(selectedFiles);
            if (folderSelection != null && !folderSelection.isEmpty()) {
                mergedSelection.addAll(folderSelection);
            }
            if (myFileListSelection != null && !myFileListSelection.isEmpty()) {
                mergedSelection.addAll(myFileListSelection);
            }
            if (!StringUtils2.isEmpty(fromDirId)) {
                for (KdFileInfo fileInfo : mergedSelection) {
                    fileInfo.setFolderId(fromDirId);
                }
            }
            dispatchSelected(mergedSelection);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            activity.finish();
        } else {
            updateSendButton(getSelectedCount());
        }
    }

    /**
     * Must run once after the activity's layout is in place. It ends by switching to the own-file
     * tab, which triggers the first load.
     */
    public void initViews() {
        fileListRv = activity.findViewById(R.id.fileListRv);
        // A one-column grid lays rows out like a plain list.
        fileListRv.setLayoutManager(new GridLayoutManager(activity, 1));
        fileListRv.setOnScrollListener(mOnScrollListener);

        RecyclerViewAdapter recyclerViewAdapter = new RecyclerViewAdapter(activity, itemClickListener);
        recyclerViewAdapter.setItems(listAdapter.getItems());
        headerAdapter = new HeaderAndFooterRecyclerViewAdapter(recyclerViewAdapter);

        footer = new LoadingFooter(activity);
        // LoadingFooter.setTextColorRes takes a colour value, not a resource id.
        footer.setTextColorRes(activity.getResources().getColor(R.color.fc2));

        fileListRv.setAdapter(headerAdapter);
        RecyclerViewUtils.addFooter(fileListRv, footer.getView());

        myFileHeader = activity.findViewById(R.id.ll_myfile_header);
        // The top and first-line parts of the header are hidden; the header entries that remain
        // clickable open the own-file list with a matching title.
        myFileHeader.findViewById(R.id.myfile_topc).setVisibility(View.GONE);
        myFileHeader.findViewById(R.id.myfile_firstline).setVisibility(View.GONE);
        myFileHeader.findViewById(R.id.myfile_upload).setOnClickListener(this);
        myFileHeader.findViewById(R.id.myfile_download).setOnClickListener(this);
        myFileHeader.findViewById(R.id.myfile_collection).setOnClickListener(this);

        myFileHeader.findViewById(R.id.item_myfile_upload_icon).setBackgroundResource(R.drawable.folder_icon_upload);
        myFileHeader.findViewById(R.id.item_myfile_download_icon).setBackgroundResource(R.drawable.folder_icon_download);
        myFileHeader.findViewById(R.id.item_myfile_collection_icon).setBackgroundResource(R.drawable.folder_icon_favorite);

        //隐藏收藏夹入口
        myFileHeader.findViewById(R.id.myfile_collection).setVisibility(View.GONE);
        myFileHeader.findViewById(R.id.myfile_collection_above_divider).setVisibility(View.GONE);

        noFileView = activity.findViewById(R.id.fag_nofile_view);
        noFileHintText = activity.findViewById(R.id.no_file_hint_text);

        searchMyFile = activity.findViewById(R.id.tv_search_myfile);
        searchShareFile = activity.findViewById(R.id.tv_search_share_file);
        searchPublicFile = activity.findViewById(R.id.tv_search_public_file);

        myFileUnderline = activity.findViewById(R.id.myfile_underline);
        shareFileUnderline = activity.findViewById(R.id.share_file_underline);
        publicFileUnderline = activity.findViewById(R.id.public_file_underline);

        searchMyFile.setOnClickListener(this);
        searchShareFile.setOnClickListener(this);
        searchPublicFile.setOnClickListener(this);

        activity.getTitleBar().setTopRightClickListener(this);
        // Starts with a disabled button, since nothing is selected yet.
        updateSendButton(0);

        switchFileType(FileType.TYPE_MYFILE);
    }

    @Override
    public void onFailure(String errorStr, int loadType) {
        if (ActivityUtils.isActivityInvalid(activity)) {
            return;
        }
        setFooterState(LoadingFooter.State.Idle);
    }

    @Override
    public void onSuccess(List<KdFileInfo> fileInfos, String errorStr, int loadtype) {
        if (ActivityUtils.isActivityInvalid(activity)) {
            return;
        }

        FileType type = typeFromCode(loadtype);
        if (fileInfos != null && !fileInfos.isEmpty()) {
            typeStates.get(type).fileInfoList.addAll(fileInfos);
            // pageNum advances only on a non-empty page, which keeps the next offset in loadPage
            // aligned with what has been stored.
            typeStates.get(type).pageNum++;
        }
        if (currentType != type) {
            return;
        }

        if (fileInfos != null && !fileInfos.isEmpty()) {
            final int startPosition = listAdapter.getSize();
            listAdapter.addFilesOfType(fileInfos, type);
            // A page shorter than 20 is treated as the last: 12 files end the tab, while 20 files
            // leave the footer idle for another page.
            if (fileInfos.size() < 20) {
                finishTypeLoad(currentType, false);
            } else {
                setFooterState(LoadingFooter.State.Idle);
            }

            // The first two pages refresh the whole adapter. Later pages only announce the
            // inserted range, starting at the list index. For example, a third page appended at
            // list index 40 is reported from adapter position 40.
            if (startPosition >= 20) {
                headerAdapter.notifyItemRangeInserted(startPosition, fileInfos.size());
            } else {
                headerAdapter.notifyDataSetChanged();
            }
        } else {
            // An empty reply ends the tab, and if it was the first page the empty view is shown.
            finishTypeLoad(currentType, true);
        }
    }

    @Override
    public void onEmpty() {
        ToastUtils2.showToast(MelvenixApplication.getContext(), R.string.file_send_error);
    }

    @Override
    public void onFilesLoaded(List<KdFileInfo> fileInfos) {
        // sendOrForward is called even when the upload returned nothing, so the remote files in
        // pendingFiles still go out.
        if (fileInfos != null && !fileInfos.isEmpty()) {
            pendingFiles.addAll(fileInfos);
        }
        sendOrForward(pendingFiles);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 20 passes the result straight to this screen's caller; 21 and 22 store the returned
        // selection before finishSelection; 23 hands an OK result to the forward dialog if it is
        // still showing.
        switch (requestCode) {
            case 20:
                activity.setResult(resultCode, data);
                activity.finish();
                break;
            case 21:
                if (data != null) {
                    // Replaces the earlier own-file selection. Without data, finishSelection still
                    // runs and uses the previous list.
                    myFileListSelection = (List<KdFileInfo>) data.getExtras()
                            .get("fileList");
                }
                finishSelection(resultCode);
                break;
            case 22:
                if (data != null) {
                    folderSelection = (List<KdFileInfo>) data.getExtras()
                            .get("fileList");
                }
                finishSelection(resultCode);
                break;
            case 23:
                if (resultCode == Activity.RESULT_OK
                        && data != null
                        && forwardDialogRef != null
                        && forwardDialogRef.get() != null
                        && forwardDialogRef.get().isShowing()) {
                    forwardDialogRef.get().handleResult(data);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // btn_right acts as the confirm button: it merges and dispatches all selections as if an
        // OK result had arrived.
        switch (v.getId()) {
            case R.id.btn_right:
                finishSelection(Activity.RESULT_OK);
                break;
            case R.id.myfile_upload:
                openMyFileList(activity.getResources().getString(R.string.myfile_upload_byme));
                AnalyticsUtils.trackEvent("myfile_upload");
                break;
            case R.id.myfile_download:
                openMyFileList(activity.getResources().getString(R.string.myfile_download_byme));
                AnalyticsUtils.trackEvent("myfile_download");
                break;
            case R.id.myfile_collection:
                openMyFileList(activity.getResources().getString(R.string.myfile_collection_byme));
                AnalyticsUtils.trackEvent("myfile_favorite");
                break;
            case R.id.tv_search_myfile:
                switchFileType(FileType.TYPE_MYFILE);
                break;
            case R.id.tv_search_share_file:
                switchFileType(FileType.TYPE_SHARE_FILE);
                break;
            case R.id.tv_search_public_file:
                switchFileType(FileType.TYPE_PUBLIC_FILE);
                break;
            default:
                break;
        }
    }
}
