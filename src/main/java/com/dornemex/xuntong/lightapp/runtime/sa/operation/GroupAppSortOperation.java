/*
 * Opens the screen for sorting a group's apps, using the group id, type and range from the
 * request, and reports back when that screen returns. handle starts the screen for a result with
 * GROUP_APP_SORT_REQUEST_CODE. onActivityResult matches that code, and handleSortResult sends
 * success with empty data on RESULT_OK or failure with code 1 otherwise.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.dornemex.xuntong.lightapp.runtime.sa.listener.ActivityResultListener;
import com.galvonex.ui.activity.ChatAppSortActivity;
import com.galvonex.ui.activity.ChatAppSortActivityCompat;

import org.json.JSONObject;

/**
 * 说明：打开群应用排序
 */
public class GroupAppSortOperation extends BaseJsOperation implements ActivityResultListener
{

    public GroupAppSortOperation(final Activity activity)
    {
        super(activity);
    }

    @Override
    public void handle(final BridgeRequest request, final JsResponse response) throws Exception
    {
        final JSONObject params = request.getParams();
        // Null params set an error on the response but do not call sendResult here.
        if (params == null) {

            response.setSuccess(false);
            response.setError(ResourceUtils.getString2(R.string.js_bridge_2));
            return;
        }

        response.setPending(true);
        final String groupId = params.optString("groupId");
        final String groupType = params.optString("groupType");
        final String groupRange = params.optString("groupRange");
        Intent i = null;
        // The activity class depends on the SDK level: Honeycomb and later use
        // ChatAppSortActivity, and older levels use the compat class. Both receive the same extra
        // keys, taken from ChatAppSortActivity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            i = new Intent(mActivity, ChatAppSortActivity.class);
        } else {
            i = new Intent(mActivity, ChatAppSortActivityCompat.class);
        }
        i.putExtra(ChatAppSortActivity.EXTRA_GROUP_ID, groupId);
        i.putExtra(ChatAppSortActivity.EXTRA_GROUP_RANGE, groupRange);
        i.putExtra(ChatAppSortActivity.EXTRA_GROUP_TYPE, groupType);
        mActivity.startActivityForResult(i, RequestCodes.GROUP_APP_SORT_REQUEST_CODE);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == RequestCodes.GROUP_APP_SORT_REQUEST_CODE) {
            handleSortResult(resultCode, data);
        }
        // Returns false for every request code, whether the code was handled or not.
        return false;
    }


    private void handleSortResult(final int resultCode, final Intent data)
    {
        // On success the data is an empty JSON object, and the result Intent is not read at all.
        if (resultCode == Activity.RESULT_OK) {
            final JSONObject result = new JSONObject();
            response.setData(result);
            response.setSuccess(true);
        } else {
            response.setSuccess(false);
            response.setErrorCode(1);
        }
        response.sendResult();
    }
}
