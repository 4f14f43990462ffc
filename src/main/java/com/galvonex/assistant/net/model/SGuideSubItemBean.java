package com.galvonex.assistant.net.model;

import java.util.List;

/**
 * Examples of one guide item: a topic and the sentences to say.
 */
public class SGuideSubItemBean extends SGuideItemBase {
    private String topic;
    private List<String> content;

    public String getTopic() {
        return topic;
    }

    public List<String> getContent() {
        return content;
    }
}
