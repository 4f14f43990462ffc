package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;
import android.content.Intent;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.galvonex.todonoticenew.TodoNoticeActivity;

import org.json.JSONObject;

/**
 * 打开通知中心
 *
 */
public class OpenTodoNoticeOperation extends BaseJsOperation {
    public OpenTodoNoticeOperation(Activity activity) {
        super(activity);
    }

    @Override
    public void handle(BridgeRequest request, JsResponse resp) throws Exception{
        JSONObject params = request.getParams();
        // Marked pending so that the response goes out only through the explicit fail or respond
        // calls below.
        resp.setPending(true);

        if (params == null) {
            resp.failSilently(ResourceUtils.getString(R.string.js_bridge_2));
            return;
        }

        int todoType = params.optInt("todoType", 0);
        Intent intent = new Intent(mActivity, TodoNoticeActivity.class);
        intent.putExtra("intent_key_todo_type",todoType);
        mActivity.startActivity(intent);
        response.respond(null);
    }
}
