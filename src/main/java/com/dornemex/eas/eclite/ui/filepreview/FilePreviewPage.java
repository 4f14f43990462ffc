/*
 * Drives a file preview screen for FilePreviewActivity. It reads the file description from the
 * launch intent and binds the screen's views. It then asks the DocumentPreviewer to report the
 * open and load the file details, and finally offers online preview, a download, or opening an
 * already cached copy. The presenter answers through the PreviewView callbacks (onDetailLoaded,
 * showLoading, onProgress, hideLoading, onDownloadError), and each one rewrites the action button,
 * progress area and hint from the shared fields mFileInfo, previewUrl, isDownloading and
 * isEncrypted. onShow must run first, because it registers with EventBus and binds the views that
 * later callbacks touch; onDestroyView resets the download and unregisters.
 */
package com.dornemex.eas.eclite.ui.filepreview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.ShareFileConfig;
import com.melvenix.android.dailog.FileShareDialog;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.domain.FileDetail;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.domain.YunFileBean;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.activity.FileSharePersonActivity;
import com.melvenix.android.ui.adapter.FileSharePersonAdapter;
import com.melvenix.android.ui.viewholder.BaseViewHolder;
import com.melvenix.android.ui.viewmodel.WebFilePresenter;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.FileChecker;
import com.melvenix.android.util.FileUploadHelper;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.SchemeRouter;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.melvenix.android.util.AnalyticsUtils;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.controller.HeaderController;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.legacy.EmptyLegacyModel;
import com.dornemex.eas.eclite.ui.FilePreviewActivity;
import com.dornemex.eas.eclite.ui.preview.DocumentPreviewer;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.galvonex.cast.CastManager;
import com.galvonex.cast.widget.CastIconView;
import com.galvonex.chatfile.history.myallfile.MyAllFilesActivity;
import com.galvonex.common.util.FileUtils2;
import com.galvonex.contact.helper.PersonLoader;
import com.galvonex.contact.xtuserinfo.XTUserInfoFragmentNewActivity;
import com.galvonex.filemanager.bean.YzjStorageData;
import com.galvonex.filemanager.helper.DownloadCacheManager;
import com.galvonex.filemanager.icon.FileOpener;
import com.galvonex.filemanager.icon.FileOpener2;
import com.galvonex.imsdk.util.IMExecutors;
import com.galvonex.log.Logger;
import com.galvonex.networksdk.NetworkConfig;
import com.galvonex.safeconfig.FileSafeUtils;
import com.galvonex.ui.common.CommonListItem;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;
import com.galvonex.utils.helper.YzjRemoteUrlAssembler;
import com.galvonex.utils.MediaFileUtils;
import com.galvonex.web.ui.WebLauncher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FilePreviewPage extends BaseViewHolder implements View.OnClickListener, DocumentPreviewer.PreviewView {
    /**
     * Host activity: supplies the launch intent, the views, the title bar and the activity result,
     * and is finished when a share-mode download completes or is cancelled.
     */
    private FilePreviewActivity activity;

    @SuppressWarnings("rawtypes")
    private DocumentPreviewer fileDownloadPresenter;

    /**
     * Read once at construction. When false, shouldHideActionButton hides the action button,
     * showOnlyOpenTip picks the other hint text, and the share dialog config receives the negated
     * flag.
     */
    private final boolean allowWebPreview;

    /**
     * Null when the page is opened through the fileid route, and then bindShareInfo, the
     * missing-person backfill and onSyncPersonEvent all do nothing.
     */
    private PersonDetail personDetail;//文件来自谁的详情
    /**
     * Last non-null detail from onDetailLoaded; onSyncPersonEvent compares its users list against
     * shareUsers.
     */
    private FileDetail mFileDetail;

    private TextView fileNameView; // 文件名称
    private TextView fileSizeView; // 文件大小
    private TextView actionButton; // 文件下载/打开按钮
    private View supportPreviewLayout;
    private TextView supportPreviewText1;
    private TextView supportPreviewText2;//提示页面可预览,文字加了下划线,“点击开始预览”
    private CastIconView castIconView;//投屏的小icon

    private ImageView portraitView; // 人像
    private TextView userNameView;//文件持有人的名字
    private TextView progressTextView;//下载进度文字
    private TextView dpiView;
    private RelativeLayout shareInfoLayout;
    private View layoutAll;
    private HorizontalScrollView shareScrollView;
    private GridView shareGrid;
    private FileSharePersonAdapter shareAdapter;

    private FileShareDialog shareDialog;
    private List<PersonDetail> shareUsers; // 上传此文件的所有用户

    /**
     * Used for the delayed scroll of the share grid and the delayed automatic action-button click;
     * the no-argument Handler binds to the looper of the thread that builds the page.
     */
    private Handler mHandler;

    /**
     * Receives results posted back from the background executor in onSyncPersonEvent, so the share
     * list is changed on this handler's thread.
     */
    private Handler uiHandler = new Handler();

    /**
     * 在线预览地址，取自loadDetail返回的文件详情；为空则认为不可在线预览
     */
    private String previewUrl = null;

    /**
     * Copied from the file detail; openShareOwnerList opens the owner's file list only while it is
     * above zero, and it is also shown as the contribution count.
     */
    private int uploadCount;

    /**
     * Share mode: a finished download returns its local path as the activity result instead of
     * opening the file, and cancelling a download finishes the page.
     */
    private boolean isPptShare = false; // 文件是否被用来分享

    private TextView readCountView;//文件阅读的次数
    private RelativeLayout readCountLayout;//显示文件阅读次数的容器

    /**
     * 商业远程文件，远程文件来源的源头
     */
    private View yunSourceLayout; // 文件来源总控件
    private CommonListItem yunSourceTitle; // 标题
    private CommonListItem yunSourceDetail; // 远程文件来源

    private ProgressBar downloadProgressBar;//文件下载的进度条
    private ImageView fileIconView; // 文件图标
    private ImageView cancelDownloadView;//取消下载的按钮
    private LinearLayout downloadProgressLayout;//显示下载进度的容器


    /**
     * True from startDownload until hideLoading or resetDownloadState; both cancel paths return
     * false while it is false.
     */
    private boolean isDownloading;
    /**
     * The file being shown; onFileLoaded replaces it with the file returned by the third-party
     * quick upload before the details are reloaded.
     */
    private KdFileInfo mFileInfo;

    /**
     * Combined with ownership in isFileLocked, which disables the action button and hides the more
     * menu and the cast icon.
     */
    private boolean isEncrypted;// 文件是否加密

    public FilePreviewPage(FilePreviewActivity preview) {
        this.activity = preview;
        //初始化presenter
        fileDownloadPresenter = new DocumentPreviewer(this);
        mHandler = new Handler();
        // Fixed for the page's lifetime, so a change to the file config is only seen by a newly
        // created page.
        allowWebPreview = FileSafeUtils.isFileConfigEnabled();

        // Must run before onShow, which finishes the activity when this leaves mFileInfo null.
        initFromIntent();
    }

    /**
     * Fills mFileInfo either from the URI query (route launch) or from serialized extras (launch
     * from another page); a null intent leaves every field at its default.
     */
    private void initFromIntent() {
        Intent intent = activity.getIntent();
        if (intent != null) {
            Uri uri = intent.getData();
            // Route launch: only id, name, extension and size come from the URI, so personDetail
            // stays null, isPptShare stays false and the encryption extras are not read.
            if (SchemeRouter.getQueryParam(uri, "fileid") != null) {//通过路由启动
                String fileId = SchemeRouter.getQueryParam(uri, "fileid");
                String filename = SchemeRouter.getQueryParam(uri, "filename");
                String fileext = SchemeRouter.getQueryParam(uri, "fileext");
                // A missing or malformed filesize becomes 0, which makes bindViews hide the size
                // text.
                long filesize = parseLongSafe(SchemeRouter.getQueryParam(uri, "filesize"));
                mFileInfo = new KdFileInfo(fileId, filename, fileext, filesize, "");
            } else { //通过别的页面启动
                personDetail = (PersonDetail) activity.getIntent().getSerializableExtra("filefromdetail");
                isPptShare = activity.getIntent().getBooleanExtra("pptShare", false);
                mFileInfo = (KdFileInfo) activity.getIntent().getSerializableExtra("previewfile");
                // The default argument reduces to mFileInfo.isEncrypted() (false when mFileInfo is
                // null), so the extra overrides the file's own flag only when present; the result
                // is written back so later icon choice sees it.
                isEncrypted = activity.getIntent().getBooleanExtra("Extra_File_Is_Encrypted", false || (mFileInfo != null && mFileInfo.isEncrypted()));
                if (mFileInfo != null) {
                    mFileInfo.setEncrypted(isEncrypted);
                }
            }
            // Applied for both launch ways; buildStorageData uses it as the source name only when
            // the file has no group id.
            String extraSourceName = intent.getStringExtra("extra_source_name");
            if (mFileInfo != null) {
                mFileInfo.setSourceName(extraSourceName);
            }
        }
    }

    //打开用户profile 页面
    private void openUserProfile(String personId, HeaderController.Header headerdata) {
        if (StringUtils2.isNullOrEmpty(personId)) {
            return;
        }
        if (headerdata != null) {
            if (!personId.startsWith("XT-") && !personId.startsWith("EXT_")) {
                if (headerdata instanceof PersonDetail) {//如果是人
                    // 检查status值，如果人在“我的人脉”中被移除，不能被进入到profile中
                    int st = ((PersonDetail) headerdata).hasOpened;
                    if (st < 0) {
                        return;
                    }
                }
                Intent intent = new Intent();
                intent.setClass(activity, XTUserInfoFragmentNewActivity.class);
                intent.putExtra("userId", personId);
                intent.putExtra("header", headerdata);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.activity_in_from_right, R.anim.hold);
            }
        }
    }

    /**
     * Callback of FileUploadHelper.checkThirdPreview started by startPreview; on success it swaps
     * in the returned file and reloads details so the new preview URL can be used.
     */
    private void onFileLoaded(boolean result, KdFileInfo kdFileInfo, String filePath, boolean needBackUpOrByCopy) {
        // Failure, a null file or an empty file id only dismisses the loading dialog from
        // startPreview; on success that dialog stays up until onDetailLoaded dismisses it.
        if (!result || kdFileInfo == null || TextUtils.isEmpty(kdFileInfo.getFileId())) {
            //秒传查询失败，关闭loading
            LoadingDialogHelper.getInstance().dismissLoading();
            return;
        }
        // When the local file is neither kept as a backup nor used by the copy upload it is
        // deleted, and only if it still exists.
        if (!needBackUpOrByCopy && !TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                //不需要作为备份文件缓存，或通过copy秒传后删除原始文件
                FileUtils2.deleteFile(filePath);
            }
        }

        // Must be replaced before reloadDetail, because the reload and the later previewFileOnline
        // both read mFileInfo and the previewUrl derived from it.
        mFileInfo = kdFileInfo;
        //秒传成功，显示在线预览
        reloadDetail(this::previewFileOnline);
    }

    /**
     * Builds the download cache record for the finished file and saves it with
     * DownloadCacheManager; hideLoading calls it right after finishDownload and uses the returned
     * fileExt.
     */
    private YzjStorageData buildStorageData() {
        YzjStorageData storageData = new YzjStorageData();
        storageData.downloadTime = NetworkConfig.getInstance().getServerTime();
        storageData.fileExt = mFileInfo.getFileExt();
        // A third-party preview with a no-fileid download URL is keyed by that URL; every other
        // file uses the common source built from the file info.
        if (mFileInfo.isThirdDemonPreview() && !TextUtils.isEmpty(mFileInfo.getNoFileIdDownloadUrl())) {
            storageData.source = YzjStorageData.generateThirdNoFileIdSource(mFileInfo.getNoFileIdDownloadUrl());
        } else {
            storageData.source = YzjStorageData.generateCommFileSource(mFileInfo);
        }
        // A new UUID on every call, so each completed download saves a record with its own key.
        storageData.fileKey = ResourceUtils.getUUID();
        storageData.fileName = mFileInfo.getDownloadFileNameCompat();
        storageData.fileSize = mFileInfo.getFileLength();

        // Precedence: cached group name when a group id is set, otherwise the intent's source
        // name, otherwise the generic other label. Example: group id set but the group not cached
        // gives the generic label, and the source name is not consulted because it sits in the
        // else branch.
        String source = ResourceUtils.getString2(R.string.fm_source_name_other);
        if (!TextUtils.isEmpty(mFileInfo.getGroupId())) {
            Group group = com.dornemex.eas.eclite.cache.Cache.loadGroup(mFileInfo.getGroupId());
            if (group != null && !TextUtils.isEmpty(group.groupName)) {
                source = group.groupName;
            }
        } else if (!TextUtils.isEmpty(mFileInfo.getSourceName())) {
            source = mFileInfo.getSourceName();
        }

        storageData.sourceName = source;
        storageData.displayName = DownloadCacheManager.getUniqueFileName(mFileInfo);

        DownloadCacheManager.saveData(storageData);
        return storageData;
    }

    /**
     * 是否为只读状态
     *
     * @return true-只读状态，false-默认状态
     */
    private boolean isReadOnlyFile() {
        // Null-tolerant, so hint and button logic can run before a file is known.
        return mFileInfo != null && mFileInfo.isReadOnly();
    }

    /**
     * INVISIBLE rather than GONE keeps the hint's space, so the layout does not shift when it
     * returns.
     */
    private void hideSupportPreview() {
        supportPreviewLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Shown when no preview route exists; the message depends on allowWebPreview and the
     * start-preview link is removed.
     */
    private void showOnlyOpenTip() {
        //显示：部分文件可打开，绿色位置
        supportPreviewLayout.setVisibility(View.VISIBLE);

        //显示：xx文件仅部分文件可打开/浏览,灰色位置
        supportPreviewText1.setText(allowWebPreview ? R.string.tip_spec_file_only_open_download : R.string.tip_spec_file_only_open_web);

        //消除：“点击开始预览”
        supportPreviewText2.setVisibility(View.GONE);
    }

    /**
     * Shows the underlined start-preview link; its clicks reach onClick and then
     * onPreviewTextClick, which calls startPreview.
     */
    private void showDownloadTip() {
        //显示：部分文件可打开，绿色位置
        supportPreviewLayout.setVisibility(View.VISIBLE);

        //显示：xx文件仅部分文件可打开/浏览,灰色位置
        supportPreviewText1.setText(R.string.tip_file_download_front);

        //显示：“点击开始预览”
        supportPreviewText2.setVisibility(View.VISIBLE);

        supportPreviewText2.setOnClickListener(this);
        supportPreviewText2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
        supportPreviewText2.getPaint().setAntiAlias(true);//抗锯齿
    }

    /**
     * 是否可在线预览
     */
    private boolean canPreviewOnline() {
        // previewUrl stays null until onDetailLoaded, so this is false before details arrive and
        // after a failed load, which sets it to an empty string.
        return !StringUtils2.isBlank(previewUrl) && TeamPrefs.isFilePreview();
    }

    private boolean isThirdPartyPreview() {
        return mFileInfo != null && mFileInfo.isThirdDemonPreview();
    }

    /**
     * Runs only when there are share users and bindShareInfo has made the share row visible. Width
     * per user is the 47dp column plus 10dp spacing, rounded to 58dp, plus 10dp. Example: 3 users
     * gives 3 × 58 + 10 = 184dp, each term converted to pixels separately.
     */
    private void refreshShareHeader() {
        if (null != shareUsers && !shareUsers.isEmpty() && shareInfoLayout.getVisibility() == View.VISIBLE) {
            ViewGroup.LayoutParams parms = shareGrid.getLayoutParams();
            parms.width = shareUsers.size() * ResourceUtils.ScreenUtils.dpToPx(58.0F) + ResourceUtils.ScreenUtils.dpToPx(10.0F);
            shareGrid.setLayoutParams(parms);

            // 这里每一列都是一个图标
            shareGrid.setNumColumns(shareUsers.size());
            // 图标的宽度
            shareGrid.setColumnWidth(ResourceUtils.ScreenUtils.dpToPx(47.0F));

            shareGrid.setHorizontalSpacing(ResourceUtils.ScreenUtils.dpToPx(10.0F));

            shareGrid.setStretchMode(GridView.NO_STRETCH);

            // 滑动到最右侧
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    shareScrollView.arrowScroll(View.FOCUS_RIGHT);
                }
            }, 50);

            // The adapter is created on the first refresh and then reused, with the list handed
            // over again before notifying.
            if (shareAdapter == null) {
                shareAdapter = new FileSharePersonAdapter(activity, shareUsers);
                shareGrid.setAdapter(shareAdapter);
            } else {
                shareAdapter.setPersons(shareUsers);
                shareAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Online preview wins when a preview URL is known; otherwise a third-party file goes through
     * the quick upload check; with neither route, nothing happens.
     */
    private void startPreview() {
        if (canPreviewOnline()) {
            fileDownloadPresenter.openPreview(mFileInfo, activity);
        } else if (isThirdPartyPreview()) {
            // Cancelable dialog, dismissed by onFileLoaded on failure or by onDetailLoaded after
            // the reload.
            LoadingDialogHelper.getInstance().showLoadingResCancelable(activity, R.string.loading_wait, true, false);
            //三方服务展示的 只读文件，快速秒传成功后直接预览
            FileUploadHelper.checkThirdPreview(mFileInfo, (result, kdFileInfo, path, needCopy) ->
                    onFileLoaded(result, kdFileInfo, path, needCopy));
        }
    }

    /**
     * 开始下载
     */
    private void startDownload() {
        // Set before the presenter starts, so a cancel tap during startup already sees a running
        // download.
        isDownloading = true;
        // The next index for this download name is stored on the file before the presenter
        // receives it.
        int index = DownloadCacheManager.getNextIndex(mFileInfo.getDownloadFileNameCompat());
        mFileInfo.setFileNameRepeatValue(index);
        fileDownloadPresenter.startDownload(mFileInfo);
    }

    //取消下载
    private boolean cancelRunningDownload() {
        if (!isDownloading) {
            //文件不是正在下载，不处理
            return false;
        }

        // 取消下载
        pauseDownload();

        // 重置状态
        resetDownloadState();

        // 取消下载后关闭预览页面
        if (isPptShare) {
            activity.finish();
        }
        return true;
    }
    /**
     * Also called from onDestroyView; stopDownload always runs, while the view updates are skipped
     * when bindViews never ran because onShow returned early.
     */
    private void resetDownloadState() {
        isDownloading = false;
        fileDownloadPresenter.stopDownload();
        if (actionButton != null && downloadProgressBar != null && progressTextView != null) {
            actionButton.setEnabled(!isFileLocked());
            actionButton.setVisibility(shouldHideActionButton() ? View.INVISIBLE : View.VISIBLE);
            actionButton.setText(getActionButtonText());

            downloadProgressBar.setProgress(0);
            // Progress text and bar go back to 0 so a later download starts from an empty display.
            progressTextView.setText(activity.getResources().getString(R.string.file_download_percent, 0));

            downloadProgressLayout.setVisibility(View.GONE);
            progressTextView.setVisibility(View.GONE);
            supportPreviewLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hidden whenever allowWebPreview is false, or for a read-only file with neither an online URL
     * nor a third-party route. Example: read-only file, empty previewUrl, not third party gives
     * INVISIBLE.
     */
    private boolean shouldHideActionButton() {
        return (isReadOnlyFile() && !canPreviewOnline() && !isThirdPartyPreview())
                || !allowWebPreview;
    }

    /**
     * Only a read-only file with a preview route shows the online-preview label;
     * onActionButtonClick compares the button text with that same string to choose its branch.
     */
    private String getActionButtonText() {
        String text = ResourceUtils.getString2(R.string.tip_spec_file_download);
        if (isReadOnlyFile() && (canPreviewOnline() || isThirdPartyPreview())) {
            text = ResourceUtils.getString2(R.string.tip_online_preview);
        }
        return text;
    }

    /**
     * Runs as the reload callback after a quick upload; when the refreshed detail still has no
     * preview URL the user gets a toast instead.
     */
    private void previewFileOnline() {
        if (canPreviewOnline()) {
            fileDownloadPresenter.openPreview(mFileInfo, activity);
        } else {
            ToastUtils2.showToast(activity, R.string.toast_27);
        }
    }

    /**
     * 初始化界面的view
     */
    private void bindViews() {
        fileNameView = (TextView) activity.findViewById(R.id.fileName);
        fileSizeView = (TextView) activity.findViewById(R.id.fileSize);
        actionButton = (TextView) activity.findViewById(R.id.actionBtn);
        supportPreviewLayout = activity.findViewById(R.id.supportPreviewLL);
        supportPreviewText1 = (TextView) activity.findViewById(R.id.support_preview_text1);
        supportPreviewText2 = (TextView) activity.findViewById(R.id.support_preview_text2);
        castIconView = (CastIconView) activity.findViewById(R.id.fag_xtfile_cast);
        portraitView = (ImageView) activity.findViewById(R.id.file_portrait_iv);
        userNameView = (TextView) activity.findViewById(R.id.file_username_tv);
        progressTextView = (TextView) activity.findViewById(R.id.tv_filepreview_prograss);
        dpiView = (TextView) activity.findViewById(R.id.file_dpi_tv);
        shareInfoLayout = (RelativeLayout) activity.findViewById(R.id.layout_share_info);
        layoutAll = (View) activity.findViewById(R.id.layout_all);
        shareScrollView = (HorizontalScrollView) activity.findViewById(R.id.file_scrollView);
        shareGrid = (GridView) activity.findViewById(R.id.file_gridView_header);//展示若干gridItem
        downloadProgressLayout = (LinearLayout) activity.findViewById(R.id.ll_download_progress);
        cancelDownloadView = (ImageView) activity.findViewById(R.id.iv_cancel_down);
        downloadProgressBar = (ProgressBar) activity.findViewById(R.id.downloadProgress);
        fileIconView = (ImageView) activity.findViewById(R.id.fileIcon);

        readCountView = (TextView) activity.findViewById(R.id.tv_readcount);
        readCountLayout = (RelativeLayout) activity.findViewById(R.id.layout_readcount);

        // Kept disabled until the lock check further down enables it.
        actionButton.setEnabled(false);
        actionButton.setText(getActionButtonText());

        refreshFileName();

        long fileLength = mFileInfo.getFileLength();
        // A length of zero or less hides the size instead of showing zero bytes.
        if (fileLength <= 0) { // 文件没有长度
            fileSizeView.setVisibility(View.INVISIBLE);
        } else {
            fileSizeView.setVisibility(View.VISIBLE);
            fileSizeView.setText(StringUtils2.formatFileSize(String.valueOf(fileLength)));
        }

        // Returns a drawable id chosen from extension, encryption and smart-doc flags; only the
        // image icon leads to a remote W260 thumbnail, with the icon as placeholder.
        int icon = ImageUitls.computeModeFlags(mFileInfo.getFileExt(), true, mFileInfo.isEncrypted(), mFileInfo.isSmartDoc());
        //如果为图片则取260地址缩略图
        if (icon == R.drawable.v10_file_icon_image) {
            String imgUrl = YzjRemoteUrlAssembler.getDownloadUrl(mFileInfo.getFileId(), YzjRemoteUrlAssembler.DownloadType.W260, mFileInfo.getBizKey());
            ImageLoaderUtils.displayImageOptional(activity, imgUrl, fileIconView, icon, false);
        } else {
            fileIconView.setImageResource(icon);
        }
        // Position indexes straight into shareUsers, the same list the adapter was given in
        // refreshShareHeader.
        shareGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (shareUsers == null || shareUsers.isEmpty()) {
                    return;
                } else {
                    openUserProfile(shareUsers.get(position).id,shareUsers.get(position));
                }
            }
        });

        downloadProgressBar.setMax(100);
        actionButton.setOnClickListener(this);
        castIconView.setOnClickListener(this);
        readCountLayout.setOnClickListener(this);
        portraitView.setOnClickListener(this);
        shareInfoLayout.setOnClickListener(this);
        cancelDownloadView.setOnClickListener(this);
        activity.getTitleBar().setTopRightClickListener(this);

        // 锁定的加密文件不显示更多菜单
        boolean isFileLocked = isFileLocked();
        // This block can show the more button for any file with an id; the read-only check below
        // decides its final state.
        if (!isFileLocked && !StringUtils2.isNullOrEmpty(mFileInfo.getFileId())) {
            activity.getTitleBar().setRightBtnText(R.string.more);
            activity.getTitleBar().setRightBtnStatus(View.VISIBLE);
        }
        actionButton.setBackgroundResource(R.drawable.selector_file_download);
        readCountView.setTextColor(activity.getResources().getColor(R.color.file_common));
        actionButton.setEnabled(!isFileLocked);
        actionButton.setVisibility(shouldHideActionButton() ? View.INVISIBLE : View.VISIBLE);
        // Final state of the more button: visible only for a file that is neither locked nor
        // read-only.
        if (!isFileLocked && !mFileInfo.isReadOnly()) {
            activity.getTitleBar().setRightBtnText(R.string.more);
            activity.getTitleBar().setRightBtnStatus(View.VISIBLE);
        } else {
            // 锁定或只读的文件不显示更多菜单按钮
            activity.getTitleBar().setRightBtnStatus(View.GONE);
        }

        // Evaluated with previewUrl still null, so the icon stays hidden until onDetailLoaded
        // calls this again.
        updateCastIcon(isFileLocked);

        bindYunSourceInfo();
    }

    /**
     * Shows either the remote-source block or the main layout, never both, depending on whether
     * the file has a YunFileBean.
     */
    private void bindYunSourceInfo() {
        yunSourceLayout = activity.findViewById(R.id.xtfile_ll_yun_file_source);
        yunSourceTitle = (CommonListItem) activity.findViewById(R.id.xtfile_item_yun_source_title);
        yunSourceDetail = (CommonListItem) activity.findViewById(R.id.xtfile_item_yun_source_detail);
        YunFileBean yunFileBean = mFileInfo.getYunFile();
        if (yunFileBean == null) {
            yunSourceLayout.setVisibility(View.GONE);
            layoutAll.setVisibility(View.VISIBLE);
        } else {
            yunSourceLayout.setVisibility(View.VISIBLE);
            layoutAll.setVisibility(View.GONE);
            yunSourceTitle.getSmallTitleHolder().setTitle(R.string.fag_xtfile_viewer_yunfile_from_text);
            yunSourceDetail.getContactInfoHolder().setIcon(R.drawable.folder_icon_public_file);
            yunSourceDetail.getContactInfoHolder().setTitle(yunFileBean.getFolder_name());
            // The owner subtitle is added only when an owner name exists; otherwise the item shows
            // just the folder name.
            if (!TextUtils.isEmpty(yunFileBean.getOwner_name())) {
                yunSourceDetail.getContactInfoHolder().setSubtitle(ResourceUtils.getString2(R.string.fag_xtfile_viewer_yunfile_folder_owner) + yunFileBean.getOwner_name());
            }
        }
        // The listener is attached even when the block is hidden and checks the URL at click time,
        // showing a toast when it is absent.
        yunSourceDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFileInfo.getYunFile() != null && !TextUtils.isEmpty(mFileInfo.getYunFile().getUrl())) {
                    WebLauncher.openUrlTitled(activity, mFileInfo.getYunFile().getUrl(), ResourceUtils.getString2(R.string.file_preview_text));
                } else {
                    ToastUtils2.showToast(activity, R.string.search_tips_ext3);
                }
            }
        });
    }

    /**
     * 加载文件详情
     */
    private void loadFileDetail() {
        //加载文件详情，得到文件的作者，打开方式，下载次数等信息
        LoadingDialogHelper.getInstance().showLoadingResCancelable(activity, R.string.please_waiting, false, false);
        // The null-callback load path; onDetailLoaded dismisses the non-cancelable dialog shown
        // just above.
        if (mFileInfo != null) {
            fileDownloadPresenter.prepareAndLoad(personDetail, mFileInfo, null);
        }
    }

    /**
     * 检查是否需要自动下载.
     */
    private void checkAutoDownload() {
        // With the startDownload extra, the action button is clicked for the user after 500ms.
        // Details may not have arrived by then, so the label comes from bindViews. Example: a file
        // that is not read-only shows the download label and takes the cache or download branch.
        Intent intent = activity.getIntent();
        boolean shouldDownload = intent.getBooleanExtra("startDownload", false);
        if (shouldDownload) {
            actionButton.setEnabled(!isFileLocked());
            actionButton.setVisibility(shouldHideActionButton() ? View.INVISIBLE : View.VISIBLE);

            // 延迟模拟点击操作按钮
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onActionButtonClick();
                }
            }, 500);
        }
    }

    private void onPreviewTextClick() {
        startPreview();
    }

    /**
     * 人头像已经名字文本框点击事件
     *
     */
    private void openShareOwnerList() {
        // The list opens only after the detail reported uploads; the owner name falls back to
        // personDetail.name, and the user id prefers personDetail.wbUserId over the file's owner
        // id. The analytics event is sent either way.
        if (uploadCount > 0) {
            Intent intent = new Intent(activity,
                    MyAllFilesActivity.class);
            intent.putExtra("extra_groupid",
                    mFileInfo.getGroupId());

            intent.putExtra("extra_user_name", mFileInfo
                    .getOwnerName() == null ? personDetail.name
                    : mFileInfo.getOwnerName());

            String userId = personDetail != null ? personDetail.wbUserId
                    : mFileInfo.getOwnerId();

            intent.putExtra("extra_user_id", userId);
            activity.startActivity(intent);
        }

        AnalyticsUtils.trackEvent("file_shareowner_info");
    }

    /**
     * The button text selects the branch: the online-preview label goes to startPreview; any other
     * label means open the cached copy or start a download.
     */
    private void onActionButtonClick() {
        if (TextUtils.equals(ResourceUtils.getString2(R.string.tip_online_preview),
                actionButton.getText().toString())) {
            // Preview conditions are checked again, because the label may be stale; when they no
            // longer hold, the click does nothing.
            if ((canPreviewOnline() || isThirdPartyPreview()) && isReadOnlyFile()) {
                startPreview();
            }
            return;
        }
        // 在线预览和下载按钮共用一个，需要判断下当前文字是否显示为下载
        if (DownloadCacheManager.isDownloaded(mFileInfo)) {
            //文件已下载，再次检查文件是否被删除。如果被删除，更新状态
            String filePath = DownloadCacheManager.getFinalFilePath(mFileInfo);
            if (TextUtils.isEmpty(filePath) || !FileChecker.fileExists(filePath)) {
                ToastUtils2.showToast(activity, R.string.fm_file_delete);
                // The stale cache entry is removed and the label reset, so the next click starts a
                // fresh download.
                FileOpener.deleteCachedFile(filePath);
                actionButton.setText(R.string.tip_spec_file_download);
            } else {
                openDownloadedFile();
            }
        } else {
            // Zero or less free space is reported as missing storage permission; less than the
            // file length is reported as low memory. Example: 5 MB free for an 8 MB file shows the
            // low-memory toast.
            long availableSpace = FileOpener
                    .getAvailableStorageBytes();
            if (availableSpace <= 0) {
                ToastUtils2.showToast(activity, R.string.tip_no_storage_perm);
            } else if (availableSpace < mFileInfo.getFileLength()) {
                ToastUtils2.showToast(activity, R.string.file_tip_no_enough_memory);
            } else {
                startDownload();
                // Reports operation code 1 for this file to the server, where onShow reports code
                // 0.
                requestDownload(1);
            }
        }
    }

    /**
     * Share mode returns the cached path as RESULT_OK and finishes; otherwise the file is opened
     * through FileOpener, which reports its own errors.
     */
    private void openDownloadedFile() {
        if (isPptShare) {//如果是分享出去   return to preActivity  并携带数据
            Intent intent = new Intent();
            intent.putExtra("extra_share_file",
                    DownloadCacheManager.getFinalFilePath(mFileInfo));
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        } else { //打开文件操作
            FileOpener.openFileReportError(activity, mFileInfo);
        }
    }

    /**
     * 刷新view：刷新文件名称
     */
    private void refreshFileName() {
        if (mFileInfo != null) {
            // An empty download name is shown as the unknown-file string.
            fileNameView.setText(TextUtils.isEmpty(mFileInfo.getDownloadFileNameCompat()) ? ResourceUtils.getString2(R.string.unknown_file) : mFileInfo.getDownloadFileNameCompat());
        }
    }

    /**
     * 刷新view：刷新actionButton的文字
     */
    private void refreshActionButton() {
        // Also driven by the EmptyLegacyModel event; a cached file always gets the open label,
        // which onActionButtonClick treats as a non-preview label.
        actionButton.setEnabled(!isFileLocked());
        actionButton.setVisibility(shouldHideActionButton() ? View.INVISIBLE : View.VISIBLE);
        String actionText = DownloadCacheManager.isDownloaded(mFileInfo)
                ? ResourceUtils.getString2(R.string.file_open_file)
                : getActionButtonText();
        actionButton.setText(actionText);
    }

    private boolean isFileLocked() {
        // A file counts as locked only when it is both owned by others and encrypted.
        return FileOpener.isOwnedByOthers(mFileInfo) && isEncrypted;
    }

    /**
     * 刷新view：刷新文件预览提示文字
     */
    private void updatePreviewHint() {
        // Read-only with a preview route: hint hidden when web preview is allowed, download tip
        // otherwise. Read-only without a route: only-open tip. A normal file with a route gets the
        // download tip; without one, the only-open tip.
        if (isReadOnlyFile()) {// 只读
            if (canPreviewOnline() || isThirdPartyPreview()) {
                if (allowWebPreview) {
                    hideSupportPreview();
                } else {
                    // 不允许在线预览，还是要展示下载
                    showDownloadTip();
                }
            } else {
                //显示：部分文件可打开
                showOnlyOpenTip();
            }

        } else {// 正常
            if (canPreviewOnline() || isThirdPartyPreview()) {
                showDownloadTip();
            } else {
                //显示：部分文件可打开
                showOnlyOpenTip();
            }
        }
    }

    /**
     * 功能:显示 被分享的次数   阅读次数
     */
    private void bindShareInfo(int dpi, int readCount) {
        // Does nothing without personDetail, so route launches never show read counts or sharer
        // info. The dpi argument receives the upload count.
        if (personDetail != null) {

            // 阅读次数
            if (readCount <= 0) {
                readCountLayout.setVisibility(View.GONE);
            } else {
                readCountLayout.setVisibility(View.VISIBLE);
                readCountView.setText(activity.getResources().getString(R.string.file_read_count, readCount));
            }

            // 显示分享文件的人
            if (personDetail == null) {
                shareInfoLayout.setVisibility(View.GONE);
            } else {
                shareInfoLayout.setVisibility(View.VISIBLE);
                userNameView.setText(personDetail.name);
                //显示头像和其他工作圈的分享数量
                dpiView.setText(activity.getResources().getString(R.string.file_devote_file, dpi));
                String imageId = personDetail.photoUrl;
                // The photo URL gets a 180 size parameter before loading into the portrait.
                imageId = ImageLoaderUtils.appendSpecParam(imageId, 180);
                ImageLoaderUtils.displayPeopleImage(activity, imageId, portraitView);
            }
        }
    }

    private void updateCastIcon(boolean isFileLocked) {
        // While casting is enabled the icon is hidden; otherwise it shows only for an unlocked,
        // non-read-only file with an online preview URL.
        if (CastManager.getInstance().isCastEnabled()) {
            castIconView.setVisibility(View.GONE);//隐藏
        } else {
            boolean isCanPreview = canPreviewOnline() && !isReadOnlyFile();
            castIconView.setVisibility(isFileLocked || !isCanPreview ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * 重新加载文件详情，加载完成后执行回调
     */
    @SuppressWarnings("unchecked")
    private void reloadDetail(Runnable r) {
        if (mFileInfo != null) {
            // Uses loadDetail rather than prepareAndLoad and hands the runnable through, so
            // onDetailLoaded runs it after refreshing the views.
            fileDownloadPresenter.loadDetail(personDetail, mFileInfo, r);
        }
    }

    private String getString(int id) {
        return activity.getResources().getString(id);
    }

    @SuppressWarnings("unchecked")
    private void requestDownload(int h) {
        if (mFileInfo != null) {
            // The operation code is passed to the presenter unchanged; nothing is sent while
            // mFileInfo is null.
            fileDownloadPresenter.sendFileOperation(h, mFileInfo);
        }
    }

    /**
     * Any parse failure, including null input, returns 0.
     */
    private long parseLongSafe(String longStr) {
        long result = 0;
        try {
            result = Long.valueOf(longStr);
        } catch (Exception e) {
            // 长整型转换异常
        }
        return result;
    }

    /******************* 文件 业务处理 start *****************************/

    //暂停下载
    private void pauseDownload() {
        fileDownloadPresenter.pauseDownload();
    }

    //恢复下载
    private void resumeDownload() {
        fileDownloadPresenter.resumeDownload();
    }

    @Override
    public void onDownloadError() {
        ToastUtils2.showToast(activity, R.string.file_download_error);
        actionButton.setEnabled(!isFileLocked());
        actionButton.setVisibility(shouldHideActionButton() ? View.INVISIBLE : View.VISIBLE);
        downloadProgressBar.setProgress(0);
        downloadProgressLayout.setVisibility(View.GONE);
        progressTextView.setVisibility(View.GONE);
        supportPreviewLayout.setVisibility(View.VISIBLE);
        actionButton.setText(getActionButtonText());
    }

    @Override
    public void onDetailLoaded(FileDetail myFileDetail, Runnable r) {
        // Late results after the activity is gone are dropped before any view is touched.
        if (ActivityUtils.isActivityGone(activity)) return;
        LoadingDialogHelper.getInstance().dismissLoading();
        if (myFileDetail != null) {
            mFileDetail = myFileDetail;
            // The file info absorbs the detail first, so previewUrl is read from the updated file
            // info.
            mFileInfo.updateFileDetail(mFileDetail);
            previewUrl = mFileInfo.getPreviewUrl();
            uploadCount = mFileDetail.uploadCount;

            shareUsers = mFileDetail.personDetailList;

            if (shareUsers != null) {
                // Sharer info is bound only when the detail carries a person list.
                bindShareInfo(uploadCount, myFileDetail.readCount);
            }
            //详情里的分发用户多于已获取到的人员时，补拉缺失的人员信息
            if (personDetail != null && mFileDetail != null && mFileDetail.users != null && mFileDetail.users.size() > 0) {
                int total = shareUsers == null ? 0 : shareUsers.size(); //已经渲染应该获取到的人数
                //如果文件详情里面的user人数多于总人数   说明没拉到对应的数据
                if (total < mFileDetail.users.size()) {
                    // Missing ids are the detail's users minus the wbUserIds of persons already
                    // loaded. Example: users [a, b, c] with a and b loaded leaves [c]; for an
                    // external person it becomes c_ext and is fetched on the general executor,
                    // otherwise loaded by PersonLoader.
                    final List<String> missingUsers = new ArrayList<>(mFileDetail.users);
                    for (int i = 0; i < total; i++) {
                        missingUsers.remove(shareUsers.get(i).wbUserId);
                    }
                    // 同步用户数据到缓存里机本地库
                    if (personDetail.isExtPerson()) {
                        for (int i = 0; i < missingUsers.size(); i++) {
                            missingUsers.set(i, missingUsers.get(i) + "_ext");
                        }
                        IMExecutors.getGeneralExecutor().submit(new Runnable() {
                            @Override
                            public void run() {
                                //通过拿接口把人员信息拿下来
                                ActivityIntentTools.fetchPersonsByIds(missingUsers);
                            }
                        });
                    } else {
                        PersonLoader.getInstance().loadPersonsAsync(missingUsers, 1);
                    }
                }
            }
            //渲染头部的头像
            refreshShareHeader();
        } else {
            // A failed load clears the preview URL, so canPreviewOnline becomes false, and binds
            // zero counts, which hides the read-count row.
            previewUrl = "";
            bindShareInfo(0, 0);
        }

        // These refreshes follow the previewUrl update, since the cast icon, hint and button all
        // read canPreviewOnline.
        updateCastIcon(isFileLocked());

        updatePreviewHint();

        refreshFileName();

        refreshActionButton();

        // The callback runs last, so previewFileOnline sees the refreshed preview URL.
        if (r != null) {
            r.run();
        }
    }

    @Override
    public void onShow() {
        // A missing file info ends the page before registering or binding, which is why
        // resetDownloadState guards its view access.
        if (mFileInfo == null) {
            ToastUtils2.showToast(activity, R.string.file_error);
            activity.finish();
            return;
        }
        // Registered before the views are bound; onActionBtnUpdate then refreshes the button on
        // the main thread.
        EventBus.getDefault().register(this);

        //1:初始化view操作
        bindViews();
        //2:检查是否需要自动下载
        checkAutoDownload();
        //3:通知服务端 对当前文件做出操作
        requestDownload(0);
        //4:加载文件详情，得到文件的作者等信息(包含下载次数)
        //接口 获取文件信息
        loadFileDetail();
    }

    /**
     * 显示下载中...
     */
    @Override
    public void showLoading() {
        // Disables the button and swaps the hint for the progress row while the presenter
        // downloads.
        actionButton.setEnabled(false);
        downloadProgressLayout.setVisibility(View.VISIBLE);
        progressTextView.setVisibility(View.VISIBLE);
        supportPreviewLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * 隐藏下载中...
     */
    @Override
    public void hideLoading() {
        // Completion path: the download flag is cleared and the open label set; the cache is
        // finalised, a storage record saved, the media scanner and export notified, and then the
        // path is returned or the file opened.
        isDownloading = false;

        downloadProgressLayout.setVisibility(View.GONE);
        downloadProgressBar.setProgress(0);
        actionButton.setEnabled(!isFileLocked());
        actionButton.setVisibility(shouldHideActionButton() ? View.INVISIBLE : View.VISIBLE);

        actionButton.setText(R.string.file_open_file);

        ToastUtils2.showToast(activity, R.string.download_success);

        progressTextView.setVisibility(View.INVISIBLE);
        supportPreviewLayout.setVisibility(View.VISIBLE);

        // Called before buildStorageData and before the final path is read below.
        DownloadCacheManager.finishDownload(mFileInfo);
        YzjStorageData storageData = buildStorageData();

        //通知系统刷新相册
        String filePath = DownloadCacheManager.getFinalFilePath(mFileInfo);
        MediaFileUtils.scanMediaFile(filePath);

        //下载埋点
        FileOpener2.exportFile(filePath, storageData.fileExt, null);

        // Share mode returns the path here; otherwise openDownloadedFile opens the file, since
        // isPptShare is false on that branch.
        if (isPptShare) {//不开启打开文件页面，直接回传数据
            Intent intent = new Intent();
            intent.putExtra("extra_share_file", DownloadCacheManager.getFinalFilePath(mFileInfo));
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        } else {
            openDownloadedFile();
        }
    }

    //确定取消下载
    public boolean confirmCancelDownload() {
        if (!isDownloading) {
            //文件不是正在下载，不处理
            return false;
        }
        //暂停下载
        pauseDownload();

        //确认取消下载吗？弹框
        DialogUtils.createNormalDialog(activity,
                getString(R.string.tip),
                getString(R.string.file_cancel_download_file),
                ResourceUtils.getString2(R.string.custom_dialog_reg_device_negative),
                new MyDialogBase.ButtonClickListener() {
                    //取消
                    @Override
                    public void onBtnClick(View btnView) {
                        // 恢复下载
                        resumeDownload();
                    }
                },
                ResourceUtils.getString2(R.string.custom_dialog_reg_device_positive),
                new MyDialogBase.ButtonClickListener() {
                    @Override
                    public void onBtnClick(View btnView) {
                        // 重置状态
                        resetDownloadState();
                        // 关闭预览页面
                        if (isPptShare) {
                            activity.finish();
                        }
                    }
                }, true, true);
        return true;
    }

    @Override
    public void onProgress(int prograss) {
        // Values are percentages on the 0–100 scale set by setMax in bindViews.
        downloadProgressBar.setProgress(prograss);
        progressTextView.setText(
                activity.getResources().getString(R.string.file_download_percent, prograss));
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onActionBtnUpdate(EmptyLegacyModel update) {
        refreshActionButton();
    }

    /******************* 文件 业务处理 end *****************************/

    //---------------------视图单击处理事件    begin................
    @Override
    public void onClick(View v) {
        // Dispatch by view id; unmatched ids are ignored.
        int id = v.getId();
        if (id == R.id.actionBtn) {
            onActionButtonClick();
        } else if (id == R.id.btn_right) {
            // The dialog and its presenter are built once with the current mFileInfo; the config
            // is rebuilt from mFileInfo on every click.
            if (shareDialog == null) {
                shareDialog = new FileShareDialog(activity, new WebFilePresenter(activity, mFileInfo));
            }
            shareDialog.setConfig(ShareFileConfig.withParams(!allowWebPreview, mFileInfo, 0));
        } else if (id == R.id.fag_xtfile_cast) {
            AnalyticsUtils.trackEvent("projective_file_on");
            CastManager.getInstance().openCast(activity);
        } else if (id == R.id.file_portrait_iv || id == R.id.layout_share_info) {
            openShareOwnerList();
        } else if (id == R.id.iv_cancel_down) {
            //取消下载
            boolean state = cancelRunningDownload();
            Logger.d("CancelDown", "state:" + state);
        } else if (id == R.id.layout_readcount) {
            // Opens the recent-sharers screen for this file and records an analytics event.
            Bundle bundle = new Bundle();
            bundle.putSerializable(FileSharePersonActivity.FILE_INFO_KEY, mFileInfo);
            ActivityIntentTools.openActivityWithBundle(activity, FileSharePersonActivity.class, bundle);
            AnalyticsUtils.trackEvent("file_shareperson_recent");
        } else if (id == R.id.support_preview_text2) {
            onPreviewTextClick();
        }
    }

    //---------------------视图单击处理事件    end................>>>>

    @Override
    public void onDestroyView() {
        // Stops the presenter's download and unregisters from EventBus before dismissing any
        // loading dialog.
        resetDownloadState();
        EventBus.getDefault().unregister(this);
        LoadingDialogHelper.getInstance().dismissLoading();
    }

    /**
     * Public entry for a person-sync event: when fewer share users are shown than the detail
     * lists, it queries the local person cache by all user ids on the general executor and posts
     * the result back.
     */
    public void onSyncPersonEvent() {
        if (personDetail == null) {
            return;
        }
        // Needs a loaded detail with at least one user; otherwise there is nothing to compare.
        if (mFileDetail == null || mFileDetail.users == null || mFileDetail.users.size() <= 0) {
            return;
        }
        int total = shareUsers == null ? 0 : shareUsers.size(); //已经渲染应该获取到的人数
        //如果文件详情里面的user人数多于总人数   说明没拉到对应的数据
        if (total >= mFileDetail.users.size()) {
            return;
        }
        IMExecutors.getGeneralExecutor().submit(new Runnable() {
            @Override
            public void run() {
                //从本地缓存查询人员信息
                List<PersonDetail> shareUsersSync = PersonCacheHelper.getInstance().queryByWbUserIds(mFileDetail
                                .users, personDetail.isExtPerson(),
                        false);

                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // shareUsers is cleared and refilled in place on the handler thread, then
                        // the header is redrawn from it.
                        if (shareUsers == null) {
                            shareUsers = new ArrayList<>();
                        }
                        shareUsers.clear();
                        shareUsers.addAll(shareUsersSync);
                        refreshShareHeader();
                    }
                });
            }
        });
    }
}
