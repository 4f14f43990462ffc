/*
 * Shows the share dialog for a bridge call and reports which target the user shared to. On the UI
 * thread handle parses shareWay, shareType and a JSON shareContent, builds a ShareData whose
 * fields depend on the type, stamps it with a transaction id and shows the reused dialog. An "sms"
 * pick is answered directly from the dialog listener. For other targets, onReceive answers when a
 * broadcast arrives whose transaction matches this operation's tag, and then removes itself as
 * listener. shareWay and shareTarget carry state between these paths.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.jgxxjs.yzj.R;
import com.melvenix.android.dailog.ShareOtherDialog;
import com.melvenix.android.domain.ShareData;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.SharedUtil;
import com.dornemex.eas.eclite.ui.utils.Base64Codec;
import com.dornemex.xuntong.lightapp.runtime.sa.listener.BroadcastListener;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.galvonex.utils.BitmapUtils;

import org.json.JSONObject;

/**
 * 社交–分享接口
 */

public class SocialShareOperation extends BaseJsOperation implements BroadcastListener {
    // 消息
    // {"shareWay": "qq", "shareType": 3}
    // 透传参数隔离处理
    private String transactionTag = "SocialShareOperationTAG";
    /**
     * Created on first use and reused by later calls on the same operation, so flags such as
     * text-only have to be set again on each call.
     */
    private ShareOtherDialog shareDialog;
    private String shareWay = null;
    private String shareTarget = null;

    public SocialShareOperation(Activity activity) {
        super(activity);
    }

