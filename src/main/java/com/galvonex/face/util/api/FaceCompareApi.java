/*
 * Sends the face enrollment and face compare requests and turns each asynchronous reply into
 * exactly one FaceCallback call, carrying a success flag and a CompareResult. checkEnroll and
 * enroll parse a FaceEnrollData from the reply's "data" object. uploadAndCompare is a two-step
 * chain: it uploads a local file, takes the first returned file id and only then calls
 * compareFace. Each failure path reports a numeric compare point (201/202 for the enroll check,
 * 101/102 for enroll, 301 to 304 for upload and compare), plus the server's error code and message
 * when a JSON body exists. All members are static and share no state.
 */
package com.galvonex.face.util.api;

import android.text.TextUtils;

import com.melvenix.android.domain.KdFileInfo;
import com.galvonex.face.api.CompareResult;
import com.galvonex.face.api.FaceCallback;
import com.galvonex.face.data.FaceCompareData;
import com.galvonex.face.data.FaceEnrollData;
import com.galvonex.face.request.FaceCheckEnrollRequest;
import com.galvonex.face.request.FaceCompareRequest;
import com.galvonex.face.request.FaceEnrollRequest;
import com.galvonex.face.request.FaceFileUploadRequest;
import com.galvonex.log.Logger;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FaceCompareApi {


    /**
     * Prefers "error" and falls back to "errorMessage" when "error" is empty. It returns null only
     * for a null object. If both keys are missing, optString yields an empty string instead.
     */
    private static String getErrorMessage(JSONObject object) {
        String errorMsg = null;
        if (object != null) {
            errorMsg = object.optString("error");
            if (TextUtils.isEmpty(errorMsg)) {
                errorMsg = object.optString("errorMessage");
            }
        }
        return errorMsg;
    }

    /**
     * Reads "errorCode" and falls back to "errCode" whenever the first is 0 or missing. A real
     * code of 0 under "errorCode" therefore also triggers the fallback. It returns 0 for a null
     * object or when both keys are absent.
     */
    private static int getErrorCode(JSONObject object) {
        int errCode = 0;
        if (object != null) {
            errCode = object.optInt("errorCode");
            if (errCode == 0) {
                errCode = object.optInt("errCode");
            }
        }
        return errCode;
    }

    /**
     * 检查录入情况
     */
    public static void checkEnroll(final FaceCallback callback) {
        // The request carries no parameters. The reply is routed to onSuccess, which goes to
        // handleData, or to onFail.
        FaceCheckEnrollRequest request = new FaceCheckEnrollRequest(new Response.ResponseCallback<JSONObject>() {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                handleData(jsonObject);
            }

            @Override
            protected void onFail(NetworkException e) {
                if (callback != null) {
                    // A network failure has no body, so the result is point 201 with error code 0
                    // and a null message.
                    callback.onEnrollResult(false, null, buildResult(201, null));
                }
            }

            // A null object or a false "success" flag reports 202, and so does an exception thrown
            // while parsing "data". The server's error fields are copied in each of these cases.
            protected void handleData(JSONObject object) {
                try {
                    if (object != null && object.optBoolean("success")) {
                        JSONObject data = object.optJSONObject("data");
                        if (data != null) {
                            FaceEnrollData enrollData = FaceEnrollData.fromJson(data);
                            if (callback != null) {
                                callback.onEnrollResult(true, enrollData, CompareResult.createSuccess());
                            }
                        } else {
                            if (callback != null) {
                                // A successful reply without "data" is still reported as success,
                                // with null enrollData, so callers must handle a null enrollment.
                                // enroll treats the same case as failure 102.
                                callback.onEnrollResult(true, null, CompareResult.createSuccess());
                            }
                        }
                    }else {
                        if (callback != null) {
                            callback.onEnrollResult(false, null, buildResult(202, object));
                        }
                    }
                } catch (Exception e) {
                    Logger.e(e.getMessage());
                    if (callback != null) {
                        callback.onEnrollResult(false, null, buildResult(202, object));
                    }
                }
            }
        });
        NetworkManager.getInstance().sendRequest(request);
    }

    /**
     * 设置人脸
     */
    public static void enroll(final String photoId, final FaceCallback callback) {
        // The single photo id is wrapped in a one-element list, because the enroll request takes
        // its parameter as a list.
        List<String> uriList = new ArrayList<>();
        uriList.add(photoId);
        FaceEnrollRequest enrollRequest = new FaceEnrollRequest(new Response.ResponseCallback<JSONObject>() {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                handleData(jsonObject);
            }

            @Override
            protected void onFail(NetworkException e) {
                if (callback != null) {
                    // The photoId is echoed back on every path, so the caller can match replies to
                    // the photo that was sent.
                    callback.onEnrollResultWithId(false, photoId, null, buildResult(101, null));
                }
            }

            // Only a true "success" flag with a "data" object counts as enrolled. Success without
            // data reports 102 and returns early. A false flag, a null object or a parse exception
            // falls through to the 102 report at the end.
            protected void handleData(JSONObject object) {
                try {
                    if (object != null && object.optBoolean("success")) {
                        JSONObject data = object.optJSONObject("data");
                        if (data != null) {
                            FaceEnrollData enrollData = FaceEnrollData.fromJson(data);
                            if (callback != null) {
                                callback.onEnrollResultWithId(true, photoId, enrollData, CompareResult.createSuccess());
                            }
                        } else {
                            if (callback != null) {
                                callback.onEnrollResultWithId(false, photoId, null, buildResult(102, object));
                            }
                        }
                        // Without this return, the fall-through report below would fire a second,
                        // contradictory callback after the success or no-data report.
                        return;
                    }
                } catch (Exception e) {
                    Logger.e(e.getMessage());
                }
                if (callback != null) {
                    callback.onEnrollResultWithId(false, photoId, null, buildResult(102, object));
                }
            }
        });
        enrollRequest.setParam(uriList);
        NetworkManager.getInstance().sendRequest(enrollRequest);
    }

    /**
     * 比对人脸
     */
    private static void compareFace(final String filePath, String fileId, final FaceCallback callback) {
        // Success requires all three conditions: a true "success" flag, a "data" object, and a
        // non-empty token in the parsed FaceCompareData. The file id from the upload step is sent
        // as the request parameter.
        FaceCompareRequest request = new FaceCompareRequest(new Response.ResponseCallback<JSONObject>() {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                handleData(jsonObject);
            }

            @Override
            protected void onFail(NetworkException e) {
                if (callback != null) {
                    // 303 marks a network failure of the compare step, as opposed to 301 for the
                    // upload step. The file id is already known here, so it is passed back.
                    callback.onCompareResult(false, filePath, fileId, null, buildResult(303, null));
                }
            }

            protected void handleData(JSONObject object) {
                try {
                    if (object != null && object.optBoolean("success")) {
                        JSONObject data = object.optJSONObject("data");
                        if (data != null) {
                            FaceCompareData compareData = FaceCompareData.fromJson(data);
                            if (!TextUtils.isEmpty(compareData.getToken())) {
                                if (callback != null) {
                                    callback.onCompareResult(true, filePath, fileId, compareData, CompareResult.createSuccess());
                                }
                                // This return keeps the 304 report below from also firing after a
                                // successful compare.
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.e(e.getMessage());
                }
                // Reached when "success" is false, "data" is missing, the token is empty, or
                // parsing threw. It reports
                // 304.
                if (callback != null) {
                    callback.onCompareResult(false, filePath, fileId, null, buildResult(304, object));
                }
            }
        });
        request.setParams(fileId);
        NetworkManager.getInstance().sendRequest(request);
    }

    /**
     * 上传文件并且对该文件进行人脸比对操作
     *
     * @param filePath 文件路径
     * @param callback 回调方案
     */
    public static void uploadAndCompare(final String filePath, final FaceCallback callback) {
        // The step that runs first: the file is uploaded under the "attendance" business type. On
        // success, handleFiles hands the server-side file id to compareFace, which then owns the
        // rest of the callback reporting.
        List<String> pathList = new ArrayList<>();
        pathList.add(filePath);
        FaceFileUploadRequest request = new FaceFileUploadRequest(new Response.ResponseCallback<List<KdFileInfo>>() {
            @Override
            protected void onSuccess(List<KdFileInfo> list) {
                handleFiles(list);
            }

            @Override
            protected void onFail(NetworkException e) {
                if (callback != null) {
                    // The upload failed on the network, so no file id exists and null is reported.
                    callback.onCompareResult(false, filePath, null, null, buildResult(301, null));
                }
            }

            // Only the first returned file is used. A null or empty list, or a blank id, reports
            // 302 with no JSON body, so the error code is 0 and the message is null.
            protected void handleFiles(List<KdFileInfo> files) {
                if (files != null && files.size() > 0) {
                    String fileId = files.get(0).getFileId();
                    if (!TextUtils.isEmpty(fileId)) {
                        compareFace(filePath, fileId, callback);
                        return;
                    }
                }
                if (callback != null) {
                    callback.onCompareResult(false, filePath, null, null, buildResult(302, null));
                }
            }
        });
        // The biz type and file paths must be set before sendRequest, because the request is
        // dispatched immediately.
        request.setBizType("attendance");
        request.setFilePaths(pathList);
        NetworkManager.getInstance().sendRequest(request);
    }


    /**
     * Merges a compare point with the server's error fields. For example, buildResult(202,
     * {"success":false,"errCode":5,"error":"x"}) gives create(202, 5, "x"), while a null object
     * gives create(point, 0, null).
     */
    private static CompareResult buildResult(int comparePoint, JSONObject object) {
        return CompareResult.create(comparePoint, getErrorCode(object), getErrorMessage(object));
    }
}
