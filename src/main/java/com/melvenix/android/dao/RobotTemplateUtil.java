/*
 * Supplies robot templates and opens the web pages for creating or configuring a group robot from
 * one. loadTemplates picks a source by group type: a negative type fetches the general list over
 * the network, zero returns one blank template at once, and a positive type fetches the list for
 * that type. Network failures reach the callback as null. Create and config both build a URL from
 * the template plus group id, webhook, robot name and icon, open it through WebLauncher, then
 * report true to the optional callback.
 */
package com.melvenix.android.dao;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.melvenix.android.util.SchemeRouter;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.RobotTemplateListRequest;
import com.galvonex.robot.request.bean.RobotTemplate;
import com.galvonex.web.ui.WebLauncher;
import com.galvonex.web.ui.WebParams;

import java.util.ArrayList;
import java.util.List;

public class RobotTemplateUtil {

    public static RobotTemplate getDefaultTemplate() {
        return createEmptyTemplate();
    }

    private static RobotTemplate createEmptyTemplate() {
        // A new instance on each call, built with the same arguments as createTemplate(true), so
        // both give the same field values.
        RobotTemplate item = new RobotTemplate(0, null, null, null, null,
                null, null, null, null, null,
                -1, true, true, true,
                0, 1, 1);
        return item;
    }

    public static void loadTemplates(final int groupType, final ValueCallback<List<RobotTemplate>> callback) {
        if (groupType < 0) {
            //通用模板
            NetworkManager.getInstance().execute(new RobotTemplateListRequest(-1, new Response.ResponseCallback<List<RobotTemplate>>() {
                        protected void onListResult(List<RobotTemplate> robotTemplates) {
                            callback.onReceiveValue(robotTemplates);
                        }

                        @Override
                        protected void onError(NetworkException exception) {
                            // The callback gets null on error, so callers must tell null (failure)
                            // apart from a list that may be empty.
                            callback.onReceiveValue(null);
                        }

                        @Override
                        protected void onSuccess(List<RobotTemplate> result) {
                            onListResult(result);
                        }
                    })
            );
        } else if (groupType == 0) {
            //空模板
            List<RobotTemplate> list = new ArrayList<RobotTemplate>();
            list.add(createEmptyTemplate());
            callback.onReceiveValue(list);
        } else {
            //指定群组类型模板
            NetworkManager.getInstance().execute(new RobotTemplateListRequest(groupType, new Response.ResponseCallback<List<RobotTemplate>>() {
                        protected void onListResult(List<RobotTemplate> robotTemplates) {
                            callback.onReceiveValue(robotTemplates);
                        }

                        @Override
                        protected void onError(NetworkException exception) {
                            callback.onReceiveValue(null);
                        }

                        @Override
                        protected void onSuccess(List<RobotTemplate> result) {
                            onListResult(result);
                        }
                    })
            );
        }
    }

    private static void openTemplateWeb(Activity act, RobotTemplate template, int actionType, String groupId, String webhook, String robotName, String robotIcon, SchemeRouter.ResultCallback2 resultCallback, Integer startReqCode) {
        // Returns without calling resultCallback, so a caller waiting on it gets no result.
        if (template == null || act == null) {
            return;
        }
        String urlStr;
        // 0 selects the create URL; any other value selects the config URL.
        if (actionType == 0) {
            //创建模板
            urlStr = template.getCreateJumpUrl();
        } else {
            //设置已创建的模板
            urlStr = template.getConfigJumpUrl();
        }
        Uri.Builder builder;
        if (!TextUtils.isEmpty(template.getLightAppId())) {
            builder = new Uri.Builder();
            builder.path(urlStr);
        } else {
            builder = Uri.parse(urlStr).buildUpon();
        }
        builder.appendQueryParameter("groupId", groupId)
                .appendQueryParameter("webhook", webhook);
        if (TextUtils.isEmpty(robotName)) {
            // On the create path robotName is always null, so the template's default name is
            // always used there.
            robotName = template.getRobotDefaultName();
        }
        builder.appendQueryParameter("robotName", robotName);

        if (TextUtils.isEmpty(robotIcon)) {
            // Same fallback as the name: an empty or null icon becomes the template's default
            // head.
            robotIcon = template.getRobotDefaultHead();
        }
        builder.appendQueryParameter("robotHeadFileId", robotIcon);

        String sourceFlag = "groupRobot";
        builder.appendQueryParameter("source", sourceFlag);

        urlStr = builder.build().toString();

        WebParams.WebParamsBuilder webParams = new WebParams.WebParamsBuilder()
                .setAppId(template.getLightAppId())
                .setTitle(template.getRobotDefaultName())
                .setUrlParams(urlStr)
                .setStartReqCode(startReqCode != null ? startReqCode.intValue() : -1);
        WebLauncher.open(act, webParams);
        if (resultCallback != null) {
            // Reports true as soon as the page is launched, not what the user does on it.
            resultCallback.onResult(true);
        }
    }

    public static void openCreateTemplate(Activity act, RobotTemplate template, String groupId, String webhook, SchemeRouter.ResultCallback2 resultCallback, Integer startReqCode) {
        // Passes null name and icon, so the template defaults fill both parameters.
        openTemplateWeb(act, template, 0, groupId, webhook, null, null, resultCallback, startReqCode);
    }

    public static void openConfigTemplate(Activity act, RobotTemplate template, String groupId, String webhook, String robotName, String robotIcon, SchemeRouter.ResultCallback2 resultCallback, Integer startReqCode) {
        openTemplateWeb(act, template, 1, groupId, webhook, robotName, robotIcon, resultCallback, startReqCode);
    }

    /**
     * Same as the empty template except that three flags follow hasSettingBtn.
     */
    public static RobotTemplate createTemplate(boolean hasSettingBtn) {
        RobotTemplate item = new RobotTemplate(0, null, null, null, null,
                null, null, null, null, null,
                -1, hasSettingBtn, hasSettingBtn, hasSettingBtn,
                0, 1, 1);
        return item;
    }
}
