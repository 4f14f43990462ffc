/*
 * Drives the "my files" screen of MyFileActivity: it reads launch flags from the activity's
 * intent, builds a list with a header of shortcut rows and a loading footer, and fills it with the
 * user's recent files. The constructor only reads flags; initView must run next, because it binds
 * the views every other method uses, then requests the server's recent list through
 * FileTransferViewModel. When that request fails, the locally saved "recent_doc" list is loaded
 * instead. A successful server result replaces recentFiles and, outside pptShare mode, is saved
 * back as the local list. Taps toggle a selection, return a file as the activity result for
 * sharing, or open a preview, and onActivityResult completes the screen for request codes 4 and
 * 100.
 */
package com.melvenix.android.ui.viewholder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.ui.activity.MultiImagesFrameActivity;
import com.melvenix.android.ui.activity.MyFileActivity;
import com.melvenix.android.ui.adapter.MyFileListAdapter;
import com.melvenix.android.ui.view.LoadingFooter;
import com.melvenix.android.ui.viewmodel.FileTransferViewModel;
import com.melvenix.android.util.ImageListUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.message.openserver.DocQueryRequest;
import com.dornemex.eas.eclite.ui.FilePreviewActivity;
import com.dornemex.eas.eclite.ui.MyFileListActivity;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.dornemex.eas.eclite.ui.utils.FileShareUtils;
import com.galvonex.filemanager.icon.FileOpener;
import com.galvonex.framework.router.Router;
import com.galvonex.utils.dialog.DialogUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

import ru.truba.touchgallery.bean.ImageInfo;

/**
 * <p>
 * 我的文件列表默认显示的item
 * </p>
 *
 */
