/*
 * Wraps an answer-type SVoiceModel as a VoiceResultItem, reading quick entries, feedback buttons
 * and the message id from the model; with a null model each of these is null.
 */
package com.galvonex.assistant.net.items;

import com.galvonex.assistant.net.model.CardClickTextBean;
import com.galvonex.assistant.net.model.SVoiceModel;

import java.util.List;

/**
 * 回答类返回数据
 */

public class VoiceModelAnswerItem extends VoiceResultItem {
    /**
     * May be null; every getter checks it before delegating.
     */
    public SVoiceModel model;

    public VoiceModelAnswerItem(SVoiceModel model) {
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
        // The message id is the model's id.
        if (model != null)
            return model.getId();
        return null;
    }

}
