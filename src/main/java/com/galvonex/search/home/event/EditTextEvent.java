package com.galvonex.search.home.event;

/**
 * Asks the search box to show a text and/or a hint; a null field leaves that part unchanged.
 */
public class EditTextEvent {
    public String text;
    public String hintText;

    public EditTextEvent(String hintText, String text) {
        this.text = text;
        this.hintText = hintText;
    }
}
