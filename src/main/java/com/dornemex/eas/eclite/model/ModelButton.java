package com.dornemex.eas.eclite.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A button under an image-and-text message: its title, and either an event it sends back to the
 * chat or a page (of a light app) it opens.
 */
public class ModelButton implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;
    private String event;
    private String url;
    private String appid;

    public static ModelButton parse(JSONObject json) {
        ModelButton button = new ModelButton();
        button.title = json.optString("title");
        button.event = json.optString("event");
        button.url = json.optString("url");
        button.appid = json.optString("appid");
        return button;
    }

    public String getTitle() {
        return title;
    }

    public String getEvent() {
        return event;
    }

    public String getUrl() {
        return url;
    }

    public String getAppid() {
        return appid;
    }
}
