/*
 * Routes a ShareData item to one of several destinations (QQ, a WeChat chat or timeline, Weibo,
 * SMS, the in-app colleague page or forwarding screen). It also launches WeChat mini programs and
 * WeChat Pay requests. shareByTarget, or share, reads shareData.shareTarget and calls one private
 * per-channel method; most of these record an analytics label, check that the client app is
 * installed, build the SDK request and send it. The WeChat API object is static and created lazily
 * by initWeChat, so every instance shares it and each WeChat path calls initWeChat before using
 * it; the QQ objects belong to each instance and are built by initQQ. Thumbnails come from bytes,
 * bitmaps, files or URLs, some prepared off the main thread, and the WeChat request is sent only
 * after that work finishes.
 */
package com.melvenix.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.melvenix.android.domain.ShareData;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.ShareConstants;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.galvonex.checkin.request.DAttendSharedImgRequest;
import com.galvonex.im.chat.entity.AppShareMsgEntity;
import com.galvonex.im.chat.entity.FileMsgEntity;
import com.galvonex.im.chat.entity.ImageTextMsgEntity;
import com.galvonex.im.forward.activity.ForwardingSelectActivity;
import com.galvonex.log.Logger;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.publicaccounts.PublicAccountTracker;
import com.galvonex.utils.BitmapUtils;

