/*
 * Bridges a JavaScript file-selection request to the in-app file browser and answers the pending
 * JS response once a selection comes back. handle marks the response pending, copies the optional
 * pLink and type parameters into an intent and starts the browser for a result. onActivityResult
 * passes the matching request code to handleFileResult. That method reads the chosen list and runs
 * one of two background tasks: with pLink set it asks the server for file details by comma-joined
 * ids, otherwise it converts each entry to JSON locally; success is answered as {"files": ...}. A
 * cancelled or empty selection fails with the user-cancel string.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;
import android.content.Intent;

import com.jgxxjs.yzj.R;
import com.melvenix.android.domain.JSFileInfo;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.activity.MyFileActivity;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.emp.net.message.mcloud.FileInfoRequest;
import com.dornemex.emp.net.message.mcloud.FileInfoResponse;
import com.dornemex.eas.eclite.support.net.NetRequestSender;
import com.dornemex.xuntong.lightapp.runtime.sa.listener.ActivityResultListener;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择文件操作封装。
 */
public class SelectFileOperation extends BaseJsOperation implements ActivityResultListener {

    public SelectFileOperation(Activity activity) {
        super(activity);
    }

    private void handleFileResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // The browser hands the selection back as a serializable list under "fileList"; the
            // cast is unchecked, so every entry is taken to be a KdFileInfo.
            @SuppressWarnings("unchecked") final List<KdFileInfo> fileList = (List<KdFileInfo>) data
                    .getSerializableExtra("fileList");
            // pLink and type are read from the result intent, not from the original bridge params;
            // their defaults here (false, null) apply when the result omits them.
            final boolean plink = data.getBooleanExtra("pLink", false);
            final String type = data.getStringExtra("type");
            if (fileList != null && fileList.size() > 0) {
                BackgroundTask.prepare();
                // pLink chooses the server lookup branch; without it the selection is turned into
                // JSON on the device with no network call.
                if (plink) {
                    BackgroundTask.execute(fileList, new BackgroundTask.NetworkTaskCallback<List<KdFileInfo>>() {

                        // The request and response are fields of the callback so that run, on the
                        // background thread, can fill them and handleSuccess can read the same
                        // response object afterwards.
                        FileInfoRequest fileInfoRequest;

                        FileInfoResponse fileInfoResponse;

                        {
                            fileInfoRequest = new FileInfoRequest();
                            fileInfoResponse = new FileInfoResponse();
                        }

                        @Override
                        public void handleError(List<KdFileInfo> result, AbsException e) {
                            // A network failure ends the pending call with the exception's
                            // message.
                            response.fail(e.getMessage());
                            response.sendResult();
                        }

                        @Override
                        public void handleSuccess(List<KdFileInfo> result) {
                            final JSONObject json = new JSONObject();
                            // handleSuccess is reached even when the server answered with an
                            // error, so isOk decides between success and an empty-message failure.
                            if (fileInfoResponse.isOk()) {
                                try {
                                    json.put("files", fileInfoResponse.toJson());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                response.setData(json);
                                response.setSuccess(true);
                            } else {
                                response.fail("");
                            }
                            response.sendResult();
                        }

                        @Override
                        public void run(List<KdFileInfo> list) throws AbsException {
                            // Joins the ids with commas: ids a, b, c give "a,b,c," and the trim
                            // below makes it "a,b,c". An empty list leaves the builder empty, so
                            // the trim is skipped.
                            final StringBuilder builder = new StringBuilder();
                            for (final KdFileInfo fileInfo : list) {
                                builder.append(fileInfo.getFileId());
                                builder.append(",");
                            }
                            if (builder.length() > 0) {
                                // Checks that the last character really is the separator before
                                // cutting one character off.
                                if (builder.lastIndexOf(",") == (builder.length() - 1)) {
                                    builder.setLength(builder.length() - 1);
                                }
                            }
                            fileInfoRequest.setFileIds(builder.toString());
                            // A missing type falls back to "0", the same default handle uses when
                            // it reads the params.
                            fileInfoRequest.setFileType(type == null ? "0" : type);
                            NetRequestSender.send(fileInfoRequest, fileInfoResponse);
                        }
                    });
                } else {
                    BackgroundTask.execute(fileList, new BackgroundTask.NetworkTaskCallback<List<KdFileInfo>>() {

                        // These fields carry the converted entries from run on the background
                        // thread to handleSuccess.
                        JSFileInfo jsFileInfo = null;
                        ArrayList<JSFileInfo> jsFileInfos = null;
                        JSONArray jsFileArray = null;

                        @Override
                        public void handleError(List<KdFileInfo> result, AbsException e) {
                            // Clears the selection list handed to the task.
                            if (result != null) {
                                result.clear();
                            }
                        }

                        @Override
                        public void handleSuccess(List<KdFileInfo> result) {
                            // When the host activity is gone or finishing, nothing is written to
                            // the response.
                            if (mActivity == null || mActivity.isFinishing()) {
                                return;
                            }
                            // After the answer is sent, the converted list is cleared and dropped
                            // so the callback no longer holds the entries.
                            if (jsFileInfos != null) {
                                try {
                                    if (jsFileArray != null) {
                                        final JSONObject json = new JSONObject();
                                        json.put("files", jsFileArray);
                                        response.setData(json);
                                        response.setSuccess(true);
                                        response.sendResult();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (jsFileInfos != null) {
                                    jsFileInfos.clear();
                                    jsFileInfos = null;
                                }
                            }
                        }

                        @Override
                        public void run(List<KdFileInfo> list) throws AbsException {
                            jsFileInfos = new ArrayList<JSFileInfo>(list.size());
                            for (final KdFileInfo fileInfo : list) {
                                // Null entries are skipped, so the result can be shorter than the
                                // selection: [a, null, b] yields two files.
                                if (fileInfo == null) {
                                    continue;
                                }
                                jsFileInfo = JSFileInfo.construct(fileInfo);
                                jsFileInfos.add(jsFileInfo);
                            }
                            if (jsFileInfos != null) {
                                jsFileArray = new JSONArray();
                                for (final JSFileInfo jsFileInfo : jsFileInfos) {
                                    try {
                                        // An entry whose toJson fails is printed and left out of
                                        // the array while the rest are still sent.
                                        jsFileArray.put(jsFileInfo.toJson());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    });
                }
            } else {
                // A successful result with a null or empty list is answered the same way as a
                // cancel.
                response.fail(ResourceUtils.getString(R.string.user_cancel));
                response.sendResult();
            }
        } else {
            response.fail(ResourceUtils.getString(R.string.user_cancel));
            response.sendResult();
        }
    }

    @Override
    public void handle(BridgeRequest bridgeRequest, JsResponse jsResponse) throws Exception {
        // Marks the call pending; the real answer is sent later from onActivityResult through
        // response.
        jsResponse.setPending(true);
        final JSONObject params = bridgeRequest.getParams();
        final Intent intent = new Intent();
        if (params != null) {
            // Without params neither extra is set, and the browser starts with only the fixed
            // extras below.
            intent.putExtra("pLink", params.optBoolean("pLink", false));
            intent.putExtra("type", params.optString("type", "0"));
        }
        // These three extras are set on every call, whatever the params say.
        intent.putExtra("selectFileMode", true);
        intent.putExtra("extra_show_secfile", false);
        intent.putExtra("extra_from_js", true);
        intent.setClass(mActivity, MyFileActivity.class);
        // The same request code is matched in onActivityResult to find this operation's result.
        mActivity.startActivityForResult(intent, RequestCodes.requestCodeSelectFile);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes are ignored; the method returns false in every case.
        if (requestCode == RequestCodes.requestCodeSelectFile) {
            handleFileResult(resultCode, data);
        }
        return false;
    }
}
