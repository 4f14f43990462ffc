package com.galvonex.assistant.net.model;

/**
 * Card "button": one button that opens a link.
 */
public class SCardTypeBtnBean extends SCardTypeDataBase {
    private String text;
    private String url;

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }
}
