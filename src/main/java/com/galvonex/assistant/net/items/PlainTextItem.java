/*
 * Holds a plain-text answer as a VoiceResultItem that carries only its text, with no multi-turn
 * model and no quick entries; each interface getter returns null.
 */
package com.galvonex.assistant.net.items;

import com.galvonex.assistant.net.model.CardClickTextBean;
import com.galvonex.assistant.net.model.SVoiceModel;

import java.util.List;

/**
 * 纯文本 回答：该类型返回数据无多轮对话，无快捷入口
 */

public class PlainTextItem extends VoiceResultItem {
    /**
     * Public and mutable; the constructor sets it, and nothing here checks it for null.
     */
    public String text;

    public PlainTextItem(String text) {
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
