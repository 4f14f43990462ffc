/*
 * Gathers account operations behind static helpers and a lazily created singleton. These cover
 * inviting people, adding group members, sharing an app card, three ways of logging in, leaving a
 * company, joining by invite code, and syncing the company list. Asynchronous work goes through
 * NetClient.execute, NetworkManager.enqueue, LoginHelper, or BackgroundTask wrapping
 * NetRequestSender.send. syncCompanyList is the exception: it calls NetRequestSender.send directly
 * on the caller's thread. Results come back through NetCallback or the nested listener interfaces.
 */
package com.galvonex.account.register;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig2;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.MelvenixDbBuilder;
import com.melvenix.android.dao.MyCompanyDataHelper;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.CompanyContact;
import com.galvonex.contact2.ShareLinkInfo;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.message.CreateGroupRequest;
import com.dornemex.eas.eclite.message.GroupDetailResponse;
import com.dornemex.eas.eclite.message.openserver.AddExtFriendResponse;
import com.dornemex.eas.eclite.message.openserver.AddOrgMembersResponse;
import com.dornemex.eas.eclite.message.openserver.CompanyContactListResponse;
import com.dornemex.eas.eclite.message.openserver.ExtFriendInviteResp;
import com.dornemex.eas.eclite.message.openserver.MyNetworkListsRequest;
import com.dornemex.eas.eclite.message.openserver.QuitCompanyRequest;
import com.dornemex.eas.eclite.message.openserver.QuitCompanyResponse;
import com.dornemex.eas.eclite.message.openserver.SendInviteReq;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.support.net.NetClient;
import com.dornemex.eas.eclite.support.net.NetRequestSender;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.dornemex.eas.eclite.support.net.RequestChain;
import com.dornemex.eas.eclite.ui.async.NetCallback;
import com.dornemex.eas.eclite.ui.utils.Base64Codec;
import com.dornemex.emp.login.LoginHelper;
import com.galvonex.networksdk.exception.ConnectionException;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.exception.TimeoutException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.InviteRequest;
import com.galvonex.room.appcenter.AppEntity;
import com.galvonex.utils.BitmapUtils;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;

import java.util.List;
import java.util.Map;

public class AccountCheck {
    /**
     * Set lazily by getInstance; nothing else here writes it.
     */
    private static AccountCheck instance;

    private AccountCheck() {
    }

    /**
     * Shorthand for inviteMembersWithType with the registration source "other".
     */
    public static void inviteMembers(Activity context, Map<String, String> phones, List<String> extIds, String enterpriseID,
            NetCallback<NetResponse> callback) {
        inviteMembersWithType(context, phones, extIds, enterpriseID, "other", callback);
    }

    /**
     * With a callback, the request goes through NetClient.execute with the activity and is parsed
     * as ExtFriendInviteResp. Without one, it goes through execute without it, is parsed as
     * AddOrgMembersResponse, and nobody sees the result.
     */
    public static void inviteMembersWithType(Activity context, Map<String, String> phones, List<String> extIds, String enterpriseID,
            String type, final NetCallback<NetResponse> callback) {
        // enterpriseID becomes the group id and type becomes the registration source. inviteFrom
        // is always "Android" here, whereas inviteMembersFromWithTag leaves it empty.
        SendInviteReq request = new SendInviteReq();
        request.phones = phones;
        request.extIds = extIds;
        request.groupId = enterpriseID;
        request.regSource = type;
        request.inviteFrom = "Android";

        // Used only on the callback path; the other branch builds its own AddOrgMembersResponse.
        ExtFriendInviteResp response = new ExtFriendInviteResp();
        if (callback != null) {
            NetClient.execute(context, request, response, new NetCallback<NetResponse>() {
                @Override
                public void onResult(NetResponse result) {
                    if (callback != null) {
                        callback.onResult(result);
                    }
                };
            });
        } else {
            NetClient.execute(request, new AddOrgMembersResponse(),
                    new NetCallback<NetResponse>() {
                        @Override
                        public void onResult(NetResponse xtResult) {
                            if (xtResult.isSuccess()) {
                            } else {
                            }
                        }
                    });
        }

    }

