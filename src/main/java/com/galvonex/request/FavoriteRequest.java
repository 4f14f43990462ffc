/*
 * Builds the JSON body for a favorite request from either one message or a list of messages, and
 * does not read the reply's content. getPureJSON picks one of three builders: a file payload for a
 * lone message with no msgId, a merged-message payload when the lone message has msgType 16, and
 * otherwise a message-id payload over msgs. One of the setParam overloads must run first.
 * setSourceGroupProperties is optional and adds the group name and type to every payload's source
 * object.
 */
package com.galvonex.request;

import android.text.TextUtils;

import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.util.UrlUtils;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.dornemex.eas.eclite.ui.utils.DateUtil;
import com.galvonex.im.chat.entity.FileMsgEntity;
import com.galvonex.im.chat.entity.MergeMsgEntitiy;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteRequest extends PureJSONRequest<FavoriteRequest.FavoriteResult> {
    /**
     * Set by the single-message setParam overloads. When no list was given, getPureJSON also wraps
     * it into msgs.
     */
    private RecMessageItem msg;
    private List<RecMessageItem> msgs;
    private String groupId;
    private String groupIcon;
    private String groupName;

    /**
     * Optional source-group details. A null name or a type of 0 is left out of the source object.
     */
    private String sourceGroupName;
    private int sourceGroupType;
    private String ownerId;
    private String ownerName;

    public FavoriteRequest(Response.ResponseCallback<FavoriteResult> listener) {
        super(UrlUtils.buildUrl("openapi/client/v2/zone/favorite"), listener);
    }

    // 创建文件收藏参数
    private String wrapFileParam() throws JSONException {
        // Only msgType 8 and 15 are built as files; any other type yields an empty string body.
        if (msg.msgType != 8 && msg.msgType != 15) {
            return "";
        }
        FileMsgEntity fileMsg = new FileMsgEntity(msg);

        JSONObject data = new JSONObject();
        // Image extensions give contentType 2 and everything else gives 16. The same value is
        // written both at the top level and in the body item.
        int contentType = ImageUitls.isImageFileName(fileMsg.ext) ? 2 : 16;
        data.put("contentTypes", contentType);

        JSONObject content = new JSONObject();
        JSONArray body = new JSONArray();
        JSONObject bodyItem = new JSONObject();
        {
            bodyItem.put("ext", fileMsg.ext);
            bodyItem.put("size", fileMsg.size);
            bodyItem.put("content", fileMsg.name);
            bodyItem.put("contentType", contentType);
            bodyItem.put("fileId", fileMsg.fileId);
            // An empty sendTime on the message is replaced with the current date-time.
            bodyItem.put("sendTime", TextUtils.isEmpty(fileMsg.sendTime) ? DateUtil.currentDateTime() : fileMsg.sendTime);
        }
        content.put("favoritebody", body);
        data.put("content", content);

        data.put("sourceType", 6);
        data.put("sourceId", fileMsg.fileId);
        data.put("dataType", 1);
        data.put("details", fileMsg.name);

        JSONObject source = new JSONObject();
        // With no ownerId the current user is credited. The source name and image go into both the
        // top-level source and the body item, so the two match.
        if (TextUtils.isEmpty(ownerId)) {
            source.put("sourceName", Me.get().name);
            source.put("sourceImg", Me.get().photoUrl);
            bodyItem.put("sourceName", Me.get().name);
            bodyItem.put("sourceImg", Me.get().photoUrl);
        } else {
            source.put("sourceName", ownerName);
            bodyItem.put("sourceName", ownerName);
            if (!TextUtils.isEmpty(ownerId)) {
                PersonDetail detail = PersonCacheHelper.getInstance().getXtByWbUserId(ownerId);
                // If the person cache has no entry for the owner, sourceImg is left out of both
                // objects.
                if (detail != null) {
                    source.put("sourceImg", detail.photoUrl);
                    bodyItem.put("sourceImg", detail.photoUrl);
                }
            }
        }
        if (sourceGroupName != null) source.put("sourceGroupName", sourceGroupName);
        if (sourceGroupType != 0) source.put("sourceGroupType", sourceGroupType);
        // The body item is appended only after all its fields, including the source fields above,
        // have been filled in.
        body.put(bodyItem);
        data.put("source", source);
        return data.toString();
    }

    // 创建合并消息收藏参数
    private String wrapMergeMsgParam() throws JSONException {
        if (msg.msgType != 16) {
            return "";
        }
        MergeMsgEntitiy mergeMsg = new MergeMsgEntitiy(msg);

        JSONObject data = new JSONObject();
        data.put("dataType", 2);
        data.put("contentTypes", 128);
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(msg.msgId);
        data.put("msgIds", jsonArray);
        data.put("sourceType", 2);
        data.put("mirrorId", mergeMsg.mergeId);
        // If no person is cached for the sender, only the sender's personId is sent, in place of a
        // name and image.
        PersonDetail person = Cache.getPersonDetail(msg.fromUserId);
        JSONObject source = new JSONObject();
        if (person != null) {
            source.put("sourceName", person.name);
            source.put("sourceImg", person.photoUrl);
        } else {
            source.put("personId", msg.fromUserId);
        }
        if (sourceGroupName != null) source.put("sourceGroupName", sourceGroupName);
        if (sourceGroupType != 0) source.put("sourceGroupType", sourceGroupType);
        source.put("mergeMsgTitle", mergeMsg.title);
        data.put("source", source);
        return data.toString();
    }

    // 创建普通消息收藏参数
    private String wrapMsgParam() throws JSONException {
        JSONObject data = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        // Every message id in msgs is sent, in list order.
        for (int i = 0; i < msgs.size(); i++) {
            jsonArray.put(msgs.get(i).msgId);
        }
        data.put("msgIds", jsonArray);
        data.put("sourceType", 2);
        JSONObject source = new JSONObject();
        // Two or more messages are labelled with the group's name and icon and get dataType 2. A
        // single message uses its sender and gets dataType 1.
        if (msgs.size() > 1) {
            source.put("sourceName", groupName);
            source.put("sourceImg", groupIcon);
            data.put("dataType", 2);
        } else {
            // Reads the single message from msgs, whether it came from setParam(msg) or
            // setParam(list).
            RecMessageItem msg = msgs.get(0);
            // A message from the current user takes its name and photo straight from Me, without a
            // cache lookup.
            if (Me.get().isCurrentMe(msg.fromUserId)) {
                source.put("sourceName", Me.get().name);
                source.put("sourceImg", Me.get().photoUrl);
            } else {
                PersonDetail person = Cache.getPersonDetail(msg.fromUserId);
                if (person == null) {
                    source.put("personId", msg.fromUserId);
                } else {
                    source.put("sourceName", person.name);
                    source.put("sourceImg", person.photoUrl);
                }
            }
            data.put("dataType", 1);
        }
        if (sourceGroupName != null) source.put("sourceGroupName", sourceGroupName);
        if (sourceGroupType != 0) source.put("sourceGroupType", sourceGroupType);
        data.put("source", source);
        return data.toString();
    }

    @Override
    public String getPureJSON() throws JSONException {
        // With nothing set, the body is null.
        if (msg == null && msgs == null) {
            return null;
        }
        // A lone message with no msgId is treated as a file. A list set through setParam(list)
        // always skips this branch, even if msg was also set.
        if (msgs == null && TextUtils.isEmpty(msg.msgId)) {
            return wrapFileParam();
        }
        // This check comes before msg is wrapped, so a merged message is never sent as a plain id
        // list. For example, msgType 16 with a msgId goes here, while msgType 1 falls through.
        if (msg != null && msg.msgType == 16) {
            return wrapMergeMsgParam();
        }
        // The lone message is wrapped into msgs so that wrapMsgParam can read it. The list is
        // stored in the field, so later calls reuse it. msgs must hold at least one message,
        // because the single-message branch reads index 0.
        if (msgs == null && msg != null) {
            msgs = new ArrayList<RecMessageItem>();
            msgs.add(msg);
        }
        return wrapMsgParam();
    }

    @Override
    protected FavoriteResult parse(String string) throws ParseException {
        // The reply body is not read; every parsed reply produces an empty result.
        return new FavoriteResult();
    }

    public class FavoriteResult {

    }

    public void setParam(RecMessageItem msg) {
        this.msg = msg;
    }

    public void setParam(RecMessageItem msg, String ownerId, String ownerName) {
        this.msg = msg;
        this.ownerId = ownerId;
        this.ownerName = ownerName;
    }

    /**
     * Replaces the list used for the id payload. groupIcon and groupName label the source only
     * when the list holds more than one message.
     */
    public void setParam(List<RecMessageItem> msgs, String groupId, String groupIcon, String groupName) {
        this.msgs = msgs;
        this.groupId = groupId;
        this.groupIcon = groupIcon;
        this.groupName = groupName;
    }

    public void setSourceGroupProperties(String groupName, int groupType) {
        this.sourceGroupName = groupName;
        this.sourceGroupType = groupType;
    }

}
