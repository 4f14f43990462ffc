/*
 * Drives the bottom action bar of a person detail screen. The constructor looks up its views from
 * the host activity once, then setPersonDetail picks which area is shown: the regular bar, the
 * add-external-contact area, or the accept/reject area for an incoming request. onClick turns taps
 * into network requests (a permission check followed by an invite, an accept or a refuse), opens a
 * chat, or shows a call-type picker that leads to a meeting or a phone dial. Results reach the
 * host through PersonDetailListener. setParams sets the flags that setPersonDetail reads, so it
 * must run first for them to take effect.
 */
package com.galvonex.userdetail;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.jgxxjs.yzj.R;
import com.melvenix.android.event.DialPhoneEvent;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.network.AsyncTaskExecutor;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.controller.HeaderController;
import com.dornemex.eas.eclite.message.openserver.ExtFriendInviteResp;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.dialog.DialogFactory;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.dornemex.eas.eclite.ui.async.NetCallback;
import com.dornemex.eas.eclite.ui.utils.DateUtil;
import com.dornemex.eas.eclite.ui.utils.ToastUtils;
import com.galvonex.account.login.LoginContact;
import com.galvonex.account.register.AccountCheck;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.meeting.common.create.MeetingCreator;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.AcceptExtUserRequest;
import com.galvonex.request.CanAddRequestNew;
import com.galvonex.request.RefuseExtUserRequest;
import com.galvonex.telephone_rec.CallRecognitionManager;
import com.galvonex.userdetail.ui.UserCallDialog;
import com.galvonex.utils.ContactUtils;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;
import com.zennoria.meeting.call.MeetingCallFactory;
import com.zennoria.meeting.call.unify.VideoCreateMeetingImpl;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 人员详情底部栏
 */

public class PersonDetailBottomBar implements View.OnClickListener {
    /**
     * Regular action bar. setPersonDetail shows it or hides it in favour of addRootLayout or
     * applyOperationLayout.
     */
    private View bottomLayout;
    private View addExtFriendLayout;
    /**
     * Container of the add-external-contact area. It also receives the gender-based background,
     * alongside bottomLayout.
     */
    private View addRootLayout;
    private View applyOperationLayout; // 加好友接受、拒绝操作layout

    private TextView addExtFriendText; // 加外部联系人的文字text
    private ImageView addExtFriendImage; // 加外部联系人的icon
    private TextView showJoinText;

    private LinearLayout rejectLayout;
    private LinearLayout acceptLayout;
    private TextView acceptText, rejectText;
    private View applyDivider; // 加外部联系人时底部分隔线
    private View contactDivider; // 加外部联系人时底部分隔线
    private TextView callText;
    private TextView sendMsgText;
    private ImageView callImage;
    private ImageView sendMsgImage;
    /**
     * Both buttons start disabled in the constructor and are public fields. onClick maps
     * moveButton to openChat and voipButton to the call picker.
     */
    public View moveButton;
    public View voipButton;
    private LinearLayout freeCallLayout;
    private TextView freeCallText;

    private HeaderController.Header header;
    /**
     * userId, title and header only feed the chat intent. defaultPhone is copied from personDetail
     * in setPersonDetail and decides whether the call picker offers a phone option.
     */
    private String title, userId, defaultPhone;
    private boolean fromSearch;
    /**
     * A value of 1 makes openChat finish the current activity instead of starting ChatActivity.
     */
    private int openMode;

    private PersonDetail personDetail;

    private Activity activity;

    private PersonDetailListener listener = null;
    private boolean showApplyOperation = false; // 是否显示加好友接受、拒绝操作
    /**
     * Set once a refuse request succeeds and never cleared. After that, setPersonDetail keeps the
     * accept/reject area hidden for this instance.
     */
    private boolean applyRefused = false; // 申请是否拒绝
    private boolean hideAddButton;

    /**
     * refreshDetail is called after an accept succeeds, after an invite succeeds, and when the
     * apply dialog's send button is pressed. onActionDone receives true after both accept and
     * refuse.
     */
    public interface PersonDetailListener {
        void refreshDetail(PersonDetail personDetail);

