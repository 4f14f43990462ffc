package com.galvonex.mediapicker.ui.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvenix.android.ui.view.TitleBar;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.ToastUtils2;
import com.galvonex.app.context.AppContextHolder;
import com.galvonex.log.Logger;
import com.galvonex.mediapicker.MediaPickerResources;
import com.galvonex.mediapicker.callback.FolderListener;
import com.galvonex.mediapicker.builder.PreviewBuilder;
import com.galvonex.mediapicker.bean.BMediaFile;
import com.galvonex.mediapicker.bean.MediaFolder;
import com.galvonex.mediapicker.bean.PictureFile;
import com.galvonex.mediapicker.bean.VideoFile;
import com.galvonex.mediapicker.capture.CaptureHelper;
import com.galvonex.mediapicker.listener.OnMediaItemClickListener;
import com.galvonex.mediapicker.manage.GalleryMConfig;
import com.galvonex.mediapicker.manage.state.MediaManager;
import com.galvonex.mediapicker.presenter2.MediaPickPresenter;
import com.galvonex.mediapicker.ui.adapter.MediaPickerAdapter;
import com.galvonex.mediapicker.ui.folder.FolderPopupWindow;
import com.galvonex.mediapicker.ui.viewholder.BaseMpVHolder;
import com.galvonex.mediapicker.util.MediaFileUtils;
import com.galvonex.utils.dialog.DialogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 媒体选择页面的view类
 */
public class MediaPickerView implements View.OnClickListener, FolderListener, OnMediaItemClickListener {
    private TitleBar titleBar;
    private TextView scrollTipView;
    private FolderPopupWindow folderPopup;
    private View folderMaskView;
    private TextView previewButton;
    private TextView editButton;
    private TextView sendButton;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private MediaPickerAdapter adapter;
    private TextView originalText;
    private ImageView originalCheck;

    private Activity mActivity;
    private MediaPickPresenter presenter;
    private GalleryMConfig config;


    public MediaPickerView(MediaPickPresenter presenter) {
        this.presenter = presenter;
        this.mActivity = presenter.getActivity();
        bindViews(mActivity);

    }


    /**
     * 还原选中的按钮样式
     */
    private void resetItemView(TextView tvCheck, ImageView ivUnCheck) {
        tvCheck.setText("");
        tvCheck.setBackgroundResource(MediaPickerResources.drawable.bg_gallery_item_uncheck_mp);
        ivUnCheck.setImageResource(MediaPickerResources.drawable.common_select_uncheck);
    }

    /**
     * 更新日期滚动提示
     */
    private void updateDateTip(GridLayoutManager layoutManager) {
        if (null == adapter) {
            return;
        }

        int firstVisiableIndex = layoutManager.findFirstVisibleItemPosition();
        // findFirstVisibleItemPosition returns a negative value when nothing is laid out, and the
        // adapter can shrink during a scroll. Both cases are skipped.
        if (firstVisiableIndex >= adapter.getItemCount() || firstVisiableIndex < 0) {
            return;
        }

        BMediaFile file = adapter.getMediaFile(firstVisiableIndex);
        if (null == file) {
            return;
        }

        String date = file.getDisplayDateModify();
        if (!TextUtils.isEmpty(date)) {
            scrollTipView.setText(date);
        }
    }

    /**
     * 打开预览选中的所有的页面
     */
    private void openPreviewAll() {
        openPreviewPage(false);
    }

    /**
     * 确认选择完成图片
     */
    private void confirmSelection() {
        // Pass a copy so the result Intent does not share the presenter's live list.
        ArrayList<BMediaFile> files = new ArrayList<>(presenter.getMediaFiles());
        // The first value passed is presenter.hasSelectedItems(), and finishWithResult sends it as
        // EXTRA_OPEN_ORIGIN.
        finishWithResult(presenter.hasSelectedItems(), files);
    }

    /**
     * 编辑选中的图片
     */
    private void editSelected() {
        List<BMediaFile> list = presenter.getMediaFiles();
        // Editing works on exactly one picture. A result of -1 means no such picture, which is
        // also the case where updateBottomBar disables the edit button.
        int singlePicture = MediaFileUtils.indexOfSinglePicture(list);
        if (singlePicture > -1) {
            BMediaFile file = list.get(singlePicture);
            if (null != file) {
                //编辑图片
                CaptureHelper.openImageEdit(mActivity, file.getPath());
            }
        }
    }

