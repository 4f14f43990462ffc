/*
 * Pages through a group's announcements. setParam stores the group id, the id of the last
 * announcement already shown and, optionally, a page size. getPureJSON sends these values. parse
 * turns the returned JSON array into AnnouncementEntity objects in the server's order, wrapped in
 * AnnouncementListResult.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.galvonex.ui.activity.announcement.AnnouncementEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取群公告列表
 */

public class GetAnnouncementListRequest extends PureJSONRequest<GetAnnouncementListRequest.AnnouncementListResult> {
    private String groupId;
    /**
     * Paging cursor holding the id of the last announcement on the previous page. While it is
     * null, org.json leaves the key out of the body.
     */
    private String noticeId;
    /**
     * Page size, 10 unless the three-argument setParam changes it. The two-argument form keeps
     * whatever value was set before.
     */
    private int count = 10;

    public GetAnnouncementListRequest(Response.ResponseCallback<AnnouncementListResult> callback) {
        super(UrlUtils.buildUrl("openapi/client/v1/groupassist/notice/list"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject data = new JSONObject();
        data.put("groupId", groupId);
        data.put("noticeId", noticeId);
        data.put("count", count);
        return data.toString();
    }

    @Override
    protected AnnouncementListResult parse(String originJson) throws ParseException {
        // The reply must be a JSON array of objects. Invalid JSON, or an element that is not an
        // object, makes the parse throw, and that surfaces as ParseException. Missing keys give ""
        // for the text fields and 0 for createTime.
        AnnouncementListResult result = new AnnouncementListResult();
        try {
            List<AnnouncementEntity> list = new ArrayList<>();
            JSONArray announcements = new JSONArray(originJson);
            JSONObject ann;
            AnnouncementEntity announcement;
            for (int i = 0; i < announcements.length(); i++) {
                ann = announcements.getJSONObject(i);
                announcement = new AnnouncementEntity();
                announcement.setId(ann.optString("noticeId"));
                announcement.setPublisher(ann.optString("creator"));
                announcement.setTitle(ann.optString("title"));
                announcement.setContent(ann.optString("content"));
                announcement.setPublishTime(ann.optLong("createTime"));
                list.add(announcement);
            }
            result.announcements = list;
        } catch (Exception e) {
            throw new ParseException(e);
        }

        return result;
    }

    /**
     * Non-static inner class, so each instance belongs to a request instance. It only carries the
     * parsed list.
     */
    public class AnnouncementListResult {
        public List<AnnouncementEntity> announcements;
    }

    /**
     * 设置参数
     *
     * @param groupId      群组Id
     * @param lastNoticeId 上一页最后一条公告的Id
     */
    public void setParam(String groupId, String lastNoticeId) {
        // Leaves count unchanged, e.g. after setParam(g, id, 20) a later setParam(g, id2) still
        // asks for 20 items.
        this.groupId = groupId;
        this.noticeId = lastNoticeId;
    }

    /**
     * 设置参数
     *
     * @param groupId      群组Id
     * @param lastNoticeId 上一页最后一条公告的Id
     * @param count        每页的记录数
     */
    public void setParam(String groupId, String lastNoticeId, int count) {
        this.groupId = groupId;
        this.noticeId = lastNoticeId;
        this.count = count;
    }
}
