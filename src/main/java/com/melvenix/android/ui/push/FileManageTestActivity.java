/*
 * A debug screen with four buttons: three open the gallery picker with different option sets, and
 * the fourth enqueues an upload of one fixed content URI. All three picker calls share one request
 * code. Their results come back through onActivityResult, which turns the returned media list into
 * JSON and shows it, with the origin flag, in mTextView. onCreate has to call initView after
 * setContentView, because the click wiring and the mTextView lookup both search the inflated
 * layout.
 */
package com.melvenix.android.ui.push;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.GsonHolder;
import com.melvenix.android.config.AppConfig;
import com.galvonex.mediapicker.builder.GalleryBuilder;
import com.galvonex.mixcloud.MixcloudManager;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.INamedInputStream;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.OkNamedInputStream;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.SendInputStreamUploadRequest;

import java.util.ArrayList;
import java.util.List;

public class FileManageTestActivity extends SwipeBackActivity implements View.OnClickListener {

    /**
     * Builds a one-element stream list from a fixed document URI and attaches it to a
     * SendInputStreamUploadRequest. The request is sent asynchronously through NetworkManager's
     * queue, so this method returns before any callback runs.
     */
    private void uploadPickedFileFromUri() {
        List<INamedInputStream> pendingInputStreams = new ArrayList<>();

        // Upload a fixed document URI
        Uri uri = Uri.parse(
                "content://com.android.externalstorage.documents/" +
                        "document/primary%3AAndroid%2Fdata%2Fcom.tencent.mm%2FMicroMsg%2FDownload%2F1_2_%E7%A4%BA%E4%BE%8B%E5%AA%92%E4%BD%93%E5%8D%A1%E5%A5%97%E9%A4%90%E6%B1%87%E6%80%BB%EF%BC%88A%EF%BC%89.xlsx");
        pendingInputStreams.add(OkNamedInputStream.fromUri(null, uri));

        final Response.ResponseCallback<List<KdFileInfo>> callback = new Response.ResponseCallback<List<KdFileInfo>>() {
            @Override
            protected void onSuccess(List<KdFileInfo> data) {
            }

            @Override
            protected void onError(NetworkException e) {

            }
        };

        // The upload host is chosen by whether AppConfig reports mixed mode.
        final String path = MixcloudManager.getInstance().getUploadHost(AppConfig.isMixed(), "xuntong");
        final SendInputStreamUploadRequest uploadRequest = new SendInputStreamUploadRequest(callback, path);
        // The stream list and biz type are set before enqueueing so that the queued request
        // carries them when it is sent.
        uploadRequest.setInputStreamList(pendingInputStreams);
        uploadRequest.setBizType("common");
        NetworkManager.getInstance().enqueue(uploadRequest);
    }

    /**
     * Allows up to nine items with capture on, show mode 1, mixed types and no origin option, and
     * marks the request as coming from JS. The three picker variants differ only in these builder
     * settings.
     */
    private void pickMediaWithLimit() {
        mTextView.setText("");
        GalleryBuilder
                .create(this)
                .setMaxCount(9)
                .setEnableCapture(true)
                .setShowMode(1)
                .setSingleType(false)
                .setShowOrigin(false)
                .setFromJs(true)
                .startForResult(REQUEST_CODE_PICK_MEDIA);
    }

    private void pickMediaSingleOrigin() {
        mTextView.setText("");
        GalleryBuilder
                .create(this)
                .setMaxCount(9)
                .setEnableCapture(true)
                .setShowMode(0)
                .setSingleType(true)
                .setShowOrigin(true)
                .startForResult(REQUEST_CODE_PICK_MEDIA);
    }

    /**
     * Unlike the other two variants, this one sets no max count, so the limit is whatever
     * GalleryBuilder uses by default.
     */
    private void pickMediaUnlimited() {
        mTextView.setText("");
        GalleryBuilder
                .create(this)
                .setEnableCapture(true)
                .setShowMode(2)
                .setSingleType(true)
                .setShowOrigin(true)
                .startForResult(REQUEST_CODE_PICK_MEDIA);
    }

    private void initView() {
        findViewById(R.id.test1).setOnClickListener(this);
        findViewById(R.id.test2).setOnClickListener(this);
        findViewById(R.id.test3).setOnClickListener(this);
        findViewById(R.id.test4).setOnClickListener(this);

        mTextView = findViewById(R.id.test4);
    }

    private TextView mTextView;

    /**
     * All three picker variants use this code, so onActivityResult cannot tell which variant
     * produced a result.
     */
    private static final int REQUEST_CODE_PICK_MEDIA = 256;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode != REQUEST_CODE_PICK_MEDIA) {
            return;
        }

        // A cancelled pick or a missing intent leaves mTextView empty, because the picker method
        // cleared it before launching.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }

        final List<?> mediaList
                = ResourceUtils.cast(data.getSerializableExtra("EXTRA_MEDIA_PICK_DATA"));
        final boolean openOrigin = data.getBooleanExtra("EXTRA_OPEN_ORIGIN", false);
        final String gson = GsonHolder.getDefaultGson().toJson(mediaList);
        // For openOrigin true the text ends with "[openOrigin =[true]". A missing media extra is
        // serialized by Gson as "null".
        final String output = gson + "\n" + "[openOrigin =" + "[" + openOrigin + "]";
        mTextView.setText(output);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.test1:
                pickMediaWithLimit();
                break;
            case R.id.test2:
                pickMediaSingleOrigin();
                break;
            case R.id.test3:
                pickMediaUnlimited();
                break;
            case R.id.test4:
                uploadPickedFileFromUri();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_debug_layout);
        initView();
    }
}
