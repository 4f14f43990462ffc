/*
 * Wraps sign-group attendance calls. Each public method builds one request object, fills in its
 * parameters and enqueues it on the shared NetworkManager, then returns at once. Results come back
 * only through the single SignGroupCallback given to the constructor, with a success flag and null
 * payloads on failure, and each delivery first checks that the listener is non-null. The request
 * classes decode replies into typed values, except the point-setup request, whose raw JSON is
 * parsed here with Gson. No other state is kept between calls, so several requests may be in
 * flight and their callbacks arrive in whatever order the network completes them.
 */
package com.galvonex.checkin.homepage.model;

import com.google.gson.Gson;
import com.galvonex.checkin.domain.CheckinGroupUser;
import com.galvonex.checkin.domain.SignDepartmentInfo;
import com.galvonex.checkin.domain.SignGroupInfo;
import com.galvonex.checkin.domain.SignGroupSetupInfo;
import com.galvonex.checkin.request.DAttendAddSignGroupRequest;
import com.galvonex.checkin.request.DAttendGroupListRequest;
import com.galvonex.checkin.request.DAttendPointSetupRequest;
import com.galvonex.checkin.request.DAttendSaveGroupRequest;
import com.galvonex.checkin.request.DAttendSignGroupRequest;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.network.NetworkManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SignGroupModel {
    /**
     * Receiver for every result. It may be null, in which case replies are consumed and dropped.
     */
    private SignGroupCallback listener;

    /**
     * One method per public request. Each is called with success false and null payloads when its
     * request fails.
     */
    public interface SignGroupCallback {
        /**
         * 状态查询结果
         */
        void onQueryResult(boolean success, SignGroupInfo info);

        /**
         * 详情查询结果
         */
        void onDetailLoaded(boolean success, SignGroupInfo info);

        /**
         * 保存结果
         */
        void onSaveResult(boolean success, String data);

        /**
         * 打卡设置
         */
        void onSetupLoaded(boolean success, SignGroupSetupInfo info);

        /**
         * 添加签到组
         */
        void onSignGroupAdded(boolean success, List<String> deptIds, List<String> userIds);

        /**
         * 签到组列表
         */
        void onGroupListLoaded(boolean success, List<SignGroupInfo> list);
    }

    public SignGroupModel(SignGroupCallback listener) {
        this.listener = listener;
    }

    /**
     * type selects what the request asks for, through setParams, and which callback receives the
     * answer in dispatchResult. signGroupInfo travels with the request and is also handed back
     * unchanged for type 2.
     */
    public void querySignGroup(final int type, final SignGroupInfo signGroupInfo) {
        DAttendSignGroupRequest dAttendSignGroupRequest = new DAttendSignGroupRequest(
                new Response.ResponseCallback<SignGroupInfo>() {
                    protected void handleGroupInfo(SignGroupInfo info) {
                        dispatchResult(type, true, info, signGroupInfo);
                    }

                    @Override
                    protected void onFail(NetworkException e) {
                        dispatchResult(type, false, null, signGroupInfo);
                    }

                    @Override
                    protected void onSuccess(SignGroupInfo info) {
                        handleGroupInfo(info);
                    }
                });
        dAttendSignGroupRequest.setParams(type, signGroupInfo);
        // enqueue returns immediately. Success and failure both end in dispatchResult, so this
        // method produces no value itself.
        NetworkManager.getInstance().enqueue(dAttendSignGroupRequest);
    }

    /**
     * The server reply string is passed to onSaveResult as is, and failure sends null.
     */
    public void saveSignGroup(SignGroupSetupInfo signGroupSetupInfo) {
        DAttendSaveGroupRequest dAttendSaveGroupRequest = new DAttendSaveGroupRequest(
                new Response.ResponseCallback<String>() {
                    protected void handleSaveResult(String json) {
                        if (listener != null) {
                            listener.onSaveResult(true, json);
                        }
                    }

                    @Override
                    protected void onFail(NetworkException e) {
                        if (listener != null) {
                            listener.onSaveResult(false, null);
                        }
                    }

                    @Override
                    protected void onSuccess(String json) {
                        handleSaveResult(json);
                    }
                });
        dAttendSaveGroupRequest.setParams(signGroupSetupInfo);
        NetworkManager.getInstance().enqueue(dAttendSaveGroupRequest);
    }

    public void loadPointSetup() {
        DAttendPointSetupRequest dAttendPointSetupRequest = new DAttendPointSetupRequest(new Response.ResponseCallback<JSONObject>() {
            protected void handleSetupResponse(JSONObject response) {
                try {
                    // A reply counts only when its success field is true, and org.json's
                    // optBoolean yields false when the key is missing.
                    if (response != null && response.optBoolean("success")) {
                        // 解析
                        if (listener != null) {
                            Gson gson = new Gson();
                            // optJSONObject returns null when data is absent or not an object. The
                            // toString call then throws, and the catch below reports
                            // onSetupLoaded(false, null).
                            SignGroupSetupInfo setupInfo = gson.fromJson(response.optJSONObject("data").toString(), SignGroupSetupInfo.class);
                            listener.onSetupLoaded(true, setupInfo);
                        }
                    }
                } catch (Exception e) {
                    // Gson and JSON errors also land here.
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onSetupLoaded(false, null);
                    }
                }
            }

            @Override
            protected void onFail(NetworkException e) {
                if (listener != null) {
                    listener.onSetupLoaded(false, null);
                }
            }

            @Override
            protected void onSuccess(JSONObject response) {
                handleSetupResponse(response);
            }
        });
        NetworkManager.getInstance().enqueue(dAttendPointSetupRequest);
    }


    public void addSignGroup(SignGroupInfo signGroupInfo) {
        DAttendAddSignGroupRequest dAttendAddSignGroupRequest = new DAttendAddSignGroupRequest(new Response.ResponseCallback<DAttendAddSignGroupRequest.Result>() {
            protected void handleAddResult(DAttendAddSignGroupRequest.Result result) {
                // These lists come from the server result, so they can differ from the ids that
                // were sent.
                List<String> successfulDeptIds = result.getDeptIds();
                List<String> successfulUserIds = result.getUserIds();
                if (listener != null) {
                    listener.onSignGroupAdded(true, successfulDeptIds, successfulUserIds);
                }
            }

            @Override
            protected void onFail(NetworkException e) {
                if (listener != null) {
                    listener.onSignGroupAdded(false, null, null);
                }
            }

            @Override
            protected void onSuccess(DAttendAddSignGroupRequest.Result result) {
                handleAddResult(result);
            }
        });

        // Null department or user lists become empty lists, so the request always carries both id
        // lists. The group id is copied as is.
        dAttendAddSignGroupRequest.setDeptIds(toDeptIds(signGroupInfo.getSignDeptList()));
        dAttendAddSignGroupRequest.setUserIds(toUserIds(signGroupInfo.getUsers()));
        dAttendAddSignGroupRequest.setAttSetGroupId(signGroupInfo.getGroupId());
        NetworkManager.getInstance().enqueue(dAttendAddSignGroupRequest);
    }

    /**
     * Keeps input order and duplicates. For example, two departments with ids d1 and d2 give [d1,
     * d2].
     */
    private List<String> toDeptIds(List<SignDepartmentInfo> infos) {
        List<String> ids = new ArrayList<>();
        if (infos == null) {
            return ids;
        }
        for (SignDepartmentInfo departmentInfo : infos) {
            ids.add(departmentInfo.departmentId);
        }
        return ids;
    }

    /**
     * Same mapping as toDeptIds, but reads each user's getId().
     */
    private List<String> toUserIds(List<CheckinGroupUser> users) {
        List<String> ids = new ArrayList<>();
        if (users == null) {
            return ids;
        }
        for (CheckinGroupUser user : users) {
            ids.add(user.getId());
        }
        return ids;
    }

    /**
     * limit and offset are passed straight to the request, and paging arithmetic is left to the
     * caller.
     */
    public void loadGroupList(int limit, int offset) {
        DAttendGroupListRequest dAttendGroupListRequest = new DAttendGroupListRequest(new Response.ResponseCallback<List<SignGroupInfo>>() {
            protected void handleGroupList(List<SignGroupInfo> list) {
                if (listener != null) {
                    listener.onGroupListLoaded(true, list);
                }
            }

            @Override
            protected void onFail(NetworkException e) {
                if (listener != null) {
                    listener.onGroupListLoaded(false, null);
                }
            }

            @Override
            protected void onSuccess(List<SignGroupInfo> list) {
                handleGroupList(list);
            }
        });
        dAttendGroupListRequest.setParams(limit, offset);
        NetworkManager.getInstance().enqueue(dAttendGroupListRequest);
    }

    // types 0 and 1 report the queried group, type 2 reports the group that was passed in
    private void dispatchResult(int type, boolean isSuccess, SignGroupInfo result,
                                SignGroupInfo oldInfo) {
        // Any type other than 0, 1 or 2 reaches neither branch, so no callback fires for it.
        if (type == 0
                || type == 1) {
            if (listener != null) {
                // The ternary makes the payload null whenever isSuccess is false, which matches
                // the null that the failure path already passes.
                listener.onQueryResult(isSuccess, isSuccess ? result : null);
            }
        } else if (type == 2) {
            if (listener != null) {
                listener.onDetailLoaded(isSuccess, oldInfo);
            }
        }
    }
}