import io.agora.rtc.R;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SharedUtil {
    /**
     * Set only when the constructor receives an Activity. The channel methods, requestPay and
     * launchMiniProgram all dereference it, so instances used for sharing need an Activity
     * context.
     */
    private Activity mActivity;
    private Tencent tencent;
    private QQShare qqShare;
    /**
     * Static, so one instance is created by initWeChat and reused by every SharedUtil;
     * sendToWeChat, shareMiniProgram and the other WeChat paths read it, so initWeChat has to run
     * before any of them.
     */
    private static IWXAPI iwxapi;
    /**
     * Thumbnail size in pixels. Most paths scale to a 150x150 square; shareBitmapToWeChat uses it
     * for the longer side only and keeps the aspect ratio.
     */
    private final int THUMB_SIZE = 150;

    /**
     * Static, needs only the activity: builds a webpage-type bundle from the title, content and
     * URL of shareData, which must be non-null, passes it to WpsHelper.openWebPage and records the
     * share event.
     */
    public static void shareToColleague(Activity activity, ShareData shareData) {
        Bundle bundle = new Bundle();
        bundle.putString("source", "shareColleague");
        bundle.putString("from", activity.getResources().getString(R.string.app_name));
        bundle.putString("type", "webpage");
        bundle.putString("title", shareData.shareTitle);
        bundle.putString("content", shareData.shareContent);
        bundle.putString("webpageUrl", shareData.shareUrl);
        WpsHelper.openWebPage(activity, bundle);
        AnalyticsUtils.trackEvent("msg_sharetoweibo");
    }

    /**
     * Chooses bundle fields from msg.msgType and opens the same page as shareToColleague. It
     * returns without opening anything when msg is null, when the type is 4, when an image-text
     * message has no attachments, or when an app-share message has an empty paramJson.
     */
    public static void shareMessageItem(Activity activity, RecMessageItem msg, ShareData shareData,
                                        int imgPosition, Group group) {

        Bundle bundle = new Bundle();
        // 缺少msg就返回
        if (msg == null) {
            return;
        }
        String text = msg.content;
        bundle.putString("type", "text");
        if (msg.msgType == 4) {
            return;
        } else if (msg.msgType == 6) {
            // image-text message
            ImageTextMsgEntity imageTextMsg = new ImageTextMsgEntity(msg);
            if (imageTextMsg.attaches == null)
                return;
            if (imageTextMsg.attaches.size() == 0) {
                return;
            }
            // The default index is 0, so the first attachment is used when shareData is null or no
            // title matches. Example: attachment titles ["A","B"] with shareTitle "B" give index
            // 1.
            int index = 0;
            if (shareData != null) {
                for (int i = 0; i < imageTextMsg.attaches.size(); i++) {
                    if (TextUtils.equals(imageTextMsg.attaches.get(i).title, shareData.shareTitle)) {
                        index = i;
                        break;
                    }
                }
            }
            text = imageTextMsg.attaches.get(index).text;
            bundle.putString("type", "webpage");
            bundle.putString("title", imageTextMsg.attaches.get(index).title);
            bundle.putString("content", imageTextMsg.attaches.get(index).text);
            bundle.putString("webpageUrl", imageTextMsg.attaches.get(index).url);
        } else if (msg.msgType == 7) {
            // app share message
            bundle.putString("type", "webpage");
            // An empty paramJson ends the share before an AppShareMsgEntity is built from the
            // message.
            if (TextUtils.isEmpty(msg.paramJson)) {
                return;
            }
            AppShareMsgEntity shareMsg = new AppShareMsgEntity(msg);
            bundle.putString("title", shareMsg.title);
            bundle.putString("content", shareMsg.content);
            bundle.putString("webpageUrl", shareMsg.webpageUrl);
        } else if (msg.msgType == 2) {
            bundle.putString("type", "text");
        } else if (msg.isFileMsg() && !TextUtils.isEmpty(msg.paramJson)) {
            FileMsgEntity fileMsg = new FileMsgEntity(msg);
            if (TextUtil.isImageExtension(fileMsg.ext)) {
                text = activity.getString(com.jgxxjs.yzj.R.string.ext_454);
                bundle.putString("type", "image");
                bundle.putString("pictures", fileMsg.fileId);
            } else {
                text = activity.getString(com.jgxxjs.yzj.R.string.ext_455);
                bundle.putString("type", "file");
                bundle.putString("attachments", fileMsg.fileId);
            }
            bundle.putString("attachmentsNames", fileMsg.name);
        }
        // "content" is written last for every branch. It comes from text, which is msg.content
        // unless the image-text or file branch reassigned it, so this value replaces any "content"
        // put earlier.
        bundle.putString("content", text);
        bundle.putString("source", "shareColleague");
        bundle.putString("from", activity.getResources().getString(R.string.app_name));
        WpsHelper.openWebPage(activity, bundle);
        AnalyticsUtils.trackEvent("msg_sharetoweibo");

        // Tracking runs only for a non-null public-account group. The URL read here is null for
        // bundles that never got "webpageUrl", such as text messages.
        if (null!=group&&group.isPublicAccount()) {
            PublicAccountTracker.traceShareClick("list_article_share_click", msg, bundle.getString("webpageUrl"));
        }
    }

    /**
     * A type outside 0..2 falls back to 0, so 5 becomes 0 and 1 stays 1. The method also fills req
     * with a "MiniProgram"-prefixed transaction, the message and scene 0. It returns the same
     * message object, so a thumbnail the caller attaches later is still part of req.
     */
    private WXMediaMessage buildMiniProgramMessage(SendMessageToWX.Req req, String webPageURL,
                                                   int miniPrgmType, String originId, String path, String title,
                                                   String description, boolean isWithTicket) {
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl = webPageURL; // 兼容低版本的网页链接
        if (miniPrgmType >= 0 && miniPrgmType <= 2) {
            miniProgramObj.miniprogramType = miniPrgmType;// 正式版:0，测试版:1，体验版:2
        } else {
            miniProgramObj.miniprogramType = 0;
        }
        //原始id 微信公众号 gh_
        miniProgramObj.userName = originId;
        // 小程序页面路径
        miniProgramObj.path = path;
        //是否携带shareTicket 分享到群聊携带ticket
        miniProgramObj.withShareTicket = isWithTicket;

        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        msg.title = title; // 小程序消息title
        msg.description = description; // 小程序消息desc

        req.transaction = generateTransaction("MiniProgram");
        req.message = msg;
        req.scene = 0;
        return msg;
    }

    /**
     * Sets the message and picks the timeline scene when isShareToFriendCircle is true, otherwise
     * the chat-session scene. It then sends through the static iwxapi, which initWeChat must
     * already have created.
     */
    private void sendToWeChat(WXMediaMessage msg, SendMessageToWX.Req req, ShareData shareData, String statisticsTag) {
        req.message = msg;
        req.scene = shareData.isShareToFriendCircle ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        iwxapi.sendReq(req);
    }

    /**
     * Returns group 1 of the first match whose group 1 is non-empty, or the original string when
     * nothing matches or either argument is empty. The pattern must define a capturing group,
     * since group(1) throws otherwise. Example: pattern "id=(\d+)" on "x id=42" returns "42".
     */
    private String extractRegexGroup(String originString, String regExp) {
        if (TextUtils.isEmpty(originString) || TextUtils.isEmpty(regExp))
            return originString;

        String Id = originString;
        Matcher matcher = Pattern.compile(regExp).matcher(originString);
        while (matcher.find()) {
            if (!TextUtils.isEmpty(matcher.group(1))) {
                Id = matcher.group(1);
                break;
            }
        }
        return Id;
    }

    // thread way
    private void shareBundleToQQ(final Bundle params, final int shareStatisticsType) {
        // shareToQQ is called on a new thread with this instance's qqShare, so initQQ must have
        // run first. Every listener callback is empty, so the outcome is not reported back to the
        // caller.
        new Thread(new Runnable() {
            @Override
            public void run() {
                qqShare.shareToQQ(mActivity, params, new IUiListener() {

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onComplete(Object arg0) {
                    }

                    @Override
                    public void onError(UiError arg0) {

                    }

                    @Override
                    public void onWarning(int arg0) {
                    }

                });
            }
        }).start();
    }

    /**
     * Records the analytics label, checks that WeChat is installed, calls initWeChat, then builds
     * the message by shareType. Webpage shares (3) send asynchronously and return early. Text (1)
     * and image (2, 4) shares mostly break to the single send at the end. The transaction is
     * shareData.transaction when set, otherwise a type-prefixed value from generateTransaction, so
     * callers that supply one can match the reply to their request.
     */
    private void shareToWeChat(final ShareData shareData, final String statisticsTag) {
        if (shareData == null) {
            return;
        }

        // The label is recorded before the install check, so it is counted even when WeChat is
        // missing.
        if (shareData.isShareToFriendCircle) {
            AnalyticsUtils.traceEvent(shareData.shareStatisticsTraceTag, "朋友圈");
        } else {
            AnalyticsUtils.traceEvent(shareData.shareStatisticsTraceTag, "微信");
        }

        // The check uses the package name; when it fails, a toast is shown and nothing is sent.
        if (!ResourceUtils.isAppInstalled("com.tencent.mm")) {
            ToastUtils2.showToast(ResourceUtils.getAppContext(), mActivity.getString(com.jgxxjs.yzj.R.string.toast_54));
            return;
        }

        initWeChat(mActivity);
        final WXMediaMessage msg = new WXMediaMessage();
        final SendMessageToWX.Req req = new SendMessageToWX.Req();

        switch (shareData.shareType) {
            case 3: // webpage
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = shareData.shareUrl;
                msg.mediaObject = webpage;
                msg.title = shareData.shareTitle;
                msg.description = shareData.shareContent;

                // Thumbnail sources are tried in this order: raw thumbData bytes, then
                // shareIconUrl, then none.
                if (shareData.thumbData != null && shareData.thumbData.length > 0) {
                    // Decoding and scaling run on the IO scheduler, and the send happens on the
                    // main thread afterwards. The scale forces 150x150 whatever the aspect ratio.
                    // If the bytes don't decode, the message still goes out without a thumbnail.
                    Observable.create(new ObservableOnSubscribe<String>() {
                        @Override
                        public void subscribe(ObservableEmitter<String> e) throws Exception {
                            Bitmap bitmap = BitmapFactory.decodeByteArray(shareData.thumbData, 0, shareData.thumbData.length);
                            if (bitmap != null && !bitmap.isRecycled()) {
                                bitmap = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
                                msg.thumbData = BitmapUtils.compressToJpeg(bitmap);
                            }
                            e.onNext("");
                            e.onComplete();
                        }
                    }).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<String>() {
                                @Override
                                public void accept(String value) throws Exception {
                                    if (TextUtils.isEmpty(shareData.transaction)) {
                                        req.transaction = generateTransaction("web");
                                    } else {
                                        req.transaction = shareData.transaction;
                                    }
                                    sendToWeChat(msg, req, shareData, statisticsTag);
                                }
                            });
                } else if (shareData.shareIconUrl != null) {
                    // A null or recycled bitmap, or a load error, falls back to the bundled square
                    // app icon. Each callback sets the transaction and sends, so the send depends
                    // on one of them being invoked.
                    ImageLoaderUtils.loadBitmapSync(shareData.shareIconUrl, new ImageLoaderUtils.LoadCallback() {
                        Bitmap thumbBitmap = null;

                        @Override
                        public void onBitmapLoaded(Bitmap bmp) {
                            thumbBitmap = bmp;

                            if (thumbBitmap == null || thumbBitmap.isRecycled()) {
                                thumbBitmap = BitmapFactory.decodeResource(mActivity.getResources(), com.jgxxjs.yzj.R.drawable.app_icon_square);
                                if (thumbBitmap != null && !thumbBitmap.isRecycled()) {
                                    msg.setThumbImage(thumbBitmap);
                                }
                            } else {
                                msg.setThumbImage(thumbBitmap);
                            }

                            if (TextUtils.isEmpty(shareData.transaction)) {
                                req.transaction = generateTransaction("web");
                            } else {
                                req.transaction = shareData.transaction;
                            }
                            sendToWeChat(msg, req, shareData, statisticsTag);

                        }

                        @Override
                        public void onError(String message) {
                            thumbBitmap = BitmapFactory.decodeResource(mActivity.getResources(), com.jgxxjs.yzj.R.drawable.app_icon_square);
                            if (thumbBitmap != null && !thumbBitmap.isRecycled()) {
                                msg.setThumbImage(thumbBitmap);
                            }

                            if (TextUtils.isEmpty(shareData.transaction)) {
                                req.transaction = generateTransaction("web");
                            } else {
                                req.transaction = shareData.transaction;
                            }
                            sendToWeChat(msg, req, shareData, statisticsTag);
                        }
                    });
                } else {
                    if (TextUtils.isEmpty(shareData.transaction)) {
                        req.transaction = generateTransaction("web");
                    } else {
                        req.transaction = shareData.transaction;
                    }
                    sendToWeChat(msg, req, shareData, statisticsTag);
                    return;
                }
                // This return skips the send at the end of the method, because both asynchronous
                // branches above send for themselves.
                return;
            // The content with URL from ShareData.getContentWithUrl becomes both the text object
            // and the description. The break leads to the common send.
            case 1: // text
                if (TextUtils.isEmpty(shareData.transaction))
                    req.transaction = generateTransaction("text");
                else
                    req.transaction = shareData.transaction;
                WXTextObject textObj = new WXTextObject();
                textObj.text = ShareData.getContentWithUrl(shareData);
                msg.mediaObject = textObj;
                msg.description = ShareData.getContentWithUrl(shareData);
                break;
            // Types 2 and 4 share this handling. A blank photoUrl uses the in-memory bitmap, an
            // http(s) URL is downloaded, and anything else is treated as a local file path.
            case 2: // image
            case 4:
                if (TextUtils.isEmpty(shareData.transaction))
                    req.transaction = generateTransaction("img");
                else
                    req.transaction = shareData.transaction;
                final String photoUrl = shareData.sharePhotoUrl;
                // With no usable URL, shareData.bitmap is required; when it is null, a toast is
                // shown and nothing is sent.
                if (photoUrl == null || StringUtils2.isBlank(photoUrl)) {
                    if (shareData.bitmap == null) {
                        ToastUtils2.showToast(ResourceUtils.getAppContext(), mActivity.getString(com.jgxxjs.yzj.R.string.toast_55));
                        return;
                    }
                    Bitmap bitmap = shareData.bitmap;
                    // The full bitmap becomes the image object, and a 150x150 scaled copy is
                    // stored as JPEG thumbnail bytes.
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
                    msg.thumbData = BitmapUtils.compressToJpeg(thumbBmp);
                    WXImageObject imgObj = new WXImageObject(bitmap);
                    msg.mediaObject = imgObj;
                } else {

                    if (photoUrl.toLowerCase().startsWith("http://") || photoUrl.toLowerCase().startsWith("https://")) {
                        // The image is downloaded through BackgroundTask and sent from onSuccess,
                        // so the method returns right after starting it and skips the send at the
                        // end.
                        BackgroundTask.execute(null, new BackgroundTask.NetworkTaskCallback<Void>() {
                            private Bitmap thumbBitmap;
                            // errorMessage is set only for failures inside the try block and for a
                            // null result. A non-success response throws without setting it, so
                            // onFailure then shows the default toast_88 text.
                            private String errorMessage;

                            @Override
                            public void run(Void param) throws com.melvenix.android.network.exception.AbsException {
                                fetchSharedImage(param);
                            }

                            // Performs the request for photoUrl and casts the result to Bitmap. An
                            // OutOfMemoryError or another exception during that step becomes an
                            // AbsException with its own message, and a null result is also an
                            // error.
                            public void fetchSharedImage(Void param) throws com.melvenix.android.network.exception.AbsException {
                                com.galvonex.checkin.request.DAttendSharedImgRequest request = new com.galvonex.checkin.request.DAttendSharedImgRequest(photoUrl, null);
                                Response rep = NetworkManager.getInstance().performRequest(request);
                                if (!rep.isSuccess()) {
                                    throw new com.melvenix.android.network.exception.AbsException(
                                            ResourceUtils.getString(com.jgxxjs.yzj.R.string.ext_582), rep.getError());
                                }
                                try {
                                    thumbBitmap = (Bitmap) rep.getResult();
                                } catch (OutOfMemoryError err) {
                                    errorMessage = ResourceUtils.getString(com.jgxxjs.yzj.R.string.ext_583);
                                    throw new com.melvenix.android.network.exception.AbsException(errorMessage);
                                } catch (Exception e) {
                                    errorMessage = ResourceUtils.getString(com.jgxxjs.yzj.R.string.ext_582);
                                    throw new com.melvenix.android.network.exception.AbsException(errorMessage, e);
                                }
                                if (thumbBitmap == null) {
                                    errorMessage = ResourceUtils.getString(com.jgxxjs.yzj.R.string.ext_584);
                                    throw new com.melvenix.android.network.exception.AbsException(errorMessage);
                                }
                            }

                            @Override
                            public void onFailure(Void param, com.melvenix.android.network.exception.AbsException exception) {
                                ToastUtils2.showToast(mActivity, errorMessage == null ? ResourceUtils.getString(com.jgxxjs.yzj.R.string.toast_88) : errorMessage);
                                Logger.e(exception.getMessage());
                            }

                            @Override
                            public void onSuccess(Void param) {
                                // A null or recycled bitmap leaves the request unsent. Otherwise
                                // the full downloaded bitmap becomes the image object and a
                                // 150x150 copy becomes the thumbnail.
                                if (thumbBitmap != null && !thumbBitmap.isRecycled()) {
                                    Bitmap thumbBmp = Bitmap.createScaledBitmap(thumbBitmap, THUMB_SIZE, THUMB_SIZE, true);
                                    msg.thumbData = BitmapUtils.compressToJpeg(thumbBmp);

                                    WXImageObject imgObj = new WXImageObject(thumbBitmap);
                                    msg.mediaObject = imgObj;
                                    sendToWeChat(msg, req, shareData, statisticsTag);
                                }
                            }
                        });
                        return;
                    } else if (StringUtils2.isBlank(photoUrl) && shareData.thumbData != null && shareData.thumbData.length > 0) {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(shareData.thumbData, 0, shareData.thumbData.length);
                        if (bitmap != null && !bitmap.isRecycled()) {
                            Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
                            msg.thumbData = BitmapUtils.compressToJpeg(thumbBmp);
                            WXImageObject imgObj = new WXImageObject(bitmap);
                            msg.mediaObject = imgObj;
                            sendToWeChat(msg, req, shareData, statisticsTag);
                        }
                    } else {
                        // For a local path, a missing file shows a toast and stops. The image
                        // object refers to the file by its path rather than holding pixel data.
                        File imgFile = new File(photoUrl);
                        if (!imgFile.exists()) {
                            ToastUtils2.showToast(ResourceUtils.getAppContext(), mActivity.getString(com.jgxxjs.yzj.R.string.toast_55));
                            return;
                        }
                        WXImageObject imgObj = new WXImageObject();
                        imgObj.setImagePath(photoUrl);
                        msg.mediaObject = imgObj;

                        // The file is decoded only to build the thumbnail, and the full bitmap is
                        // recycled once the 150x150 copy exists. If decoding fails, the message is
                        // sent without a thumbnail by the send after the switch.
                        Bitmap bitmap = BitmapFactory.decodeFile(photoUrl);

                        // 缩放图片
                        if (bitmap != null && !bitmap.isRecycled()) {
                            Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
                            bitmap.recycle();
                            msg.thumbData = BitmapUtil.toByteArray(thumbBmp, true);
                        }
                    }
                }
                break;

        }
        // This is the common send for text and for image branches that break out of the switch.
        // Share types outside 1 to 4 also reach it, with no media object set.
        sendToWeChat(msg, req, shareData, statisticsTag);
    }

    /**
     * Runs once per instance on first use; the null check on qqShare keeps later calls from
     * rebuilding either object.
     */
    private void initQQ(Context context) {
        if (qqShare == null) {
            tencent = Tencent.createInstance("", context);
            qqShare = new QQShare(context, tencent.getQQToken());
        }
    }

    /**
     * Because the field is static, the API is created and registered once per process. Later calls
     * with other contexts reuse the first instance. requestPay uses the same app-id literal as its
     * appId.
     */
    private void initWeChat(Context context) {
        if (iwxapi == null) {
            iwxapi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
            iwxapi.registerApp("YOUR_WECHAT_APP_ID");
        }
    }

    /**
     * Returns early for null data and for text shares, records the label before the install check,
     * and calls initQQ. Only types 2 and 3 fill content keys; any other type sends a bundle that
     * holds just the extra flag.
     */
    private void shareViaQQ(ShareData shareData) {
        if (shareData == null) {
            return;
        }

        // text sharing is not supported for QQ
        if (shareData.shareType == ShareData.SHARE_TYPE_TEXT) {
            return;
        }

        AnalyticsUtils.traceEvent(shareData.shareStatisticsTraceTag, "QQ");
        if (!ResourceUtils.isAppInstalled("com.tencent.mobileqq")) {
            ToastUtils2.showToast(ResourceUtils.getAppContext(), mActivity.getString(com.jgxxjs.yzj.R.string.toast_53));
            return;
        }

        initQQ(mActivity);
        Bundle bundle = new Bundle();
        switch (shareData.shareType) {
            case 2: // local image
                bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
                bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, shareData.sharePhotoUrl);
                break;
            case 3: // webpage
                bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
                String title = shareData.shareTitle;
                bundle.putString(QQShare.SHARE_TO_QQ_TITLE, title);
                String summary = shareData.shareContent;
                // The summary is replaced by group 1 of the pattern taken from the
                // invite_ling_qq_fixed string resource when it matches, and left unchanged
                // otherwise.
                summary = extractRegexGroup(summary, mActivity.getString(com.jgxxjs.yzj.R.string.invite_ling_qq_fixed));
                bundle.putString(QQShare.SHARE_TO_QQ_SUMMARY, summary);
                if (shareData.shareUrl != null) {
                    bundle.putString(QQShare.SHARE_TO_QQ_TARGET_URL, shareData.shareUrl);
                }
                bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, shareData.shareIconUrl);
                break;
        }
        // Added for every share type, so the QZone item flag is set whatever content keys were
        // filled.
        bundle.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_ITEM_HIDE);
        shareBundleToQQ(bundle, shareData.shareStatisticsType);
    }

    /**
     * Passes a null statistics tag and relies on isShareToFriendCircle already being true, as
     * shareByTarget sets it for target 7.
     */
    private void shareToFriendCircle(ShareData shareData) {
        shareToWeChat(shareData, null);
    }

    /**
     * Records the label, then constructs a WeiboShareHelper with the activity and data; the new
     * object is not kept in a field.
     */
    private void shareViaWeibo(ShareData shareData) {
        if (shareData == null) {
            return;
        }

        AnalyticsUtils.traceEvent(shareData.shareStatisticsTraceTag, "微博");
        new WeiboShareHelper(mActivity, shareData);
    }

    private void shareViaSms(ShareData shareData) {
        if (shareData == null) {
            return;
        }

        AnalyticsUtils.traceEvent(shareData.shareStatisticsTraceTag, "短信");
        String body = shareData.shareContent;
        // Only webpage shares get the composed body. Example: title "News", content "Hi" and URL u
        // give "【News】\r\nHi\r\nu"; other types send shareContent alone.
        if (shareData.shareType == ShareData.SHARE_TYPE_WEBPAGE) {
            body = "【" + shareData.shareTitle + "】\r\n" + shareData.shareContent + "\r\n" + shareData.shareUrl;
        }
        // An "smsto:" URI with no recipient opens an SMS composer through ACTION_SENDTO with the
        // body prefilled. startActivity throws ActivityNotFoundException when no app handles it.
        Uri smsToUri = Uri.parse("smsto:");
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        intent.putExtra("sms_body", body);
        mActivity.startActivity(intent);
    }

    private void shareWithMessageOrColleague(ShareData shareData) {
        if (shareData == null) {
            return;
        }

        // Without a message item the share goes out as a webpage. Otherwise the message item is
        // shared with index 0 and a null group, so public-account tracking never runs on this
        // path.
        if (shareData.shareMsg == null) {
            shareToColleague(mActivity, shareData);
        } else {
            shareMessageItem(mActivity, shareData.shareMsg, shareData, 0, null);
        }
    }

    /**
     * Example: "img" gives "img" followed by the current milliseconds, and null gives the
     * milliseconds alone. Two calls with the same type in the same millisecond return equal
     * values.
     */
    public static String generateTransaction(String type) {
        if (type == null)
            return String.valueOf(System.currentTimeMillis());
        else
            return type + System.currentTimeMillis();
    }

    /**
     * Example: "a" gives "a-" followed by the current milliseconds; an empty or null id gives the
     * milliseconds alone.
     */
    public static String generateTimestampedId(String id) {
        if (TextUtils.isEmpty(id))
            return String.valueOf(System.currentTimeMillis());

        return id + "-" + System.currentTimeMillis();
    }

    /**
     * Returns the text before the first '-'. "abc-123" gives "abc", but "a-b-123" gives "a", so a
     * round trip with generateTimestampedId works only for ids that contain no '-'. An id without
     * a dash comes back unchanged, and an empty or null id gives "".
     */
    public static String stripTimestamp(String id) {
        if (TextUtils.isEmpty(id))
            return "";

        String[] idParts = id.split("-");
        if (idParts == null || idParts.length <= 1)
            return id;

        return idParts[0];
    }

    /**
     * Builds the bundle for ForwardingSelectActivity. shareMsgTitle fills "title", "text" and
     * "theme", and shareContent fills both "content" and "cellContent". The thumbnail bytes go in
     * encoded by Base642, and "customStyle" is added only when it is at least 0, so a negative
     * value means the key is absent.
     */
    private void shareLightApp(ShareData shareData) {
        if (shareData == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("shareType", ShareConstants.ShareTypes.LIGHT_APP.value());
        bundle.putString("title", shareData.shareMsgTitle);
        bundle.putString("text", shareData.shareMsgTitle);
        bundle.putString("theme", shareData.shareMsgTitle);
        String content = shareData.shareContent;
        bundle.putString("content", content);
        bundle.putString("cellContent", content);
        bundle.putString("sharedObject", ShareConstants.SharedObject.ALL.value());
        bundle.putString("thumbData", Base642.encode(shareData.thumbData));
        bundle.putString("webpageUrl", shareData.shareUrl);
        bundle.putString("appName", shareData.shareAppName);
        bundle.putString("appId", "_android_fake_app_id");
        if (shareData.shareCustomStyle >= 0) {
            bundle.putInt("customStyle", shareData.shareCustomStyle);
        }
        ActivityIntentTools.openActivityWithBundle(mActivity, ForwardingSelectActivity.class, bundle);
        // 代表跳转到了转发页面
        AnalyticsUtils.traceEvent(shareData.shareStatisticsTraceTag, "签到记录消息分享");
    }

    // miniPrgmType: 正式版:0，测试版:1，体验版:2
    public String shareMiniProgram(final String webPageURL, final int miniPrgmType,
                                   final String originId, final String path,
                                   final String title, final String description,
                                   final String thumbBase64,
                                   final boolean isWithTicket) {
        // The request is built first and sent later, after the thumbnail work on the IO scheduler
        // finishes on the main thread. The returned transaction was set by
        // buildMiniProgramMessage, so callers get it right away even though the send comes later
        // or, on error, never happens.
        initWeChat(mActivity);
        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        final WXMediaMessage msg = buildMiniProgramMessage(req, webPageURL, miniPrgmType, originId,
                path, title, description, isWithTicket);

        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                // A data-URI prefix is cut at "base64,", so "data:image/png;base64,<payload>"
                // leaves only the payload. A string without the "data:" prefix is decoded as it
                // is.
                String base64 = thumbBase64;
                if (thumbBase64.startsWith("data:")) {
                    String[] split = thumbBase64.split("base64,");
                    if (split.length > 1) {
                        base64 = split[1];
                    }
                }
                byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
                Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                // If the bytes don't decode to a bitmap, the request is sent without a thumbnail.
                if (bmp != null && !bmp.isRecycled()) {
                    // The limit is 128 * 1024 = 131072 bytes. Larger images are compressed to 128
                    // by ImageUtils.compressToLimit; if that returns null, a version sampled to
                    // 800x800 and saved as JPEG at quality 85 is tried. A result still over the
                    // limit emits an error, so nothing is sent. Smaller images are attached
                    // directly through setThumbImage.
                    if (bytes.length > 128 * 1024) {
                        byte[] thumb = ImageUtils.compressToLimit(bmp, 128);
                        if (thumb == null) {
                            Bitmap thumbBmp = ImageUtils.decodeSampledBitmap(bytes, 800, 800);
                            if (thumbBmp != null) {
                                try {
                                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                    thumbBmp.compress(Bitmap.CompressFormat.JPEG, 85, baos);
                                    thumb = baos.toByteArray();
                                    if (thumb.length > 128 * 1024) {
                                        e.onError(null);
                                        e.onComplete();
                                        return;
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                        msg.thumbData = thumb;
                    } else {
                        msg.setThumbImage(bmp);
                    }
                }
                e.onNext("");
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String result) throws Exception {
                        // Runs only after the thumbnail step emitted a value. The error consumer
                        // just prints the stack trace.
                        iwxapi.sendReq(req);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });

        return req.transaction;
    }

    /**
     * The thumbnail keeps its aspect ratio, with 150 on the longer side: 600x300 gives 150x75,
     * 300x600 gives 75x150, and a square takes the else branch as 150x150. bmp is recycled after
     * scaling, so the caller must not use it afterwards. isShareToFriends picks the timeline
     * scene.
     */
    public void shareBitmapToWeChat(Context context, boolean isShareToFriends, Bitmap bmp) {
        initWeChat(context);
        WXImageObject imgObj = new WXImageObject(bmp);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        Bitmap thumbBmp = null;
        if (bmp.getWidth() > bmp.getHeight()) {
            thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, (int) (1.0f * bmp.getHeight() / bmp.getWidth() * THUMB_SIZE), true);
        } else {
            thumbBmp = Bitmap.createScaledBitmap(bmp, (int) (1.0f * bmp.getWidth() / bmp.getHeight() * THUMB_SIZE), THUMB_SIZE, true);
        }
        bmp.recycle();
        msg.thumbData = BitmapUtil.toByteArray(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = generateTransaction("img");
        req.message = msg;
        req.scene = isShareToFriends ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        iwxapi.sendReq(req);
    }

    /**
     * Target codes map as follows: 1 QQ, 2 WeChat with the data's own timeline flag, 3 Weibo, 4
     * SMS, 5 colleague or message item, 6 light-app forwarding, 7 WeChat timeline. Any other value
     * is ignored.
     */
    public void shareByTarget(ShareData shareData, String statisticsTag) {
        if (shareData == null) {
            return;
        }

        switch (shareData.shareTarget) {
            case 1:
                shareViaQQ(shareData);
                break;
            case 2:
                shareToWeChat(shareData, statisticsTag);
                break;
            case 3:
                shareViaWeibo(shareData);
                break;
            case 4:
                shareViaSms(shareData);
                break;
            case 5:
                shareWithMessageOrColleague(shareData);
                break;
            case 6:
                shareLightApp(shareData);
                break;
            case 7:
                // This sets the flag on the caller's ShareData object itself, so it stays true for
                // any later reuse of that object.
                shareData.isShareToFriendCircle = true;
                shareToFriendCircle(shareData);
                break;
            default:
                break;
        }
    }

    /**
     * Any non-Activity context leaves mActivity null.
     */
    public SharedUtil(Context context) {
        if (context instanceof Activity)
            mActivity = (Activity) context;
    }

    /**
     * Same as shareByTarget with a null statistics tag.
     */
    public void share(ShareData shareData) {
        shareByTarget(shareData, null);
    }

    /**
     * Starts a WeChat Pay payment with the order the server prepared; the result comes back to
     * WXPayEntryActivity. Returns false (with a toast) when WeChat is not installed.
     */
    public boolean requestPay(String partnerId, String prepayId, long timestamp, String nonceStr,
                              String pkg, String signType, String paySign) {
        // The timestamp is sent as its decimal string, so 1234 becomes "1234". The return value is
        // whatever sendReq reports.
        initWeChat(mActivity);
        if (!iwxapi.isWXAppInstalled()) {
            ToastUtils2.showToast(ResourceUtils.getAppContext(), mActivity.getString(com.jgxxjs.yzj.R.string.toast_54));
            return false;
        }
        com.tencent.mm.opensdk.modelpay.PayReq req = new com.tencent.mm.opensdk.modelpay.PayReq();
        req.appId = "YOUR_WECHAT_APP_ID";
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.timeStamp = String.valueOf(timestamp);
        req.nonceStr = nonceStr;
        req.packageValue = pkg;
        req.signType = signType;
        req.sign = paySign;
        return iwxapi.sendReq(req);
    }

    /**
     * Type values outside 0..2 fall back to 0. The path is set only when non-empty, so an empty
     * path leaves the SDK default. Returns true once the request is dispatched, whatever sendReq
     * reports.
     */
    public boolean launchMiniProgram(int miniPrgmType, String originId, String path) {
        initWeChat(mActivity);
        if (!iwxapi.isWXAppInstalled()) {
            ToastUtils2.showToast(ResourceUtils.getAppContext(), mActivity.getString(com.jgxxjs.yzj.R.string.toast_56));
            return false;
        }

        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        // 填小程序原始id
        req.userName = originId;
        //可选打开 开发版，体验版和正式版
        if (miniPrgmType >= 0 && miniPrgmType <= 2) {
            req.miniprogramType = miniPrgmType;// 正式版:0，测试版:1，体验版:2
        } else {
            req.miniprogramType = 0;
        }

        if (!TextUtils.isEmpty(path)) {
            //拉起小程序页面的可带参路径，不填默认拉起小程序首页，对于小游戏，可以只传入 query 部分，来实现传参效果，
            // 如：传入 "?foo=bar"。
            req.path = path;
        }
        iwxapi.sendReq(req);
        return true;
    }
}
