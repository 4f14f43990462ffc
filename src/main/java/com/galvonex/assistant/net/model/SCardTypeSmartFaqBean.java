package com.galvonex.assistant.net.model;

/**
 * Card "faq1": an answer and the questions recommended after it.
 */
public class SCardTypeSmartFaqBean extends SCardTypeDataBase {
    private String content;
    private CardRecommend recommend;

    public String getContent() {
        return content;
    }

    public CardRecommend getRecommend() {
        return recommend;
    }
}
