/*
 * Opens a web page or a light app for a bridge request and, when the opened screen returns, passes
 * its callback data back to the page. handle parses the params into requestParams and takes the
 * app id and URL either from the query of a cloudhub URI or from the params. It registers itself
 * as an activity result listener before launching anything. onActivityResult reacts to request
 * code 10001, which the WebLauncher and AppCenterServiceFacade launches pass, and then
 * unregisters.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.xuntong.lightapp.runtime.jsparams.GotoLightAppParams;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.dornemex.xuntong.lightapp.runtime.sa.listener.ActivityResultListener;
import com.galvonex.framework.router.Router;
import com.galvonex.room.appcenter.AppEntity;
import com.galvonex.service.appcenter.AppCenterServiceFacade;
import com.galvonex.web.ui.WebLauncher;
import com.galvonex.web.ui.WebParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description ：网页/轻应用跳转
 */
public class GotoLightAppOperation extends BaseJsOperation implements ActivityResultListener {

    private boolean isCloudHub = false;
    /**
     * mAppId and urlParam are the values chosen in handle, taken from the cloudhub query or from
     * the params.
     */
    private String mAppId = "";
    private String urlParam = "";
    /**
     * Kept so that onActivityResult can read the callback id after the launched screen returns.
     */
    private GotoLightAppParams.RequestParams requestParams;

    public GotoLightAppOperation(final Activity activity) {
        super(activity);
    }

    @Override
    public void handle(final BridgeRequest request, final JsResponse response) {

        final JSONObject params = request.getParams();
        if (params == null) {
            response.setSuccess(false);
            response.setError(ResourceUtils.getString2(R.string.js_bridge_2));
            response.setErrorCode(1);
            response.sendResult();
            return;
        }
        // A null result from fromJson is answered with error code 1, the same as missing params.
        requestParams = this.fromJson(params.toString(), GotoLightAppParams.RequestParams.class);
        if (requestParams == null) {
            response.setSuccess(false);
            response.setError(ResourceUtils.getString2(R.string.js_bridge_2));
            response.setErrorCode(1);
            response.sendResult();
            return;
        }
        response.setPending(true);

        // A null URL becomes "", so Uri.parse still gets a string; its scheme is then null and the
        // non-cloudhub branch runs.
        final String tempUrl = requestParams.getUrlParam() == null ? "" : requestParams.getUrlParam();
        final Uri uri = Uri.parse(tempUrl);
        if (TextUtils.equals("cloudhub", uri.getScheme())) {
            this.isCloudHub = true;
            mAppId = uri.getQueryParameter("appid");
            this.urlParam = uri.getQueryParameter("urlparam");
        } else {
            this.mAppId = requestParams.getAppId();
            this.urlParam = requestParams.getUrlParam();
        }

        // The listener is added before any launch so that the result for request code 10001
        // reaches onActivityResult.
        getListener().addActivityResultListener(this);
        this.response.setAutoNotify(false);

        // 没有 appId：cloudhub 协议走路由，否则按网页打开
        if (TextUtils.isEmpty(mAppId)) {
            // A cloudhub URL without appid is routed whole through Router. It answers with
            // respond(null) and does not wait for a result.
            if (TextUtils.equals("cloudhub", uri.getScheme())) {
                Router.route(mActivity, requestParams.getUrlParam()).navigate();
                // The listener is removed here because this path starts no screen for a result.
                getListener().removeActivityResultListener(this);
                this.response.respond(null);
                return;
            } else {
                // A non-cloudhub request with no appId opens urlParam as a web page with request
                // code 10001, and the listener stays registered for its result.
                WebLauncher.openUrlForResult(mActivity, this.urlParam, requestParams.getAppName(), 10001);
            }
            // respond(null) answers the bridge call right away; any callback data comes later
            // through the respond in onActivityResult.
            this.response.respond(null);
            return;
        }

        if (TextUtils.isEmpty(mAppId) && !TextUtils.isEmpty(urlParam) && (urlParam != null && urlParam.startsWith("http"))) {
            WebLauncher.openUrlForResult(mActivity, this.urlParam, requestParams.getAppName(), 10001);
            response.respond(null);
            return;
        }
        // appId 为 900001 且有 urlParam 时直接按网页打开
        if (TextUtils.equals("900001", mAppId) && !TextUtils.isEmpty(urlParam)) {
            WebLauncher.open(mActivity, new WebParams.WebParamsBuilder().setAppId(mAppId).setTitle(TextUtils.isEmpty(requestParams.getAppName()) ? null : requestParams.getAppName()).setUrlParams(urlParam).setStartReqCode(10001));
            return;
        }
        // The app id is looked up locally: an unknown id opens as a web page carrying the app id
        // and URL params, and a known one opens through AppCenterServiceFacade.
        AppEntity entity = AppCenterServiceFacade.appDaoQuery(mAppId);
        if (entity == null) {
            WebLauncher.open(mActivity, new WebParams.WebParamsBuilder().setAppId(mAppId).setTitle(TextUtils.isEmpty(requestParams.getAppName()) ? null : requestParams.getAppName()).setUrlParams(urlParam).setStartReqCode(10001));
        } else {
            AppCenterServiceFacade.openApp(mActivity, entity, urlParam, requestParams.getAppName(), 10001);
        }
        this.response.respond(null);

    }

    @Override
    public boolean onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Callback data is sent only when the result is OK, the Intent carries
        // extra_light_app_call_back and a callback id was given. For example, callback id "cb1"
        // with extra "x" responds {"callBackId":"cb1","callBackData":"x"}. Every 10001 result
        // unregisters the listener, and both paths return false.
        if (requestCode == 10001) {
            if (resultCode == Activity.RESULT_OK
                    && data != null
                    && data.hasExtra("extra_light_app_call_back")
                    && !TextUtils.isEmpty(requestParams.getCallbackId())) {
                final String callBackData = data.getStringExtra("extra_light_app_call_back");
                JSONObject object = new JSONObject();
                try {
                    object.put("callBackId", requestParams.getCallbackId());
                    object.put("callBackData", callBackData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                response.respond(object);

            }
            getListener().removeActivityResultListener(this);
            return false;
        }
        return false;
    }


}
