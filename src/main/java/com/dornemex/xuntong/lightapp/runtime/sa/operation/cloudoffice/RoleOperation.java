/*
 * Reports the signed-in account's role to the page as {"role": ...} inside a success result with
 * code "1".
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.cloudoffice;

import com.dornemex.emp.prefs.EmpAccount;
import com.dornemex.xuntong.lightapp.runtime.sa.common.CallbackDispatcher;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.BaseOperation;
import com.galvonex.android.service.base.IProguard;

import org.json.JSONException;
import org.json.JSONObject;

public class RoleOperation extends BaseOperation {

    @Override
    protected void execute(IProguard data) {
        JSONObject json = new JSONObject();
        try {
            json.put("role", EmpAccount.getInstance().getRole());
        } catch (JSONException e) {
            // A failed put is only logged, and the page still receives success with an empty JSON
            // object.
            e.printStackTrace();
        }

        CallbackDispatcher.getInstance().sendCallback(view, pageId, callbackId,
                buildResult(true, "", "1", json));
    }

}
