package com.galvonex.assistant.net.model;

import java.util.List;

/**
 * Card "billInfo": a business document with its fields (titles and values) and up to two buttons.
 */
public class SCardTypeFlowBean extends SCardTypeDataBase {
    private String title;
    private String logo;
    private String topRightLogo;
    private List<String> leftTitle;
    private List<String> rightContent;
    private List<CardClickTextBean> button;

    public String getTitle() {
        return title;
    }

    public String getLogo() {
        return logo;
    }

    public String getTopRightLogo() {
        return topRightLogo;
    }

    public List<String> getLeftTitle() {
        return leftTitle;
    }

    public List<String> getRightContent() {
        return rightContent;
    }

    public List<CardClickTextBean> getButton() {
        return button;
    }
}
