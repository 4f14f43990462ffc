/*
 * Resolves an action name to the light app that handles it and opens that app's page. handle reads
 * action, serial number and extras, registers itself with a new LightAppUndertakeModel and asks it
 * for the action's undertakers. onGetActionUndertakeSuccess picks an undertaker, directly or
 * through a chooser dialog, and requests its URL; onGetUndertakeUrlSuccess then answers the page
 * and launches the app. The chosen undertaker's id and name are kept in fields between these two
 * model callbacks, and each failure callback ends the pending response with error code 1.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.model.LightAppUndertakeModel;
import com.melvenix.android.ui.view.LightAppActionDialog;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.message.openapi.operation.params.GetActionUnderTakerParams;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.xuntong.lightapp.runtime.sa.callback.AppIdProvider;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.galvonex.web.ui.WebLauncher;

import org.json.JSONObject;

/**
 * 从openId动作空间获取轻应用地址
 */

public class LightAppUndertakeOperation extends BaseJsOperation implements LightAppUndertakeModel.LightAppUndertakeListener {
    /**
     * The Action.
     */
    private String action;
    /**
     * The Undertaker app id.
     */
    private String undertakerAppId;
    /**
     * The Undertaker name.
     */
    private String undertakerName;
    /**
     * The Extras.
     */
    private String extras;
    /**
     * The Serial no.
     */
    private String serialNo;

    /**
     * Created anew on each handle call with this operation registered as its listener, so every
     * model callback arrives back here.
     */
    private LightAppUndertakeModel undertakeModel;

    /**
     * Instantiates a new Light app undertake operation.
     *
     * @param activity the activity
     * @param args     the args
     */
    public LightAppUndertakeOperation(Activity activity, Object ...args) {
        super(activity, args);
    }

    @Override
    public void onGetActionUndertakeSuccess(GetActionUnderTakerParams params) {
        // A single undertaker skips the dialog; its app id and name are stored before the URL
        // request so onGetUndertakeUrlSuccess can open the page under them.
        if (params.undertakers != null && params.undertakers.size() == 1) {
            GetActionUnderTakerParams.UnderTaker util = params.undertakers.get(0);
            this.undertakerAppId = util.appId;
            this.undertakerName = util.name;
            this.undertakeModel.getUndertakeUrl(util.appId, serialNo, util.extras);
        } else if (params.undertakers != null && params.undertakers.size() > 1) {
            final LightAppActionDialog dialog = new LightAppActionDialog(mActivity);
            dialog.show();
            dialog.setData(params.undertakers);
            dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    dialog.dismiss();
                    GetActionUnderTakerParams.UnderTaker util = params.undertakers.get(position);
                    undertakerAppId = util.appId;
                    undertakerName = util.name;
                    undertakeModel.getUndertakeUrl(util.appId, serialNo, util.extras);
                }
            });
            // Cancelling the dialog without choosing fails the call with error code 1 and no
            // message text.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    response.setSuccess(false);
                    response.setErrorCode(1);
                    response.sendResult();
                }
            });
            dialog.show();
        } else {
            // Reached when the undertaker list is null or empty, and reports the app-list error.
            response.setSuccess(false);
            response.setError(ResourceUtils.getString(R.string.get_app_list_error));
            response.setErrorCode(1);
            response.sendResult();
        }
    }

    @Override
    public void handle(BridgeRequest request, JsResponse jsResponse) throws Exception {
        // The operation needs an AppIdProvider among its constructor args; without one it throws
        // instead of answering the page.
        AppIdProvider appInfo = findArg(AppIdProvider.class);
        if (appInfo == null) {
            throw new com.dornemex.xuntong.lightapp.runtime.sa.IllegalArgumentException(com.melvenix.android.util.ResourceUtils.getString(R.string.not_support_use_by_i_webview_titlebar));
        }

        // Marked pending before validation, so the missing-params and empty-action branches must
        // send their result themselves.
        response.setPending(true);
        JSONObject params = request.getParams();
        if (params == null) {
            jsResponse.setSuccess(false);
            jsResponse.setError(ResourceUtils.getString(R.string.js_bridge_2));
            jsResponse.setErrorCode(1);
            this.response.sendResult();
            return;
        }
        this.action = params.optString("action");
        this.serialNo = params.optString("sn");
        this.extras = params.optString("extras");
        undertakeModel = new LightAppUndertakeModel();
        undertakeModel.register(this);
        if (TextUtils.isEmpty(action)) {
            jsResponse.setSuccess(false);
            jsResponse.setError(ResourceUtils.getString(R.string.js_bridge_2));
            jsResponse.setErrorCode(1);
            this.response.sendResult();
        } else {
            // The lookup uses the action, the open_eid from Me.get() and the calling app's id; the
            // answer comes back through onGetActionUndertakeSuccess or onGetActionUndertakeFail.
            undertakeModel.getActionUndertaker(action, Me.get().open_eid, appInfo.getAppId());
        }

    }

    @Override
    public void onGetActionUndertakeFail() {
        response.setSuccess(false);
        response.setError(ResourceUtils.getString(R.string.get_light_app_info_error));
        response.setErrorCode(1);
        response.sendResult();
    }

    @Override
    public void onGetUndertakeUrlFail() {
        response.setSuccess(false);
        response.setError(ResourceUtils.getString(R.string.get_light_app_address_error));
        response.setErrorCode(1);
        response.sendResult();
    }

    @Override
    public void onGetUndertakeUrlSuccess(String url, String extra) {
        // Clears the error text and code before sending, then opens the page under the id and name
        // stored when the undertaker was chosen.
        response.setSuccess(true);
        response.setError("");
        response.setErrorCode(0);
        response.sendResult();
        WebLauncher.openAppPage(mActivity, undertakerAppId, undertakerName, url);
    }
}
