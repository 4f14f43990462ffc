/*
 * Loads the in-app notification dialogs changed since a given time. The constructor stores the
 * timestamp and getPureJSON sends it as updateTime. parse maps a JSON array reply onto Resp
 * objects with Gson; each one carries app details, text and its buttons.
 */
package com.galvonex.request;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppNotificationDialogRequest extends PureJSONRequest<List<InAppNotificationDialogRequest.Resp>> {

    private long ts;

    public InAppNotificationDialogRequest(long ts, Response.ResponseCallback<List<Resp>> callback) {
        super(UrlUtils.buildUrl("/api/cloudwork/work/dialogs"), callback);
        this.ts = ts;

    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        // The long is written as a JSON number, while Resp.updateTime reads back as text.
        object.put("updateTime", ts);
        return object.toString();
    }

    @Override
    protected List<Resp> parse(String json) throws ParseException {
        Gson gson = new Gson();
        // A null or empty reply gives null. A syntax error escapes as an unchecked
        // JsonSyntaxException, because nothing here catches it.
        return gson.fromJson(json, new TypeToken<List<Resp>>() {
        }.getType());
    }

    /**
     * Gson fills the public fields by key name; a key absent from an element leaves that field
     * null.
     */
    public static class Resp implements IProguardKeeper {
        public String id;
        public String appId;
        public String appName;
        public String iconUrl;

        public String channel;
        public String title;
        public String time;
        public String content;

        public String source;
        public String updateTime;

        public List<Button> buttons;
        /**
         * Read from its own topButton key, separate from the buttons list.
         */
        public Button topButton;

        @Override
        public String toString() {
            // Prints only title and content, so logs omit ids, URLs and buttons.
            return "Resp{" +
                    "title='" + title + '\'' +
                    ", content='" + content + '\'' +
                    '}';
        }

        public static class Button implements IProguardKeeper {
            public String name;
            public String url;
            public String action;
            public String color;
        }
    }
}
