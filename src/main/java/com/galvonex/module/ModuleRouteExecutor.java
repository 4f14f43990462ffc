package com.galvonex.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.message.CreateGroupRequest;
import com.dornemex.eas.eclite.message.GroupCreateResult;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.net.NetClient;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.dornemex.eas.eclite.ui.async.NetCallback;
import com.galvonex.common.util.CollectionUtils2;
import com.galvonex.framework.router.Router;
import com.galvonex.framework.router.RouteRequest;
import com.galvonex.module.sdk.route.RouteCallback;
import com.galvonex.module.sdk.route.RouteExecutor;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * description:自定义RouteExecutor类，实现本地跳转逻辑
 */
public class ModuleRouteExecutor implements RouteExecutor {

    @Override
    public synchronized boolean execute(final Context context, final String route, final Bundle params, final RouteCallback callback) {
        boolean result = false;
        if (!TextUtils.isEmpty(route) && params != null) {
            result = true;
            Log.d("RouteExecutor", params.toString());
            //openId 换取人員ID
            String openIds = params.getString("openId");
            if (!TextUtils.isEmpty(openIds)) {
                SubstitutionPersonInfoRequest request = new SubstitutionPersonInfoRequest(openIds);
                // observeOn moves the result to the main thread, so routing, toasts and callbacks
                // run there.
                NetworkManager.getInstance().observe(request).observeOn(AndroidSchedulers.mainThread()).subscribe(
                        new Consumer<Response<List<PersonDetail>>>() {
                            @Override
                            public void accept(Response<List<PersonDetail>> response) throws Exception {
                                // An empty person list is treated the same as a failed request,
                                // and no route is opened.
                                if (response.isSuccess() && !CollectionUtils2.isEmpty(response.getResult())) {
                                    routeWithPersons(context,route,params,response.getResult(),callback);
                                } else {
                                    if(callback != null){
                                        callback.onError("获取人员数据失败！");
                                    }
                                }

                            }
                        });
            } else {
               // Without "openId" the route uses the params as given, with no persons added.
               routeWithPersons(context,route,params,null,callback);
            }
        } else {
            Log.w("RouteExecutor", "ModuleRouteExecutor execute 数据异常！" );
            if(callback != null){
                callback.onError("uri is null or bundle data is null！");
            }
        }
        return result;
    }

    /**
     * Mutates the caller's Bundle. With exactly one person it sets "userId", and with three it
     * sets a three-element "personIds" array. createGroup reads only "personIds", so with one
     * resolved person it depends on "personIds" already being in params.
     */
    private void routeWithPersons(Context context,String route, Bundle params, List<PersonDetail> list,RouteCallback callback) {
        if (!CollectionUtils2.isEmpty(list)) {
            if (list.size() == 1) {
                params.putString("userId", list.get(0).id);
            } else {
                String[] ids = new String[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    ids[i] = list.get(i).id;
                }
                params.putStringArray("personIds", ids);
            }
        }
        // The request is built for every route, but it is only navigated in the else branch below.
        RouteRequest request = Router.build(context, route)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtras(params);
        if("cloudhub://createGroup".equals(route)){
            createGroup(context,params,callback);
        }else{
            request.navigate();
            if(callback != null){
                // Success is reported with an empty Bundle right after navigate is called.
                callback.onSuccess(new Bundle());
            }
        }
    }

    /**
     * "groupName" may be absent, in which case null is passed to the request.
     */
    private void createGroup(final Context context, final Bundle params,final RouteCallback callback) {
        String[] members = params.getStringArray("personIds");
        if(members != null && members.length != 0) {
            String groupName = params.getString("groupName");
            final CreateGroupRequest request = new CreateGroupRequest();
            // The result object is also given every member id, alongside the request.
            final GroupCreateResult response = new GroupCreateResult();
            request.setGroupName(groupName);
            for (String id : members) {
                request.addUserId(id);
                response.addPersonId(id);
            }
            // The context must be an Activity for this cast to succeed.
            NetClient.sendRequest((Activity) context, request, response, new NetCallback() {
                @Override
                public void onResult(Object result) {
                    NetResponse res = (NetResponse) result;
                    if (res.isSuccess()) {
                        Group g = ((GroupCreateResult) res).getGroup();
                        // The same params Bundle is extended with the new group's id and title,
                        // used as extras for the chat route and returned to the callback.
                        params.putString("groupId", g.groupId);
                        params.putString("title", g.groupName);

                        Router.build(context, "cloudhub://chat/activity").putExtras(params).navigate();
                        if(callback != null){
                            callback.onSuccess(params);
                        }

                    } else {
                        // The same failure text, a string resource followed by the server error,
                        // is shown as a toast and passed to onError.
                        ResourceUtils.showToast(ResourceUtils.getString(R.string.personcontact_select_create_fail) + res.getError());
                        if(callback != null){
                            callback.onError(ResourceUtils.getString(R.string.personcontact_select_create_fail) + res.getError());
                        }
                    }
                }
            });
        }else{
            // A missing or empty "personIds" array reports failure without calling the server.
            if(callback != null) {
                callback.onError("获取人员数据失败！");
            }
        }
    }
}
