/*
 * Takes files shared with or opened in this activity, uploads them and saves each uploaded file
 * into the cloud disk, showing only a centered progress bar over the window. onCreate adds the
 * bar, then routes the incoming Intent by action to one of three handlers. Each handler resolves
 * URIs to local paths with TextCodec.getPath, rejects missing, empty or oversized GIF files and
 * passes the accepted paths to uploadFiles. The shared uploadCallback then calls
 * FileShareUtils.saveToCloudDisk for each returned id. Every shown outcome, success or failure,
 * ends in finishWithDelay, which hides the bar and closes the activity three seconds later.
 */
package com.galvonex.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.jgxxjs.yzj.R;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.model.FileUploadModel;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.commons.CommonConstants;
import com.dornemex.eas.eclite.ui.utils.FileShareUtils;
import com.galvonex.common.util.BitmapSaver;
import com.galvonex.common.util.TextCodec;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CollectionToCloudDiskActivity extends SwipeBackActivity {
    /**
     * Shared upload model: uploadCallback is registered on it just before an upload starts and
     * unregistered as soon as a success or failure arrives.
     */
    private FileUploadModel uploadModel = new FileUploadModel();
    private FileUploadModel.FileUploadListener uploadCallback = new FileUploadModel.FileUploadListener() {
        @Override
        public void onUploadSuccess(List<String> uploadList, List<String> uploadIdList) {
            // Unregisters before acting on the result, pairing with the register call in
            // uploadFiles.
            uploadModel.unregister(uploadCallback);
            // Each uploaded id is saved on its own, and every save callback shows its own Snackbar
            // and posts its own delayed finish, so several ids post several finish() calls. If
            // uploadIdList is empty, no save starts and this path does not call finishWithDelay.
            for (String eachId : uploadIdList) {
                KdFileInfo info = new KdFileInfo();
                info.setFileId(eachId);
                FileShareUtils.saveToCloudDisk(info, new FileShareUtils.SaveCallback() {
                    @Override
                    public void onSuccess(String fileId) {
                        Snackbar.make(getWindow().getDecorView(), R.string.save_success, Snackbar.LENGTH_LONG).show();
                        finishWithDelay();
                    }

                    @Override
                    public void onError(int errorCode, String desc) {
                        Snackbar.make(getWindow().getDecorView(), R.string.save_error, Snackbar.LENGTH_LONG).show();
                        finishWithDelay();
                    }
                });
            }
        }

        @Override
        public void onUploadFail(String localId) {
            // The failed local id is not used; a failure shows the generic save error and closes
            // the screen.
            uploadModel.unregister(uploadCallback);
            Snackbar.make(getWindow().getDecorView(), R.string.save_error, Snackbar.LENGTH_LONG).show();
            finishWithDelay();
        }
    };
    private ProgressBar progressBar = null;
    /**
     * Holds whichever payload handleSendIntent found: a Uri from EXTRA_STREAM, a String from
     * EXTRA_TEXT, or the Intent's data Uri.
     */
    private Object mData = null;

    /**
     * Hides the bar at once but posts finish() on the decor view 3000 ms later, so the last
     * Snackbar stays visible until then. progressBar must already exist, which onCreate guarantees
     * before any handler runs.
     */
    private void finishWithDelay() {
        progressBar.setVisibility(View.GONE);
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 3000);
    }

    //查找合适的父view：CoordinatorLayout或content view，否则向上查找
    private static ViewGroup findSuitableParent(View view) {
        // Holds the most recently seen plain FrameLayout while climbing. Because each new one
        // overwrites it, the outermost FrameLayout is returned when neither a CoordinatorLayout
        // nor the content view is found.
        ViewGroup fallback = null;
        do {
            if (view instanceof CoordinatorLayout) {
                // We've found a CoordinatorLayout, use it
                return (ViewGroup) view;
            } else if (view instanceof FrameLayout) {
                if (view.getId() == android.R.id.content) {
                    // If we've hit the decor content view, then we didn't find a CoL in the
                    // hierarchy, so use it.
                    return (ViewGroup) view;
                } else {
                    // It's not the content view but we'll use it as our fallback
                    fallback = (ViewGroup) view;
                }
            }

            if (view != null) {
                // Else, we will loop and crawl up the view hierarchy and try to find a parent
                final ViewParent parent = view.getParent();
                // A parent that is not a View marks the top of the hierarchy, so view becomes null
                // and the loop ends.
                view = parent instanceof View ? (View) parent : null;
            }
        } while (view != null);

        // If we reach here then we didn't find a CoL or a suitable content view so we'll fallback
        return fallback;
    }

    private void uploadFiles(List<String> pathArray) {
        // Registration comes before the upload call so the listener is attached before any result
        // can be reported.
        uploadModel.register(uploadCallback);
        uploadModel.uploadFile(pathArray, false, null, "kdyun");
    }

    /**
     * Handles ACTION_VIEW. The data Uri is resolved to a local path. The file must exist, be
     * non-empty and, for a GIF, be at most 10485760 bytes (10 × 1024 × 1024). Only then is a
     * single-file upload started and true returned. Any rejection returns false, and onCreate then
     * closes the screen after the delay.
     */
    private boolean handleViewIntent(Context context, Intent i) {
        if (i.getData() == null) {
            return false;
        } else {
            Uri uri = i.getData();
            if (uri != null) {
                String path = TextCodec.getPath(context, uri, CommonConstants.imageDir);
                // An unresolvable Uri returns false with no Snackbar.
                if (TextUtils.isEmpty(path)) {
                    return false;
                }
                File file = new File(path);
                if (!file.exists()) {
                    Snackbar.make(getWindow().getDecorView(), R.string.personcontact_select_unsupport_file_format, Snackbar.LENGTH_LONG).show();
                    return false;
                }
                if (file.length() == 0) {
                    Snackbar.make(getWindow().getDecorView(), R.string.share_file_error, Snackbar.LENGTH_LONG).show();
                    return false;
                }
                // isGif only checks the path suffix: an 11534336-byte "a.GIF" is rejected, while a
                // "a.png" of the same size uploads.
                if (isGif(path) && file.length() > 10485760L) {
                    Snackbar.make(getWindow().getDecorView(), R.string.mp_gif_over_limit, Snackbar.LENGTH_LONG).show();
                    return false;
                } else {
                    List<String> files = new ArrayList<>();
                    files.add(path);
                    uploadFiles(files);
                    return true;
                }
            } else {
                return true;
            }
        }
    }

    /**
     * Handles ACTION_SEND and any unrecognized action. The payload is looked up in order:
     * EXTRA_STREAM, then EXTRA_TEXT, then getData(), and the first non-null value is kept in
     * mData. A Uri goes through the same checks as handleViewIntent, and a text payload is
     * reported as unsupported. No payload at all returns false with no message.
     */
    private boolean handleSendIntent(Context context, Intent i) {
        if (i.getExtras() == null) {
            return false;
        } else {
            mData = i.getExtras().getParcelable(Intent.EXTRA_STREAM);
            if (mData == null) {
                mData = i.getExtras().getString(Intent.EXTRA_TEXT);
            }
            if (mData == null) {
                mData = (Object) i.getData();
            }
            if (mData != null) {
                if (mData instanceof Uri) {
                    String path = TextCodec.getPath(context, (Uri) mData, CommonConstants.imageDir);
                    if (TextUtils.isEmpty(path)) {
                        return false;
                    }
                    File file = new File(path);
                    if (!file.exists()) {
                        Snackbar.make(getWindow().getDecorView(), R.string.personcontact_select_unsupport_file_format, Snackbar.LENGTH_LONG).show();
                        return false;
                    }
                    if (file.length() == 0) {
                        Snackbar.make(getWindow().getDecorView(), R.string.share_file_error, Snackbar.LENGTH_LONG).show();
                        return false;
                    }
                    if (isGif(path) && file.length() > 10485760L) {
                        Snackbar.make(getWindow().getDecorView(), R.string.mp_gif_over_limit, Snackbar.LENGTH_LONG).show();
                        return false;
                    } else {
                        List<String> files = new ArrayList<>();
                        files.add(path);
                        uploadFiles(files);
                        return true;
                    }

                } else {
                    // Reached for a non-Uri payload, such as plain text from EXTRA_TEXT, which
                    // cannot be uploaded.
                    Snackbar.make(getWindow().getDecorView(), R.string.unsupport_format, Snackbar.LENGTH_LONG).show();
                    return false;
                }
            }
            return false;
        }
    }

    /**
     * Handles ACTION_SEND_MULTIPLE. Each EXTRA_STREAM Uri is resolved, and unresolvable Uris and
     * files that do not exist are skipped silently. A single GIF over 10485760 bytes aborts the
     * whole batch before anything is uploaded. The remaining paths go up together in one
     * uploadFiles call.
     */
    private boolean handleSendMultipleIntent(Context context, Intent i) {
        if (i.getExtras() == null) {
            return false;
        } else {
            List<String> uris = new ArrayList<>();
            ArrayList<Uri> tmpUris = i.getExtras().getParcelableArrayList(Intent.EXTRA_STREAM);
            if (tmpUris != null && !tmpUris.isEmpty()) {
                for (Uri item : tmpUris) {
                    String localPath = TextCodec.getPath(context, item, CommonConstants.imageDir);
                    if (TextUtils.isEmpty(localPath)) {
                        continue;
                    }
                    File file = new File(localPath);
                    // Size here comes from BitmapSaver.getFileSize, whereas the single-file
                    // handlers use File.length.
                    if (isGif(localPath) && BitmapSaver.getFileSize(localPath) > 10485760L) {
                        Snackbar.make(getWindow().getDecorView(), R.string.mp_gif_over_limit, Snackbar.LENGTH_LONG).show();
                        return false;
                    }
                    if (file.exists()) {
                        uris.add(localPath);
                    }
                }
            }
            // When every Uri was skipped, or none was sent, the user sees the unsupported-format
            // message and false is returned.
            if (!ResourceUtils.isEmpty(uris)) {
                uploadFiles(uris);
                return true;
            }
            Snackbar.make(getWindow().getDecorView(), R.string.unsupport_format, Snackbar.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Matches any path ending in "gif" in any letter case, with no dot required, so "photo.GIF"
     * and "xgif" both count; null or empty input gives false.
     */
    private boolean isGif(String url) {
        if (!TextUtils.isEmpty(url)) {
            return url.toLowerCase().endsWith("gif");
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //添加个进度条
        ViewGroup viewGroup = findSuitableParent(getWindow().getDecorView());
        LayoutInflater.from(viewGroup.getContext());
        // The bar is built in code with wrap-content size and centered gravity, then added to the
        // parent found from the decor view; no layout file is set.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        progressBar = new ProgressBar(viewGroup.getContext());
        progressBar.setLayoutParams(params);
        viewGroup.addView(progressBar);
        //处理进入的文件
        Intent i = getIntent();
        // A null action fails every equals check below and so falls through to handleSendIntent.
        String action = i.getAction();
        boolean handleSuccess = false;

        // Routing: SEND and any other action go to handleSendIntent, SEND_MULTIPLE goes to
        // handleSendMultipleIntent, and VIEW goes to handleViewIntent.
        if (!Intent.ACTION_SEND.equals(action)) {
            if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                handleSuccess = handleSendMultipleIntent(this, i);
            } else if (Intent.ACTION_VIEW.equals(action)) {
                handleSuccess = handleViewIntent(this, i);
            } else {
                handleSuccess = handleSendIntent(this, i);
            }
        } else {
            handleSuccess = handleSendIntent(this, i);
        }

        // False means no upload started, so the screen closes after the delay. On true it stays
        // open until the upload or save callbacks call finishWithDelay.
        if (!handleSuccess) {
            finishWithDelay();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
