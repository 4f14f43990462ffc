/*
 * Returns the phone model name and OS version from NavigatorGuide's permission-guide data as
 * phoneName and phoneOsVersion. The work runs on the UI thread after handle marks the response
 * pending.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;

import com.melvenix.android.config.MelvenixApplication;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.galvonex.navigatorlib.NavigatorGuide;
import com.galvonex.navigatorlib.permissionguide.PermissionPhoneBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取手机信息
 */
public class PhoneInfo extends BaseJsOperation {

    public PhoneInfo(Activity mActivity) {
        super(mActivity);
    }

    @Override
    public void handle(BridgeRequest request, JsResponse response) throws Exception {
        response.setPending(true);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NavigatorGuide manager = NavigatorGuide.getInstance();
                // init is called with the application context before loadGuide, and getPhoneBean
                // is read only after both.
                manager.init(MelvenixApplication.getContext());

                manager.loadGuide();

                PermissionPhoneBean bean = manager.getPhoneBean();
                JSONObject jsonObject = null;

                // No bean means failure with null data and no error message.
                if (bean == null) {
                    PhoneInfo.this.response.setSuccess(false);
                } else {
                    jsonObject = new JSONObject();

                    try {
                        jsonObject.put("phoneName", bean.phoneName);
                        jsonObject.put("phoneOsVersion", bean.phoneOSVersion);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    PhoneInfo.this.response.setSuccess(true);
                }
                PhoneInfo.this.response.setData(jsonObject);
                PhoneInfo.this.response.sendResult();
            }
        });
    }
}
