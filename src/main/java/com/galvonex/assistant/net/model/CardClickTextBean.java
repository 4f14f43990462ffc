package com.galvonex.assistant.net.model;

import com.galvonex.request.IProguardKeeper;

/**
 * A tappable entry of a reply (quick entry, feedback button, list row): its text and icons, and the
 * link to open or the event to send back to the assistant.
 */
public class CardClickTextBean implements IProguardKeeper {
        private String text;
    private String url;
    private String logo;
    private String highLightLogo;
    private String eventType;
    private String eventData;
    private boolean showLoading;
    private boolean showSelectText;

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public String getLogo() {
        return logo;
    }

    public String getHighLightLogo() {
        return highLightLogo;
    }

    public String getEventType() {
        return eventType;
    }

    public String getEventData() {
        return eventData;
    }

    public boolean isShowLoading() {
        return showLoading;
    }

    public boolean isShowSelectText() {
        return showSelectText;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