        void onActionDone(boolean isAccept);
    }

    /**
     * The host's content view must already contain every id looked up here, because each result is
     * cast and used at once. All clickable areas share this instance as their listener, so onClick
     * dispatches on the view id.
     */
    public PersonDetailBottomBar(final Activity activity) {
        this.activity = activity;
        bottomLayout = activity.findViewById(R.id.bottom_ll);
        addExtFriendLayout = activity.findViewById(R.id.ll_add_extraf);
        addRootLayout = activity.findViewById(R.id.ll_add_root);
        applyOperationLayout = activity.findViewById(R.id.layout_bottom_apply_operation);

        addExtFriendText = (TextView) activity.findViewById(R.id.tv_add_extfriend);
        addExtFriendImage = (ImageView) activity.findViewById(R.id.iv_add_extfriend);
        showJoinText = (TextView) activity.findViewById(R.id.tv_show_join_text);

        rejectLayout = (LinearLayout) activity.findViewById(R.id.ll_extfriend_apply_reject);
        acceptLayout = (LinearLayout) activity.findViewById(R.id.ll_extfriend_apply_accept);
        acceptText = (TextView) activity.findViewById(R.id.tv_extfriend_apply_accep);
        rejectText = (TextView) activity.findViewById(R.id.tv_extfriend_apply_reject);
        applyDivider = activity.findViewById(R.id.divider_extfriend_apply);

        callText = (TextView) activity.findViewById(R.id.tv_call);
        sendMsgText = (TextView) activity.findViewById(R.id.tv_sendmsg);
        callImage = (ImageView) activity.findViewById(R.id.im_call);
        sendMsgImage = (ImageView) activity.findViewById(R.id.im_sendmsg);
        moveButton = activity.findViewById(R.id.move_btn);
        voipButton = activity.findViewById(R.id.voip_btn);
        freeCallLayout = activity.findViewById(R.id.ll_extperson_free_call);
        freeCallText = activity.findViewById(R.id.tv_extperson_free_call);
        contactDivider = activity.findViewById(R.id.add_contact_divider);

        // Hidden until setPersonDetail finds an external person who is a contact friend.
        contactDivider.setVisibility(View.GONE);

        moveButton.setEnabled(false);
        voipButton.setEnabled(false);

        addExtFriendLayout.setOnClickListener(this);
        moveButton.setOnClickListener(this);
        voipButton.setOnClickListener(this);
        acceptLayout.setOnClickListener(this);
        rejectLayout.setOnClickListener(this);
        freeCallLayout.setOnClickListener(this);
    }

    /**
     * 接受好友申请
     */
    private void acceptExtUser(String wbUserId) {
        // A blank id returns without sending a request or showing any feedback.
        if (StringUtils2.isBlank(wbUserId))
            return;
        Response.ResponseCallback<Void> callback = new Response.ResponseCallback<Void>() {
            @Override
            protected void onSuccess(Void aVoid) {
                // On success, hands the host the current personDetail so it can reload, then
                // reports the action.
                listener.refreshDetail(personDetail);
                listener.onActionDone(true);
            }

            @Override
            protected void onError(NetworkException exception) {
                ToastUtils2.showToast(activity, exception.getErrorMessage());
            }
        };
        AcceptExtUserRequest req = new AcceptExtUserRequest(callback);
        req.setUserId(wbUserId);
        NetworkManager.getInstance().send(req);
    }

    /**
     * 拒绝好友申请
     */
    private void refuseExtUser(String wbUserId) {
        if (StringUtils2.isBlank(wbUserId))
            return;
        Response.ResponseCallback<Void> callback = new Response.ResponseCallback<Void>() {
            @Override
            protected void onSuccess(Void aVoid) {
                ToastUtils2.showToast(activity, activity.getString(R.string.userinfo_extfriend_refuse_tips));
                // Swaps the accept/reject area for the add area locally, without a reload.
                // applyRefused stops a later setPersonDetail from bringing the accept/reject area
                // back.
                applyOperationLayout.setVisibility(View.GONE);
                addRootLayout.setVisibility(View.VISIBLE);
                applyRefused = true;
                listener.onActionDone(true);
            }

            @Override
            protected void onError(NetworkException exception) {
                ToastUtils2.showToast(activity, exception.getErrorMessage());
            }
        };
        RefuseExtUserRequest req = new RefuseExtUserRequest(callback);
        req.setUserId(wbUserId);
        NetworkManager.getInstance().send(req);
    }

