/*
 * Shows a share dialog for inviting people into a group and learns through a broadcast whether the
 * share went through. The constructor registers shareReceiver on the activity. handle registers it
 * again if needed, reuses one ShareDialog, hides the options named by the "shareWay" parameter and
 * shows the dialog. The pending answer is sent by the dialog's cancel listener, by the receiver
 * when the invite broadcast arrives, or by the JSONException branch. The cancel and receiver paths
 * unregister the receiver through receiverRegistered, so a later request on the same instance can
 * register it again.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.jgxxjs.yzj.R;
import com.melvenix.android.dailog.ShareDialog;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;

import org.json.JSONException;

public class InviteJoinGroupOperation extends BaseJsOperation {
    /**
     * Created on the first request and reused by later requests on this instance.
     */
    private ShareDialog shareDialog = null;
    /**
     * Tracks whether shareReceiver is currently registered, so that handle registers it only after
     * an earlier answer has unregistered it, and unregisterShareReceiver skips the call when it is
     * not registered.
     */
    private boolean receiverRegistered = false;

    public InviteJoinGroupOperation(Activity activity, Object... extensions) {
        super(activity, extensions);
        registerShareReceiver();
    }

    private void registerShareReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // Both actions are in the filter, but onReceive acts only on the invite action; an
        // add-friend broadcast arrives and is ignored.
        intentFilter.addAction("define_extcontact_add_friend");
        intentFilter.addAction("com.galvonex.share.invitejoingroup");
        // The receiver is unregistered after a result or cancel, and a later request on the same
        // instance registers it again.
        mActivity.registerReceiver(shareReceiver, intentFilter);
        receiverRegistered = true;
    }

    private void unregisterShareReceiver() {
        if (receiverRegistered) {
            receiverRegistered = false;
            mActivity.unregisterReceiver(shareReceiver);
        }
    }

    @Override
    public void handle(final BridgeRequest request, final JsResponse resp) throws Exception {
        // Answered later by the cancel listener, by shareReceiver, or by the catch block below.
        resp.setPending(true);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!receiverRegistered) {
                        registerShareReceiver();
                    }
                    if (shareDialog == null) {
                        shareDialog = new ShareDialog(mActivity);
                    }
                    // A missing "shareWay" throws JSONException before the dialog shows, and the
                    // pending response is answered with an error.
                    shareDialog.applyHideFlags(request.getParams().getString("shareWay"));
                    shareDialog.showWithTitle(ResourceUtils.getString(R.string.ext_578));
                    shareDialog.showOptions();
                    shareDialog.setCancelListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            shareDialog.dismiss();
                            // Closing the dialog through cancel is answered as a user cancel with
                            // error code 1.
                            response.setSuccess(false);
                            response.setError(ResourceUtils.getString(R.string.user_cancel));
                            response.setErrorCode(1);
                            response.sendResult();
                            // The receiver is only unregistered if it is still registered.
                            unregisterShareReceiver();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    resp.setSuccess(false);
                    resp.setError(e.getMessage());
                    resp.sendResult();
                }

            }
        });

    }

    private BroadcastReceiver shareReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.galvonex.share.invitejoingroup".equals(intent.getAction())) {
                if (intent == null) {
                    mActivity.unregisterReceiver(shareReceiver);
                    return;
                }
                // A missing "isSuccess" extra reads as false and is reported as a user cancel.
                boolean isSuccess = intent.getBooleanExtra("isSuccess", false);
                if (isSuccess) {
                    response.setSuccess(true);
                    response.setError(ResourceUtils.getString(R.string.share_success));
                    // Success uses error code 0 with the share-success text as its message;
                    // failure uses code 1 with the cancel text.
                    response.setErrorCode(0);
                } else {
                    response.setSuccess(false);
                    response.setError(ResourceUtils.getString(R.string.user_cancel));
                    response.setErrorCode(1);
                }
                response.sendResult();
                // After this, a new handle call finds receiverRegistered false and registers the
                // receiver again.
                unregisterShareReceiver();
            }
        }
    };
}
