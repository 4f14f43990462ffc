/*
 * Wraps the server endpoints for the followed list and caches that list in MsgChgTimestamps.
 * addPerson and delPerson post a body of the form {"personId": ...} and pass the caller's callback
 * straight through. refreshConcernPersons fetches the full list only when the stored update time
 * is older than the time given. It then parses the list on an IM executor thread into group,
 * external and person id sets, stores them, posts an ImEvent and stamps the new time.
 * isConcernPerson and isExtConcernPerson answer from those stored sets.
 */
package com.galvonex.im;

import android.text.TextUtils;

import com.melvenix.android.util.StringUtils2;
import com.galvonex.im.event.ImEvent;
import com.galvonex.imsdk.util.IMExecutors;
import com.galvonex.imsdk.util.MsgChgTimestamps;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.JSONRequest;

import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关注人相关接口的封装
 */
public class ConcernPersonApi {

    //查询关注人列表（包括群和人）
    private static void queryPersons(final Response.ResponseCallback<String> responseCallback) {
        // The query sends no body, passing null.
        String api = "openapi/client/v1/msgassist/concern/queryPersons";
        JSONRequest jsonRequest = new JSONRequest(api, null, responseCallback);
        NetworkManager.getInstance().enqueue(jsonRequest);
    }

    //添加关注人
    public static void addPerson(String personId, Response.ResponseCallback<String> responseCallback) {
        JSONObject jsonObject = new JSONObject();
        try {
            // If put throws, the object stays empty and the request is still sent with the body
            // "{}".
            jsonObject.put("personId", personId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String body = jsonObject.toString();
        String api = "openapi/client/v1/msgassist/concern/addPerson";
        JSONRequest jsonRequest = new JSONRequest(api, body, responseCallback);
        NetworkManager.getInstance().enqueue(jsonRequest);
    }

    //取消关注人
    public static void delPerson(String personId, Response.ResponseCallback<String> responseCallback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("personId", personId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String body = jsonObject.toString();
        String api = "openapi/client/v1/msgassist/concern/delPerson";
        JSONRequest jsonRequest = new JSONRequest(api, body, responseCallback);
        NetworkManager.getInstance().enqueue(jsonRequest);
    }

    //本地记录的刷新时间早于refreshTime时，重新拉取关注列表
    public static void refreshConcernPersons(final long refreshTime) {
        // With a stored time of 1000, a refreshTime of 1000 returns here and 1001 fetches again.
        if (MsgChgTimestamps.getConcernRuleUpdateTime() >= refreshTime) return;

        queryPersons(new Response.ResponseCallback<String>() {
            // Failure leaves the stored time unchanged, so a later call with the same refreshTime
            // retries.
            @Override
            protected void onFail(NetworkException e) {

            }

            @Override
            protected void onSuccess(final String body) {
                handleResponse(body);
            }

            protected void handleResponse(final String body) {
                // Parsing and storing run on the IMExecutors executor rather than in the network
                // callback.
                IMExecutors.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        JSONArray jsonArray = null;
                        try {
                            // If the body is not a JSON array, jsonArray stays null. The sets and
                            // the event are skipped, but the time is still stamped below.
                            jsonArray = new JSONArray(body);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (jsonArray != null) {
                            // Each set is created only when a matching id turns up. A category
                            // with no ids is stored as null and replaces the earlier set. Readers
                            // treat null as not followed.
                            Set<String> personIds = null;
                            Set<String> extPersonIds = null;
                            Set<String> groupIds = null;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.optJSONObject(i);
                                if (jsonObject == null) continue;

                                int type = jsonObject.optInt("type");
                                // Only entries with type 1 count. optInt gives 0 when type is
                                // absent, so those entries are skipped.
                                if (type != 1) continue;

                                // One entry can add both a groupId and a personId.
                                String groupId = jsonObject.optString("groupId");
                                if (!StringUtils2.isNullOrEmpty(groupId)) {
                                    if (groupIds == null) {
                                        groupIds = new HashSet<>();
                                    }
                                    groupIds.add(groupId);
                                }

                                String pId = jsonObject.optString("personId");
                                if (!StringUtils2.isNullOrEmpty(pId)) {
                                    // Ids are split by suffix. For example, "u7_ext" goes to the
                                    // external set and "u7" to the person set.
                                    if (pId.endsWith("_ext")) {
                                        if (extPersonIds == null) {
                                            extPersonIds = new HashSet<>();
                                        }
                                        extPersonIds.add(pId);
                                    } else {
                                        if (personIds == null) {
                                            personIds = new HashSet<>();
                                        }
                                        personIds.add(pId);
                                    }
                                }
                            }
                            // All three sets are replaced before the event is posted, so
                            // subscribers read the new lists.
                            MsgChgTimestamps.setConcernGroupIds(groupIds);
                            MsgChgTimestamps.setConcernExtIds(extPersonIds);
                            MsgChgTimestamps.setConcernPersonIds(personIds);

                            EventBus.getDefault().post(new ImEvent());
                        }
                        // The time is stamped whether or not parsing succeeded, which stops
                        // refetching for this refreshTime.
                        MsgChgTimestamps.setConcernRuleUpdateTime(refreshTime);
                    }
                });
            }
        });
    }

    //判断是否关注
    public static boolean isConcernPerson(String personId) {
        if (TextUtils.isEmpty(personId)) return false;
        // The given id is looked up in the stored group-id set.
        Set<String> ids = MsgChgTimestamps.getConcernGroupIds();
        if (ids != null) {
            return ids.contains(personId);
        }
        return false;
    }

    //判断用户（含外部用户）是否关注
    public static boolean isExtConcernPerson(String personId) {
        if (TextUtils.isEmpty(personId)) return false;
        Set<String> ids;
        // The set is chosen by the same "_ext" suffix rule used when storing. For example, "a_ext"
        // is checked against the external ids.
        if (personId.endsWith("_ext")) {
            ids = MsgChgTimestamps.getConcernExtIds();
        } else {
            ids = MsgChgTimestamps.getConcernPersonIds();
        }
        if (ids != null) {
            return ids.contains(personId);
        }
        return false;
    }
}