    /**
     * 接受原图操作
     */
    private void toggleOriginal() {
        Object tag = originalCheck.getTag();
        boolean isOpenOrigin;
        // A missing tag counts as "off", so the first tap always turns original-image mode on. The
        // tag is the only local record of the state, and onOpenOriginEvent rewrites it from
        // MediaManager.
        if (null == tag || !(boolean) tag) {
            isOpenOrigin = true;
        } else {
            isOpenOrigin = false;
        }
        originalCheck.setTag(isOpenOrigin);
        presenter.setOpenOrigin(isOpenOrigin);
        originalCheck.setBackgroundResource(isOpenOrigin ? MediaPickerResources.drawable.common_select_check : MediaPickerResources.drawable.common_select_uncheck);
    }

    /**
     * 准备弹出菜单
     */
    private void prepareFolderPopup() {
        if (null == folderPopup) {
            folderPopup = new FolderPopupWindow(mActivity, presenter.getFolders(), this);
        } else {
            folderPopup.updateFolders(presenter.getFolders());
        }
    }

    /**
     * 展开或收起文件夹
     */
    private void toggleFolderPopup() {
        // Build the popup on first use, and after that only refresh its folders so the same window
        // is reused.
        if (null == folderPopup) {
            folderPopup = new FolderPopupWindow(mActivity, presenter.getFolders(), this);
        } else {
            folderPopup.updateFolders(presenter.getFolders());
        }
        if (folderPopup.isShowing()) {
            folderPopup.dismiss();
            titleBar.collapseArrow();
        } else {
            titleBar.expandArrow();
            // The mask is shown here but hidden only in onFolderDismissed. Dismissing the popup
            // directly relies on that callback to clear it.
            folderPopup.showAsDropDown(titleBar);
            folderMaskView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 刷新可见条目上显示的选中序号
     */
    private void refreshVisibleChecks(List<BMediaFile> files) {
        int selectCount = files.size();

        int findFirstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        int findLastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

        int refeshCount = 0;
        for (int index = findFirstVisibleItemPosition; index <= findLastVisibleItemPosition; index++) {
            // Stop once every selected file has been matched, because the remaining visible items
            // cannot carry a number.
            if (refeshCount >= selectCount) {
                return;
            }

            BaseMpVHolder<BMediaFile> holder = ResourceUtils.cast(recyclerView.findViewHolderForAdapterPosition(index));
            if (null == holder) {
                continue;
            }

            BMediaFile file = (BMediaFile) holder.itemView.getTag(MediaPickerResources.id.tag_media_item_data);
            if (null == file) {
                continue;
            }

            int fileIndex = MediaFileUtils.indexOfFile(file, files);
            if (fileIndex > -1) {
                refeshCount++;
                // Badges are numbered from 1 by position in the selection list. Math.max keeps a
                // badge at 1 or above.
                holder.updateCheckState(false, true, Math.max(1, fileIndex + 1));
            }
        }
    }

    /**
     * 更新底部导航栏的信息
     */
    private void updateBottomBar(List<BMediaFile> files) {
        int selectCount = files.size();
        String sendText = ResourceUtils.getString(config.fromJs ? MediaPickerResources.string.mp_confirm : MediaPickerResources.string.send);
        String previewStr = ResourceUtils.getString(MediaPickerResources.string.mp_preview);

        editButton.setVisibility(config.showEdit ? View.VISIBLE : View.INVISIBLE);
        // With nothing selected, preview, send and edit are all disabled, whatever showEdit says
        // about visibility.
        if (selectCount <= 0) {
            previewButton.setEnabled(false);
            previewButton.setText(previewStr);
            sendButton.setText(sendText);
            sendButton.setEnabled(false);
            editButton.setEnabled(false);
        } else {
            sendButton.setEnabled(true);
            // Multi-select buttons show the count, for example "(3)". Single mode shows the plain
            // label.
            sendText = config.singleType ? sendText : sendText + "(" + (selectCount) + ")";
            sendButton.setText(sendText);

            previewButton.setEnabled(true);
            previewStr = config.singleType ? previewStr : previewStr + "(" + (selectCount) + ")";
            previewButton.setText(previewStr);

            int singlePicture = MediaFileUtils.indexOfSinglePicture(files);
            editButton.setEnabled(singlePicture != -1);
        }
    }

    /**
     * 打开预览页面
     *
     * @param launchedByCapture 预览界面是由拍照打开的
     */
    private void openPreviewPage(boolean launchedByCapture) {
        PreviewBuilder builder = PreviewBuilder.create(mActivity);
        ArrayList<BMediaFile> files = new ArrayList<>(presenter.getMediaFiles());
        int anchorIndex = 0;
        if (launchedByCapture) {
            // A preview opened after a capture points at the newest entry, which is the last one
            // appended. Math.max keeps the index at 0 for an empty list.
            anchorIndex = Math.max(0, files.size() - 1);
        }
        // Both preview entry points use request code 257, so the result handler can't tell them
        // apart by code. setPageFrom (2 here, 1 in openPreviewAt) is the value that differs
        // between them.
        builder
                .setMaxCount(config.maxCount)
                .setAnchorPosition(anchorIndex)
                .setPageFrom(2)
                .setShowOriginal(config.showOrigin)
                .setShowEdit(config.showEdit)
                .setSingleType(config.singleType)
                .setDisplayFileList(files)
                .setFromJs(config.fromJs)
                .setShowType(config.showMode)
                .setLaunchedByCapture(launchedByCapture)
                .setMaxVideoDuration(config.maxVideoDuration)
                .setMinVideoDuration(config.minVideoDuration)
                .setHideBottomBar(config.hideBottomBar)
                .setHideTopBar(config.hideTopBar)
                .startForResult(257);
    }

    /**
     * 打开预览界面
     */
    private void openPreviewAt(int position) {
        PreviewBuilder.create(mActivity)
                .setMaxCount(config.maxCount)
                .setAnchorPosition(position)
                .setFromJs(config.fromJs)
                .setPageFrom(1)
                .setShowOriginal(config.showOrigin)
                .setShowEdit(config.showEdit)
                .setShowType(config.showMode)
                .setHideBottomBar(config.hideBottomBar)
                .setHideTopBar(config.hideTopBar)
                .setSingleType(config.singleType)
                .setMaxVideoDuration(config.maxVideoDuration)
                .setMinVideoDuration(config.minVideoDuration)
                .startForResult(257);
    }

    /**
     * 去掉挨个显示view中的某一个条目的选中状态
     */
    private void uncheckVisibleItem(ArrayList<BMediaFile> files) {

        int findFirstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        int findLastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

        for (int index = findFirstVisibleItemPosition; index <= findLastVisibleItemPosition; index++) {
            BaseMpVHolder<BMediaFile> holder = ResourceUtils.cast(recyclerView.findViewHolderForAdapterPosition(index));
            if (null == holder) {
                continue;
            }

            final BMediaFile holderMediaFile = (BMediaFile) holder.itemView.getTag(MediaPickerResources.id.tag_media_item_data);
            if (null == holderMediaFile) {
                continue;
            }

            int indexOfFile = MediaFileUtils.indexOfFile(holderMediaFile, files);
            if (indexOfFile > -1) {
                holder.updateCheckState(true, false, 0);
                // Only the first match is unchecked. Callers pass a single-type selection, which
                // holds at most one file.
                break;
            }
        }
    }

    /**
     * 初始化头部导航栏
     */
    public void initTitleBar() {
        Context context = AppContextHolder.getAppContext();
        // The left button's colour is set twice. The second block below overrides this black with
        // fc1.
        if (titleBar.getTopLeftBtn() instanceof TextView) {
            TextView titleLeft = (TextView) titleBar.getTopLeftBtn();
            titleLeft.setTextColor(ResourcesCompat.getColor(context.getResources(), MediaPickerResources.color.black, null));
        }

        String topTitle = MediaFileUtils.getMediaTypeTitle(config.showMode);
        titleBar.setTopTitle(topTitle);
        TextView topTitleView = titleBar.getTopTitleView();
        topTitleView.setTextSize(17);
        titleBar.showArrow(true);
        titleBar.setArrow(MediaPickerResources.drawable.gallery_select_folder_indicator_mp, 0);

        if (titleBar.getTopLeftBtn() instanceof TextView) {
            TextView titleLeft = (TextView) titleBar.getTopLeftBtn();
            titleLeft.setTextSize(16);
            titleLeft.setTextColor(ResourcesCompat.getColor(context.getResources(), MediaPickerResources.color.fc1, null));
            titleLeft.setPadding(titleLeft.getPaddingLeft(), DensityUtils.dip2px(context, 5), titleLeft.getPaddingRight(), titleLeft.getPaddingBottom());
        }
        titleBar.setRightBtnStatus(0);
        titleBar.setLeftBtnText(ResourceUtils.getString(MediaPickerResources.string.btn_dialog_cancel));
        titleBar.getCenterLayout().setOnClickListener(this);
    }

    @Override
    public void onItemClick(BMediaFile file, int position, View v) {
        if (null == adapter) {
            Logger.d("MediaPicker", "click error page status.");
            return;
        }

        // With a camera tile, adapter position 0 is the capture entry, not a media file. This
        // check must run before the null-file check.
        if (position == 0 && adapter.isCaptureEnabled()) {
            presenter.startCapture();
            return;
        }

        if (null == file) {
            Logger.d("MediaPicker", "click invalid item.");
            return;
        }

        if (TextUtils.isEmpty(file.getPath()) || !new File(file.getPath()).exists()) {
            String tip = ResourceUtils.getString((file instanceof VideoFile) ? MediaPickerResources.string.mp_video_have_deleted : MediaPickerResources.string.mp_pic_have_deleted);
            ResourceUtils.showToast(tip);
            return;
        }

        // Take away one for the camera tile so the preview index matches the file list without it.
        openPreviewAt(adapter.isCaptureEnabled() ? (position - 1) : position);
    }

    @Override
    public void onItemClickWithHolder(BMediaFile file, final int position, View v, BaseMpVHolder<BMediaFile> holder) {
        if (TextUtils.isEmpty(file.getPath()) || !new File(file.getPath()).exists()) {
            String tip = ResourceUtils.getString((file instanceof VideoFile) ? MediaPickerResources.string.mp_video_have_deleted : MediaPickerResources.string.mp_pic_have_deleted);
            ResourceUtils.showToast(tip);
            return;
        }

        if (file instanceof VideoFile) {
            VideoFile videoFile = (VideoFile) file;
            // Videos longer than 300000 ms, which is five minutes, cannot be selected. The limit
            // applies whatever config.maxVideoDuration says.
            if (videoFile.getDuration() > 300000) {
                String tipMsg = ResourceUtils.getString(MediaPickerResources.string.mp_share_video_over_limit);
                String okMsg = ResourceUtils.getString(MediaPickerResources.string.mp_ok);
                DialogUtils.showSimpleDialog(mActivity, tipMsg, okMsg, null);
                return;
            }
        }

        if (file instanceof PictureFile && "image/gif".equals(file.getMime())) {
            final long size = file.getSize();
            // GIFs larger than 10 MB (10 * 1024 * 1024 = 10485760 bytes) are rejected. Other
            // images have no size check here.
            if (size > 10 * 1024 * 1024) {
                ResourceUtils.showToast(ResourceUtils.getString(MediaPickerResources.string.mp_gif_over_limit));
                return;
            }
        }


        TextView tvCheck = (TextView) v.findViewById(MediaPickerResources.id.tvCheck);
        ImageView ivUnCheck = (ImageView) v.findViewById(MediaPickerResources.id.ivCheck);

        List<BMediaFile> mediaFiles = presenter.getMediaFiles();

        int index = MediaFileUtils.indexOfFile(file, mediaFiles);
        if (index == -1) {
            // In single mode a new pick replaces the old one and shows a plain check mark instead
            // of a number. It returns early, before the maxCount check.
            if (config.singleType) {
                // Pass a copy, because mediaFiles is cleared on the next line while the old
                // selection is still needed to find its holder.
                uncheckVisibleItem(new ArrayList<>(mediaFiles));
                mediaFiles.clear();
                mediaFiles.add(file);


                tvCheck.setVisibility(View.GONE);
                ivUnCheck.setVisibility(View.VISIBLE);
                ivUnCheck.setImageResource(MediaPickerResources.drawable.common_select_check);

                updateBottomBar(mediaFiles);
                return;
            }

            // Adding is blocked once the selection already holds maxCount files. Removing an item
            // is never blocked.
            if (config.maxCount <= mediaFiles.size()) {
                ToastUtils2.show(AppContextHolder.getAppContext(),
                        ResourceUtils.getFormattedString(MediaPickerResources.string.mp_max_select_count_limit, String.valueOf(config.maxCount)));
                return;
            }

            // The new item's badge number is its 1-based place at the end of the selection. Set it
            // before the add, while size() is still the old count.
            tvCheck.setText(String.valueOf(mediaFiles.size() + 1));
            tvCheck.setBackgroundResource(MediaPickerResources.drawable.bg_theme_galley_checked_mp);
            ivUnCheck.setImageResource(MediaPickerResources.drawable.common_select_check);

            mediaFiles.add(file);
        } else {
            boolean isSingleTyp = config.singleType;
            resetItemView(tvCheck, ivUnCheck);
            if (isSingleTyp) {
                mediaFiles.clear();
                updateBottomBar(mediaFiles);
                return;
            }

            // Work this out before the removal. Taking off the last entry leaves every other
            // number unchanged, so the visible numbers only need redrawing when an earlier entry
            // goes.
            boolean isLastItem = index == (mediaFiles.size() - 1);
            mediaFiles.remove(index);
            if (!isLastItem) {
                // Removing an entry shifts every later selection down by one. For example,
                // removing #2 of five makes the old #3 to #5 into #2 to #4, and the visible
                // holders must show the new numbers.
                refreshVisibleChecks(mediaFiles);
            }
        }
        updateBottomBar(mediaFiles);
    }

    @Override
    public void onFolderSelected(MediaFolder folder, int lastSelectIndex) {
        TextView topTitleView = titleBar.getTopTitleView();
        topTitleView.setText(folder.getFolderName());

        // Switching folders replaces the grid contents from index 0 without a refresh flag.
        adapter.refreshItems(folder.getMediaFileList(), 0, false);
        // Store a copy of the folder as the current one, not the instance the popup holds.
        MediaManager.getInstance().setCurrentFolder(folder.copy());
    }

    public void bindViews(Activity activity) {
        scrollTipView = (TextView) activity.findViewById(MediaPickerResources.id.tvScrollTip);
        titleBar = (TitleBar) activity.findViewById(MediaPickerResources.id.titlebar);
        folderMaskView = activity.findViewById(MediaPickerResources.id.folderMaskView);
        recyclerView = (RecyclerView) activity.findViewById(MediaPickerResources.id.rvGallery);
        previewButton = (TextView) activity.findViewById(MediaPickerResources.id.tvPreview);
        previewButton.setOnClickListener(this);
        editButton = (TextView) activity.findViewById(MediaPickerResources.id.tvEdit);
        editButton.setOnClickListener(this);
        originalText = (TextView) activity.findViewById(MediaPickerResources.id.tvOriginal);
        originalText.setOnClickListener(this);
        originalCheck = (ImageView) activity.findViewById(MediaPickerResources.id.ivOriginalPic);
        originalCheck.setOnClickListener(this);
        sendButton = (TextView) activity.findViewById(MediaPickerResources.id.tvSendImage);
        sendButton.setOnClickListener(this);
        sendButton.setEnabled(false);

        // The grid has four columns, and a fixed size is declared so item changes don't re-measure
        // the RecyclerView.
        layoutManager = new GridLayoutManager(activity, 4);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int status) {
                super.onScrollStateChanged(recyclerView, status);

                switch (status) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // The date tip shows only while the user drags and hides when scrolling
                        // stops. Fling settling leaves its visibility as it is.
                        if (scrollTipView.getVisibility() == View.VISIBLE) {
                            scrollTipView.setVisibility(View.GONE);
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        if (scrollTipView.getVisibility() == View.GONE) {
                            scrollTipView.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                updateDateTip(layoutManager);
            }
        });

        // The adapter starts empty and is filled by onMediaLoaded.
        adapter = new MediaPickerAdapter(presenter, new ArrayList<>());
        adapter.setItemListener(this);
        recyclerView.setAdapter(adapter);
    }


    public void finishWithResult(boolean isOpenOrigin, ArrayList<BMediaFile> files) {
        Intent intent = new Intent();
        intent.putExtra("EXTRA_MEDIA_PICK_DATA", files);
        intent.putExtra("EXTRA_OPEN_ORIGIN", isOpenOrigin);
        mActivity.setResult(Activity.RESULT_OK, intent);
        mActivity.finish();
    }

    @Override
    public void onFolderDismissed() {
        folderMaskView.setVisibility(View.GONE);
        titleBar.collapseArrow();
    }

    public void initView() {
        GalleryMConfig config = presenter.getConfig();
        // Without a config the view returns early and the config field stays null. Code that reads
        // config afterwards would then fail.
        if (null == config) {
            return;
        }

        this.config = config;
        sendButton.setText(config.fromJs ? MediaPickerResources.string.mp_confirm : MediaPickerResources.string.mp_send);
        originalCheck.setVisibility(config.showOrigin ? View.VISIBLE : View.INVISIBLE);
        originalText.setVisibility(config.showOrigin ? View.VISIBLE : View.INVISIBLE);
        editButton.setVisibility(config.showEdit ? View.VISIBLE : View.INVISIBLE);
    }

    public void openPreview(boolean launchedByCapture) {
        openPreviewPage(launchedByCapture);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == MediaPickerResources.id.center_text_layout) {
            toggleFolderPopup();
        } else if (viewId == MediaPickerResources.id.tvOriginal || viewId == MediaPickerResources.id.ivOriginalPic) {
            toggleOriginal();
        } else if (viewId == MediaPickerResources.id.tvPreview) {
            openPreviewAll();
        } else if (viewId == MediaPickerResources.id.tvEdit) {
            editSelected();
        } else if (viewId == MediaPickerResources.id.tvSendImage) {
            confirmSelection();
        }
    }

