package com.galvonex.search.route;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.AnalyticsUtils;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.common.ui.R;
import com.galvonex.framework.router.Router;
import com.galvonex.room.appcenter.AppEntity;
import com.galvonex.search.base.SearchManager;
import com.galvonex.search.entity.SearchInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索跳转路由
 */
public final class SearchRouter {
    /**
     * 打开应用详情
     *
     * @param context     Context
     * @param portal      应用
     */
    public static void openAppDetail(Context context, AppEntity portal) {
        // The Bundle keys form the contract with the detail screen, and isManager is always false
        // when the screen is opened from search.
        Bundle bundle = new Bundle();
        bundle.putSerializable("portal", portal);
        bundle.putBoolean("isManager", false);

        Router
                .build(context, "cloudhub://app/detail")
                .extras(bundle)
                .navigate();
        // overridePendingTransition exists only on Activity, so a non-Activity Context such as an
        // application context navigates with the default animation.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.left_to_right_in, R.anim.hold);
        }
    }

    /**
     * 文件预览
     *
     * @param context    Context
     * @param searchInfo 搜索信息
     */
    public static void openFilePreview(Context context, SearchInfo searchInfo) {
        // searchInfo.message must be non-null because it is dereferenced before any check. An
        // empty paramJson aborts with only a log entry, so nothing opens.
        String param = searchInfo.message.paramJson;
        if (StringUtils2.isEmpty(param)) {
            Log.e("asos", "routeToFilePreview paramJson is null!!!");
            return;
        }

        //json 进行解析
        KdFileInfo info = new KdFileInfo();
        // Only the JSONObject constructor can throw here, since the opt getters return defaults
        // for missing keys. On malformed JSON the info keeps none of the JSON fields, but
        // navigation still proceeds.
        try {
            JSONObject json = new JSONObject(param);
            info.setFileId(json.optString("file_id"));
            info.setFileName(json.optString("name"));
            info.setFileLength(json.optLong("size"));
            info.setUploadDate(json.optString("uploadDate"));
            info.setFileExt(json.optString("ext"));
            info.setEncrypted(json.optBoolean("isEncrypted"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The message's group id wins, and the SearchInfo's own group is used only when the
        // message carries none.
        info.setGroupId(searchInfo.message.groupId);

        if (info.getGroupId() == null && searchInfo.group != null) {
            info.setGroupId(searchInfo.group.groupId);
        }

        // Cloud-drive results are previewed by download URL rather than by file id. fileId is
        // cleared, the cloud id goes into tpFileId, and the current user is recorded as owner.
        if (searchInfo.searchType == SearchInfo.SEARCHTYPE_WEB_YUN_FILE && searchInfo.yunFile != null) {
            info.setYunFile(searchInfo.yunFile);
            info.setNonFileIdDownloadUrl(searchInfo.yunFile.getDownload_url());
            // Any non-zero only_read value marks the file read-only.
            info.setFileOnlyRead(searchInfo.yunFile.getOnly_read() != 0);
            info.setFileId(null);
            info.setTpFileId(searchInfo.yunFile.getFile_id());
            info.setMd5(searchInfo.yunFile.getFile_md5());
            info.setOwnerId(Me.get().getUserId());
        }

        Bundle bundle = new Bundle();
        bundle.putSerializable("previewfile", info);
        // Web file results also carry the message id and searchInfo.person, which is null when no
        // sender was attached.
        if (searchInfo.searchType == SearchInfo.SEARCHTYPE_WEB_FILE) {
            info.setMsgId(searchInfo.message.msgId);
            bundle.putSerializable("filefromdetail", searchInfo.person);
        }
        bundle.putString("fromwherekey", "fromwheremsgvalue");
        // The encrypted flag depends only on message type 15 and ignores the isEncrypted value
        // parsed from the JSON.
        bundle.putBoolean("Extra_File_Is_Encrypted", searchInfo.message.msgType == 15);
        Router
                .build(context, "cloudhub://file/preview")
                .extras(bundle)
                .navigate();


        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.left_to_right_in, R.anim.hold);
        }
    }

    /**
     * 群内搜索
     *
     * @param context
     * @param groupId
     * @param adminId
     * @param adminName
     */
    public static void openGroupSearch(Context context, String groupId, String adminId, String adminName, boolean isAdmin, boolean isDoubleAction) {
        Bundle bundle = new Bundle();
        bundle.putString("groupId", groupId);
        // The sender filter and name are added only when non-empty, so the target sees these keys
        // as absent rather than empty.
        if (!TextUtils.isEmpty(adminId)) {
            bundle.putString("senderId", adminId);
        }
        if (!TextUtils.isEmpty(adminName)) {
            bundle.putString("name", adminName);
        }
        bundle.putBoolean("IS_FROM_CHAT_DOUBLE_ACTION", isDoubleAction);
        bundle.putBoolean("isGroupAdmin", isAdmin);
        Router
                .build(context, "cloudhub://search/ingroup")
                .extras(bundle)
                .navigate();
    }

    /**
     * 群聊
     *
     * @param context     Context
     * @param currentGout Group
     */
    public static void openGroupChat(Context context, Group currentGout) {
        // A null group, or one without a groupId, is ignored silently.
        if (currentGout == null || TextUtils.isEmpty(currentGout.groupId)) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("groupId", currentGout.groupId);
        bundle.putInt("groupUnreadCount", currentGout.unreadCount);
        bundle.putSerializable("header", currentGout);
        bundle.putString("title", currentGout.groupName);
        // For public accounts, participants are loaded synchronously on the calling thread when
        // absent and cached on the group. userId is sent only when exactly one participant exists,
        // so a list of two sends none.
        if (currentGout.isPublicAccount()) {
            if (currentGout.paticipant == null || currentGout.paticipant.size() == 0) {
                currentGout.paticipant = SearchManager.getInstance().loadPaticipant(currentGout.groupId);
                if (currentGout.paticipant != null && currentGout.paticipant.size() == 1) {
                    bundle.putString("userId", currentGout.paticipant.get(0).id);
                }
            } else if (currentGout.paticipant.size() == 1) {
                bundle.putString("userId", currentGout.paticipant.get(0).id);
            }
        }

        Router
                .build(context, "cloudhub://chat/activity")
                .extras(bundle)
                .navigate();


        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.left_to_right_in, R.anim.hold);
        }
    }

    /**
     * 打开新消息
     *
     * @param context     content
     * @param currentGout 群组
     */
    private static void openNewMessage(Context context, Group currentGout, String userId) {
        // This method is private and is reached only from openGroupChatForAdmin with a manager's
        // id, so the loading branch runs only when that id is empty. Otherwise the first
        // participant's id is used.
        Bundle bundle = new Bundle();
        if (TextUtils.isEmpty(userId)) {
            if (currentGout.paticipant == null || currentGout.paticipant.size() == 0) {
                currentGout.paticipant = SearchManager.getInstance().loadPaticipant(currentGout.groupId);
                if (currentGout.paticipant != null && currentGout.paticipant.size() > 0) {
                    userId = currentGout.paticipant.get(0).id;
                }
            } else {
                userId = currentGout.paticipant.get(0).id;
            }
        }
        // PublicId is still null when the id was empty and no participant could be loaded.
        bundle.putInt("ShowType", 3);
        bundle.putString("PublicId", userId);
        bundle.putString("GroupName", currentGout.groupName);
        bundle.putSerializable("CurrentGroup", currentGout);
        Router
                .build(context, "cloudhub://new/message")
                .extras(bundle)
                .navigate();
    }

    /**
     * 单聊
     *
     * @param context Context
     * @param person  PersonDetail
     */
    public static void openPersonChat(Context context, PersonDetail person) {
        if (person == null || TextUtils.isEmpty(person.id)) {
            return;
        }

        Bundle bundle = new Bundle();
        // The full PersonDetail goes under header, and the photo URL and default phone are copied
        // from it into separate keys.
        bundle.putSerializable("header", person);
        bundle.putString("userId", person.id);
        bundle.putString("personHeadUrl", person.getPhotoUrl());
        bundle.putString("title", person.name);
        bundle.putString("defaultPhone", person.defaultPhone);
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing chat screen in the task to the front and
        // finishes the screens above it, instead of stacking another chat.
        Router
                .build(context, "cloudhub://chat/activity")
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .extras(bundle)
                .navigate();


        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.left_to_right_in, R.anim.hold);
        }
    }

    /**
     * Participants load on the io scheduler and the choice is made on the main thread. A first
     * participant with manager == 1 opens the new-message screen, and any other first participant
     * opens the normal group chat.
     */
    public static void openGroupChatForAdmin(Context context, Group currentGout) {
        if (currentGout == null || TextUtils.isEmpty(currentGout.groupId)) {
            return;
        }
        Observable.create(new ObservableOnSubscribe<PersonDetail>() {
            @Override
            public void subscribe(ObservableEmitter<PersonDetail> e) throws Exception {
                List<PersonDetail> details = SearchManager.getInstance().loadPaticipant(currentGout.groupId);
                // A null or empty list completes without emitting, so nothing opens.
                if (details != null && !details.isEmpty()) {
                    e.onNext(details.get(0));
                } else {
                    e.onComplete();
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PersonDetail>() {
                    @Override
                    public void accept(PersonDetail details) throws Exception {
                        if (details.manager == 1) {
                            openNewMessage(context, currentGout, details.id);
                        } else {
                            openGroupChat(context, currentGout);
                        }
                    }
                }, new Consumer<Throwable>() {
                    // Load errors are swallowed, and the user stays on the current screen.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // 加载失败时不做处理
                    }
                });
    }

    /**
     * 查看个人资料
     *
     * @param context Context
     * @param person  PersonDetail
     */
    public static void openPersonDetail(Context context, PersonDetail person) {
        if (person == null || TextUtils.isEmpty(person.id)) {
            return;
        }

        //以XT-或EXT_开头的ID不跳转
        if (person.id.startsWith("XT-") || person.id.startsWith("EXT_")) {
            return;
        }

        if (person.hasOpened < 0) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putSerializable("header", person);
        bundle.putString("userId", person.id);
        Router
                .build(context, "cloudhub://person/detail")
                .extras(bundle)
                .navigate();

        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.left_to_right_in, R.anim.hold);
        }

        //搜索下钻，点进详情页，统计：
        AnalyticsUtils.traceEvent("contact_personinfo");
        // Both events are recorded only after navigation has been requested.
        AnalyticsUtils.traceEvent("contact_total");
    }

    /**
     * 搜索首页
     *
     * @param context         Context
     * @param ifFromMessage   是否来自消息页面
     * @param ifFromColleague 是否来自同事页面
     */
    public static void openSearchMain(Context context, boolean ifFromMessage, boolean ifFromColleague) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("search_from_message", ifFromMessage);
        bundle.putBoolean("search_from_colleague", ifFromColleague);
        Router
                .build(context, "cloudhub://search/main")
                .extras(bundle)
                .navigate();
    }

    /**
     * 打开群文件
     *
     * @param context Context
     * @param groupId 群ID
     */
    public static void openChatFiles(final Context context, final String groupId, final boolean isAdmin) {
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_GROUP_ID", groupId);
        bundle.putBoolean("EXTRA_IS_ADMIN", isAdmin);
        // Anchor position 0 opens the file screen on its first tab.
        bundle.putInt("EXTRA_ANCHOR_TAB_POS", 0);

        Router
                .build(context, "cloudhub://chatFiles")
                .extras(bundle)
                .navigate();

        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.left_to_right_in, R.anim.hold);
        }
    }

    /**
     * 打开群定位聊天
     *
     * @param context
     * @param groupId
     * @param msgId
     */
    public static void openChatAtMessage(final Context context, final String groupId, final String msgId, final String msgSendTime) {
        // Without a groupId there is no chat to open. msgId and msgSendTime are optional and are
        // added only when non-empty.
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("groupId", groupId);
        if (!TextUtils.isEmpty(msgId)) {
            bundle.putString("msgId", msgId);
        }
        if (!TextUtils.isEmpty(msgSendTime)){
            bundle.putString("msgSendTime",msgSendTime);
        }
        // This is the same chat route as openGroupChat, but it carries no header group and no
        // unread count.
        Router
                .build(context, "cloudhub://chat/activity")
                .extras(bundle)
                .navigate();
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.left_to_right_in, R.anim.hold);
        }
    }

    /**
     * 打开网页
     *
     * @param context Context
     * @param url     网页
     */
    public static void openWebPage(Context context, String url, String titleName, String appid) {
        // Values are passed as given, and null url, title or appid are not checked here.
        Bundle bundle = new Bundle();
        bundle.putString("webviewUrl", url);
        bundle.putString("titleName", titleName);
        bundle.putString("appid", appid);
        Router
                .build(context, "cloudhub://web/new")
                .extras(bundle)
                .navigate();


        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.left_to_right_in, R.anim.hold);
        }

    }
}
