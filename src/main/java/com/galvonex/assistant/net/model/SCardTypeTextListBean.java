package com.galvonex.assistant.net.model;

import java.util.List;

/**
 * Card "list": a list of tappable texts.
 */
public class SCardTypeTextListBean extends SCardTypeDataBase {
    private List<CardClickTextBean> data;

    public List<CardClickTextBean> getData() {
        return data;
    }

    public void setData(List<CardClickTextBean> data) {
        this.data = data;
    }
}