    public void onOpenOriginEvent(boolean requestRefresh) {
        boolean isOpenOrigin = MediaManager.getInstance().isOpenOrigin();
        originalCheck.setBackgroundResource(isOpenOrigin ? MediaPickerResources.drawable.common_select_check : MediaPickerResources.drawable.common_select_uncheck);
        originalCheck.setTag(isOpenOrigin);

        if (requestRefresh) {
            adapter.notifyDataSetChanged();
            updateBottomBar(presenter.getMediaFiles());
        }
    }

    public void onRelease() {
        presenter.onDestroy();
        if (null != adapter) {
            adapter.onRelease();
        }
    }


    public void onSelectItemEvent() {
        adapter.notifyDataSetChanged();
        updateBottomBar(presenter.getMediaFiles());
    }

    public void onMediaLoaded(List<MediaFolder> mediaFolders, boolean requestRefresh) {
        if (ResourceUtils.isEmpty(mediaFolders)) {
            return;
        }

        // The popup is prepared before the first folder is checked, so it exists by the time
        // setSelectedIndex is called below.
        prepareFolderPopup();

        // The first folder is taken as the current one on load.
        MediaFolder currentFolder = mediaFolders.get(0);
        if (currentFolder == null) {
            return;
        }

        if (!ResourceUtils.isEmpty(currentFolder.getMediaFileList())) {
            // Files are appended after the current items, so loads that come in pages add to the
            // grid instead of replacing it.
            adapter.refreshItems(currentFolder.getMediaFileList(), adapter.getItemCount(), requestRefresh);
        }

        if (requestRefresh) {
            folderPopup.setSelectedIndex(0);
            TextView topTitleView = titleBar.getTopTitleView();
            topTitleView.setText(currentFolder.getFolderName());

            updateBottomBar(presenter.getMediaFiles());
        }
    }
}