    private void callPhone(final Activity activity, String phone) {
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        // A number containing "****" is masked, so the full number is fetched by personDetail.id
        // first. If the response fails or carries an empty result, nothing is dialed.
        if (!TextUtils.isEmpty(phone) && phone.contains("****")) {
            // 号码被隐藏时先请求完整号码
            ContactUtils.requestColleaguePhone(new Consumer<Response<String>>() {
                @Override
                public void accept(Response<String> response) throws Exception {
                    if (response.isSuccess()) {
                        if (TextUtils.isEmpty(response.getResult())) {
                            return;
                        }
                        String phone = response.getResult();
                        dialPhone(activity, phone);
                    }
                }

            }, personDetail.id);
        } else {
            dialPhone(activity, phone);
        }
    }

    private void dialPhone(Activity activity, String mobile) {
        // Marks the call as outgoing, logs it and posts a DialPhoneEvent on the main-thread bus.
        // It then stamps this person as a recent contact.
        CallRecognitionManager.markOutgoingCall();
        AnalyticsUtils.onEvent("contact_info_phone");
        DialPhoneEvent event = new DialPhoneEvent(mobile, activity);
        BusProvider.postOnMain(event);
        recordRecentContact(activity);
    }

    private void openChat() {
        Intent intent = new Intent();
        intent.putExtra("userId", userId);
        // A non-null header takes precedence; otherwise personDetail itself is sent under the
        // "header" key.
        intent.putExtra("header", header != null ? header : personDetail);
        intent.putExtra("title", title);
        intent.putExtra("defaultPhone", defaultPhone);
        if (1 == openMode) {
            activity.finish();
        } else {
            intent.setClass(activity, ChatActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * Each option carries a code: "0" for voice, "1" for video, "2" for phone. Voice and video are
     * added only when enabled, and phone only when defaultPhone isn't blank. The dialog reports a
     * position in this same list, so the handler reads the code rather than the position. Example:
     * audio off, video on, phone set gives [video "1", phone "2"], so position 0 means video.
     */
    private void showCallDialog() {
        List<LoginContact> options = new ArrayList<>();
        if (MeetingCallFactory.INSTANCE.isAudioMeetingEnabled()) {
            options.add(new LoginContact(ResourceUtils.getString2(R.string.contact_xtuserinfo_bottom_voice_call), "0"));
        }
        if (MeetingCallFactory.INSTANCE.isVideoMeetingEnabled()) {
            options.add(new LoginContact(ResourceUtils.getString2(R.string.contact_xtuserinfo_bottom_video_call), "1"));
        }
        if (!StringUtils2.isBlank(defaultPhone)) {
            options.add(new LoginContact(ResourceUtils.getString2(R.string.contact_xtuserinfo_bottom_freecall_no_free), "2"));
        }
        UserCallDialog.newInstance().setOnSelectListener(new UserCallDialog.OnSelectListener() {
            @Override
            public void onSelect(int position) {
                MeetingCreator meetingCreator = null;
                LoginContact item = options.get(position);
                if (TextUtils.equals(item.value, "0")) {//语音会议
                    meetingCreator = MeetingCallFactory.INSTANCE.createUnifyMeeting();
                } else if (TextUtils.equals(item.value, "1")) {//视频会议
                    meetingCreator = new VideoCreateMeetingImpl();
                } else if (TextUtils.equals(item.value, "2")) {//拨打电话
                    callPhone(activity, defaultPhone);
                    return;
                }
                // Chooses the meeting target id: wbUserId if present, otherwise userId, otherwise
                // id. Example: wbUserId empty and userId empty gives personDetail.id.
                String oid = personDetail.userId;
                if (!TextUtils.isEmpty(personDetail.wbUserId)) {
                    oid = personDetail.wbUserId;
                } else if (TextUtils.isEmpty(oid)) {
                    oid = personDetail.id;
                }
                // meetingCreator stays null only for an unknown code, since code "2" has already
                // returned.
                if (meetingCreator != null) {
                    meetingCreator.createFromGroup((FragmentActivity) activity, null, oid);
                }
            }
        })//
                .setSource(options)//
                .show(((FragmentActivity) activity).getSupportFragmentManager(), UserCallDialog.class.getCanonicalName());
    }

    /**
     * Gender codes 0 and 1 share the male background and 2 uses the female one. Any other value
     * leaves both backgrounds unchanged.
     */
    private void setBackgroundByGender(int gender) {
        switch (gender) {
            case 0:
            case 1:
                bottomLayout.setBackgroundResource(R.drawable.profile_tabbar_male_normal);
                addRootLayout.setBackgroundResource(R.drawable.profile_tabbar_male_normal);
                break;
            case 2:
                bottomLayout.setBackgroundResource(R.drawable.profile_tabbar_female_normal);
                addRootLayout.setBackgroundResource(R.drawable.profile_tabbar_female_normal);
                break;
            default:
                break;
        }
    }

    /**
     * Asks the server whether this person can be added. Success goes straight on to addExtFriend.
     * Error code 1000 shows a permission dialog. Error code 1001 opens an apply dialog whose send
     * button triggers refreshDetail. Any other error toasts the server message, or a generic one
     * if that message is blank.
     */
    private void checkCanAddExtFriend(final PersonDetail person) {
        Response.ResponseCallback<Void> callback = new Response.ResponseCallback<Void>() {
            @Override
            protected void onSuccess(Void aVoid) {
                addExtFriend(person);
            }

            @Override
            protected void onError(NetworkException exception) {
                String desc = exception.getErrorMessage();
                if (exception.getErrorCode() == 1000) {
                    if (StringUtils2.isBlank(desc))
                        desc = ResourceUtils.getString2(R.string.contact_add_extfriend_permission_error);
                    DialogUtils.showConfirmDialog(activity,
                            ResourceUtils.getString2(R.string.contact_add_extfriend_permission_error_title),
                            desc,
                            ResourceUtils.getString2(R.string.contact_iknow),
                            null);
                } else if (exception.getErrorCode() == 1001) {
                    DialogFactory.createExtFriendApplyDialogDefaultType(activity, userId,
                            person.defaultPhone,
                            ResourceUtils.getString2(R.string.dialog_extfriend_apply_cancel),
                            null,
                            ResourceUtils.getString2(R.string.dialog_extfriend_apply_send),
                            new MyDialogBase.ButtonClickListener() {
                                @Override
                                public void onBtnClick(View button) {
                                    listener.refreshDetail(person);
                                }
                            }, false, false);
                } else {
                    if (StringUtils2.isBlank(desc))
                        desc = ResourceUtils.getString2(R.string.request_server_error);
                    ToastUtils.showToastText(activity, desc);
                }
            }
        };
        CanAddRequestNew req = new CanAddRequestNew(callback);
        // The account is the default phone when one exists, otherwise the id. Example:
        // defaultPhone "" sends person.id.
        req.setAccount(TextUtils.isEmpty(person.defaultPhone) ? person.id : person.defaultPhone);
        NetworkManager.getInstance().send(req);
    }

    private void addExtFriend(final PersonDetail person) {
        // The invite always targets exactly this one person's id.
        ArrayList<String> ids = new ArrayList<String>(1);
        ids.add(person.id);
        AccountCheck.inviteMembersFrom(activity, null, ids, null, new NetCallback<NetResponse>() {

            @Override
            public void onResult(NetResponse response) {
                if (response.isSuccess()) {
                    listener.refreshDetail(personDetail);
                    // A successful response is cast to ExtFriendInviteResp, so the invite call
                    // must return that type; its results open the invite result screen.
                    ExtFriendInviteResp resp = (ExtFriendInviteResp) response;
                    ActivityIntentTools.openInviteResults(activity, resp.results);
                } else {
                    // The server's error text wins over the generic message whenever it isn't
                    // blank.
                    String desc = ResourceUtils.getString2(R.string.contact_error_server);
                    if (!StringUtils2.isBlank(response.getError())) {
                        desc = response.getError();
                    }
                    ToastUtils.showToastText(activity, desc);
                }
            }
        });
    }

    public void setListener(PersonDetailListener listener) {
        this.listener = listener;
    }

    /**
     * showApplyOperation and hideAddButton are read only in setPersonDetail. The remaining values
     * are read in openChat.
     */
    public void setParams(String userId, HeaderController.Header header, String title, int openMode, boolean fromSearch, boolean showApplyOperation, boolean hideAddButton) {
        this.userId = userId;
        this.fromSearch = fromSearch;
        this.title = title;
        this.openMode = openMode;
        this.header = header;
        this.showApplyOperation = showApplyOperation;
        this.hideAddButton = hideAddButton;
    }

    /**
     * Runs only when personDetail is set. A background task writes the current formatted time as
     * the last-use time of personDetail.id in the person cache, and on success broadcasts the
     * recent-contacts action so listeners can refresh. Failures are routed to an empty onError, so
     * they are silently dropped.
     */
    public void recordRecentContact(final Activity activity) {
        if (null != personDetail) {
            AsyncTaskExecutor.execute(null, new AsyncTaskExecutor.NetworkTaskCallback<String>() {

                public void onError(String action, AbsException e) {
                }

                @Override
                public void onSuccess(String action) {
                    sendRecentContactsBroadcast(action);
                }

                /**
                 * 更新成功发送广播
                 */
                protected void sendRecentContactsBroadcast(String action) {
                    activity.sendBroadcast(new Intent("com.dornemex.xt.recent_contacts"));
                }

                /**
                 * 后台更新最近联系人时间
                 */
                @Override
                public void run(String action) throws AbsException {
                    updateRecentTime(action);
                }

                /**
                 * 更新最近联系人时间
                 */
                private void updateRecentTime(String userId) throws AbsException {
                    PersonCacheHelper.getInstance().updateLastUseTime(personDetail.id,
                            DateUtil.formatDateTime(new Date()));
                }

                @Override
                public void onFailure(String t, AbsException error) {
                    onError(t, error);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // The add, accept and reject branches need personDetail and do nothing without it.
        // moveButton logs and opens the chat even when it is null. voipButton and the free-call
        // area open the same picker.
        switch (v.getId()) {
            case R.id.ll_add_extraf: // 加外部联系人
                if (personDetail != null) {
                    checkCanAddExtFriend(personDetail);
                }
                break;
            case R.id.ll_extfriend_apply_accept: // 接受外部联系人申请
                if (personDetail != null)
                    acceptExtUser(personDetail.wbUserId);
                break;
            case R.id.ll_extfriend_apply_reject: // 拒绝外部联系人申请
                if (personDetail != null)
                    refuseExtUser(personDetail.wbUserId);
                break;
            case R.id.move_btn:
                AnalyticsUtils.onEvent("contact_info_sendmsg");
                // The extra partner and external-friend events are logged only for external
                // friends.
                if (null != personDetail && personDetail.isExtFriend()) {
                    AnalyticsUtils.onEvent("ptner_detail_msg");
                    AnalyticsUtils.onEvent("exfriend_detail_msg");
                }
                openChat();
                break;
            case R.id.voip_btn:
            case R.id.ll_extperson_free_call:
                showCallDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Resets the add area and the join tip, then chooses visibility by person type. Next it sets
     * the add label and icon, and finally lets the accept/reject area override everything. The
     * order matters: the last block hides both other areas when it applies. A null person only
     * resets those two views and the accept/reject area, leaving the other areas as they were.
     */
    public void setPersonDetail(PersonDetail personDetail) {
        this.personDetail = personDetail;
        addExtFriendLayout.setVisibility(View.GONE);
        showJoinText.setVisibility(View.GONE);
        if (null != this.personDetail) {

            setBackgroundByGender(this.personDetail.gender);
            defaultPhone = this.personDetail.defaultPhone;

            voipButton.setVisibility(View.VISIBLE);
            // An external person who is not a friend gets the add area instead of the bar. The
            // join tip appears when the account isn't opened, and the free-call entry and its
            // divider appear only for contact friends. An external friend gets the regular bar.
            if (this.personDetail.isExtPerson()) {
                if (!this.personDetail.isExtFriend()) {
                    addRootLayout.setVisibility(View.VISIBLE);
                    addExtFriendLayout.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.GONE);
                    if (!this.personDetail.hasOpened()) {
                        showJoinText.setVisibility(View.VISIBLE);
                        showJoinText.setText(ResourceUtils.getString2(R.string.act_xtuserinfo_layout_main_show_unopen_tips));
                    } else {
                        showJoinText.setVisibility(View.GONE);
                    }

                    if (this.personDetail.isContactFriend) {
                        contactDivider.setVisibility(View.VISIBLE);
                        freeCallLayout.setVisibility(View.VISIBLE);
                    } else {
                        contactDivider.setVisibility(View.GONE);
                        freeCallLayout.setVisibility(View.GONE);
                    }
                } else {
                    addRootLayout.setVisibility(View.GONE);
                    addExtFriendLayout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.VISIBLE);
                    showJoinText.setVisibility(View.GONE);
                }
                AnalyticsUtils.onEvent("ptner_detail_open");
                AnalyticsUtils.onEvent("exfriend_detail_open");
            } else {
                // For internal people, the bar shows only if the account is active and isn't the
                // current user; viewing yourself hides it.
                if (this.personDetail.isAcitived() && !Me.get().isCurrentMe(this.personDetail.id)) {
                    // 显示底部操作栏
                    bottomLayout.setVisibility(View.VISIBLE);
                } else {
                    bottomLayout.setVisibility(View.GONE);
                }
                addRootLayout.setVisibility(View.GONE);
            }
            // Only external, non-friend, non-contact-friend people get the "add" label. A contact
            // friend falls to the else branch and gets the message label even though the add area
            // is visible. With hideAddButton set, the add area is hidden instead.
            if (this.personDetail.isExtPerson() && !this.personDetail.isExtFriend() && !this.personDetail.isContactFriend) { // 外部人员未添加好友
                if (hideAddButton) {
                    addRootLayout.setVisibility(View.GONE);
                } else {
                    addExtFriendText.setText(ResourceUtils.getString2(R.string.contact_add_extfriend));
                    addExtFriendImage.setImageResource(R.drawable.profile_btn_phone_normal);
                }
            } else {
                addExtFriendText.setText(ResourceUtils.getString2(R.string.act_xtuserinfo_view_bottom_tv_sendmsg_text));
                addExtFriendImage.setImageResource(R.drawable.profile_tip_message_male_bg);
            }
            callText.setText(R.string.contact_xtuserinfo_bottom_contact_ta);
            freeCallText.setText(R.string.contact_xtuserinfo_bottom_contact_ta);
        }
        // The accept/reject area wins only when requested through setParams, not yet refused, not
        // the current user, and the person is external but not yet a friend.
        if (showApplyOperation && !applyRefused && personDetail != null && !Me.get().isCurrentMe(personDetail.id)
                && personDetail.isExtPerson() && !personDetail.isExtFriend()) {
            bottomLayout.setVisibility(View.GONE);
            addRootLayout.setVisibility(View.GONE);
            applyOperationLayout.setVisibility(View.VISIBLE);
        } else {
            applyOperationLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Changes only the regular bar. A later setPersonDetail call resets it by its own rules.
     */
    public void setBottomVisibility(int visibility) {
        bottomLayout.setVisibility(visibility);
    }
}
