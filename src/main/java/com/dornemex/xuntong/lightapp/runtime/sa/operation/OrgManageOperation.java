/*
 * Opens the organization structure screen in edit mode for administrators and reports success.
 * Otherwise it reports error code 13501 with the no-admin-permission text. The admin check reads
 * Me.get() at call time, and both paths complete the pending response with sendResult.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;
import android.content.Intent;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.galvonex.contact.navorg.OrganStructureActivity;

public class OrgManageOperation extends BaseJsOperation {
    public OrgManageOperation(Activity activity) {
        super(activity);
    }

    @Override
    public void handle(BridgeRequest request, JsResponse response) throws Exception {
        // 设置当前操作为异步
        response.setPending(true);
        // Decided per call from the current user, so a role change takes effect on the next
        // request.
        if (Me.get().isAdmin()) {
            Intent i = new Intent();
            // Edit mode is requested through the "intent_is_editModel" extra set to true.
            i.putExtra("intent_is_editModel", true);
            i.setClass(mActivity, OrganStructureActivity.class);
            // On the admin path the result is sent once the screen has been opened.
            mActivity.startActivity(i);
            response.setSuccess(true);
            response.sendResult();
        } else {
            response.setSuccess(false);
            response.setErrorCode(13501);
            response.setError(ResourceUtils.getString(R.string.without_admin_permission));
            response.sendResult();
        }
    }
}
