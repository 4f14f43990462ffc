/*
 * Opens the chat screen for the user whose id the JS page passes, using only the locally cached
 * PersonDetail; an empty id fails with js_bridge_2 and an id missing from the cache fails with
 * js_bridge_3.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;
import android.content.Intent;

import com.jgxxjs.yzj.R;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.galvonex.im.chat.ui.ChatActivity;

import org.json.JSONObject;

/**
 * 根据id打开聊天界面
 */
public class OpenChatWithUser extends BaseJsOperation {

    public OpenChatWithUser(Activity mActivity) {
        super(mActivity);
    }

    /**
     * Fills ChatActivity's extras from the person record; the draft extra is added only when draft
     * is non-empty, and the one call in handle passes null.
     */
    private void openChat(PersonDetail detail, String draft) {
        Intent it = new Intent();
        it.putExtra("userId", detail.id);
        it.putExtra("header", detail);
        it.putExtra("title", detail.name);
        it.putExtra("hasOpened",detail.hasOpened());
        it.putExtra("defaultPhone",detail.defaultPhone);
        if (!StringUtils2.isEmpty(draft)) {
            it.putExtra("draft", draft);
        }

        it.setClass(mActivity, ChatActivity.class);
        // CLEAR_TOP closes activities above an existing ChatActivity in the task instead of
        // stacking another one on top.
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mActivity.startActivity(it);
    }

    @Override
    public void handle(BridgeRequest request, JsResponse response) throws Exception {
        JSONObject params = request.getParams();
        String userId = "";
        // userId is assigned inside the condition, so past this check it holds the non-empty
        // optString value.
        if (params == null || StringUtils2.isEmpty(userId = params.optString("userId"))) {
            response.setSuccess(false);
            response.setError(ResourceUtils.getString(R.string.js_bridge_2));
            return;
        }

        PersonDetail personDetail = PersonCacheHelper.getInstance().getPersonDetail(userId);
        if (personDetail != null) {
            openChat(personDetail, null);
        } else {
            response.setSuccess(false);
            response.setError(ResourceUtils.getString(R.string.js_bridge_3));
        }
    }
}
