/*
 * Wraps a card-type SVoiceModel for the result list; quick entries, feedback buttons and the
 * message id come straight from the model, and each is null when there is no model.
 */
package com.galvonex.assistant.net.items;

import com.galvonex.assistant.net.model.CardClickTextBean;
import com.galvonex.assistant.net.model.SVoiceModel;

import java.util.List;

public class VoiceModelCardItem extends VoiceResultItem {
    /**
     * Null is allowed; getModel then returns null.
     */
    public SVoiceModel model;

    public VoiceModelCardItem(SVoiceModel model) {
        this.model = model;
    }

    @Override
    public List<CardClickTextBean> getQuickEntries() {
        if (model != null)
            return model.getQuickEntry();
        return null;
    }

    @Override
    public SVoiceModel getModel() {
        return model;
    }

    @Override
    public List<CardClickTextBean> getFeedbackButton() {
        if (model != null)
            return model.getFeedbackButton();
        return null;
    }

    @Override
    public String getMsgId() {
        // Uses the model id as the message id.
        if (model != null)
            return model.getId();
        return null;
    }
}
