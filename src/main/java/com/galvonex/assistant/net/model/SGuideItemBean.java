/*
 * A guide row for one thing the assistant can do. Its examples are SGuideSubItemBean objects, and
 * both classes extend SGuideItemBase, so either can be held as that type.
 */
package com.galvonex.assistant.net.model;

import java.util.List;

/**
 * One thing the assistant can do, with its examples.
 */
public class SGuideItemBean extends SGuideItemBase {
    private String title;
    private String description;
    private String logo;
    private List<SGuideSubItemBean> subItemList;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getLogo() {
        return logo;
    }

    public List<SGuideSubItemBean> getSubItemList() {
        return subItemList;
    }
}