    /**
     * Runs a group create-or-add request through BackgroundTask and reports either the resulting
     * group or an error text to callback, which may be null.
     */
    public static void addMembersToGroup(final Group group, final String[] memberIds, final GroupAddCallback callback) {
        BackgroundTask.runInBackground(null, new BackgroundTask.NetworkTaskCallback<String>() {
            // Created in run and read later in onSuccess, so it carries the reply between the two
            // callbacks.
            GroupDetailResponse groupDetailResponse = null;

            @Override
            public void run(String param) throws AbsException {
                CreateGroupRequest groupRequest2 = new CreateGroupRequest();
                groupDetailResponse = new GroupDetailResponse();
                // Without a group no id is set, so the request carries only the member ids.
                if (group != null) {
                    groupRequest2.setGroupId(group.groupId);
                }
                // Each id is added to both the request and the response object. memberIds must not
                // be null; an empty array sends a request with no users.
                for (int i = 0; i < memberIds.length; i++) {
                    groupRequest2.addUserId(memberIds[i]);
                    groupDetailResponse.addUserId(memberIds[i]);
                }
                NetRequestSender.send(groupRequest2, groupDetailResponse);
            }

            @Override
            public void onSuccess(String result) {
                // A response that is not ok goes to onError with the response's error text, and
                // the success path is skipped.
                if (groupDetailResponse == null || !groupDetailResponse.isOk()) {
                    if (callback != null) {
                        callback.onError(groupDetailResponse.getError());
                    }
                    return;
                }
                if (callback != null) {
                    callback.onSuccess(groupDetailResponse.getGroup());
                }
            }

            @Override
            public void onFail(String result, AbsException exception) {
                if (callback != null) {
                    // The callback receives the exception's own message here.
                    callback.onError(exception.getMsg());
                }
            }

        });

    }

    /**
     * 获取实例
     */
    public static AccountCheck getInstance() {
        if (instance == null) {
            instance = new AccountCheck();
        }
        return instance;
    }

    /**
     * 判断本地是否有登录信息
     */
    public static boolean isLoggedIn() {
        // All three conditions must hold: the login flag, a non-empty token and a non-empty token
        // secret. A set flag with a cleared token counts as logged out.
        return AppPrefs.isLogin()
                && !TextUtils.isEmpty(UserPrefs.getToken())
                && !TextUtils.isEmpty(UserPrefs.getTokenSecret());
    }

    /** Forwarding to colleagues needs a logged-in account, as the web menus' forward item does. */
    public static boolean isForwardEnabled() {
        return isLoggedIn();
    }

    /**
     * Same as inviteMembersFromWithTag with an empty invite type.
     */
    public static void inviteMembersFrom(Activity context, Map<String, String> phones, List<String> ids, String enterpriseID,
            NetCallback<NetResponse> callback) {
        inviteMembersFromWithTag(context, phones, ids, enterpriseID, "", callback);
    }

    public static void inviteMembersFromWithTag(Activity context, Map<String, String> phones, List<String> ids, String enterpriseID, String type,
            final NetCallback<NetResponse> callback) {
        SendInviteReq request = new SendInviteReq();
        request.phones = phones;
        request.extIds = ids;
        // A null or empty enterpriseID falls back to "other". Otherwise the enterprise id itself
        // is sent as the registration source: "123" gives regSource "123", and no group id is set.
        request.regSource = (StringUtils2.isNullOrEmpty(enterpriseID) ? "other" : enterpriseID);
        request.inviteFrom = "";
        request.inviteType = type;

        ExtFriendInviteResp response = new ExtFriendInviteResp();
        // As in inviteMembersWithType, a callback selects the activity-bound call parsed as
        // ExtFriendInviteResp. Without one, the reply is parsed as AddOrgMembersResponse and goes
        // nowhere.
        if (callback != null) {
            NetClient.execute(context, request, response, new NetCallback<NetResponse>() {
                @Override
                public void onResult(NetResponse result) {
                    if (callback != null) {
                        callback.onResult(result);
                    }
                };
            });
        } else {
            NetClient.execute(request, new AddOrgMembersResponse(),
                    new NetCallback<NetResponse>() {
                        @Override
                        public void onResult(NetResponse xtResult) {
                            if (xtResult.isSuccess()) {
                            } else {
                            }
                        }
                    });
        }

    }