    @Override
    public void handle(BridgeRequest request, JsResponse response) throws Exception {
        // A null request returns without touching the response.
        if (request == null) {
            return;
        }
        final JSONObject params = request.getParams();
        if (params == null) {
            response.setSuccess(false);
            response.setError(ResourceUtils.getString(R.string.js_bridge_2));
            return;
        }
        response.setPending(true);
        runOnUiThread(() -> {
            // Written on the UI thread and read later to filter the dialog's share targets.
            shareWay = params.optString("shareWay");
            int shareType = params.optInt("shareType");
            String contentJson = params.optString("shareContent");
            if (shareDialog == null) {
                shareDialog = new ShareOtherDialog(mActivity);
            }
            // Only the "sms" target is answered here; an empty target does nothing, and any other
            // target waits for the broadcast handled in onReceive.
            shareDialog.setShareListener(target -> {
                shareTarget = target;
                if (!TextUtils.isEmpty(shareTarget)) {
                    if ("sms".equals(shareTarget)) {
                        try {
                            JSONObject dataObj = new JSONObject();
                            dataObj.put("shareWay", shareTarget);
                            response.setData(dataObj);
                            response.sendResult();
                        } catch (Exception e) {
                            response.fail(e.getMessage());
                            response.sendResult();
                        }
                    }
                }
            });
            shareDialog.applyShareFilter(shareWay);
            ShareData shareData = new ShareData();
            try {
                JSONObject contentJsonObj = new JSONObject(contentJson);
                String content = contentJsonObj.optString("text");
                String photoByte64String = contentJsonObj.optString("imageData");
                byte[] photoBitmapByte;
                // A data URL is cut at "base64," and only the part after it is decoded; any other
                // string is decoded whole. For "data:x;base64,AAAA" only "AAAA" is decoded.
                if (photoByte64String.startsWith("data:") && photoByte64String.split("base64,").length > 1) {
                    photoBitmapByte = Base64Codec.decode(photoByte64String.split("base64,")[1]);
                } else {
                    photoBitmapByte = Base64Codec.decode(photoByte64String);
                }
                // For web pages, title ends up in shareTitle and description in shareContent,
                // carried through these two locals.
                String summary = contentJsonObj.optString("title");
                String sharetitle = contentJsonObj.optString("description");
                String thumbData = contentJsonObj.optString("thumbData");
                shareData.thumbDataBase64 = thumbData;
                byte[] thumbDataByte = BitmapUtils.scaleBase64ToJpeg(thumbData);
                // The scaled thumbnail may be at most 32 * 1024 = 32768 bytes; a 40000-byte result
                // fails the call with code 413 before the dialog shows, while a null result
                // passes.
                if (thumbDataByte != null && thumbDataByte.length > 32 * 1024) {
                    response.setSuccess(false);
                    response.setErrorCode(413);
                    response.setError(ResourceUtils.getString(R.string.check_send_thumbnail_more_32k));
                    response.sendResult();
                    return;
                }
                String pageUrl = contentJsonObj.optString("webpageUrl");
                shareData.shareType = shareType;
                switch (shareType) {
                    case ShareData.SHARE_TYPE_TEXT: // 文字
                        shareData.shareContent = content;
                        // Type 1 marks the dialog text-only; types 2 and 3 clear that flag on the
                        // reused dialog.
                        shareDialog.setTextOnly(true);
                        break;
                    case ShareData.SHARE_TYPE_IMAGE: //本地图片
                        shareDialog.setTextOnly(false);
                        shareData.sharePhotoUrl = contentJsonObj.optString("sharePhotoUrl");
                        shareData.thumbData = photoBitmapByte;
                        // shareData is new on each call, so bitmap is null here and is always
                        // decoded from the imageData bytes.
                        if (shareData.bitmap == null) {
                            shareData.bitmap = BitmapFactory.decodeByteArray(shareData.thumbData, 0,
                                    shareData.thumbData.length);
                        }
                        break;
                    case ShareData.SHARE_TYPE_WEBPAGE://web链接
                        shareDialog.setTextOnly(false);
                        shareData.shareTitle = summary;
                        shareData.shareContent = sharetitle;
                        shareData.thumbData = thumbDataByte;
                        shareData.shareUrl = pageUrl;
                        // A web share carries an icon URL only when shareWay is "qq".
                        if ("qq".equals(shareWay)) {
                            shareData.shareIconUrl = contentJsonObj.optString("shareIconUrl");
                        }
                        break;
                    default:
                        break;
                }
                // Built from transactionTag; onReceive strips the timestamp and compares what is
                // left with the tag, so broadcasts carrying another transaction are ignored.
                shareData.transaction = SharedUtil.generateTimestampedId(transactionTag);
                shareDialog.show(shareData);
                // Registered only after the share data is set; if parsing throws above, no
                // listener is added and the call fails at once.
                getConfig().addBroadcastListener(SocialShareOperation.this);
            } catch (Exception e1) {
                e1.printStackTrace();
                response.fail(e1.getMessage());
                response.sendResult();
            }

        });

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only broadcasts with this action whose transaction reduces to this operation's tag are
        // handled.
        if (intent != null && "com.galvonex.share.invitejoingroup".equals(intent.getAction())) {
            boolean isSuccess = intent.getBooleanExtra("isSuccess", false);
            String tag = intent.getStringExtra("extra_transaction");
            if (transactionTag.equals(SharedUtil.stripTimestamp(tag))) {
                try {
                    // If neither shareWay nor a picked target is set, no result is sent, but the
                    // listener is still removed below.
                    if (!TextUtils.isEmpty(shareWay) || !TextUtils.isEmpty(shareTarget)) {
                        if (isSuccess) {
                            JSONObject dataObj = new JSONObject();
                            // The reported shareWay is the picked target; JSONObject.put with a
                            // null value leaves the key out when only shareWay was set.
                            dataObj.put("shareWay", shareTarget);
                            response.setData(dataObj);
                            response.sendResult();
                        } else {
                            response.fail(ResourceUtils.getString(R.string.js_bridge_1));
                            response.sendResult();
                        }
                    }
                } catch (Exception e) {
                    response.fail(e.getMessage());
                    response.sendResult();
                }
                getConfig().removeBroadcastListener(this);
            }
        }
    }

}
