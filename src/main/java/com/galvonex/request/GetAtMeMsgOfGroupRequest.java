/*
 * Searches a group for messages that mention the current user, starting from a given message id.
 * The constructor fixes groupId and msgId. getPureJSON adds a count of 100 and page 1. parse
 * delegates to extractModelList, which reads the reply's "list" array into AtMeMessage records.
 * AtMeMessage implements Parcelable so results can be put into a Parcel and rebuilt from it.
 */
package com.galvonex.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Searches the messages of a group that mention the current user.
 */

public class GetAtMeMsgOfGroupRequest extends PureJSONRequest<List<GetAtMeMsgOfGroupRequest.AtMeMessage>> {

    private String groupId;
    private String msgId;

    public GetAtMeMsgOfGroupRequest(String groupId, String msgId, Response.ResponseCallback<List<AtMeMessage>> callback) {
        super(UrlUtils.buildUrl("/xuntong/ecLite/convers/text/searchAtInGroup"), callback);
        this.groupId = groupId;
        this.msgId = msgId;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("groupId", groupId);
        json.put("msgId", msgId);
        // Only the first page of at most 100 hits is requested, and no setter asks for further
        // pages.
        json.put("count", 100);
        json.put("pageIndex", 1);
        return json.toString();
    }

    @Override
    protected List<AtMeMessage> parse(String originJson) throws ParseException {

        // May hand null to the caller, because extractModelList returns null when nothing was
        // found.
        List<AtMeMessage> messages = extractModelList(originJson);
        return messages;
    }

    private static List<AtMeMessage> extractModelList(String originJson) {
        // The list is created only on the first valid entry. It therefore stays null when the body
        // is not a JSON object, has no "list" array, or that array holds no objects. JSON errors
        // are printed and swallowed, so this never throws.
        List<AtMeMessage> messages = null;
        JSONObject jRoot = null;
        try {
            jRoot = new JSONObject(originJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jRoot != null) {
            AtMeMessage message;
            JSONArray list = jRoot.optJSONArray("list");
            if (list != null) {
                for (int i = 0; i < list.length(); i++) {
                    JSONObject obj = list.optJSONObject(i);
                    if (obj != null) {
                        message = new AtMeMessage();
                        message.groupId = obj.optString("groupId");
                        // The reply key "id" fills msgId and the key "sender" fills senderId.
                        message.msgId = obj.optString("id");
                        message.senderId = obj.optString("sender");
                        message.sendTime = obj.optString("sendTime");
                        if (messages == null) {
                            messages = new ArrayList<>();
                        }
                        messages.add(message);
                    }
                }
            }
        }
        return messages;
    }


    public static class AtMeMessage implements Parcelable {
        public String groupId;
        public String msgId;
        public String sendTime;
        public String senderId;

        public AtMeMessage() {
        }

        /**
         * Reads the fields in the same order that writeToParcel writes them: groupId, msgId,
         * sendTime, senderId. Changing one order without the other would swap field values.
         */
        protected AtMeMessage(Parcel in) {
            groupId = in.readString();
            msgId = in.readString();
            sendTime = in.readString();
            senderId = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.groupId);
            dest.writeString(this.msgId);
            dest.writeString(this.sendTime);
            dest.writeString(this.senderId);
        }

        /**
         * Parcelable rebuilds instances through this creator, which goes through the protected
         * Parcel constructor.
         */
        public static final Creator<AtMeMessage> CREATOR = new Creator<AtMeMessage>() {
            @Override
            public AtMeMessage createFromParcel(Parcel source) {
                return new AtMeMessage(source);
            }

            @Override
            public AtMeMessage[] newArray(int size) {
                return new AtMeMessage[size];
            }
        };
    }
}
