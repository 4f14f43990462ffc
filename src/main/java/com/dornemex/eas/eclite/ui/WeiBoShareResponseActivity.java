/*
 * Receives the result of a Weibo share and passes it on to the app. The SDK API created in
 * onCreate hands both the launching intent and any later one from onNewIntent to onResponse.
 * onResponse shows a toast, broadcasts the outcome and closes the screen.
 */
package com.dornemex.eas.eclite.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

public class WeiBoShareResponseActivity extends SwipeBackActivity implements
        IWeiboHandler.Response {

    private IWeiboShareAPI shareApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (shareApi == null) {
            shareApi = WeiboShareSDK.createWeiboAPI(this, "");
            shareApi.handleWeiboResponse(getIntent(), this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A later intent is handled only once onCreate has created the API.
        if (shareApi != null)
            shareApi.handleWeiboResponse(intent, this);
    }

    /**
     * Maps the SDK code onto broadcast extras. 0 is success with code 0, and 1 is cancel with code
     * -2. Any other value is a failure with code -1 and the unknown-error text; for example,
     * errCode 2 gives isSuccess false, extra_errCode -1 and the errcode_unknown toast.
     */
    @Override
    public void onResponse(BaseResponse baseResp) {
        boolean isSuccess = false;
        int errorcode;
        int errorStrId = R.string.errcode_unknown;
        Intent intent = new Intent("com.galvonex.share.invitejoingroup");
        switch (baseResp.errCode) {
            case 0:
                isSuccess = true;
                errorcode = 0;
                errorStrId = R.string.errcode_success;
                break;
            case 1:
                isSuccess = false;
                errorcode = -2;
                errorStrId = R.string.errcode_cancel;
                break;
            default:
                isSuccess = false;
                errorcode = -1;
                break;
        }
        Toast.makeText(this, errorStrId, Toast.LENGTH_LONG).show();

        intent.putExtra("isSuccess", isSuccess);
        intent.putExtra("extra_errCode", errorcode);
        // The transaction is passed back so the receiver can match the response to its share
        // request.
        intent.putExtra("extra_transaction", baseResp.transaction);
        intent.putExtra("extra_share_from", "weibo");
        sendBroadcast(intent);
        finish();
    }
}
