/*
 * Holds a single piece of text for a list entry.
 */
package com.galvonex.contact.navorg.items;

public class OrganStructTextItem {
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
