package com.galvonex.assistant.net.model;

import com.galvonex.request.IProguardKeeper;

import java.util.List;

/**
 * The "you may ask" part of an answer card.
 */
public class CardRecommend implements IProguardKeeper {
        private String title;
    private List<CardClickTextBean> list;

    public String getTitle() {
        return title;
    }

    public List<CardClickTextBean> getList() {
        return list;
    }
}
