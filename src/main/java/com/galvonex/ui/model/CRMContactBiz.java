/*
 * Holds one contact category's paging state: its index, the contacts loaded so far, the next page
 * to request and whether more pages remain.
 */
package com.galvonex.ui.model;

import com.galvonex.domain.ContactItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 封装了联系人Tab分类业务的状态信息
 */

public class CRMContactBiz {
    public enum State {
        Idle,
        End
    }

    /**
     * 所属分类种类 {0, 1, 2, 3}
     */
    public int index;
    /**
     * 分类下的联系人列表
     */
    public List<ContactItem> contacts;
    /**
     * 分类拉取列表下一次请求页
     */
    public int page;
    /**
     * 分类所属状态 {Idle, End}
     */
    public State state;

    public CRMContactBiz(int classIndex) {
        this.index = classIndex;
        this.contacts = new ArrayList<>();
        // Paging is 1-based; loadContacts resets page to 1 on reload.
        this.page = 1;
        this.state = State.Idle;
    }
}
