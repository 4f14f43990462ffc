/*
 * Exposes an SVoiceModel through VoiceResultItem by delegation: quick entries, feedback buttons
 * and message id are the model's own, and a null model makes each getter return null.
 */
package com.galvonex.assistant.net.items;

import com.galvonex.assistant.net.model.CardClickTextBean;
import com.galvonex.assistant.net.model.SVoiceModel;

import java.util.List;

public class VoiceModelItem extends VoiceResultItem {
    /**
     * The constructor accepts null; the getters guard against it.
     */
    public SVoiceModel model;

    public VoiceModelItem(SVoiceModel model) {
        this.model = model;
    }

    @Override
    public List<CardClickTextBean> getQuickEntries() {
        if (model != null) {
            return model.getQuickEntry();
        }
        return null;
    }

    @Override
    public SVoiceModel getModel() {
        return model;
    }

    @Override
    public List<CardClickTextBean> getFeedbackButton() {
        if (model != null) {
            return model.getFeedbackButton();
        }
        return null;
    }

    @Override
    public String getMsgId() {
        // The model's id serves as the message id.
        if (model != null) {
            return model.getId();
        }
        return null;
    }

}
