package com.galvonex.contact.navorg.items;

/**
 * Row model of a section divider in the organisation list; type is the section's title (for
 * example "部门负责人"), and an empty type shows a plain divider.
 */
public class DividerItem {
    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