    /**
     * Same invite request as inviteMembersFromWithTag, but the reply is read as
     * AddExtFriendResponse, whose data the caller hands on to show the added contacts.
     */
    public static void addExtFriends(Activity context, Map<String, String> phones, List<String> ids, String enterpriseID, String type,
            NetCallback<NetResponse> callback) {
        SendInviteReq request = new SendInviteReq();
        request.phones = phones;
        request.extIds = ids;
        request.regSource = (StringUtils2.isNullOrEmpty(enterpriseID) ? "other" : enterpriseID);
        request.inviteFrom = "";
        request.inviteType = type;
        // callback is passed to NetClient.execute as it is, without the null branch that the
        // invite helpers use.
        NetClient.execute(context, request, new AddExtFriendResponse(), callback);
    }

    /**
     * Builds a share message for an app card, opens the forward screen with it and returns the new
     * message's id. appEntity must not be null.
     */
    public static String sendMessage(Activity context, Bitmap bitmap, String text, AppEntity appEntity) {
        if (bitmap == null) {
            // A missing icon falls back to the default people image before encoding.
            bitmap = BitmapFactory
                    .decodeResource(MelvenixApplication.getContext().getResources(), R.drawable.common_img_people);
        }
        // The bitmap is compressed to JPEG bytes and then Base64 text, which fromWebForShare
        // receives alongside the link.
        String base64 = Base64Codec.encode(BitmapUtils.compressToJpeg(bitmap));

        // The app name goes on the first line of the description and the app's profile text on the
        // second.
        String description = appEntity.getAppName() + "\n" + appEntity.getFProfile();
        String appName = appEntity.getAppName();
        String targetUrl = "cloudhub://appdetail?appid=" + appEntity.getAppId() + "&appname=" + Uri.encode(appEntity.getAppName());
        SendMessageItem item = SendMessageItem.fromWebForShare(targetUrl, text, description, base64, appName);
        ActivityIntentTools.forwardMessage(context, item, false, false);
        return item.msgId;

    }


    /**
     * Logs in with username and password through LoginHelper, asks for a progress indicator, and
     * returns the RequestChain that LoginHelper starts.
     */
    public RequestChain login(Activity context, String username, String password, final AccountLoginListener listener) {

        return LoginHelper.loginByYzyCode(context, new LoginHelper.LoginCallback() {

            @Override
            public boolean shouldShowProgress() {
                return true;
            }

            @Override
            public boolean onLoginResult(Response response) {
                // Only failures are forwarded from here; success reaches the listener through
                // shouldNotifyOnSuccess.
                if (response.isSuccess()) {
                } else {
                    if (listener != null) {
                        listener.onFailure(response);
                    }
                }
                return true;
            }

            @Override
            public boolean shouldNotifyOnSuccess() {
                // onLoginSuccess fires inside this hook, so the listener learns of success
                // whenever LoginHelper calls it, not from onLoginResult.
                if (listener != null) {
                    listener.onLoginSuccess();
                }
                return true;
            }

        }, username, password);

    }

    /**
     * Same callback shape as login, but authenticates with an existing token, oid, token secret
     * and user name.
     */
    public RequestChain loginWithTokens(Activity context, String token, String oid, String tokenSecret, String userName, final AccountLoginListener listener) {
        return LoginHelper.loginByToken(context, new LoginHelper.LoginCallback() {

            @Override
            public boolean shouldShowProgress() {
                return true;
            }

            @Override
            public boolean onLoginResult(Response response) {
                if (response.isSuccess()) {
                } else {
                    if (listener != null) {
                        listener.onFailure(response);
                    }
                }
                return true;
            }

            @Override
            public boolean shouldNotifyOnSuccess() {
                if (listener != null) {
                    listener.onLoginSuccess();
                }
                return true;
            }

        }, token, oid, tokenSecret, userName);
    }

