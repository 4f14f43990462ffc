/*
 * Sends check-point saves and edit lookups as network requests and reports each outcome to the one
 * CheckPointListener given at construction. savePoint flattens a CheckPointInfo into
 * pipe-separated strings, adds the other sign points as JSON, enqueues the request and later calls
 * onSaveResult. findPointForEdit enqueues a lookup by id and later calls onFindResult. Both
 * methods return at once, and when the listener is null the results are dropped.
 */
package com.galvonex.checkin.homepage.model;

import com.google.gson.Gson;
import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.checkin.domain.CheckPointInfo;
import com.galvonex.checkin.domain.SignPointInfo;
import com.galvonex.checkin.request.DAttendFindPoint4EditRequest;
import com.galvonex.checkin.request.DAttendSavePointRequest;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CheckPointModel {

    /**
     * On failure, checkPointId and list are always null and tip holds the text to show; on a
     * successful save tip is null.
     */
    public interface CheckPointListener {
        void onSaveResult(boolean success, String checkPointId, String tip);

        void onFindResult(boolean success, List<CheckPointInfo> list);
    }

    private CheckPointListener listener;

    public CheckPointModel(CheckPointListener listener) {
        this.listener = listener;
    }

    /**
     * Serializes the sign points other than the one being saved, dropping an entry whose pointId
     * equals pointId ignoring case. For example, pointId "a1" with entries A1 and B2 yields the
     * JSON of B2 only. A null pointId drops nothing, and a null or empty list gives an empty
     * string rather than "[]".
     */
    private String toJsonExcluding(String pointId, List<SignPointInfo> signPointInfoList) {
        if (signPointInfoList != null && !signPointInfoList.isEmpty()) {
            List<SignPointInfo> data = new ArrayList<>();
            for (SignPointInfo signPointInfo : signPointInfoList) {
                if (null != pointId && pointId.equalsIgnoreCase(signPointInfo.pointId)) {
                    continue;
                }
                data.add(signPointInfo);
            }
            return new Gson().toJson(data);
        } else {
            return "";
        }
    }

    public void savePoint(CheckPointInfo checkPointInfo, List<SignPointInfo> signPointInfoList) {
        DAttendSavePointRequest request = new DAttendSavePointRequest(new Response.ResponseCallback<JSONObject>() {
            @Override
            protected void onFail(NetworkException error) {
                if (listener != null)
                    listener.onSaveResult(false, null, MelvenixApplication.getContext().getResources().getString(R.string.network_error));
            }

            @Override
            protected void onSuccess(JSONObject result) {
                try {
                    // A reply without success true reports its errorMsg as the tip. Any exception
                    // thrown while reading the reply, such as one from a missing data object,
                    // falls to the catch and is reported as the network error text.
                    if (result != null && result.optBoolean("success")) {
                        if (listener != null)
                            listener.onSaveResult(true, result.optJSONObject("data").optString("attendanceSetId"), null);
                    } else {
                        if (listener != null)
                            listener.onSaveResult(false, null, result.optString("errorMsg"));
                    }
                } catch (Exception e) {
                    if (listener != null)
                        listener.onSaveResult(false, null, MelvenixApplication.getContext().getResources().getString(R.string.network_error));
                }
            }

        });
        // The first parameter is name|address|remark|lng|lat|offset, with a null or empty remark
        // written as an empty field so the six positions stay fixed. The second is the four
        // work-time bounds, start begin|start end|end begin|end end.
        request.setParams(checkPointInfo.positionName + "|" + checkPointInfo.address + "|"
                + (StringUtils2.isEmpty(checkPointInfo.positionNameRemark) ? "" : checkPointInfo.positionNameRemark) + "|" + checkPointInfo.lng
                + "|" + checkPointInfo.lat + "|"
                + checkPointInfo.offset, checkPointInfo.startWorkBegin + "|" + checkPointInfo.startWorkEnd + "|"
                + checkPointInfo.endWorkBegin + "|" + checkPointInfo.endWorkEnd, toJsonExcluding(checkPointInfo.id, signPointInfoList), checkPointInfo.clockInSectionTimes);
        NetworkManager.getInstance().enqueue(request);
    }

    public void findPointForEdit(String pointid) {
        DAttendFindPoint4EditRequest request = new DAttendFindPoint4EditRequest(new Response.ResponseCallback<CheckPointInfo>() {
            @Override
            protected void onFail(NetworkException error) {
                if (listener != null)
                    listener.onFindResult(false, null);
            }

            @Override
            protected void onSuccess(CheckPointInfo result) {
                // The single fetched point is wrapped in a one-element list to fit the listener
                // signature.
                List<CheckPointInfo> list = new ArrayList<>();
                list.add(result);
                if (listener != null)
                    listener.onFindResult(true, list);
            }

        });
        request.setParams(pointid);
        NetworkManager.getInstance().enqueue(request);
    }

}
