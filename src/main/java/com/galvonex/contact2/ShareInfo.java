package com.galvonex.contact2;

/**
 * A link to share a person's card to WeChat: the page address with the title and text of the
 * share.
 */
public class ShareInfo {
    private String url;
    private String title;
    private String content;

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
