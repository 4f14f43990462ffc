/*
 * Receives the results WeChat delivers back to the app and passes them on as broadcasts. onCreate
 * creates and registers the WeChat API once, then hands it the launching intent; onNewIntent does
 * the same for intents delivered to a reused instance. onResp routes by response type. Invoice
 * card selections and mini-program launches go out as local broadcasts. Every other response may
 * record invite or check-in analytics, or forward a login result to WechatLoginHelper, and then
 * goes out as a system-wide broadcast carrying a success flag, an error code and the transaction.
 * Each response ends by finishing the activity.
 */
package com.melvenix.client.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.analytics.EventTracker;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.emp.prefs.CurrentUser;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.ChooseCardFromWXCardPackage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.galvonex.account.login.auth.WechatLoginHelper;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Created once per activity instance and reused by onNewIntent.
     */
    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
            wxApi.handleIntent(getIntent(), this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent in step with the newest delivery.
        setIntent(intent);
        if (wxApi != null) {
            wxApi.handleIntent(intent, this);
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // requests coming from WeChat are not handled
        req.getType();
    }

    @Override
    public void onResp(BaseResp resp) {
        // 16: invoice cards chosen from the WeChat card package
        if (resp.getType() == 16) {
            sendInvoiceResult((ChooseCardFromWXCardPackage.Resp) resp);
        } else if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            sendMiniProgramResult((WXLaunchMiniProgram.Resp) resp);
        } else {
            Intent intent = new Intent("com.galvonex.share.invitejoingroup");
            // isSuccess stays true only for ERR_OK with a payment or send-message response.
            // extra_errCode stays -1 for every error except a user cancel.
            boolean isSuccess = true;
            int extra_errCode = -1;
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    extra_errCode = 0;
                    // The share source saved in preferences before the share decides whether
                    // invite analytics are recorded, with WeChat as the invite way.
                    String from = AppPrefs.getWeChatShareFromWhere();
                    if (!StringUtils2.isEmpty(from)) {

                        EventTracker.traceInviteSend(Me.get().isAdmin(), CurrentUser.getInstance().getInviteApprove(), from, getResources().getString(R.string.invite_item_click_weichat));
                        if (ResourceUtils.getString(R.string.contact_business_friend).equals(from)) {
                            AnalyticsUtils.traceLabeledEvent(getResources().getString(R.string.extfriend_invite_umengkey), "成功添加人次：" + getResources().getString(R.string.extrafriend_wechat_invite), "exfriend_invite");
                        }

                    }

                    if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {//微信登录回调
                        // A login response goes to the login helper and is flagged as
                        // unsuccessful, so share receivers do not count it as a share.
                        WechatLoginHelper.getInstance().onWechatResponse(resp);
                        isSuccess = false;
                    } else if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
                        // payment response: counted as success, nothing else to do
                    } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                        if (AppPrefs.isShareCheckinWx())
                            AnalyticsUtils.traceSingleEvent("signin_record_sharesuccess");
                    } else {
                        isSuccess = false;
                    }
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    isSuccess = false;
                    // Only a cancel passes its real code through; other failures keep -1.
                    extra_errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
                    break;
                case BaseResp.ErrCode.ERR_COMM:
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                case BaseResp.ErrCode.ERR_UNSUPPORT:
                    isSuccess = false;

                    break;
                default:
                    isSuccess = false;

                    break;
            }
            // Both preferences are cleared after every generic response, so a stale share source
            // or check-in flag is not counted for the next response.
            AppPrefs.setShareCheckinWx(false);
            AppPrefs.setWeChatShareFromWhere("");
            intent.putExtra("isSuccess", isSuccess);
            intent.putExtra("extra_errCode", extra_errCode);
            intent.putExtra("extra_transaction", resp.transaction);
            intent.putExtra("extra_share_from", "wx");
            // Unlike the invoice and mini-program results, this goes out through the system-wide
            // sendBroadcast rather than LocalBroadcastManager.
            sendBroadcast(intent);
        }
        // Runs on every path, since the activity exists only to receive this one response.
        finish();
    }

    /**
     * 发送发票结果
     */
    private void sendInvoiceResult(ChooseCardFromWXCardPackage.Resp invoiceResp) {
        //发送广播
        Intent intent = new Intent("com.galvonex.bridge.invoice");
        // An errCode of 0 sends the selected card list; any other code sends errStr instead.
        if (invoiceResp.errCode == 0) {
            intent.putExtra("success", true);
            intent.putExtra("invoiceCardResult", invoiceResp.cardItemList);
        } else {
            intent.putExtra("success", false);
            intent.putExtra("error", invoiceResp.errStr);
        }
        intent.putExtra("sourceType", "INVOICE_WECHAT");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void sendMiniProgramResult(WXLaunchMiniProgram.Resp resp) {
        String extMsg = resp.extMsg;
        Intent intent = new Intent("com.galvonex.bridge.launchMiniprogram");
        // errCode 0 means the launch succeeded, and extMsg, the mini program's returned text, is
        // passed back unchanged.
        intent.putExtra("isSuccess", resp.errCode == 0 ? true : false);
        intent.putExtra("errorMsg", resp.errStr);
        intent.putExtra("launchMiniProgramResult", extMsg);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
