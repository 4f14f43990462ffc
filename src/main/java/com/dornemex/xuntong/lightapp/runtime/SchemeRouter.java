/*
 * Opens app pages for local scheme names, sends background requests for non-http ads, and opens
 * file category pages. route first offers the scheme to DelegateHelper and only falls through to
 * its own switch when that declines. prefetchAd runs a keyed request through BackgroundTask and
 * ignores the outcome. openFileCategory maps a category name either to a file list title or to a
 * dedicated activity.
 */
package com.dornemex.xuntong.lightapp.runtime;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jgxxjs.yzj.R;
import com.melvenix.android.data.prefs.CredentialStore;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.ui.activity.EnterpriseAuthTypeActivity;
import com.melvenix.android.ui.activity.FreeCallWaitingActivity;
import com.melvenix.android.ui.activity.InviteColleagueActivity;
import com.melvenix.android.ui.activity.MyFileActivity;
import com.melvenix.android.ui.activity.MyFileTmpActivity;
import com.melvenix.android.ui.activity.NavOrgManagementActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.message.openserver.AddOrgMembersResponse;
import com.dornemex.eas.eclite.model.CommonAd;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.support.net.NetRequestSender;
import com.dornemex.eas.eclite.ui.utils.FileShareUtils;
import com.dornemex.emp.net.message.mcloud.CommonAdRequest;
import com.galvonex.account.login.activity.CreateEnterpriseActivity;
import com.galvonex.account.login.activity.TrustedDevicePhoneActivity;
import com.galvonex.cast.CastManager;
import com.galvonex.contact.contactTab.ui.ContactV10Activity;
import com.galvonex.delegate.DelegateHelper;
import com.galvonex.framework.router.Router;
import com.galvonex.scan.CameraFetureBizActivity;
import com.galvonex.search.home.SearchMainActivity;

import org.json.JSONObject;

/**
 * 本地Scheme和router解析
 */
public class SchemeRouter {
    /**
     * 按scheme打开对应页面，仅当DelegateHelper已处理时返回true
     */
    public static boolean route(Activity activity, String scheme, JSONObject params) {
        // When the delegate handles the scheme, route returns true. Every switch case below
        // returns false, even when it opens a page.
        if (DelegateHelper.INSTANCE.parseLocalScheme(activity, scheme, params))
            return true;
        // A scheme with no matching case does nothing. A null scheme that reaches this switch
        // throws NullPointerException.
        switch (scheme) {
            case "verifyDevice": // 跳转认证设备
                TrustedDevicePhoneActivity.start(activity, UserPrefs.getBindPhone());
                break;
            case "invite": // 邀请同事
                // The analytics event is recorded before the invite page opens.
                AnalyticsUtils.traceEvent("invite_mem_add", activity.getResources().getString(R.string.invite_mem_add_ad));
                Bundle bundle = new Bundle();
                bundle.putBoolean("IsAdmin", Me.get().isAdmin());
                bundle.putString("fromwhere", ResourceUtils.getString(R.string.invite_activity));
                ActivityIntentTools.openActivityWithBundle(activity, InviteColleagueActivity.class, bundle);
                break;
            case "search":
                ActivityIntentTools.openActivity(activity, SearchMainActivity.class);
                break;
            case "signin":              // 签到
                // "home" is kept only when params is null. If params exists without "type",
                // optString returns "", so "" is passed instead.
                String type = "home";
                if (params != null) {
                    type = params.optString("type");
                }
                ActivityIntentTools.checkCheckInThenOpen(activity, type);
                break;
            case "scanQRCode":         // 二维码、名片等识别
                ActivityIntentTools.openActivity(activity, CameraFetureBizActivity.class);
                break;
            case "orgManagement":         // 组织管理，仅管理员
                // Non-admins get no page and no feedback.
                if (Me.get().isAdmin()) {
                    ActivityIntentTools.openActivity(activity, NavOrgManagementActivity.class);
                }
                break;
            case "contactActivity":       // 通讯录
                ActivityIntentTools.openActivity(activity, ContactV10Activity.class);
                break;
            case "projection":
                CastManager.getInstance().openCast(activity);
                break;
            case "openExtBrowser": // 浏览器打开外链
                if (params != null) {
                    // A missing "url" key passes "" to the browser helper.
                    ResourceUtils.openInBrowser(activity, params.optString("url"));
                }
                break;
            case "callWaiting": // 呼叫等待页面
                FreeCallWaitingActivity.start(activity, null, "");
                break;
            case "enterpriseAuth": // 企业认证
                ActivityIntentTools.openActivity(activity, EnterpriseAuthTypeActivity.class);
                break;
            case "appDetail": // 应用详情
                // Unlike the other cases, this one reads params after substituting an empty object
                // for null; createChat and recognizeQrcodeAndBizCard do the same.
                if (params == null) params = new JSONObject();
                String appId = params.optString("appId");
                String appName = params.optString("appName");
                // closeWebView defaults to false. When it is true, the current activity is
                // finished, yet the detail page below still opens.
                boolean finishCurrent = params.optBoolean("closeWebView", false);

                if (finishCurrent) {
                    activity.finish();
                }

                Bundle extras = new Bundle();
                extras.putString("extra_appId", appId);
                extras.putString("extra_appName", appName);
                // A missing appId or appName reaches the detail route as "" in its extras.
                Router.build(activity, "cloudhub://app/detail")
                        .withBundle(extras)
                        .navigate();
                break;
            case "createChat":  // 创建群聊
                if (params == null) params = new JSONObject();
                boolean isShowExt = params.optBoolean("isShowExt", false);
                ActivityIntentTools.openMyCompany(activity, isShowExt, false);
                break;
            case "createTeam": // 创建企业
                // These empty defaults are kept when params is null.
                String name = "";// 企业名
                String fromWhere = ""; // 来源类型
                if (params != null) {
                    name = params.optString("name");
                    fromWhere = params.optString("sourceType");
                }
                Bundle bundle1 = new Bundle();
                String mPhone = UserPrefs.getBindPhone();
                // If no phone is bound, the login account is sent under the same "mPhone" key.
                if (StringUtils2.isBlank(mPhone)) {
                    mPhone = UserPrefs.getLoginAccount();
                }
                // The stored password is placed in the bundle for the create-enterprise page.
                String password = CredentialStore.SecurePrefs.getPassword();
                bundle1.putString("mPhone", mPhone);
                bundle1.putString("password", password);
                bundle1.putString("BUNDLE_CREATE_COMPANY_NAME", name);
                bundle1.putString("INTENT_FROMWHERE", fromWhere);
                ActivityIntentTools.openActivityWithBundle(activity, CreateEnterpriseActivity.class, bundle1);
                break;
            case "recognizeQrcodeAndBizCard": // 二维码或名片识别
                if (params == null) params = new JSONObject();
                String type1 = params.optString("type");
                // An empty type or "qrcode" opens QR scanning, and "bizCard" opens card scanning.
                // For example, "passport" matches neither and opens nothing.
                if (StringUtils2.isEmpty(type1) || type1.equals("qrcode")) {
                    CameraFetureBizActivity.startQrCodeScan(activity);
                } else if (type1.equals("bizCard")) {
                    CameraFetureBizActivity.startBizCardScan(activity);
                }
                break;
        }
        return false;
    }

