/*
 * Handles a JavaScript bridge request by passing its parameters to the MeetingCreator that a
 * subclass supplies, then answers the page through the creator's result callback.
 */
package com.galvonex.meeting.common.operation;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.dornemex.xuntong.lightapp.runtime.sa.listener.ActivityResultListener;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.BaseJsOperation;
import com.galvonex.meeting.common.create.MeetingCreator;

import org.json.JSONObject;

public abstract class MeetingCreateOperation extends BaseJsOperation implements ActivityResultListener {
    public MeetingCreateOperation(Activity mActivity, Object... args) {
        super(mActivity, args);
    }

    /**
     * Consumes no activity result.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public void handle(BridgeRequest message, JsResponse response) throws Exception {
        final JSONObject params = message.getParams();
        // The answer is marked pending because it comes later from the callback; with
        // AbsCreateMeetingImpl, it arrives as null once any running meeting has ended.
        response.setPending(true);
        getCreator().startFromJsonWithCallback((FragmentActivity) mActivity, params,
                new MeetingCreator.ResultCallback2() {
                    @Override
                    public void onResult(JSONObject result) {
                        MeetingCreateOperation.this.response.respond(result);
                    }
                });
    }

    protected abstract MeetingCreator getCreator();

}
