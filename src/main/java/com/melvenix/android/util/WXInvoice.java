/*
 * Opens WeChat's card-package picker to choose invoices, using the signing values the caller
 * passes in. It uses SHA1 as the sign type and allows several cards to be chosen. The request goes
 * through the API that WXApi creates on first use. If WeChat is not installed, a toast is shown
 * and nothing is sent.
 */
package com.melvenix.android.util;

import android.content.Context;

import com.jgxxjs.yzj.R;
import com.tencent.mm.opensdk.modelbiz.ChooseCardFromWXCardPackage;

public class WXInvoice extends WXApi {

    public WXInvoice(Context context) {
        super(context);
    }

    public void chooseInvoice(String appId, String cardSign, String timeStamp, String cardType, String nonceStr) {


        if (!isWeChatInstalled()) {
            ToastUtils2.showToast(ResourceUtils.getContext(),
                    ResourceUtils.getString2(R.string.toast_err_wx_invoice_no_installed));
            return;
        }

        ChooseCardFromWXCardPackage.Req req = new ChooseCardFromWXCardPackage.Req();
        req.appId = appId;
        req.signType = "SHA1";
        req.cardSign = cardSign;
        req.timeStamp = timeStamp;
        req.nonceStr = nonceStr;
        req.cardType = cardType;
        req.canMultiSelect = "1";
        getApi().sendReq(req);

    }
}