    /**
     * 非http链接的广告，在后台按key发送请求
     * @param ad
     */
    public static void prefetchAd(final CommonAd ad) {
        // Nothing is sent when the ad, its key or its detail URL is null.
        if (ad == null || ad.key == null || ad.detailUrl == null)
            return;
        // Only ads whose detail URL is not an http URL get the background request.
        if (StringUtils2.isHttpUrl(ad.detailUrl))
            return;
        final String key = ad.key;
        // The ad key serves as the batch task id, and each callback receives it back as
        // taskUniqueId.
        BackgroundTask.onBatchTask(key, new BackgroundTask.NetworkTaskCallback() {
            @Override
            public void run(Object taskUniqueId) throws AbsException {
                sendKeyRequest((String) taskUniqueId);
            }

            @Override
            public void onSuccess(Object taskUniqueId) {
                onSuccessDetail((String) taskUniqueId);
            }

            @Override
            public void onFailure(Object taskUniqueId, AbsException exception) {
                onFailureDetail((String) taskUniqueId, exception);
            }

            // The request uses the captured key, not the taskUniqueId argument. Its reply is
            // parsed into an AddOrgMembersResponse.
            public void sendKeyRequest(String taskUniqueId) throws AbsException {
                CommonAdRequest request = new CommonAdRequest();
                request.key = key;
                NetRequestSender.sendRequest(request, new AddOrgMembersResponse());
            }

            // Both hooks are empty, so success and failure leave no trace.
            public void onSuccessDetail(String taskUniqueId) {
            }

            public void onFailureDetail(String taskUniqueId, AbsException exception) {

            }
        });
    }

    /**
     * 打开文件目录分类
     * {mycomputer, myupload, mydownload, mystow, myFile}
     * @param activity
     * @param fileCategory
     */
    public static void openFileCategory(Activity activity, String fileCategory) {
        // A null category is ignored.
        if (fileCategory == null) {
            return;
        }
        // "mycomputer" goes to the file share tracking helper instead of a file list.
        if (fileCategory.equals("mycomputer")) {
            FileShareUtils.trackFileShare(activity);
            return;
        }
        String fileNav;
        // The three list categories map to localized titles, which are handed to
        // FileShareUtils.openFileList.
        if (fileCategory.equals("myupload")) {
            fileNav = ResourceUtils.getString(R.string.myfile_upload_byme);
        } else if (fileCategory.equals("mydownload")) {
            fileNav = ResourceUtils.getString(R.string.myfile_download_byme);
        } else if (fileCategory.equals("mystow")) {
            fileNav = ResourceUtils.getString(R.string.myfile_collection_byme);
        } else if (fileCategory.equals("myFile")) {
            Intent intent;
            // The guide flag is cleared before the guide page opens, so the next "myFile" call
            // opens MyFileActivity instead.
            if (TeamPrefs.canShowMyFileGuide()) {
                TeamPrefs.setMyFileGuide(false);
                intent = new Intent(activity, MyFileTmpActivity.class);
            } else {
                intent = new Intent(activity, MyFileActivity.class);
                intent.putExtra("titleName", activity
                        .getResources().getString(R.string.myfile));
                    intent.putExtra("fromApplication", true);
            }
            activity.startActivity(intent);
            return;
        } else {
            // An unrecognised category leaves fileNav null, so nothing opens.
            fileNav = null;
        }
        if (fileNav != null) {
            FileShareUtils.openFileList(activity, fileNav);
        }
    }
}
