/*
 * Builds the action button list for a notice item from two shared static defaults, ignore and
 * later. The constructor fills their texts from string resources and marks both as dealt with,
 * using actions "2" and "1". getBtnParams returns only ignore for type 3, and ignore followed by
 * later for any other type.
 */
package com.galvonex.todonoticenew.data;

import com.melvenix.android.util.ResourceUtils;
import com.galvonex.res.todo.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TodoNoticeDataBtnParams implements Serializable {

    public static class BtnParam implements Serializable {
        public String btnText = "";//按钮的文字
        public String btnDoneText = "";//按钮点击后的文本（Loading状态）
        public String btnIsDeal = "";//按钮点击后待办是否已处理
        public String btnAction = "";//按钮点击后的动作
    }

    public List<BtnParam> btnParamList = null;

    /**
     * Every construction rewrites the same static defaults, so getBtnParams sees filled texts only
     * after at least one instance exists.
     */
    public TodoNoticeDataBtnParams() {
        defaultBtnAtParamIgnore.btnIsDeal = "1";
        defaultBtnAtParamIgnore.btnAction = "2";
        defaultBtnAtParamIgnore.btnText = ResourceUtils.getString2(R.string.todo_notice_ignore);

        defaultBtnParamLater.btnIsDeal = "1";
        defaultBtnParamLater.btnAction = "1";
        defaultBtnParamLater.btnText = ResourceUtils.getString2(R.string.todo_notice_item_later);
    }

    private static BtnParam defaultBtnParamLater = new BtnParam();
    private static BtnParam defaultBtnAtParamIgnore = new BtnParam();

    /**
     * The list is new on each call but holds the shared instances, so editing a BtnParam in it
     * changes it for every item.
     */
    public static List<BtnParam> getBtnParams(int todoType) {
        List<BtnParam> children = new ArrayList<>();
        children.add(defaultBtnAtParamIgnore);
        if (todoType != 3) {
            children.add(defaultBtnParamLater);
        }
        return children;
    }
}