public class MyFileListHolder extends BaseViewHolder implements View.OnClickListener,
        FileTransferViewModel.FileTransferCallback, FileTransferViewModel.FileTransferListener {

    /**
     * 最近列表加载更多脚部
     */
    private LoadingFooter loadingFooter;
    /**
     * 将文件发送会话的按钮
     */
    private TextView sendButton;
    /**
     * Hidden by applyGotoDir; when clicked, sends the selection with each file marked as
     * encrypted.
     */
    private TextView sendSecretButton;
    private LinearLayout sendFileLayout;
    /**
     * Read in applyGotoDir, defaulting to true, and forwarded to MyFileListActivity by
     * openMyFileList.
     */
    private boolean showSecFile;
    private RelativeLayout myComputerView;
    private RelativeLayout uploadView;
    private RelativeLayout downloadView;
    private RelativeLayout collectionView;

    /**
     * Position 0 holds the header view, so adapter positions are one less than list positions.
     */
    private ListView recentListView;

    private MyFileListAdapter adapter;
    private LinearLayout noRecentLayout;
    private LinearLayout firstLineLayout;

    /**
     * Backing list shared with the adapter and filled in place, so notifyDataSetChanged shows
     * changes; selection positions are indices into it.
     */
    private List<KdFileInfo> recentFiles = new ArrayList<>();

    /**
     * Copy of the server result tagged "recent_doc", handed to the presenter for local storage.
     */
    private List<KdFileInfo> recentDocs = new ArrayList<>();

    private MyFileActivity activity;
    //是否选择文件模式
    private boolean selectFileMode;
    //以下两个参数是共享文件用
    private boolean pptShare;
    /**
     * Only used with pptShare: when true, a tap returns the server file id and name instead of a
     * local path.
     */
    private boolean resultFileId;
    //我的文件
    private boolean fromApplication;
    //是否是js 格式打开
    private boolean fromJs;

    /**
     * Server results come back through onFileResult or onRequestFail, and local loads through
     * onFilesLoaded or onLoadFail.
     */
    private FileTransferViewModel presenter;

    /**
     * Views stay null here; initView binds them before any click or callback can use them.
     */
    public MyFileListHolder(MyFileActivity activity) {
        this.activity = activity;
        this.selectFileMode = activity.getIntent().getBooleanExtra("selectFileMode", false);
        this.pptShare = activity.getIntent().getBooleanExtra("pptShare", false);
        this.resultFileId = activity.getIntent().getBooleanExtra("result_file_id", false);
        this.fromApplication = activity.getIntent().getBooleanExtra("fromApplication", false);
        this.fromJs = activity.getIntent().getBooleanExtra("extra_from_js", false);

        presenter = new FileTransferViewModel();
        presenter.setListener(this);
        presenter.setCallback(this);
    }

    /**
     * 直接跳转到目录
     */
    private void applyGotoDir() {
        // Set before any performClick below, so openMyFileList forwards this value.
        showSecFile = activity.getIntent().getBooleanExtra("extra_show_secfile", true);
        sendButton.setText(ResourceUtils.getString(R.string.act_multi_image_choose_tv_send_image_text));
        sendSecretButton.setVisibility(View.GONE);
        //设置分割线不显示
        activity.findViewById(R.id.view_divide).setVisibility(View.GONE);
        // performClick goes through onClick, so a direct jump gets the same navigation and
        // analytics as a tap; null or an unknown value opens nothing.
        String gotoDir = activity.getIntent().getStringExtra("extra_goto_dir");
        if (gotoDir == null) {
            return;
        }
        if (gotoDir.equals("mycomputer")) {
            myComputerView.performClick();
        } else if (gotoDir.equals("myupload")) {
            uploadView.performClick();
        } else if (gotoDir.equals("mydownload")) {
            downloadView.performClick();
        } else if (gotoDir.equals("mystow")) {
            collectionView.performClick();
        }
    }

    /**
     * 加载最近列表
     */
    private void loadRecentFiles() {
        // Stays Loading until onRecentFilesLoaded or onRequestFail sets TheEnd; if the
        // JSONException branch is taken, it is never reset.
        loadingFooter.setState(LoadingFooter.State.Loading);
        try {
            // Asks for the first page of 20 recent entries, newest first.
            DocQueryRequest request = new DocQueryRequest(
                "/docrest/doc/user/showmydoc");
            request.setPageIndex(0);
            request.setPageSize(20);
            request.setStartIndex(0);
            request.setNetworkId(UserPrefs.getNetworkId());
            request.setType("recent");
            request.setDesc(true);
            if (pptShare) {
                //共享文件时只取doc,pdf,ppt
                request.setFileExt(ResourceUtils.getString(R.string.share_file_ext));
            }
            // The type 4 comes back in onFileResult, but onRecentFilesLoaded does not use it.
            presenter.sendRequest(request, 4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载本地最近列表
     */
    private void loadRecentDocs() {
        // The result arrives in onFilesLoaded with type "recent_doc".
        presenter.loadFiles("recent_doc", pptShare);
    }

    /**
     * 回调到预览
     *
     * @param fileInfo
     * @param requestCode
     */
    private void previewFileForResult(KdFileInfo fileInfo, int requestCode) {
        // Request code 4 makes onActivityResult finish this screen with whatever data the preview
        // returns.
        Intent intent = new Intent(activity, FilePreviewActivity.class);
        intent.putExtra("previewfile", fileInfo);
        intent.putExtra("pptShare", pptShare);
        intent.putExtra("startDownload", true);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Selected positions are index strings into recentFiles, e.g. ["0","2"] returns the first and
     * third files. setEncrypted changes the shared objects in recentFiles, and a null entry is
     * still added to the result.
     */
    private void sendSelectedFiles(boolean showSecFile) {
        List<String> checkList = adapter.getSelectedPositions();
        if (checkList == null || checkList.isEmpty()) {
            ToastUtils2.showToast(activity, activity.getString(R.string.toast_39));
            return;
        }
        List<KdFileInfo> list = new ArrayList<>();
        int len = checkList.size();

        for (int i = 0; i < len; i++) {
            KdFileInfo fileInfo = recentFiles.get(Integer.parseInt(checkList.get(i)));
            if (null != fileInfo) {
                fileInfo.setEncrypted(showSecFile);
            }
            list.add(fileInfo);
        }

        Intent intent = new Intent();
        intent.putExtra("fileList", (Serializable) list);
        // pLink and type are copied unchanged from the launch intent so the caller gets them back.
        boolean pLink = activity.getIntent().getBooleanExtra("pLink", false);
        intent.putExtra("pLink", pLink);
        intent.putExtra("type", activity.getIntent().getStringExtra("type"));
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }


    /**
     * In pptShare mode the tap completes the screen; otherwise it only opens a viewer.
     */
    private void onFileClicked(KdFileInfo tempFileInfo) {
        if (null == tempFileInfo) {
            return;
        }

        if (pptShare) {
            if (resultFileId) {
                String ext = tempFileInfo.getFileExt();
                if (!("pdf".equalsIgnoreCase(ext)
                    || "ppt".equalsIgnoreCase(ext)
                    || "pptx".equalsIgnoreCase(ext)
                    || "pps".equalsIgnoreCase(ext)
                    || "ppsx".equalsIgnoreCase(ext)
                    || "doc".equalsIgnoreCase(ext)
                    || "docx".equalsIgnoreCase(ext))) {
                    ToastUtils2.showToast(activity, "共享文件只支持ppt、pdf、doc文件");
                    return;
                }
                // 52,428,800 bytes; a file of exactly this size passes, and only larger files are
                // rejected.
                long MAX_FILE_SIZE = 50 * 1024 * 1024;
                if (MAX_FILE_SIZE < tempFileInfo.getFileLength()) {
                    ToastUtils2.showToast(activity, "共享文件暂不支持大于50M的文件");
                    return;
                }
                Intent result = new Intent();
                result.putExtra("extra_share_file_id", tempFileInfo.getFileId()); //开启共享文件结果intent返回fileid
                result.putExtra("extra_share_file_name", tempFileInfo.getFileName());
                activity.setResult(Activity.RESULT_OK, result);
                activity.finish();
                // Sends the same result through the router as well as through setResult.
                Router.deliverResult(activity.getIntent(), result);
            } else {
                // 判断本地是否有文件
                String filePath = FileOpener.getExistingLocalPath(tempFileInfo);
                // A local copy is returned as a path at once; otherwise the preview downloads it
                // and its result comes back with code 4.
                if (!StringUtils2.isEmpty(filePath)) {
                    Intent result = new Intent();
                    result.putExtra("extra_share_file", filePath); //开启共享文件结果intent返回文件路径
                    activity.setResult(Activity.RESULT_OK, result);
                    activity.finish();
                } else {
                    // 预览完成后下载文件
                    previewFileForResult(tempFileInfo, 4);
                }
            }
        } else {
            // Images are recognised by their icon id, the same test openImagePreview uses to build
            // the gallery.
            int iconId = com.galvonex.filemanager.icon.FileIconUtils.getFileIcon(tempFileInfo.getFileExt(), false);
            if (iconId == R.drawable.v10_file_icon_image) {
                openImagePreview(tempFileInfo);
            } else {
                openFile(tempFileInfo);
            }
        }
    }

    private void openFile(KdFileInfo fileInfo) {
        Intent intent = new Intent(activity, FilePreviewActivity.class);
        intent.putExtra("previewfile", fileInfo);
        activity.startActivity(intent);
    }

    /**
     * Builds the gallery from the image entries of recentFiles only. For [doc, imgA, pdf, imgB],
     * tapping imgB gives infos [imgA, imgB] and currentPos 1, an index into infos, not
     * recentFiles.
     */
    private void openImagePreview(KdFileInfo tempInfo) {
        if (recentFiles == null || recentFiles.isEmpty()) {
            return;
        }
        int currentPos = -1;
        ArrayList<ImageInfo> infos = new ArrayList<>();
        for (KdFileInfo info : recentFiles) {
            int iconId = com.galvonex.filemanager.icon.FileIconUtils.getFileIcon(info.getFileExt(), false);
            if (iconId == R.drawable.v10_file_icon_image) {
                ImageInfo imageInfo = new ImageInfo();
                imageInfo.idOnServer = info.getFileId();
                // Any extension ending in "gif", in any case, marks the entry as a GIF.
                if (info.getFileExt().toLowerCase(Locale.ROOT).endsWith("gif")) {
                    imageInfo.isGifType = 1;
                } else {
                    imageInfo.isGifType = 0;
                }
                imageInfo.mSize = info.getFileLength();
                imageInfo.fromServer = 1;
                infos.add(imageInfo);
                // If two images share an id, the later one sets currentPos.
                if (tempInfo.getFileId().equals(info.getFileId())) {
                    currentPos = infos.size() - 1;
                }
            }
        }
        // The tapped file was not found among the images, so no gallery opens.
        if (currentPos < 0) {
            return;
        }
        ArrayList<ImageInfo> targetImageInfos = ImageListUtils.trimAround(currentPos, infos);
        // trimAround can drop entries, so the start index is looked up again by file id in the
        // trimmed list.
        int targetIndex = ImageListUtils.indexOfFileId(targetImageInfos, tempInfo.getFileId());

        MultiImagesFrameActivity.launch(activity, "", targetImageInfos, targetIndex);
    }

    /**
     * 保存最新访问的列表
     */
    private void saveRecentList(List<KdFileInfo> recentList, String type) {
        presenter.sendFiles(recentList, type);

    }

    /**
     * In pptShare mode, code 4 passes the child's result straight through; otherwise, code 100
     * merges it with this screen's selection.
     */
    private void openMyFileList(String title) {
        Intent intent = new Intent(activity, MyFileListActivity.class);
        intent.putExtra("titleName", title);
        intent.putExtra("extra_show_secfile", showSecFile);
        //以下两个参数是共享文件用
        intent.putExtra("pptShare", pptShare);
        intent.putExtra("result_file_id", resultFileId);
        intent.putExtra("selectFileMode", selectFileMode);
        if (pptShare) {
            activity.startActivityForResult(intent, 4);
        } else {
            activity.startActivityForResult(intent, 100);
        }
    }

    //选择模式Item点击
    private void toggleSelection(int pos) {
        // Positions are stored as strings, so remove takes the String overload and removes the
        // value, not an index.
        List<String> checkList = adapter.getSelectedPositions();
        boolean isCheck = false;
        isCheck = checkList.contains(String.valueOf(pos));
        String posValue = String.valueOf(pos);
        if (!isCheck) {
            checkList.add(posValue);
        } else {
            checkList.remove(posValue);
        }
        // Redraws rows so their checked state matches the updated list.
        adapter.notifyDataSetChanged();
    }

    public void initView() {
        View headView = LayoutInflater.from(activity).inflate(R.layout.myfile_listheadr, null);
        loadingFooter = new LoadingFooter(activity);
        myComputerView = (RelativeLayout) headView.findViewById(R.id.myfile_topc);
        uploadView = (RelativeLayout) headView.findViewById(R.id.myfile_upload);
        downloadView = (RelativeLayout) headView.findViewById(R.id.myfile_download);
        collectionView = (RelativeLayout) headView.findViewById(R.id.myfile_collection);
        noRecentLayout = (LinearLayout) headView.findViewById(R.id.myfile_norecent_layout);
        firstLineLayout = (LinearLayout) headView.findViewById(R.id.myfile_firstline);
        recentListView = (ListView) activity.findViewById(R.id.myfile_recent_list);
        sendButton = (TextView) activity.findViewById(R.id.myfile_sendFileBtn);
        sendSecretButton = (TextView) activity.findViewById(R.id.myfile_sendFileBtn_secret);
        sendFileLayout = (LinearLayout) activity.findViewById(R.id.myfile_linear_sendfile);

        // Header and footer are not selectable, so they never reach the item listener.
        recentListView.addHeaderView(headView, null, false);
        recentListView.addFooterView(loadingFooter.getView(), null, false);
        // Selection mode shows the send bar, hides the computer row and first line, and creates
        // the adapter with its checkable flag set.
        if (selectFileMode) {
            myComputerView.setVisibility(View.GONE);
            sendFileLayout.setVisibility(View.VISIBLE);
            firstLineLayout.setVisibility(View.GONE);
            adapter = new MyFileListAdapter(activity, recentFiles, true);
        } else {
            if (pptShare) {//共享文件时“从电脑传输“和”分割线“不显示
                myComputerView.setVisibility(View.GONE);
                firstLineLayout.setVisibility(View.GONE);
            }
            adapter = new MyFileListAdapter(activity, recentFiles, false);
        }
        recentListView.setAdapter(adapter);
        myComputerView.setOnClickListener(this);
        uploadView.setOnClickListener(this);
        downloadView.setOnClickListener(this);
        collectionView.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        sendSecretButton.setOnClickListener(this);

        recentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // 减去列表头部
                int pos = position - 1;
                if (pos >= 0) {
                    if (selectFileMode) {
                        toggleSelection(pos);
                    } else {
                        onFileClicked(recentFiles.get(pos));
                    }
                }
            }
        });
        // Starts the load before applyGotoDir, which may open a child screen at once.
        loadRecentFiles();
        applyGotoDir();
    }

    /**
     * Null or empty input keeps the current recentFiles and only shows the empty-state layout.
     */
    public void onRecentFilesLoaded(int type, List<KdFileInfo> list) {
        loadingFooter.setState(LoadingFooter.State.TheEnd);
        if (list != null && !list.isEmpty()) {
            noRecentLayout.setVisibility(View.GONE);
            recentFiles.clear();
            recentFiles.addAll(list);
            adapter.notifyDataSetChanged();
            if (!pptShare) {
                recentDocs.clear();
                for (KdFileInfo info : recentFiles) {
                    // Tags the same objects held in recentFiles, since recentDocs holds
                    // references, not copies.
                    info.setFileType("recent_doc");
                    recentDocs.add(info);
                }
                saveRecentList(recentDocs, "recent_doc");
            }
        } else {
            noRecentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Appends rather than replaces; other types are ignored.
     */
    @Override
    public void onFilesLoaded(String type, List<KdFileInfo> ret) {
        if ("recent_doc".equals(type)) {
            recentFiles.addAll(ret);
            // The empty layout shows only if both the server and local sources left the list
            // empty.
            if (!recentFiles.isEmpty()) {
                adapter.notifyDataSetChanged();
            } else {
                noRecentLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onFileResult(int type, Object obj) {
        onRecentFilesLoaded(type, (List<KdFileInfo>) obj);
    }

    @Override
    public void onLoadFail(String type) {
        noRecentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Ends the footer spinner, then falls back to the stored recent list.
     */
    @Override
    public void onRequestFail(int type) {
        loadingFooter.setState(LoadingFooter.State.TheEnd);
        loadRecentDocs();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 4 comes from the preview or the pptShare child list; its data, even null, is passed
        // on unchanged.
        if (requestCode == 4) {
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
            Router.deliverResult(activity.getIntent(), data);
        } else if (requestCode == 100) {
            Intent result = new Intent();
            if (data != null) {
                List<KdFileInfo> list = new ArrayList<>();
                Bundle bundle = data.getExtras();
                List<KdFileInfo> myFiles = (List<KdFileInfo>) bundle.get("fileList");  //我的文件

                // Files selected on this screen come first, followed by those returned from the
                // child list.
                List<String> checkList = adapter.getSelectedPositions();      //本地最近列表
                if (checkList != null && !checkList.isEmpty()) {
                    int len = checkList.size();
                    for (int i = 0; i < len; i++) {
                        list.add(recentFiles.get(Integer.parseInt(checkList.get(i))));
                    }
                }

                if (myFiles != null && !myFiles.isEmpty()) {
                    list.addAll(myFiles);
                }

                result.putExtra("fileList", (Serializable) list);
                activity.setResult(Activity.RESULT_OK, result);
                activity.finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Event name for analytics; the computer row always sets it, and the other three rows set
        // it only when fromApplication is true.
        String kdString = null;
        switch (v.getId()) {

            //个人电脑传输
            case R.id.myfile_topc:
                FileShareUtils.trackFileShare(activity);
                kdString = "myfile_extrans";
                break;
            //文件上传
            case R.id.myfile_upload:
                openMyFileList(activity.getResources().getString(R.string.myfile_upload_byme));
                if (fromApplication) {
                    kdString = "myfile_upload";
                }
                break;
            //文件下载
            case R.id.myfile_download:
                openMyFileList(activity.getResources().getString(R.string.myfile_download_byme));
                if (fromApplication) {
                    kdString = "myfile_download";
                }
                break;
            //收藏文件
            case R.id.myfile_collection:
                openMyFileList(activity.getResources().getString(R.string.myfile_collection_byme));
                if (fromApplication) {
                    kdString = "myfile_favorite";
                }
                break;
            //普通发送文件
            case R.id.myfile_sendFileBtn:
                sendSelectedFiles(false);
                break;
            //密级发送文件
            case R.id.myfile_sendFileBtn_secret:
                // The first secret send only shows the tip and clears the flag; files are sent on
                // the next click.
                if (AppPrefs.isShowSecretFileTip()) {// 首次弹窗提醒,之后不再弹
                    AppPrefs.setShowSecretFileTip(false);
                    DialogUtils.showConfirmDialog(activity
                        , ResourceUtils.getString(R.string.deptgroup_reminder)
                        , ResourceUtils.getString(R.string.secret_model_update_file_support_office_pdf_type)
                        , ResourceUtils.getString(R.string.colleague_org_str_person_btn), null);
                } else {
                    sendSelectedFiles(true);
                }
                break;
        }

        if (null != kdString) {
            AnalyticsUtils.trackEvent(kdString);
        }
    }

    @Override
    public void onDestroyView() {
        // Stops any transfer still running once the view is gone.
        presenter.cancelTransfer();

    }
}
