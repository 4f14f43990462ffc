package com.galvonex.todonoticenew.data;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.melvenix.android.data.prefs.PrefsManager;
import com.galvonex.android.service.IRuntimeService;
import com.galvonex.android.service.base.ServiceLocator;
import com.galvonex.request.IProguardKeeper;

/**
 * 待办首页根数据
 */

public class TodoNotice implements IProguardKeeper {

    public int waitReadCount;
    public int waitApprovalCount;
    public int flowCenterCount = 0;// 审批中心待审批数据()
    public Boolean flowCenterHighlight = false;//审批中心数据（是否高亮）

    public int atCount;
    public int laterProcessCount;

    public TodoSource waitReadUndealtodo;//知会(待阅待办的根标志数据)
    public TodoSource waitApprovalUndealtodo;//审批(代办审批根标志数据)
    public TodoSource atUndealtodo;//@我(代办)
    public TodoSource laterProcesstodo;//稍后处理

    public static class TodoSource {
        public String todosourceid;

        /**
         * Returns false for both a null id and an empty id.
         */
        public boolean isEffective() {
            return !TextUtils.isEmpty(todosourceid);
        }
    }

    /**
     * A null or empty json yields a fresh instance with all counts zero and null sources, and Gson
     * is not called.
     */
    public static TodoNotice obtain(String json) {
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            return gson.fromJson(json, TodoNotice.class);
        }
        return new TodoNotice();
    }

    public int getUnReadCount() {
        int unReadCount;
        // When "isNewWorkflow" is 0, waitRead 2, waitApproval 3, later 1 and at 0 sum to 6;
        // otherwise flowCenterCount takes the place of waitApprovalCount.
        if (((int) ((IRuntimeService) ServiceLocator.getInstance().getService("runtime")).teamParams("isNewWorkflow", Integer.class)) == 0) {
            unReadCount = waitReadCount + waitApprovalCount + laterProcessCount + atCount;
        } else {
            unReadCount = waitReadCount + flowCenterCount + laterProcessCount + atCount;
        }
        return unReadCount;
    }

    /**
     * Type 2 and any unlisted value clear nothing, but the object is still saved.
     */
    public void clearTodoCount(int todoType) {
        switch (todoType) {
            case 0://知会
                waitReadCount = 0;
                break;
            case 1://审批
                waitApprovalCount = 0;
                break;
            case 3://稍后处理
                laterProcessCount = 0;
                break;
            case 4://审批中心审批
                flowCenterCount = 0;
                break;
            case -1://@我
                atCount = 0;
                break;
        }
        // Saves the whole object as JSON, the same shape obtain parses, so cleared counts survive
        // a reload.
        Gson gson = new Gson();
        PrefsManager.getUserPrefs().putString("biz_todo_route_todo_notice_parent", gson.toJson(this));
    }
}
