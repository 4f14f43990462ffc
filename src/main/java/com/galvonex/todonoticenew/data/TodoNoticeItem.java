/*
 * Parses one to-do notice from a JSONObject into public fields, attaches button parameters and a
 * display title, and offers status checks and date formatting. Missing numeric fields read as 0
 * and missing strings as empty, so a notice without "deal" counts as pending.
 */
package com.galvonex.todonoticenew.data;

import android.text.TextUtils;

import com.melvenix.android.util.DateUtil;

import java.util.Date;

import org.json.JSONObject;

/**
 * 待办通知项config
 */
public class TodoNoticeItem {
    public int todoType;//待办类型
    public String content;//待办内容
    public String todosourceid;//待办id
    public int read;//是否已读
    public int deal;//是否已处理
    public int delete;//是否已删除
    public String title;//标题
    public String headImg;//用户的头像地址
    public String appid;//应用id
    public String createDate;//创建时间戳
    public String url;//代办URL
    public String passUrl;//待办passUrl
    public boolean checked;//是否选中
    public Boolean fromGroupIsExt = false;//是否是外部群
    public String fromGroupClass;//外部群类型
    public String itemTitle = "";//一级标题
    public TodoNoticeDataBtnParams buttonInfo = null;
    public boolean isApproval;//是否审批
    public String sourceItem;//来源项
    public boolean supportDelete;//是否支持删除


    public JSONObject extInfo;

    /**
     * A null jobj leaves every field at its default, including a null buttonInfo and an empty
     * itemTitle.
     */
    public TodoNoticeItem(JSONObject jobj) {
        if (jobj != null) {
            todoType = jobj.optInt("todoType");
            content = jobj.optString("content");
            todosourceid = jobj.optString("todosourceid");
            read = jobj.optInt("read");
            deal = jobj.optInt("deal");
            delete = jobj.optInt("delete");
            title = jobj.optString("title");
            headImg = jobj.optString("headimg");
            appid = jobj.optString("appid");
            createDate = jobj.optString("createdate");
            url = jobj.optString("url");
            passUrl = jobj.optString("passUrl");

            isApproval = jobj.optBoolean("isApproval", false);
            sourceItem = jobj.optString("sourceitem");
            supportDelete = jobj.optBoolean("supportDelete");

            // When extInfo is absent, fromGroupIsExt stays false and fromGroupClass stays null.
            extInfo = jobj.optJSONObject("extInfo");
            if (extInfo != null) {
                fromGroupIsExt = extInfo.optBoolean("fromGroupIsExt");
                fromGroupClass = extInfo.optString("fromGroupClass");
            }

            // Constructing the params first fills the shared default texts that getBtnParams hands
            // out; type 3 gets only the ignore button.
            buttonInfo = new TodoNoticeDataBtnParams();
            buttonInfo.btnParamList = TodoNoticeDataBtnParams.getBtnParams(todoType);

            itemTitle = jobj.optString("itemtitle");
            // Falls back to title when "itemtitle" is missing or empty.
            if (TextUtils.isEmpty(itemTitle)) {
                itemTitle = title;
            }

            // Example: itemTitle "Leave" with content "Leave\nPlease approve" becomes "Please
            // approve". Every occurrence is removed, and content without that line is left
            // unchanged.
            if (!TextUtils.isEmpty(appid) && "-1".equalsIgnoreCase(appid)) {
                //appid为-1时从内容中去掉标题行
                String s = itemTitle + "\n";
                content = content.replace(s,"");
            }
        }
    }

    /**
     * 待办状态：尚未处理
     */
    public boolean isPending() {
        return deal == 0;
    }

    /**
     * 可批量审批：待处理的审批
     */
    public boolean canBatchApprove() {
        // Requires both the isApproval flag and deal equal to 0.
        return isApproval && isPending();
    }

    public boolean hasPassUrl() {
        return !TextUtils.isEmpty(passUrl);
    }


    /**
     * Returns null for an empty value and a formatted date when createDate parses as epoch
     * milliseconds. When parsing fails, as with "abc", it returns the raw string.
     */
    public String getCreateDateText() {
        try {
            if (TextUtils.isEmpty(createDate)) {
                return null;
            }
            Long createDateLong = Long.parseLong(createDate);
            return DateUtil.formatDateTime(new Date(createDateLong));
        } catch (Exception e) {
            return createDate;
        }
    }
}
