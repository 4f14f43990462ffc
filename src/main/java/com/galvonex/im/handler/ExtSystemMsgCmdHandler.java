/*
 * Handles the "extSystemMsg" command, whose msgFromSystem array carries notices each tagged by a
 * "system" name, a "msg" payload and an "updateTime". Each entry is handled on its own:
 * network_version is checked first, then entries without a system name or msg object are skipped,
 * then DelegateHelper may consume the entry, and otherwise a chain of name checks routes it to the
 * matching manager, preference update or broadcast. Most branches act only when the pushed
 * timestamp is newer than a stored one. The handler keeps per-instance cloudwork timestamps for
 * deduplication, and fetchExtPersons pages external group user changes through network requests.
 */
package com.galvonex.im.handler;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melvenix.android.event.RecommendCountChangedEvent;
import com.melvenix.android.event.contact.ContactsChangedEvent;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.data.prefs.login.LoginPrefs;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.message.openserver.ExtContactCache;
import com.dornemex.eas.eclite.message.openserver.UserNetworkNotice;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.CloudWorkUpdateEvent;
import com.galvonex.contact.status.StatusManager;
import com.galvonex.delegate.DelegateHelper;
import com.galvonex.erp.model.ErpInfoManager;
import com.galvonex.im.ConcernPersonApi;
import com.galvonex.im.client.BaseCmdHandler;
import com.galvonex.im.client.ImClientManager;
import com.galvonex.im.focusAttention.FocusAttentionManager;
import com.galvonex.im.forceTopPub.ForceTopPubManager;
import com.galvonex.im.group.filter.GroupClassifyManager;
import com.galvonex.log.Logger;
import com.galvonex.log.XlogUploadManager;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.ExtUpdatePersonsRequest;
import com.galvonex.service.appcenter.AppCenterServiceFacade;
import com.galvonex.ui.activity.focuspush.FocusPushHelper;
import com.galvonex.utils.NoticeDialogManager;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExtSystemMsgCmdHandler extends BaseCmdHandler {
    private static final String TAG = "i";

    /**
     * Latest posted updateTime per cloudwork key of the form "cloudwork_<cardName>_<cardid>"; it
     * is only kept in memory, so it starts empty for each handler instance.
     */
    private Map<String, Long> cloudWorkTimes = new HashMap<>();

    /**
     * Fetches changes since the stored change timestamp whenever that timestamp is behind
     * updateTime, and keeps paging until the server says there is no more data.
     */
    private void fetchExtPersons(final long updateTime) {
        long lastChangTs = UserPrefs.getLocalExtGroupUserChangeTs();
        if (lastChangTs < updateTime) {
            // The request carries the stored timestamp as its lower bound, not the pushed one.
            NetworkManager.getInstance().send(new ExtUpdatePersonsRequest(lastChangTs, new Response.ResponseCallback<ExtUpdatePersonsRequest.Resp>() {
                @Override
                protected void onSuccess(ExtUpdatePersonsRequest.Resp result) {
                    if (null != result) {
                        // A null result or an empty list ends paging without advancing the stored
                        // timestamp.
                        if (CollectionUtils.isNotEmpty(result.list)) {
                            ImClientManager.getInstance().removeGroups(result.list);
                            UserPrefs.setLocalExtGroupUserChangeTs(result.updateTime);
                            // The recursive call re-reads the timestamp just stored, so paging
                            // stops once it reaches updateTime or the server sets more to false.
                            if (result.more) {
                                fetchExtPersons(updateTime);
                            }
                        }
                    }
                }

                // A failed request ends paging silently; the next ext_group_user_change push
                // retries from the stored timestamp.
                @Override
                protected void onFailure(NetworkException e) {
                }
            }));
        }
    }

    @Override
    protected void realHandSingleMessage(JSONObject message) {
        JSONArray msgFromSystem = message.optJSONArray("msgFromSystem");
        Logger.d("asos", "ExtSystemMsgCmdHandler msgFromSystem : " + msgFromSystem);
        // A missing or empty array means nothing to dispatch.
        if (msgFromSystem == null || msgFromSystem.length() <= 0)
            return;
        for (int i = 0; i < msgFromSystem.length(); i++) {
            JSONObject systemMsg = msgFromSystem.optJSONObject(i);
            // Non-object entries are skipped without stopping the loop.
            if (systemMsg == null)
                continue;
            String system = systemMsg.optString("system");
            JSONObject msg = systemMsg.optJSONObject("msg");
            // Defaults to 0 when absent, which matters for the cloudwork check below.
            long updateTime = systemMsg.optLong("updateTime");
            if (!TextUtils.isEmpty(system)) {
                // For this name msg is a plain string, read with optString, so optJSONObject
                // returns null and the entry ends at the null check below.
                if ("network_version".equals(system)) {//获取网络信息
                    // The broadcast fires when msg is empty or differs from the stored edition; an
                    // empty msg is stored and broadcast every time.
                    if (TextUtils.isEmpty(systemMsg.optString("msg")) || !systemMsg.optString("msg").equals(TeamPrefs.getEditionType())) {//相同网络信息不在发送广播通知
                        TeamPrefs.setEditionType(systemMsg.optString("msg"));
                        Intent intent = new Intent("define_network_version_status_change");
                        ResourceUtils.getLocalBroadcastManager().sendBroadcast(intent);
                    }
                }

            }
            // Every branch below needs both a system name and an object payload.
            if (TextUtils.isEmpty(system) || msg == null) continue;
            // A true return means the delegate handled this entry, so the built-in routing is
            // skipped.
            if (DelegateHelper.INSTANCE.parseExtCmd(system, updateTime, msg)) continue;

            if ("open".equals(system)) {
                String openUpdateTime = msg.optString("extContact_change_updateTime");
                // Stores the timestamp string as given, even when it is empty.
                ExtContactCache.getInstance(MelvenixApplication.getContext()).setUpdateTime(openUpdateTime);
                String notice_userNetworkChange = msg.optString("userNetworkChangeNotice");
                if (!StringUtils2.isBlank(notice_userNetworkChange)) {
                    new UserNetworkNotice(notice_userNetworkChange).send(notice_userNetworkChange);
                }
            } else if ("open_ext_apply".equals(system)) {
                // Defaults to 0 when the key is absent, and that value is stored as well.
                int number = msg.optInt("extContact_apply_change_number");
                ExtContactCache.setApplyChangeNumber(number);
            } else if ("todo".equals(system)) {
                // The key here is the lowercase "updatetime", not updateTime.
                long updatetime = msg.optLong("updatetime");
                Logger.w("v10todo", "ExtSystemMsgCmdHandler todoNoticeUpdateTime = " + updatetime);
                ActivityIntentTools.updateTodoNotice(updatetime);
            } else if ("application".equals(system)) {
                Log.d("GetCommonMsgService", "" + msg.optLong("company_opened_updatetime"));
                // company_opened_updatetime is only logged; the admin-change notice is sent only
                // for a non-zero time.
                long updateTimeTmp = msg.optLong("appadmin_change_updatetime", 0);
                if (updateTimeTmp != 0) {
                    AppCenterServiceFacade.notifyAppAdminChange(updateTimeTmp);
                }
            } else if ("cross_network_msg".equals(system)) {
                int newmsg = msg.optInt("newmsg");
                // Only the value 1 starts a sync; any other value, including an absent key read as
                // 0, is ignored.
                if (1 == newmsg) {
                    ActivityIntentTools.runSyncTask();
                }
            } else if ("contacts".equals(system)) {
                int _newly_recommended_friend_count = msg.optInt("newPartner");

                int _unaccepted_invitation_count = msg.optInt("extInviteCount");
                // This branch uses the entry-level updateTime, not a time inside msg.
                long updateTimeTmp = systemMsg.optLong("updateTime");
                long lastUpdate = UserPrefs.getRecommendExtFriendUpdateTime();
                // A stored time of 0 always accepts; otherwise the push must be strictly newer.
                if (lastUpdate == 0 || updateTimeTmp > lastUpdate) {
                    UserPrefs.setRecommendExtFriendWebUpdateTime(updateTimeTmp);
                    // Both prefs get the sum of both counts, for example newPartner 2 and
                    // extInviteCount 3 store 5.
                    UserPrefs.saveRecommendExtFriendCount(_newly_recommended_friend_count + _unaccepted_invitation_count);
                    UserPrefs.saveExtFriendViewExtFriendCount(_newly_recommended_friend_count + _unaccepted_invitation_count);
                    Intent intent = new Intent("define_change_recommendfriend_count");
                    ResourceUtils.getLocalBroadcastManager().sendBroadcast(intent);
                    BusProvider.post(new RecommendCountChangedEvent());
                    BusProvider.post(new ContactsChangedEvent());
                }

            } else if (TextUtils.equals("colleague", system)) {
                int unReadCount = msg.optInt("unreadCount");
                long lastUpdatetime = msg.optLong("lastUpdateTime");
                // Passed through without a local timestamp check.
                ActivityIntentTools.updateColleagueUnread(lastUpdatetime, unReadCount);
            } else if (TextUtils.equals("yzj_call", system)) {
                long lastUpdateTime = msg.optLong("updateTime");
                ActivityIntentTools.updateGroupNotice(lastUpdateTime);
            } else if ("cloudwork".equals(system)) {
                // Builds the dedup key and renames cardName to name and cardid to id in msg, for
                // example cardName "A" and cardid "7" give the key "cloudwork_A_7" and msg
                // {"name":"A","id":"7"}; a msg with neither gives "cloudwork__".
                StringBuilder filterSb = new StringBuilder("cloudwork_");
                try {
                    if (msg.has("cardName")) {
                        Object object = msg.remove("cardName");
                        msg.put("name", object);
                        filterSb.append(object);
                    } else {
                        filterSb.append("");
                    }
                    filterSb.append("_");
                    if (msg.has("cardid")) {
                        Object object = msg.remove("cardid");
                        msg.put("id", object);
                        filterSb.append(object);
                    } else {
                        filterSb.append("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String filterKey = filterSb.toString();
                // While the map is empty the persisted time is the only guard: with
                // "sp_cloud_work" at 500, a first push at 400 is dropped and one at 600 is posted.
                boolean invalidCloudCmd = cloudWorkTimes.isEmpty() && updateTime <= TeamPrefs.getLongOrDefault("sp_cloud_work", 0);
                // After that, a key is posted only when it is new or strictly newer than its last
                // time, so a repeat of "cloudwork_A_7" at 550 after 600 is filtered, while a
                // different key at 550 is posted.
                if (!invalidCloudCmd && (!cloudWorkTimes.containsKey(filterKey) || cloudWorkTimes.get(filterKey) < updateTime)) {
                    cloudWorkTimes.put(filterKey, updateTime);
                    CloudWorkUpdateEvent event = new CloudWorkUpdateEvent();
                    event.setJsonObject(msg);
                    BusProvider.getBus().postOnMain(event);
                    // Persists the time of the latest posted update so the empty-map check can use
                    // it after the map starts empty again.
                    TeamPrefs.putLong("sp_cloud_work", updateTime);
                    Logger.d(TAG, "realHandSingleMessage: postOn cloudwork = " + filterKey);
                } else {
                    Logger.d(TAG, "realHandSingleMessage: filter cloudwork = " + filterKey + " and invalidCloudCmd = " + invalidCloudCmd);
                }
            } else if (TextUtils.equals("focus_attention", system)) {
                // Whether the fetch is needed is left to FocusAttentionManager.
                long lastUpdateTime = msg.optLong("lastUpdateTime");
                FocusAttentionManager.fetchFocusAttentionIfStale(lastUpdateTime);
            } else if (TextUtils.equals("duty_state_change", system)) {
                Logger.d("FocusPush", "接受到推送...");
                FocusPushHelper.handleDutyStateChange();
            } else if (TextUtils.equals("group_classify", system)) {
                // Each classify type has its own stored time in TeamPrefs; any other type is
                // ignored.
                String type = msg.optString("type");
                long updateTimeTmp = msg.optLong("updateTime");
                if (TextUtils.equals(type, "notifyClassify")) {
                    long tempUpdateTime = TeamPrefs.getLong("notifyClassify");
                    // A stored time of 0 or less always fetches; otherwise the push must be
                    // strictly newer.
                    if (tempUpdateTime <= 0 || updateTimeTmp > tempUpdateTime) {
                        GroupClassifyManager.fetchClassifyTypes(updateTimeTmp);
                    }
                } else if (TextUtils.equals(type, "notifyGroupClassify")) {
                    long tempUpdateTime = TeamPrefs.getLong("notifyGroupClassify");
                    if (tempUpdateTime <= 0 || updateTimeTmp > tempUpdateTime) {
                        GroupClassifyManager.loadClassifyGroups(msg.optString("classifyId"), updateTimeTmp, null);
                    }
                }
            } else if (TextUtils.equals("pubacc", system)) {
                // Only the forceTopUpdate event is handled; other pubacc events are ignored.
                if (TextUtils.equals(msg.optString("event"), "forceTopUpdate")) {
                    long updateTimeTmp = msg.optLong("lastUpdateTime");
                    long tempUpdateTime = TeamPrefs.getLong("forceTopUpdateTime");
                    if (tempUpdateTime <= 0 || updateTimeTmp > tempUpdateTime) {
                        ForceTopPubManager.refreshForceTop(updateTimeTmp);
                    }
                }
            } else if (TextUtils.equals("attendance", system)) {
                //考勤配置信息变动
                if (msg.optInt("signConfigChanged") == 1) {
                    // This branch only records the new config time and marks that it came from
                    // this message command; no other work starts here.
                    Logger.f("checkin", "长链接 监听到长连接通知，开始定位: " + systemMsg.toString());
                    long updateTimeTmp = systemMsg.optLong("updateTime");
                    long updateTimeLocal = UserPrefs.getUserCheckinConfigUpdateTime();
                    // A stored time of 0 always accepts; equal or older times change nothing.
                    if (updateTimeLocal == 0 || updateTimeTmp > updateTimeLocal) {
                        UserPrefs.setUserCheckinConfigUpdateTime(updateTimeTmp);
                        //标记改变来源的标志
                        UserPrefs.setUserCheckinConfigUpdateFromMsgcmd(true);
                    }
                }
            } else if (TextUtils.equals("user_status", system)) {
                //用户状态变更通知
                long lastUpdateTime = msg.optLong("lastUpdateTime", 0L);
                long localLastTime = UserPrefs.getStatusLastUpdateTime();
                // Both the pushed and the local time are passed, so the request can cover the gap
                // between them.
                if (lastUpdateTime > localLastTime) {
                    StatusManager.getInstance().requestUserStatus(lastUpdateTime, localLastTime, "userStatus");
                }
            } else if (TextUtils.equals("notice_dialog", system)) {
                //公告弹窗变更通知
                long lastUpdateTime = msg.optLong("updateTime");
                NoticeDialogManager manager = NoticeDialogManager.getInstance();
                // Any timestamp check is left to NoticeDialogManager.
                manager.handleUpdate(lastUpdateTime);
            } else if (TextUtils.equals("login_status", system)) {
                //pc端登录状态变更通知
                long updateTime2 = msg.optLong("updateTime", 0);
                // The time is not stored here; the receiver gets it as the serverTs extra.
                if (LoginPrefs.getDesktopLoginStateUpdateTime() < updateTime2) {
                    Intent intent = new Intent("ACTION_DESKTOP_LOGIN_CHANGE");
                    intent.putExtra("serverTs", updateTime2);
                    LocalBroadcastManager.getInstance(MelvenixApplication.getContext()).sendBroadcast(intent);
                }
            } else if (TextUtils.equals("xlog", system)) {
                long updateTime2 = msg.optLong("updateTime", 0);
                // Uploads only when the pushed time is strictly newer than the last report time in
                // AppPrefs.
                if (updateTime2 > AppPrefs.getXlogLastReportTimeFromWeb()) {
                    XlogUploadManager.getInstance().uploadLogsInBackground(updateTime2);
                }
            } else if ("ext_group_user_change".equals(system)) {
                // Uses the updateTime inside msg, defaulting to 0, which never exceeds the stored
                // change time.
                fetchExtPersons(msg.optLong("updateTime"));
            } else if ("erp_status".equals(system)) {
                long updateTimeTmp = msg.optLong("lastUpdateTime");
                // Fetches only when strictly newer than the stored ERP fetch time.
                if (updateTimeTmp > TeamPrefs.getErpFetchTimeStamp()) {
                    ErpInfoManager.fetchErpInfo(updateTimeTmp);
                }
            } else if ("icon_config".equals(system)) {
                // icon_config 通知不做处理
            } else if ("msgAssist".equals(system)) {
                // Refresh is skipped unless special attention is enabled in TeamPrefs.
                if (TeamPrefs.hasSpecialAttention()) {
                    ConcernPersonApi.refreshConcernPersons(msg.optLong("chgTime"));
                }
            }

        }
    }

    @Override
    public String getCmdName() {
        return "extSystemMsg";
    }
}
