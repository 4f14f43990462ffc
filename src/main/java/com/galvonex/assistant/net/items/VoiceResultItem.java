/*
 * Shared contract for one assistant result row: the backing model, its quick entries, feedback
 * buttons and message id, any of which an implementation may return as null.
 */
package com.galvonex.assistant.net.items;

import com.galvonex.assistant.net.model.CardClickTextBean;
import com.galvonex.assistant.net.model.SVoiceModel;

import java.util.List;

public abstract class VoiceResultItem {
    public abstract List<CardClickTextBean> getQuickEntries();

    public abstract SVoiceModel getModel();

    public abstract List<CardClickTextBean> getFeedbackButton();

    public abstract String getMsgId();
}
