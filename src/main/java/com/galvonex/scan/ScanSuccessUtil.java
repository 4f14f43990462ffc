/*
 * Routes a decoded barcode or QR result. decodeResult re-encodes the text according to a guessed
 * charset, beeps and vibrates, and then either hands the text back to the calling activity
 * (light-app source) or passes it to handleResult. handleResult tries QR login, mini app scheme,
 * profile link and light app or web link in that order, and shows the raw text in a dialog if none
 * claims it. Most paths cast context to Activity to finish it, set a result or start screens.
 * resumeScan asks scanCallback to continue scanning unless the scan came from a local image.
 */
package com.galvonex.scan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.controller.HeaderController;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.model.HybridConstants;
import com.galvonex.common.util.CharsetConverter;
import com.galvonex.common.util.Md5Utils;
import com.galvonex.contact.xtuserinfo.XTUserInfoFragmentNewActivity;
import com.galvonex.log.Logger;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.qrcode.QRCodeFormat;
import com.galvonex.qrcode.QRCodeResult;
import com.galvonex.scan.callback.ScanCallback;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;
import com.galvonex.web.miniapp.MiniAppActivity;
import com.galvonex.web.miniapp.MiniAppParams;
import com.galvonex.web.ui.WebLauncher;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class ScanSuccessUtil {
    public String scanSource;
    public Context context;
    /**
     * Only the three-argument constructor sets this, and resumeScan calls it, so paths that reach
     * resumeScan need that constructor unless fromLocalImage is true.
     */
    private ScanCallback scanCallback;
    /**
     * Created by prepareBeep; completionListener releases it after playback, and a failed decode
     * releases it too. Null means no beep is ready.
     */
    private MediaPlayer beepPlayer;
    private boolean vibrateEnabled;
    /**
     * Set by checkScanSource when scanSource is "is_from_scan_local_image", which makes resumeScan
     * return without calling scanCallback.
     */
    private boolean fromLocalImage = false;

    /**
     * Leaves vibrateEnabled false and scanCallback null, so there is no vibration and resumeScan
     * has no callback to call.
     */
    public ScanSuccessUtil(Context context) {
        this.context = context;
    }

    public ScanSuccessUtil(Context context, String scanSource, ScanCallback scanCallback) {
        this.context = context;
        this.scanSource = scanSource;
        this.scanCallback = scanCallback;
        this.vibrateEnabled = true;
        checkScanSource();
    }

    private void checkScanSource() {
        if(!StringUtils2.isEmpty(scanSource)&& "is_from_scan_local_image".equals(scanSource)){
            fromLocalImage = true;
        }
    }


    /**
     * Plays the prepared beep if there is one and vibrates for 150 ms when enabled; the vibrator
     * lookup casts context to Activity.
     */
    private void playBeepAndVibrate() {
        if (beepPlayer != null) {
            beepPlayer.start();
        }
        if (vibrateEnabled) {
            Vibrator vibrator = (Vibrator) ((Activity) context).getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(150L);
        }
    }

    /**
     * Blank text returns at once. prepareBeep runs before the charset step so the player is ready
     * for playBeepAndVibrate; if the conversion throws, the player is released and the activity
     * finished instead of routing.
     */
    private void decodeResult(final QRCodeResult result){
        if (StringUtils2.isBlank(result.getText())) {
            return;
        }
        String resultText = "";
        String encode = "";

        prepareBeep();

        CharsetConverter charset = new CharsetConverter();
        try {
            resultText = result.getText();
            encode = getEncoding(resultText);
            Logger.w("ChangeCharset", "resultText = " + resultText + " encoding = " + encode);
            // getEncoding names the first charset that round-trips the text, and the text is then
            // converted from that charset to GBK, GBK to GBK included; any other name leaves the
            // text unchanged.
            if (TextUtils.equals("GB2312", encode)) {
                resultText = charset.convert(resultText, "GB2312", "GBK");
            } else if (TextUtils.equals("ISO-8859-1", encode)) {
                resultText = charset.convert(resultText, "ISO-8859-1", "GBK");
            } else if (TextUtils.equals("SJIS", encode)) {
                String gbkText = charset.convert(resultText, "SJIS", "GBK");
                if(!Charset.forName("GBK").newEncoder().canEncode(gbkText)){
                    //不能用GBK编码，尝试用utf8解码
                    resultText = charset.convert(resultText, "SJIS", "UTF-8");
                } else {
                    resultText = gbkText;
                }
            } else if (TextUtils.equals("GBK", encode)) {
                resultText = charset.convert(resultText, "GBK", "GBK");
            } else {
                Logger.w("ChangeCharset", "default case");
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (beepPlayer != null) {
                beepPlayer.release();
                beepPlayer = null;
            }
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
            return;
        }
        String text = resultText;

        playBeepAndVibrate();

        // Scans started from a light app return the text to the caller instead of routing it.
        // QR_CODE and MAXICODE report "qrCode"; every other format reports "barCode".
        if (!StringUtils2.isEmpty(scanSource) && "is_from_lightapp".equals(scanSource)) {
            String codeType = "qrCode";
            if(result.getFormat() != QRCodeFormat.QR_CODE
                    && result.getFormat() != QRCodeFormat.MAXICODE ){
                codeType = "barCode";
            }

            returnScanResult(text,codeType);

        } else {
            //处理结果
            handleResult(resultText);
        }
    }

    /**
     * Public entry point for a decoded result; all of the work happens in decodeResult.
     */
    public void onScanResult(QRCodeResult result) {
        decodeResult(result);
    }

    /**
     * Each try method returns true once it takes the text, so the order sets priority: an http URL
     * containing "qrlogin.do" is treated as a login even if it also carries a profile or light app
     * parameter.
     */
    public void handleResult(final String resultText){
        //qrcode login
        if (tryQrLogin(resultText)) return;
        //小程序
        if (tryOpenMiniApp(resultText)) return;
        //打开好友名片
        if (tryOpenProfile(resultText)) return;
        //打开轻应用或者web页面
        if (tryOpenWebLink(resultText)) return;
        showScanDialog(resultText);
    }

    /**
     * Ignores blank ids, ids starting with "XT-" or "EXT_", and PersonDetail headers whose
     * hasOpened is negative. Otherwise it opens the user info screen with the id, the header and
     * an isFromScan flag.
     */
    private void openUserInfo(String userId, HeaderController.Header header) {
        if (StringUtils2.isBlank(userId)) {
            return;
        }

        if (userId.startsWith("XT-") || userId.startsWith("EXT_")) {
            return;
        }
        if (header != null && header instanceof PersonDetail
                && ((PersonDetail) header).hasOpened < 0) {
            return;
        }
        final Bundle contactPersonNavibar = new Bundle();
        contactPersonNavibar.putString("userId", userId);
        contactPersonNavibar.putSerializable("header", header);
        contactPersonNavibar.putBoolean("isFromScan", true);
        ActivityIntentTools.gotoActivity(context, XTUserInfoFragmentNewActivity.class, contactPersonNavibar);
    }

    /**
     * Returns at once for local-image scans; otherwise it hands control back through scanCallback.
     */
    private void resumeScan(){
        if(fromLocalImage){
            return;
        }
        scanCallback.onComplete();
    }

    /**
     * Releases the player after each beep, and clears beepPlayer only if it still points to this
     * player, so the next decode prepares a fresh one.
     */
    private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
            mediaPlayer.release();
            if (beepPlayer == mediaPlayer) {
                beepPlayer = null;
            }
        }
    };

    /**
     * Builds a player only when none exists. It sends the volume keys and playback to the music
     * stream, loads the raw scan sound at 0.8 volume and prepares it synchronously. On IOException
     * the player is released and beepPlayer stays null, so playBeepAndVibrate plays no sound.
     */
    private void prepareBeep() {

        if (beepPlayer == null) {
            ((Activity) context).setVolumeControlStream(AudioManager.STREAM_MUSIC);
            beepPlayer = new MediaPlayer();
            beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            beepPlayer.setOnCompletionListener(completionListener);
            AssetFileDescriptor file = context.getResources().openRawResourceFd(
                    R.raw.scan);
            try {
                beepPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                file.close();
                beepPlayer.setVolume(0.80f, 0.80f);
                beepPlayer.prepare();
            } catch (IOException e) {
                beepPlayer.release();
                beepPlayer = null;
            }
        }

    }

    /**
     * Returns the text as "qrcode_string_data" and the type as "code_type" with RESULT_OK, then
     * finishes; the caller gets them only if it started this activity for a result.
     */
    private void returnScanResult(String result,String codeType){
        Intent returnIntent = new Intent();
        returnIntent.putExtra("qrcode_string_data", result);
        returnIntent.putExtra("code_type", codeType);
        ((Activity) context).setResult(Activity.RESULT_OK, returnIntent);
        ((Activity) context).finish();
    }


    /**
     * On success it opens ScanActivity with the same URL as "result", where the user confirms and
     * ScanActivity sends its own request. On failure it shows toast_4 and resumes scanning.
     * Neither path finishes the scanner activity here.
     */
    private void requestQrLogin(final String url, Map<String, String> map) {
        ScanLoginSuccessRequest request = new ScanLoginSuccessRequest(url, new Response.ResponseCallback<Integer>() {
            @Override
            protected void onError(NetworkException e) {
                Logger.w("qrLoginRequest", e.getMessage(), e);
                ToastUtils2.show(context, context.getString(R.string.toast_4));
                resumeScan();
            }

            @Override
            protected void onSuccess(Integer integer) {

                final Bundle bundle = new Bundle();
                bundle.putString("result", url);
                ActivityIntentTools.gotoActivity(context, ScanActivity.class, bundle);
            }

        });
        request.setParameter(map);
        NetworkManager.getInstance().enqueue(request);
    }

    /**
     * Tries GB2312, ISO-8859-1, SJIS and GBK in that order and returns the first whose encode and
     * decode give back the same string; plain ASCII round-trips in GB2312, so it returns "GB2312".
     * If none match or a charset throws, the returned name matches no branch in decodeResult and
     * the text is left as it is.
     */
    private String getEncoding(String str) {
        try {
            if (str.equals(new String(str.getBytes("GB2312"), "GB2312")))
                return "GB2312";
            if (str.equals(new String(str.getBytes("ISO-8859-1"),"ISO-8859-1")))
                return "ISO-8859-1";
            if (str.equals(new String(str.getBytes("SJIS"),"SJIS")))
                return "SJIS";
            if (str.equals(new String(str.getBytes("GBK"),"GBK")))
                return "GBK";
        } catch (Exception exception) {
        }
        return "unstoppable";
    }

    /**
     * Claims text that starts with HybridConstants.SCHEME_PREFIX. A host "abc.def" gives app id
     * "abc"; a host without dots is used whole, and a null host stays null. The URI user-info
     * becomes the pid, an empty path defaults to "index.html", and the scanner activity is
     * finished after the mini app starts.
     */
    private boolean tryOpenMiniApp(String resultText){
        if (resultText.startsWith(HybridConstants.SCHEME_PREFIX)) {
            final Uri uri = Uri.parse(resultText);
            final String host = uri.getHost();
            // the app id is the first label of the host
            final String appId = host != null && host.contains(".") ? host.split("\\.")[0] : host;
            final String path = uri.getPath();
            final String subPath = TextUtils.isEmpty(path) ? "index.html" : path;
            final MiniAppParams.Builder builder = new MiniAppParams.Builder()
                    .setUrl(resultText)
                    .setAppId(appId)
                    .setPid(uri.getUserInfo())
                    .setPath(subPath);
            MiniAppActivity.start((Activity) context, builder);
            ((Activity) context).finish();
            return true;
        }
        return false;
    }

    /**
     * A http(s) URL containing "qrlogin.do", in any case, gets only type=1 and wins over the
     * second test. A URL passing isQrLoginUrl gets client, userName and the same salted MD5 token
     * that ScanActivity builds, but not the dc parameter.
     */
    private boolean tryQrLogin(String resultText){
        Map<String,String> requestMap;
        if ((resultText.startsWith("https://") || resultText.startsWith("http://"))
                && (resultText.toLowerCase().indexOf("qrlogin.do") != -1)) {

            requestMap = new HashMap<>();
            requestMap.put("type", "1");

            requestQrLogin(resultText, requestMap);

            return true;

        } else if ((resultText.startsWith("https://") || resultText.startsWith("http://"))
                && ScanActivity.isQrLoginUrl(resultText)) {

            requestMap = new HashMap<>();
            requestMap.put("client", "xt");
            String userName = Me.get().oId;
            requestMap.put("userName", userName);
            String sign = String.format("%s%s%s", userName, "xt", "YOUR_TOKEN_SALT");
            requestMap.put("token", Md5Utils.encryptMD5ToString(sign).toLowerCase());

            requestQrLogin(resultText, requestMap);

            return true;
        }
        return false;
    }

    /**
     * Matches http(s) URLs containing "yzjfuntion=profile" (case-sensitive) and passes the id
     * query value to openProfile. That returns for an empty id, but the text still counts as
     * handled.
     */
    private boolean tryOpenProfile(String resultText){
        if ((resultText.startsWith("https://") || resultText.startsWith("http://"))
                && resultText.indexOf("yzjfuntion=profile") != -1) {

            String id = Uri.parse(resultText).getQueryParameter("id");
            openProfile(id);
            return true;
        }
        return false;
    }

    private boolean tryOpenWebLink(String resultText){
        if (resultText.startsWith("http://") || resultText.startsWith("https://")
                || resultText.startsWith("www.")) {
            if(!tryOpenLightApp(resultText)){
                openWebUrl(resultText);
            }
            return true;
        }
        return false;
    }

    /**
     * Takes the function from "yzjfuntion", or "yf" if that is empty, and the app id from
     * "lightappid", or "laid" if that is empty. Only "lightapp" or "la" with a non-empty id is
     * handled; everything else returns false, and the caller opens the URL as a web page.
     */
    private boolean tryOpenLightApp(String resultText){
        String yzjfuntion = Uri.parse(resultText).getQueryParameter("yzjfuntion");
        if(StringUtils2.isEmpty(yzjfuntion)){
            yzjfuntion = Uri.parse(resultText).getQueryParameter("yf");
        }
        if(StringUtils2.isEmpty(yzjfuntion)){
            return false;
        }
        if ("lightapp".equals(yzjfuntion) || "la".equals(yzjfuntion) ) {
            String lightappId = Uri.parse(resultText).getQueryParameter("lightappid");
            if(StringUtils2.isEmpty(lightappId)){
                lightappId = Uri.parse(resultText).getQueryParameter("laid");
            }
            if(!StringUtils2.isEmpty(lightappId)){
                // Id 10721 is rebuilt as a mini app URL: a token "abc" gives SCHEME_PREFIX
                // followed by "10721/index.html?token=abc&lightappid=10721". In both branches the
                // scanner is finished only when context is a CameraFetureBizActivity.
                if("10721".equals(lightappId)){
                    final String token = Uri.parse(resultText).getQueryParameter("token");
                    final String url = HybridConstants.SCHEME_PREFIX;

                    final StringBuilder tokenSB = new StringBuilder();
                    tokenSB.append(url);
                    tokenSB.append(lightappId);
                    tokenSB.append("/");
                    tokenSB.append("index.html");
                    tokenSB.append("?token=");
                    tokenSB.append(token);
                    tokenSB.append("&lightappid=10721");

                    final MiniAppParams.Builder builder = new MiniAppParams.Builder().
                            setUrl(tokenSB.toString())
                            .setAppId(lightappId)
                            .setPath("index.html");
                    MiniAppActivity.start((Activity) context, builder);
                    if (context instanceof CameraFetureBizActivity) {
                        ((Activity) context).finish();
                    }
                }
                else{
                    WebLauncher.openAppUrl(context, lightappId, resultText);
                    if (context instanceof CameraFetureBizActivity) {
                        ((Activity) context).finish();
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Logs an analytics event, then strips everything from the last USER_ID_SEPARATOR on to get
     * the lookup id: "x<sep>y<sep>z" gives "x<sep>y". A match from the first lookup (true flag)
     * that is an external friend opens with the full id. Otherwise a second lookup (false flag)
     * opens with the stripped id, and if that also finds nothing it opens with the full id and no
     * header.
     */
    private void openProfile(String id) {
        if(StringUtils2.isEmpty(id)){
            return;
        }
        AnalyticsUtils.trackEvent(context.getResources().getString(R.string.extfriend_invite_umengkey),
                "\u6210\u529f\u6dfb\u52a0\u4eba\u6b21\uff1a"
                        + context.getResources().getString(R.string.extrafriend_namecard_invite_umeng),
                "exfriend_invite");
        String wbUserId = id.lastIndexOf(AppConfig.USER_ID_SEPARATOR) >= 0
                ? id.substring(0, id.lastIndexOf(AppConfig.USER_ID_SEPARATOR)) : id;
        PersonDetail personDetail = PersonCacheHelper.getInstance().findByWbUserId(wbUserId, true);
        if (personDetail != null && personDetail.isExtFriend()) {
            openUserInfo(id, personDetail);
        } else {
            personDetail = PersonCacheHelper.getInstance().findByWbUserId(wbUserId, false);
            if (personDetail != null) {
                openUserInfo(wbUserId, personDetail);
            } else {
                openUserInfo(id, null);
            }
        }
    }

    private void openWebUrl(String resultText){
        WebLauncher.openUrl(context, resultText);
        ((Activity) context).finish();
    }

    /**
     * Shows the raw text with two buttons: the first only resumes scanning, and the second copies
     * the text and then resumes. Cancelling the dialog also resumes.
     */
    private void showScanDialog(final String content){
        Dialog dialog = DialogUtils.createNormalDialog((Activity) context,  ResourceUtils.getString(R.string.scan_content), content,
                ResourceUtils.getString(R.string.act_extfriend_addremark_btn_extfriend_add_text), new MyDialogBase.ButtonClickListener() {

                    @Override
                    public void onBtnClick(View view) {
                        resumeScan();

                    }
                },
                ResourceUtils.getString(R.string.longclick_menu_copy), new MyDialogBase.ButtonClickListener() {

                    @Override
                    public void onBtnClick(View view) {
                        ActivityUtils.copyText(context, content);
                        resumeScan();
                    }
                }, true, true);
        // If createNormalDialog returns null, no cancel handler is attached.
        if(dialog != null){
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    resumeScan();
                }
            });
        }
    }
}