    /**
     * Unlike the other two login methods, this one returns nothing and leaves the progress choice
     * to LoginCallback's default.
     */
    public void loginAndReset(Activity context, String phone, String code, String password, String tokenSecret, String wxCode, String userName,
            final AccountLoginListener listener) {
        // The temporary tables are cleared before the login call is issued, so they end up empty
        // even if the login then fails.
        MelvenixDbBuilder.clearTmpTables();
        LoginHelper.loginByThirdToken(context, new LoginHelper.LoginCallback() {

            @Override
            public boolean shouldShowProgress() {
                return super.shouldShowProgress();
            }

            @Override
            public boolean onLoginResult(Response response) {
                if (response.isSuccess()) {
                } else {
                    if (listener != null) {
                        listener.onFailure(response);
                    }
                }
                return true;
            }

            @Override
            public boolean shouldNotifyOnSuccess() {
                if (listener != null) {
                    listener.onLoginSuccess();
                }
                return true;
            }

        }, phone, code, password, tokenSecret, wxCode, userName);
    }

    /**
     * Asks the server to remove the user from the company and deletes the local record if that
     * succeeds. It then confirms with a dialog that can close the current screen.
     */
    public void leaveCompany(final Context context, final CompanyContact company, final boolean isFinish) {
        // A null company returns before the loading message is shown.
        if (company == null)
            return;

        // This loading message is dismissed in both onSuccess and onFail.
        LoadingDialogHelper.getInstance().showLoadingMessage(context, ResourceUtils.getString2(R.string.account_59));
        BackgroundTask.runInBackground(null, new BackgroundTask.NetworkTaskCallback<String>() {
            QuitCompanyResponse response = null;

            @Override
            public void run(String param) throws AbsException {
                QuitCompanyRequest quitCompanyRequest = new QuitCompanyRequest();
                quitCompanyRequest.networkId = company.networkId;
                response = new QuitCompanyResponse();

                NetRequestSender.send(quitCompanyRequest, response);
                // The local contact is deleted in the background step, and only after the server
                // reports ok.
                if (response.isOk()) {
                    new MyCompanyDataHelper(context).deleteContact(company);
                }
            }

            @Override
            public void onSuccess(String result) {
                LoadingDialogHelper.getInstance().dismissLoading();
                if (response.isOk()) {
                    // context is cast to Activity here, so callers must pass an Activity.
                    DialogUtils.showHighDialog((Activity) context, context.getString(R.string.company_cancel_dialog_title),
                            context.getString(R.string.company_validate_dialog_tips_cancel, company.networkName),
                            ResourceUtils.getString2(R.string.btn_dialog_ok), new MyDialogBase.ButtonClickListener() {
                                @Override
                                public void onBtnClick(View v) {
                                    // When isFinish is set, pressing the dialog button finishes
                                    // the screen.
                                    if (isFinish) {
                                        ActivityIntentTools.finishActivity(context);
                                    }
                                }
                            });

                } else {
                    // A refusal from the server shows its error text as a toast. onFail below only
                    // dismisses the loading message.
                    ToastUtils2.show(context, response.getError());
                }
            }

            @Override
            public void onFail(String result, AbsException exception) {
                LoadingDialogHelper.getInstance().dismissLoading();
            }

        });
    }


    /**
     * Sends an invite with no extra info or source. Because extraInfo is null, an empty url in the
     * reply counts as a failure.
     */
    public void sendInviteRequest(String inviteCode, String orgCode, InviteCallback callback) {
        sendInviteRequestWithExtra(inviteCode, orgCode, null, null, callback);
    }

