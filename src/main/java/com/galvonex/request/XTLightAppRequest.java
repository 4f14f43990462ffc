/*
 * Builds a request to a caller-supplied URL that posts sender, group and message fields and hands
 * back the raw response text. Callers fill the fields through setParams and optionally
 * setTargetOpenId before sending, because getParams reads them only when the request is sent. Four
 * fields are omitted when empty; the other six are always sent, even as null.
 */
package com.galvonex.request;

import android.text.TextUtils;

import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.Request;

import java.util.HashMap;
import java.util.Map;

public class XTLightAppRequest extends Request<String> {

    /**
     * All fields start as null and stay null until setParams or setTargetOpenId assigns them.
     */
    private String personId, groupId, eid, openId, targetOpenId, content, name, headerUrl, mention, groupType;

    public XTLightAppRequest(String url, Response.ResponseCallback<String> responseCallback) {
        super(1, url, responseCallback);
    }

    public void setParams(String personId, String groupId, String eid, String openId, String content,
                          String name, String headerUrl, String mention, String groupType) {
        this.personId = personId;
        this.groupId = groupId;
        this.eid = eid;
        this.openId = openId;
        this.content = content;
        this.name = name;
        this.headerUrl = headerUrl;
        this.mention = mention;
        this.groupType = groupType;
    }

    public void setTargetOpenId(String targetOpenId) {
        this.targetOpenId = targetOpenId;
    }

    @Override
    public Map<String, String> getParams() {
        // personId, targetOpenId, mention and groupType are added only when non-empty. groupId,
        // eId, openId, content, name and headerUrl are always put, so a missing value is sent as a
        // null entry.
        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(personId)) {
            map.put("personId", personId);
        }
        map.put("groupId", groupId);
        // The wire key is "eId" with a capital I, while the field is named eid.
        map.put("eId", eid);
        map.put("openId", openId);
        if (!TextUtils.isEmpty(targetOpenId)) {
            map.put("targetOpenId", targetOpenId);
        }
        map.put("content", content);
        map.put("name", name);
        map.put("headerUrl", headerUrl);
        if (!TextUtils.isEmpty(mention)) {
            map.put("mention", mention);
        }
        if (!TextUtils.isEmpty(groupType)) {
            map.put("groupType", groupType);
        }
        return map;
    }

    @Override
    protected boolean needOpenTokenInHeader() {
        return false;
    }

    @Override
    protected String parse(String content) throws ParseException {
        // The body is passed through unchanged, so the callback gets the server's raw text and
        // does its own decoding.
        return content;
    }
}
