/*
 * Runs the media preview screen for a presenter host. It binds the title bar, bottom bar, pager
 * and buttons from the host's activity, then builds a MediaPreviewAdapter over either the current
 * folder's files or a given list. As pages change it keeps the select icon, edit button and send
 * label in step with the host's selected-file list. onClick routes taps to four actions: toggling
 * selection, toggling the original-image flag, opening the image editor, or returning the
 * selection as the activity result. The list from host.getMediaFiles() is edited in place and
 * changes are posted on EventBus. initView must succeed before any click or page callback, because
 * it sets config and previewAdapter.
 */
package com.galvonex.mediapicker.ui.provider;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.github.chrisbanes.photoview.BaseAnimCloseViewPager;
import com.github.chrisbanes.photoview.HackyViewPager;
import com.melvenix.android.ui.view.TitleBar;
import com.melvenix.android.util.ToastUtils2;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.log.Logger;
import com.galvonex.mediapicker.R;
import com.galvonex.mediapicker.bean.BMediaFile;
import com.galvonex.mediapicker.bean.MediaFolder;
import com.galvonex.mediapicker.bean.PictureFile;
import com.galvonex.mediapicker.bean.VideoFile;
import com.galvonex.mediapicker.listener.PreviewItemListener;
import com.galvonex.mediapicker.presenter2.MediaPreviewPresenter;
import com.galvonex.mediapicker.capture.CaptureHelper;
import com.galvonex.mediapicker.manage.MPreviewConfig;
import com.galvonex.mediapicker.manage.state.MediaManager;
import com.galvonex.mediapicker.model.EmptyMarkerB;
import com.galvonex.mediapicker.model.FlagHolder;
import com.galvonex.mediapicker.ui.adapter.MediaPreviewAdapter;
import com.galvonex.mediapicker.util.MediaFileUtils;
import com.galvonex.utils.dialog.DialogUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MPreviewViewProvider implements View.OnClickListener, ViewPager.OnPageChangeListener, BaseAnimCloseViewPager.IAnimClose, PreviewItemListener {

    private Activity mActivity;
    /**
     * Supplies the activity, the preview config, the shared selected-file list and the
     * original-image flag.
     */
    private MediaPreviewPresenter host;

    private TitleBar titleBar;
    private RelativeLayout bottomBar;
    private TextView editButton;
    private TextView sendButton;
    private ImageView originalPicView;
    private TextView originalText;
    private MediaPreviewAdapter previewAdapter;


    private HackyViewPager viewPager;


    /**
     * Set only in initView; until then it is null, so every method that reads it depends on
     * initView having found a config.
     */
    private MPreviewConfig config;

    /**
     * Views are bound at once, so the host activity must already have the layout holding these
     * ids.
     */
    public MPreviewViewProvider(MediaPreviewPresenter host) {
        this.host = host;
        Activity activity = this.host.getActivity();
        this.mActivity = activity;
        bindViews(activity);
    }

    private void bindViews(Activity activity) {


        titleBar = activity.findViewById(R.id.titlebar);
        sendButton = activity.findViewById(R.id.tv_send_image);
        viewPager = activity.findViewById(R.id.gallery);
        bottomBar = activity.findViewById(R.id.bottom_bar);
        originalPicView = activity.findViewById(R.id.bottom_original_pic);
        originalText = activity.findViewById(R.id.bottom_original_text);
        editButton = activity.findViewById(R.id.tv_edit);


        sendButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        originalPicView.setOnClickListener(this);
        originalText.setOnClickListener(this);
        // The pager reports drag-to-close progress back through onAnimProgress.
        viewPager.setiAnimClose(this);

    }

    /**
     * The icon shows checked when the file is found in the selected list; editing is enabled only
     * for pictures, so a VideoFile page disables it.
     */
    private void updateSelectState(BMediaFile file, List<BMediaFile> selectedFiles) {
        boolean isPicSelected = MediaFileUtils.indexOfFile(file, selectedFiles) >= 0;
        titleBar.setRightBtnIcon(isPicSelected ? R.drawable.common_select_check : R.drawable.common_select_uncheck);
        editButton.setEnabled(file instanceof PictureFile);
    }

    /**
     * Does nothing when there is no current file or its path is empty.
     */
    private void openFile() {
        BMediaFile file = previewAdapter.getCurrentFile();
        if (file != null && !TextUtils.isEmpty(file.getPath())) {
            CaptureHelper.openImageEdit(mActivity, file.getPath());
        }
    }


    private void toggleOriginal() {
        // The view's tag holds the current flag; a missing tag counts as false, so the first tap
        // turns it on.
        boolean isOip = !(originalPicView.getTag() != null && (boolean) originalPicView.getTag());
        originalPicView.setTag(isOip);
        host.setOpenOrigin(isOip);
        originalPicView.setBackgroundResource(isOip ? R.drawable.common_select_check : R.drawable.common_select_uncheck);
        boolean selectState = false;
        List<BMediaFile> selectedFiles = host.getMediaFiles();
        //切换原图时自动选中当前文件
        if (selectedFiles.size() < config.maxCount && !config.singleType) {
            BMediaFile file = previewAdapter.getCurrentFile();
            if (file != null) {
                if (MediaFileUtils.indexOfFile(file, selectedFiles) < 0 && selectedFiles.size() < config.maxCount) {
                    selectedFiles.add(file);
                    selectState = true;
                    titleBar.setRightBtnIcon(R.drawable.common_select_check);
                    updateSendButton(selectedFiles);
                }
            }
        }
        // The event carries true only when this call added a file, and false otherwise, even
        // though the flag itself changed.
        EventBus.getDefault().post(new FlagHolder(selectState));
    }

    private void confirmSelection() {
        Intent intent = new Intent();
        List<BMediaFile> mediaFiles = host.getMediaFiles();
        // Sends a copy of the selection; when nothing is selected, the current page's file is sent
        // alone.
        ArrayList<BMediaFile> bMediaFiles = !ResourceUtils.isEmpty(mediaFiles) ? new ArrayList<>(mediaFiles) : new ArrayList<>();
        if (bMediaFiles.isEmpty()) bMediaFiles.add(previewAdapter.getCurrentFile());
        // The origin extra is taken from host.hasSelectedItems(), not from the checkbox tag.
        boolean isopenOrign = host.hasSelectedItems();
        if (!ResourceUtils.isEmpty(bMediaFiles)) {
            for (BMediaFile f : bMediaFiles) {
                // Any video longer than 300 * 1000 = 300000 in getDuration's units, or any GIF
                // over 10 * 1024 * 1024 = 10485760 bytes, aborts the send and the screen stays
                // open.
                if (f instanceof VideoFile && ((VideoFile) f).getDuration() > 300 * 1000) {
                    DialogUtils.showSimpleDialog(mActivity, ResourceUtils.getString(R.string.mp_share_video_over_limit), ResourceUtils.getString(R.string.mp_ok), null);
                    return;
                }
                if (f instanceof PictureFile) {
                    if ("image/gif".equals(f.getMime()) && f.getSize() > 10 * 1024 * 1024) {
                        ResourceUtils.showToast(ResourceUtils.getString(R.string.mp_gif_over_limit));
                        return;
                    }
                }
            }
        }
        intent.putExtra("EXTRA_MEDIA_PICK_DATA", bMediaFiles);
        intent.putExtra("EXTRA_OPEN_ORIGIN", isopenOrign);
        mActivity.setResult(Activity.RESULT_OK, intent);
        mActivity.finish();
    }

    /**
     * The same size limits run before the list lookup, so they block removal of an over-limit file
     * as well as adding it.
     */
    private void toggleSelection() {
        BMediaFile mediaFile = previewAdapter.getCurrentFile();
        if (mediaFile == null) {
            return;
        }
        // 视频时长超过限制
        if (mediaFile instanceof VideoFile && ((VideoFile) mediaFile).getDuration() > 300 * 1000) {
            DialogUtils.showSimpleDialog(mActivity, ResourceUtils.getString(R.string.mp_share_video_over_limit), ResourceUtils.getString(R.string.mp_ok), null);
            return;
        }
        //gif大小超过10M
        if (mediaFile instanceof PictureFile) {
            if ("image/gif".equals(mediaFile.getMime()) && mediaFile.getSize() > 10 * 1024 * 1024) {
                ResourceUtils.showToast(ResourceUtils.getString(R.string.mp_gif_over_limit));
                return;
            }
        }
        List<BMediaFile> selectedFiles = host.getMediaFiles();
        int index = MediaFileUtils.indexOfFile(mediaFile, selectedFiles);

        if (index >= 0) {
            selectedFiles.remove(index);
            titleBar.setRightBtnIcon(R.drawable.common_select_uncheck);
        } else if (selectedFiles.size() >= config.maxCount) {
            String toast = ResourceUtils.getString(R.string.mp_max_select_count_limit, new Object[]{String.valueOf(selectedFiles.size())});
            ToastUtils2.show(mActivity, toast);
            return;
        } else {
            // Single-type mode replaces the earlier pick, so at most one item stays selected.
            if (config.singleType) {
                selectedFiles.clear();
            }
            selectedFiles.add(mediaFile);
            titleBar.setRightBtnIcon(R.drawable.common_select_check);
        }
        updateSendButton(selectedFiles);
        // Tells subscribers the selection changed.
        EventBus.getDefault().post(new EmptyMarkerB());
    }


    /**
     * The label is reset on every call before the count is appended, so repeated calls never stack
     * counts; 3 selected gives the label followed by "(3)".
     */
    private void updateSendButton(List<BMediaFile> selectedFiles) {
        sendButton.setText(ResourceUtils.getString(config.fromJs ? R.string.mp_confirm : R.string.mp_send));
        if (config.showCountOnSendBtn && !ResourceUtils.isEmpty(selectedFiles) && !config.singleType) {
            sendButton.append("(" + selectedFiles.size() + ")");
        }
    }


    @Override
    public void onAnimProgress(float progress) {

        // Only full progress 1.0f shows the bars; any other value hides both. hideBottomBar keeps
        // the bottom bar hidden even at 1.0f.
        if (progress == 1.0f) {
            titleBar.setVisibility(View.VISIBLE);
            if (config.hideBottomBar)
                return;
        } else {
            titleBar.setVisibility(View.INVISIBLE);
        }
        bottomBar.setVisibility(progress == 1.0f ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onAnimFinished() {

    }


    /**
     * Reads config.hideTopBar, so it must run after initView. That flag hides only the right
     * button, whose taps reach onClick and then toggleSelection.
     */
    public void applyTitleBarStyle() {
        titleBar.setSystemStatusBg(mActivity);
        titleBar.setTitlebarBackground(mActivity.getResources().getColor(R.color.fc1_50));
        titleBar.getTopTitleView().setTextColor(mActivity.getResources().getColor(R.color.fc6));
        titleBar.setRightBtnStatus(View.VISIBLE);
        titleBar.setLeftBtnIcon(R.drawable.selector_nav_back_dark_v8_mp);
        if (config.hideTopBar) {
            titleBar.setRightBtnStatus(View.INVISIBLE);
        }
        titleBar.setRightBtnEnable(true);
        titleBar.setTopRightClickListener(this);
    }

    @Override
    public void onBackClick(View v) {
        // Finishes with the down_out exit animation and -1 as the enter animation.
        mActivity.finish();
        mActivity.overridePendingTransition(-1, R.anim.down_out);
    }

    public void initView() {
        MPreviewConfig mPickConfig = host.getConfig();
        // With no config, the method returns early and leaves config and previewAdapter null.
        if (mPickConfig == null) {
            return;
        }
        config = mPickConfig;

        boolean visible = config.showOriginal;
        originalPicView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        originalText.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        // The original-image checkbox and its tag start from host.hasSelectedItems().
        boolean hasOrigin = host.hasSelectedItems();
        originalPicView.setTag(hasOrigin);
        originalPicView.setBackgroundResource(hasOrigin ? R.drawable.common_select_check : R.drawable.common_select_uncheck);

        editButton.setVisibility(config.showEdit ? View.VISIBLE : View.INVISIBLE);

        viewPager.setEnableGestureClose(this.config.enableGesture);

        MediaManager mediaManager = MediaManager.getInstance();
        List<BMediaFile> mediaFiles = mediaManager.getMediaFiles();

        // 从相册进入时预览当前文件夹的全部文件
        if (config.pageFrom == 1) {
            MediaFolder folder = mediaManager.getCurrentFolder();
            previewAdapter = new MediaPreviewAdapter(mActivity, folder != null ? new ArrayList<>(folder.getMediaFileList()) : new ArrayList<>());
        } else {
            previewAdapter = new MediaPreviewAdapter(mActivity, this.config.displayFileList);
        }

        // Hands the manager's edited map to the adapter as tags.
        previewAdapter.setTags(mediaManager.getEditedMap());
        previewAdapter.setItemListener(this);
        int position = this.config.anchorPosition;
        // Set on the adapter before attaching, so getCurrentFile below can already resolve the
        // anchor page.
        previewAdapter.setCurrentPosition(position);
        viewPager.setAdapter(previewAdapter);
        titleBar.getTopTitleView().setVisibility(View.INVISIBLE);
        viewPager.setCurrentItem(position);
        // The listener is registered after setCurrentItem, so the first page's state is set by the
        // direct calls below instead of by onPageSelected.
        viewPager.setOnPageChangeListener(this);
        if (this.config.hideBottomBar) {
            bottomBar.setVisibility(View.INVISIBLE);
        }
        updateSendButton(mediaFiles);
        BMediaFile file = previewAdapter.getCurrentFile();
        updateSelectState(file, mediaFiles);
    }


    @Override
    public void toggleBars(int position, Object holder) {
        if (mActivity.isFinishing()) {
            return;
        }
        if (config.pageFrom == 3) {
            mActivity.finish();
            return;

        }
        if (titleBar.getVisibility() == View.VISIBLE) {
            titleBar.setVisibility(View.GONE);
        } else {
            titleBar.setVisibility(View.VISIBLE);
        }

        if (this.config.hideBottomBar) {
            return;
        }
        if (bottomBar.getVisibility() == View.VISIBLE) {
            bottomBar.setVisibility(View.GONE);
        } else {
            bottomBar.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onItemLongPress(int position, Object holder) {


    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results such as the editor's return are handled by the host.
        host.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Cancels without returning a selection and passes back only the launchedByCapture flag.
     */
    public void onBackPressed() {

        Intent intent = new Intent();
        intent.putExtra("EXTRA_LAUNCHED_CAPTURE", config.launchedByCapture);
        mActivity.setResult(Activity.RESULT_CANCELED, intent);
        mActivity.finish();
    }

    @Override
    public void onClick(View v) {
        // Matches by identity against the views bound in bindViews and the title bar's right
        // button.
        if (v == sendButton) {
            confirmSelection();
        } else if (v == editButton) {
            openFile();
        } else if (v == originalPicView || v == originalText) {
            toggleOriginal();
        } else if (v == titleBar.getTopRightBtn()) {
            toggleSelection();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        BMediaFile file = previewAdapter.getMediaFile(position);
        if (file != null) {
            boolean isPicSelected = MediaFileUtils.indexOfFile(file, host.getMediaFiles()) != -1;
            titleBar.setRightBtnIcon(isPicSelected ? R.drawable.common_select_check : R.drawable.common_select_uncheck);
            // The title is 1-based; e.g. position 0 of 12 pages shows "1/12".
            titleBar.setTopTitle(position + 1 + "/" + previewAdapter.getCount());
            updateSelectState(file, host.getMediaFiles());
        }
    }


    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * Swaps the original path for the edited one in the adapter; it needs previewAdapter to exist,
     * so initView must have completed.
     */
    public void onRefreshEditedMapEvent(final String originPath, final String editPath) {
        Logger.d("MediaPicker", "onRefreshEditedMapEvent: originPath=" + originPath + "\n" + ",editPath =" + editPath);
        previewAdapter.replaceMediaPath(originPath, editPath);
    }

    public void onRelease() {
        // Null-guarded because initView may have returned before creating the adapter.
        if (previewAdapter != null)
            previewAdapter.onRelease();
    }
}
