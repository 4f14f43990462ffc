/*
 * Opens the group-selection screen for a JS call and answers with the chosen groups' ids and
 * names. handle marks the response pending, rejects a call with no params, and starts the screen
 * on the UI thread with the isMulti and keyword parameters. onActivityResult then builds the reply
 * from the list that the shared DataHolder holds, not from the result intent.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;
import android.content.Intent;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.DataHolder;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.ui.GroupSelectListActivity;
import com.dornemex.xuntong.lightapp.runtime.sa.listener.ActivityResultListener;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectGroupsOperation extends BaseJsOperation implements ActivityResultListener {
    /**
     * Local request code 1; any other code that reaches this listener fails the pending response
     * with an empty message.
     */
    private final int REQUEST_CODE = 1;

    public SelectGroupsOperation(Activity activity, Object... args) {
        super(activity, args);
    }


    @Override
    public void handle(BridgeRequest bridgeRequest, JsResponse jsResponse) throws Exception {
        final JSONObject params = bridgeRequest.getParams();
        response.setPending(true);
        // A call without params fails with the js_bridge_2 string and the screen is never opened.
        if (params == null) {
            response.failSilently(ResourceUtils.getString(R.string.js_bridge_2));
            return;
        }
        // The screen is started on the UI thread; params is final so the Runnable can read it
        // there.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Intent intent = new Intent(mActivity, GroupSelectListActivity.class);
                intent.putExtra("forward_multi_mode", params.optBoolean("isMulti"));
                intent.putExtra("keyword", params.optString("keyword"));
                intent.putExtra("from_select_groups_bridge", true);
                mActivity.startActivityForResult(intent, REQUEST_CODE);
            }
        });
    }


    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // data is only checked for null; the selection itself is read from
                        // DataHolder.
                        response.respond(buildGroupsJson());
                    } else {
                        response.failSilently("");
                    }
                } else {
                    response.failSilently("");
                }
                break;
            default:
                response.failSilently("");
                break;
        }
        return false;
    }

    private JSONObject buildGroupsJson() {
        // Unchecked cast of the holder's object. The list is copied and the holder cleared before
        // the JSON is built, so the holder is emptied even when nothing was selected.
        final List<PersonDetail> selectedList = (List<PersonDetail>) DataHolder.getInstance().getObject();
        List<PersonDetail> list = new ArrayList<>();
        if (selectedList != null) {
            list.addAll(selectedList);
        }
        DataHolder.getInstance().clear();
        try {
            JSONArray groups = new JSONArray();
            // Each PersonDetail becomes {"groupId": id, "groupName": name}; two groups give
            // {"groups":[{...},{...}]} and a missing list gives {"groups":[]}.
            for (int i = 0; i < list.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("groupId", list.get(i).id);
                jsonObject.put("groupName", list.get(i).name);
                groups.put(i, jsonObject);
            }
            JSONObject result = new JSONObject();
            result.put("groups", groups);
            return result;
        } catch (JSONException e) {
            // A JSONException yields null, which respond then receives as the data.
            return null;
        }
    }

}
