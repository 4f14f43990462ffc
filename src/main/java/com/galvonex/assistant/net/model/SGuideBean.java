package com.galvonex.assistant.net.model;

import com.galvonex.request.IProguardKeeper;

import java.util.List;

/**
 * The guide of the welcome card: a topic and the things the assistant can do.
 */
public class SGuideBean implements IProguardKeeper {
        private String topic;
    private List<SGuideItemBean> itemList;

    public String getTopic() {
        return topic;
    }

    public List<SGuideItemBean> getItemList() {
        return itemList;
    }
}
