/*
 * Decodes a page of public-account conversation groups. It reads the page's unread total, count,
 * update time and "more" flag, then builds a Group from each entry of "list", with its notify
 * settings, status, fold and manager values, last message and participants. Groups are appended in
 * reply order to a list created with the object, and getGroups returns that list.
 */
package com.dornemex.eas.eclite.message.publicaccount;

import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.helper.PersonDetailHelper;
import com.dornemex.eas.eclite.support.net.NetResponse;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublicAccountGroupResponse extends NetResponse {
    private int count;
    private String updateTime;
    private int unreadTotal;
    private boolean more = false;
    private List<Group> groups = new LinkedList<Group>();

    private String publicId = "";

    public List<Group> getGroups() {
        return this.groups;
    }

    public boolean isMore() {
        return this.more;
    }

    @Override
    protected void decodeBody(JSONObject json) throws Exception {
        // getJSONObject and getJSONArray throw when "data" or "list" is missing, which fails the
        // whole decode, whereas the opt calls fall back to defaults.
        JSONObject data = json.getJSONObject("data");
        this.unreadTotal = getInt(data, "unreadTotal");
        this.count = getInt(data, "count");
        this.updateTime = getString(data, "updateTime");
        // Defaults to false when the key is absent.
        this.more = data.optBoolean("more", false);
        JSONArray list = data.getJSONArray("list");

        for (int i = 0; i < list.length(); i++) {
            JSONObject group = list.getJSONObject(i);
            Group g = new Group();
            g.groupId = getString(group, "groupId");
            g.groupType = getInt(group, "groupType");
            g.groupName = getString(group, "groupName");
            g.unreadCount = getInt(group, "unreadCount");

            // Negative unread counts are clamped to 0.
            if (g.unreadCount < 0) g.unreadCount = 0;

            // notifyDesc and notifyType are set only when a "param" object is present; otherwise
            // the Group keeps whatever values it starts with.
            JSONObject jsonObject = group.optJSONObject("param");
            if (jsonObject != null) {
                g.notifyDesc = jsonObject.optString("notifyDesc");
                g.notifyType = jsonObject.optInt("notifyType");
            }

            g.status = getInt(group, "status");

            // fold and manager fall back to 0 when absent.
            g.fold = group.optInt("fold", 0);
            g.manager = group.optInt("manager", 0);

            // Checking both has and isNull skips a missing key and an explicit JSON null alike,
            // since getJSONObject would throw on either.
            if (group.has("lastMsg") && !group.isNull("lastMsg")) {
                JSONObject lastMsg = group.getJSONObject("lastMsg");
                g.lastMsg = RecMessageItem.parse(lastMsg);
            }

            // The same guard applies here; each participant entry must be an object, or
            // getJSONObject throws.
            if (group.has("participant") && !group.isNull("participant")) {
                JSONArray paticipant = group.getJSONArray("participant");
                for (int j = 0; j < paticipant.length(); j++) {
                    JSONObject p = paticipant.getJSONObject(j);
                    PersonDetail person = PersonDetailHelper.json2PersonDetail(p);
                    // People the helper cannot convert come back as null and are skipped.
                    if (person != null) {
                        g.paticipant.add(person);
                    }
                }
            }

            g.updateFlag = group.optString("updateFlag");

            this.groups.add(g);
        }
    }

    public String getUpdateTime() {
        return this.updateTime;
    }

    public void setPublicId(String publicId) {
        this.publicId = publicId;
    }
}