    /**
     * Enqueues an InviteRequest on NetworkManager using the current user's open id and eid from
     * Me, and reports the outcome through callback.
     */
    public void sendInviteRequestWithExtra(String inviteCode, String orgCode, String extraInfo, String userVia,
            final InviteCallback callback) {
        Response.ResponseCallback<ShareLinkInfo> inviteCallback = new Response.ResponseCallback<ShareLinkInfo>() {
            @Override
            protected boolean isCanceled() {
                // A null callback is reported as canceled.
                return callback == null;
            }

            @Override
            protected void onSuccess(ShareLinkInfo info) {
                // When extraInfo is given, any reply counts as success. Without it, the reply must
                // carry a url; otherwise the ext_311 message is sent.
                if (!TextUtils.isEmpty(extraInfo)) {
                    callback.onSuccess(info);
                } else {
                    if (TextUtils.isEmpty(info.url)) {
                        callback.onFailMessage(ResourceUtils.getString2(R.string.ext_311));
                    } else {
                        callback.onSuccess(info);
                    }
                }
            }

            @Override
            protected void onFail(NetworkException exception) {
                // Error code 5017 passes the server's own message and skips onError. Every other
                // failure also gets onError, with the code converted to text.
                if (exception.getErrorCode() == 5017) {
                    callback.onFailMessage(exception.getErrorMessage());
                } else {
                    // Connection and timeout failures keep their own message. Other errors are
                    // replaced by the generic invite_error text.
                    if (!(exception instanceof ConnectionException) && !(exception instanceof TimeoutException)) {
                        callback.onFailMessage(ResourceUtils.getString2(R.string.invite_error));
                    } else {
                        callback.onFailMessage(exception.getErrorMessage());
                    }
                    callback.onError(String.valueOf(exception.getErrorCode()), exception.getErrorMessage());
                }
            }
        };

        InviteRequest inviteRequest = new InviteRequest(inviteCallback);
        inviteRequest.setParams(Me.get().openId, Me.get().open_eid, inviteCode, orgCode, extraInfo, userVia, null);
        NetworkManager.getInstance().enqueue(inviteRequest);
    }

    /**
     * 判断给定的Token和域名是否属于当前登录账号
     * @param token 待比较的Token，为空时视为当前账号
     * @param domain 待比较的域名
     */
    public boolean isCurrentAccount(String token, String domain) {
        // An empty token returns true whatever the domain is.
        if (TextUtils.isEmpty(token))
            return true;

        String currentToken = UserPrefs.getToken();
        String currentDomain = AppConfig2.getUserDomain();
        // Without a stored token or domain nothing can match, so any non-empty token gives false.
        if (TextUtils.isEmpty(currentToken) || TextUtils.isEmpty(currentDomain))
            return false;

        // Both must match exactly. For example, the same token with a different domain gives
        // false.
        if (currentToken.equals(token) && currentDomain.equals(domain))
            return true;
        else
            return false;
    }

    /**
     * 同步公司列表，列表获取失败或为空时返回true
     */
    public boolean syncCompanyList(Context context) {
        // Both calls run synchronously on the caller's thread.
        MyNetworkListsRequest myRequest = new MyNetworkListsRequest();
        CompanyContactListResponse myResponse = new CompanyContactListResponse();
        NetRequestSender.send(myRequest, myResponse);
        // An ok reply with an empty list counts as failure and leaves the stored companies
        // untouched.
        if (myResponse.isOk() && myResponse.companyContacts != null && !myResponse.companyContacts.isEmpty()) {
            MyCompanyDataHelper myCompanyDataHelper = new MyCompanyDataHelper(context);
            // Stored rows are wiped before the new list is inserted, so the local list is replaced
            // rather than merged.
            myCompanyDataHelper.deleteAll();
            myCompanyDataHelper.bulkInsert(myResponse.companyContacts);
        } else {
            return true;
        }
        // false means the list was fetched and stored.
        return false;
    }


    /**
     * Results for the three login methods; onFailure receives the raw Response.
     */
    public interface AccountLoginListener {

        void onLoginSuccess();

        void onFailure(Response response);
    }

    /**
     * onFailMessage carries text to show. onError is called alongside it for every failure except
     * code 5017 and carries the code as a string.
     */
    public interface InviteCallback {

        void onSuccess(ShareLinkInfo shareLinkInfo);

        void onError(String errorCode, String errorMessage);

        void onFailMessage(String msg);

    }

    /**
     * Outcome of addMembersToGroup; onError receives either the response's or the exception's
     * message.
     */
    public interface GroupAddCallback {
        void onSuccess(Group group);

        void onError(String error);
    }
}
