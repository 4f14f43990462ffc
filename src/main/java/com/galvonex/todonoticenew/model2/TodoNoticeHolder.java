package com.galvonex.todonoticenew.model2;

import com.galvonex.todonoticenew.data.TodoNotice;

public class TodoNoticeHolder {

    private TodoNotice notice;

    public TodoNoticeHolder(TodoNotice notice){
        this.notice = notice;
    }

    public TodoNotice getNotice() {
        return notice;
    }
}
