/*
 * Builds and sends the group robot management calls. Each public method fills a RobotCtoInfo with
 * only the fields its call needs, wraps it in an ObjectJsonRequest against a URL built by
 * UrlUtils.buildUrl, and sends it; replies go to the caller's callback. The three single-field
 * updates share sendUpdate, which adds the robot id. Lookups by id go through RobotListRequest, so
 * the reply is parsed as a list of RobotCtoModel.
 */
package com.galvonex.robot.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.meeting.common.request.ObjectJsonRequest;
import com.galvonex.meeting.common.request.ShareFileErrorCallback;
import com.galvonex.networksdk.network.Response;
import com.galvonex.robot.request.bean.RobotCreateCtoModel;
import com.galvonex.robot.request.bean.RobotCtoInfo;
import com.galvonex.robot.request.bean.RobotCtoModel;
import com.galvonex.robot.request.bean.RobotStringValue;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description：im中机器人管理相关的请求
 */
public class RobotConfigRequest {

    /**
     * Sets the id on the caller's info object before sending, so every update carries the robot id
     * whatever field it changes. The request is typed Object because none of the update callers
     * read a reply model.
     */
    private static void sendUpdate(RobotCtoInfo info, String robotId, ShareFileErrorCallback callback) {
        info.setRobotId(robotId);
        final ObjectJsonRequest<Object> request = ObjectJsonRequest.newEmptyRequest(UrlUtils.buildUrl("/xuntong/ecLite/convers/updateRobot"),
                callback, info);
        request.send();
    }

    public static void requestWithGroupId(String groupId, String url,
                                          Response.ResponseCallback<RobotStringValue> callback) {
        // groupId is sent as a method parameter instead of a body, and the body here is null. The
        // reply is parsed as RobotStringValue.
        Map<String, String> params = new HashMap<>();
        params.put("groupId", groupId);
        final ObjectJsonRequest<RobotStringValue> request = ObjectJsonRequest.newRequest(UrlUtils.buildUrl(url), callback, RobotStringValue.class, null);
        request.setMethodParams(params);
        request.send();
    }

    /**
     * 创建
     */
    public static void createRobot(String groupId, String name, String avatarUrl, String desc,
                                   int type, Response.ResponseCallback<RobotCreateCtoModel> callback) {
        // Only group, image, name, description and type are set. The robot id is left out because
        // the server assigns it, and the reply is parsed into RobotCreateCtoModel.
        RobotCtoInfo ctoInfo = new RobotCtoInfo();
        ctoInfo.setGroupId(groupId);
        ctoInfo.setRobotImg(avatarUrl);
        ctoInfo.setRobotName(name);
        ctoInfo.setRobotDesc(desc);
        ctoInfo.setBizType(type);
        final ObjectJsonRequest<RobotCreateCtoModel> request =
                ObjectJsonRequest.newRequest(UrlUtils.buildUrl("/xuntong/ecLite/convers/createGroupRobot"),
                        callback, RobotCreateCtoModel.class, ctoInfo);
        request.send();

    }

    /**
     * 启用/禁用
     */
    public static void enableRobot(String robotId, boolean enable, ShareFileErrorCallback callback) {
        RobotCtoInfo ctoInfo = new RobotCtoInfo();
        ctoInfo.setRobotId(robotId);
        // The flag is sent as status 1 for enable and 0 for disable.
        ctoInfo.setStatus(enable ? 1 : 0);
        final ObjectJsonRequest<Object> request = ObjectJsonRequest.newEmptyRequest(UrlUtils.buildUrl("/xuntong/ecLite/convers/enableRobot"),
                callback, ctoInfo);
        request.send();
    }

    public static void getRobotsByIds(List<String> robotIds, Response.ResponseCallback<List<RobotCtoModel>> callback) {
        RobotCtoInfo ctoInfo = new RobotCtoInfo();
        ctoInfo.setRobotIds(robotIds);
        // Uses RobotListRequest instead of ObjectJsonRequest.newRequest because the reply is a
        // generic list, and RobotListRequest parses it with a TypeToken.
        final RobotListRequest robotListRequest = new RobotListRequest(
                UrlUtils.buildUrl("/gateway/xt-robot/getRobotInfoByIds"), callback, ctoInfo);
        robotListRequest.send();
    }

    public static void updateRobotImg(String robotId, String newAvatar, ShareFileErrorCallback callback) {
        RobotCtoInfo ctoInfo = new RobotCtoInfo();
        ctoInfo.setRobotImg(newAvatar);
        sendUpdate(ctoInfo, robotId, callback);
    }

    public static void getRobotById(String robotId, Response.ResponseCallback<List<RobotCtoModel>> callback) {
        // Wraps the one id in an immutable single-element list, so this call reuses getRobotsByIds
        // and its callback still receives a list.
        List<String> robotIds = Collections.singletonList(robotId);
        getRobotsByIds(robotIds, callback);
    }

    public static void updateRobotName(String robotId, String newName, ShareFileErrorCallback callback) {
        RobotCtoInfo ctoInfo = new RobotCtoInfo();
        ctoInfo.setRobotName(newName);
        sendUpdate(ctoInfo, robotId, callback);
    }

    public static void updateRobotDesc(String robotId, String newDesc, ShareFileErrorCallback callback) {
        RobotCtoInfo ctoInfo = new RobotCtoInfo();
        ctoInfo.setRobotDesc(newDesc);
        sendUpdate(ctoInfo, robotId, callback);
    }

    public static void deleteGroupRobot(String robotId, String groupId, ShareFileErrorCallback callback) {
        // Deletion sends both the robot id and the group id, unlike the updates, which send only
        // the robot id.
        RobotCtoInfo ctoInfo = new RobotCtoInfo();
        ctoInfo.setRobotId(robotId);
        ctoInfo.setGroupId(groupId);
        final ObjectJsonRequest<Object> request = ObjectJsonRequest.newEmptyRequest(UrlUtils.buildUrl("/xuntong/ecLite/convers/delGroupRobot"),
                callback, ctoInfo);
        request.send();
    }
}
