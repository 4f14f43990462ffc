/*
 * Wraps text produced on the device as a VoiceResultItem with no server model behind it. Every
 * interface getter returns null, so callers must accept null lists and a null message id for it.
 */
package com.galvonex.assistant.net.items;

import com.galvonex.assistant.net.model.CardClickTextBean;
import com.galvonex.assistant.net.model.SVoiceModel;

import java.util.List;

/**
 * 纯文本 纯本地的Item
 *
 */

public class PlainTextStubItem extends VoiceResultItem {
    /**
     * Set by the constructor and read directly, since this item has no model to supply text.
     */
    public String text;

    public PlainTextStubItem(String text) {
        this.text = text;
    }

    @Override
    public List<CardClickTextBean> getQuickEntries() {
        return null;
    }

    @Override
    public SVoiceModel getModel() {
        return null;
    }

    @Override
    public List<CardClickTextBean> getFeedbackButton() {
        return null;
    }

    @Override
    public String getMsgId() {
        return null;
    }
}
