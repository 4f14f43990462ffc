/*
 * Request body for a group invite, sending the group id under the serialized name "groupid" and
 * the invitees as a single comma-joined string. The constructor fixes inviteFrom as "Android" and
 * regSource as "other".
 */
package com.galvonex.group.request.info;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.galvonex.request.IProguardKeeper;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;

/**
 * Description：发送入群邀请的请求参数
 */
public class SendInviteGroupMsgInfo implements IProguardKeeper {
    @SerializedName("groupid")
    private String groupId;
    private String inviteFrom;
    private String regSource;
    private String extids;

    public SendInviteGroupMsgInfo() {
        this.inviteFrom = "Android";
        this.regSource = "other";
    }

    /**
     * Joins the non-empty entries with commas, e.g. ["a", "", "b"] gives "a,b"; a null or empty
     * list, or one with only empty entries, leaves extids unchanged.
     */
    public void setExtIds(List<String> notRegMobiles) {
        if (!CollectionUtils.isEmpty(notRegMobiles)) {
            StringBuilder sb = new StringBuilder();
            for (String s : notRegMobiles) {
                if (!TextUtils.isEmpty(s)) {
                    sb.append(s).append(",");
                }
            }
            if (sb.length() > 0) {
                // Cuts the trailing comma left by the loop.
                this.extids = sb.substring(0, sb.length() - 1);
            }
        }
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
