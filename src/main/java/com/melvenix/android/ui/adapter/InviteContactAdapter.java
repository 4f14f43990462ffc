/*
 * Backs a sectioned contact list in which each row shows a phone contact with an add or invite
 * button, and sends the matching request when that button is tapped. getView binds each row and
 * picks one of three request paths from the mode flags: directInvite leads to registerAndInvite,
 * recommendMode leads to sendInvite, and otherwise checkAndAddExtFriend runs and, on success,
 * hands off to inviteContact. Results come back through InviteCallback and InviteListener. The
 * currentHolder field is shared between row binding and sendInvite, so that a rejected invite can
 * restyle the row that was tapped. The mode setters only change state, so their effect shows on
 * the next getView call.
 */
package com.melvenix.android.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.domain.PhonePeople;
import com.galvonex.contact2.ShareLinkInfo;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.TextUtil;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.ToastUtils2;
import com.melvenix.android.util.analytics.EventTracker;
import com.dornemex.eas.eclite.message.openserver.ExtFriendInviteResp;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.dialog.DialogFactory;
import com.dornemex.eas.eclite.support.net.NetClient;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.dornemex.eas.eclite.ui.async.NetCallback;
import com.dornemex.emp.prefs.CurrentUser;
import com.dornemex.emp.net.message.mcloud.McloudInviteRequest;
import com.dornemex.emp.net.message.mcloud.McloudInviteResponse;
import com.galvonex.account.register.AccountCheck;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.CanAddRequestNew;
import com.galvonex.utils.EventReporter;
import com.galvonex.utils.dialog.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InviteContactAdapter extends BaseAdapter implements
        SectionIndexer {

    private LayoutInflater mInflater;
    private Activity activity;
    private List<PhonePeople> phonePeople;
    /**
     * Read by isAlreadyAdded in cloud-platform mode. While it is null, no contact counts as
     * already added.
     */
    public List<PersonDetail> personDetails;
    private InviteCallback callback = null;
    /**
     * The listener gets the cloud-platform and direct-invite events, while callback gets the
     * sendInvite and light-app results. registerAndInvite reports to both.
     */
    public InviteListener listener;

    /**
     * Read once in the constructor from the current user and sent as the first argument of every
     * sendInvite request.
     */
    private String networkId = null;
    private boolean recommendMode = true; // 人脉推荐模式
    private boolean mcloudMode = false; // true--云平台模式；false--轻应用模式
    private String searchKeyword = null;
    private boolean showHitCount = false;
    private boolean showDivider = true;
    private boolean directInvite = false;
    private boolean useInvitedExtId = false;//邀请完毕后，返回extId
    private String groupId;

    /**
     * Assigned only by setRecommendMode(false). getView checks it for null before its ext-friend
     * lookup.
     */
    private PersonCacheHelper personDao;
    /**
     * Passed unchanged to inviteMembersFromWithTag on the light-app invite path.
     */
    private String source;

    /**
     * onStart fires only from sendInvite, before its request. onResult gets isInvitedAlready true
     * from sendInvite and inviteContact, and false from registerAndInvite. onFailed covers
     * failures reported by sendInvite and by the light-app invite.
     */
    public interface InviteCallback {
        void onStart(PhonePeople phonePeople);
        /**
         * 邀请完成后，通过返回extid实现其他逻辑（href）
         */
        void onResult(PhonePeople phonePeople, String extId, boolean isInvitedAlready, ShareLinkInfo selfRegisterInfo);
        void onFailed(PhonePeople phonePeople);
    }

    /**
     * onInviteStarted fires before a direct invite, or instead of a request when a cloud-mode
     * contact is already added. onInvited fires once the server returns a non-empty extId.
     */
    public interface InviteListener {
        void onInviteStarted(PhonePeople phonePeople, String extId);
        void onInvited(PhonePeople phonePeople, String extId);
    }

    /**
     * Keeps the caller's list reference rather than a copy, so the caller's later changes to that
     * list show up after notifyDataSetChanged.
     */
    public InviteContactAdapter(Activity activity,
                                List<PhonePeople> phonePeople) {
        this.activity = activity;
        this.phonePeople = phonePeople;
        this.mInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.networkId = CurrentUser.getInstance().getInviteApprove();
    }

    /**
     * Does nothing, not even onStart, unless the network is available and the contact has an
     * invited-mobiles array. When it runs, it sends networkId, the fixed number and the name
     * through AccountCheck and maps the three outcomes onto the callback.
     */
    private void sendInvite(final Context context, final PhonePeople phonePeople) {
        if (ResourceUtils.NetworkUtils.isNetworkAvailable()
                && PhonePeople.getInvitedMobilesArray(phonePeople) != null) {
            // The holder is captured before the asynchronous call, because getView keeps
            // overwriting currentHolder while the request is in flight. The click handler sets it
            // to the tapped row just before calling here.
            final InviteContactViewHolder holder = currentHolder;
            if (callback != null) callback.onStart(phonePeople);
            AccountCheck
                    .getInstance()
                    .sendInviteRequestWithExtra(
                            networkId,
                            "2",
                            phonePeople.getNumberFixed(),
                            phonePeople.getName(),
                            new AccountCheck.InviteCallback() {
                                // Records a success event labelled by showHitCount, shows a toast
                                // only for the two recognised error codes, and then reports the
                                // invite as done in every case.
                                @Override
                                public void onSuccess(ShareLinkInfo shareLinkInfo) {
                                    EventTracker.traceInviteSuccess(showHitCount ? "同事推荐" : "通讯录");
                                    if (shareLinkInfo != null) {
                                        int errorCode = shareLinkInfo.errorCode;
                                        // Both codes arrive inside a successful response and only
                                        // select which message the toast shows. Any other code
                                        // shows no toast.
                                        if (errorCode == 5018) {
                                            // 发送成功
                                            ToastUtils.showMessage((Activity) context, context.getResources().getString(R.string.invite_colleague_invite_send), context.getResources().getString(R.string.invite_colleague_errorCode5018));
                                        } else if (errorCode == 5019) {
                                            //已经添加好友
                                            ToastUtils.showMessage((Activity) context, context.getResources().getString(R.string.invite_colleague_add_success), context.getResources().getString(R.string.invite_colleague_errorCode5019));
                                        }
                                    }

                                    // isInvitedAlready is always true here, and shareLinkInfo is
                                    // passed on as received, even when it is null.
                                    if (callback != null) {
                                        callback.onResult(phonePeople, null, true, shareLinkInfo);
                                    }
                                }

                                @Override
                                public void onError(String errorCode,
                                                    String error) {
                                    // Only this code, with a message equal to the resource text,
                                    // changes the row. Any other error goes to onFailed.
                                    if ("5017".equals(errorCode)) {
                                        // The check compares the message text itself with the
                                        // localized resource. A server message that differs by
                                        // even one character falls through to onFailed.
                                        if (context.getString(R.string.contact_user_have_join_company_by_company).equals(error)) {
                                            //不可再发邀请
                                            ToastUtils2.showText(context, error);
                                            // The reference comparison with the button tag makes
                                            // sure the recycled row still shows this same contact
                                            // before it is marked as added.
                                            if (holder != null && holder.addButton.getTag() == phonePeople) {
                                                holder.addButton.setText(context.getString(R.string.extfriend_recommend_have_add));
                                                holder.addButton.setEnabled(false);
                                                holder.addButton.setTextColor(activity.getResources().getColor(
                                                        R.color.fc2));
                                                holder.addButton.setBackgroundResource(R.drawable.transparent_background);
                                            }
                                            if (callback != null) {
                                                callback.onResult(phonePeople, null, true, null);
                                            }
                                            return;
                                        }
                                    }
                                    if (callback != null) {
                                        callback.onFailed(phonePeople);
                                    }
                                }

                                // A failure message is treated like any unmatched error: the
                                // callback learns of the failure, but no toast is shown here.
                                @Override
                                public void onFailMessage(String reason) {
                                    if (callback != null) {
                                        callback.onFailed(phonePeople);
                                    }
                                }

                            });
        }
    }


    public void setCallback(InviteCallback callback) {
        this.callback = callback;
    }

    public void setShowHitCount(boolean showHitCount) {
        this.showHitCount = showHitCount;
    }

    public void setUseInvitedExtId(boolean useInvitedExtId) {
        this.useInvitedExtId = useInvitedExtId;
    }

    public void setDirectInvite(boolean directInvite) {
        this.directInvite = directInvite;
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }

    /**
     * Switching recommend mode off also obtains the person cache, which getView and the cloud
     * invite path then use. Calling this with true leaves any earlier cache in place.
     */
    public void setRecommendMode(boolean recommendMode) {
        this.recommendMode = recommendMode;
        if (!recommendMode) {
            this.personDao = PersonCacheHelper.getInstance();
        }

    }

    public void setMcloudMode(boolean mcloudMode) {
        this.mcloudMode = mcloudMode;
    }

    @Override
    public int getCount() {
        return phonePeople.size();
    }

    @Override
    public Object getItem(int position) {
        return phonePeople.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Walks the sections from the requested index down toward 0 and returns the first row that
     * fits the first section able to match. Returns -1 for an empty list or when nothing fits.
     */
    @Override
    public int getPositionForSection(int section) {
        if (phonePeople != null && phonePeople.size() > 0) {
            for (int i = section; i >= 0; i--) {
                // 遍历好友列表
                for (int j = 0; j < getCount(); j++) {
                    PhonePeople item = phonePeople.get(j);
                    // A '#' section needs an exact first-character match. A letter section takes
                    // the first non-Chinese sort key whose first character is at or after the
                    // letter. With the keys "A", "B", "D" and section 'C', the result is row 2.
                    if (sectionLetters.charAt(i) == '#') {
                        if (item.getSort_key().charAt(0) == sectionLetters
                                .charAt(i)) {
                            return j;
                        }
                    } else if (!StringUtils2.isChineseChar(item.getSort_key().charAt(0))) {
                        if (isAtOrAfter(item.getSort_key().charAt(0), sectionLetters.charAt(i))) {
                            return j;
                        }
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Compares raw UTF-16 code units with no case folding, so 'a' (97) counts as at or after 'C'
     * (67), and every lowercase letter sorts after every uppercase one.
     */
    public static boolean isAtOrAfter(char needle, char target) {
        //小心字符串排序的 细节
        boolean result = needle >= target;
        return result;
    }

    @Override
    public int getSectionForPosition(int position) {

        return 0;
    }

    /**
     * Each character is one section. getSections splits it into one-letter strings, and
     * getPositionForSection indexes it by section number.
     */
    private String sectionLetters = "";

    @Override
    public Object[] getSections() {
        String[] sections = new String[sectionLetters.length()];
        for (int i = 0; i < sectionLetters.length(); i++)
            sections[i] = String.valueOf(sectionLetters.charAt(i));
        return sections;
    }

    /**
     * getView overwrites this on every bind, and a recommend-mode click sets it to the clicked row's holder.
     */
    InviteContactViewHolder currentHolder = null;

    /**
     * Reuses the recycled row's holder, restyles the name, the second line and the button from the
     * current mode, decides whether to show the section header and divider, and then attaches a
     * click handler bound to this contact.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.act_invite_local_contact_item, null);
            currentHolder = new InviteContactViewHolder(convertView);
            convertView.setTag(currentHolder);
        } else {
            currentHolder = (InviteContactViewHolder) convertView.getTag();
        }

        final PhonePeople contact = phonePeople.get(position);

        // Outside recommend mode, a contact already cached as an ext friend for this number is
        // marked with status 2 before the button is styled. This changes the shared list item
        // itself.
        if (contact != null && !recommendMode && !TextUtils.isEmpty(contact.getNumberFixed())) {
            if (personDao != null && personDao.isExtFriendByPhone(true, contact.getNumberFixed())) {
                contact.inviteStauts = 2;
            }
        }

        ActivityUtils.setHighlightedText(currentHolder.name, contact.getName(), searchKeyword);

        // With hit counts on, the second line shows the match count instead of the number.
        // Otherwise the number is highlighted only when TextUtil.isDigitsLongerThanThree accepts
        // the keyword.
        if (!showHitCount) {
            if (TextUtil.isDigitsLongerThanThree(this.searchKeyword)) {
                ActivityUtils.setHighlightedText(currentHolder.mobile, contact.getNumberFixed(), this.searchKeyword);
            } else {
                currentHolder.mobile.setText(contact.getNumberFixed());
            }
        } else {
            currentHolder.mobile.setText(activity.getString(R.string.invite_contact_match_hitcount_tips, contact.hitcount + ""));
        }

        // In recommend mode an unconfirmed contact gets a disabled grey label. Any other contact
        // gets an add button, which becomes a disabled "added" label when isNotNeedInvite is true.
        if (recommendMode) {
            if (contact.isNotConfirm()) {
                currentHolder.addButton.setText(activity
                        .getString(R.string.extfriend_recommend_unconfirm));
                currentHolder.addButton.setEnabled(false);
                currentHolder.addButton.setTextColor(activity.getResources().getColor(
                        R.color.fc2));
                currentHolder.addButton.setBackgroundResource(R.drawable.transparent_background);
            } else {
                currentHolder.addButton
                        .setText(contact.isNotNeedInvite() ? activity
                                .getString(R.string.extfriend_recommend_have_add)
                                : activity
                                .getString(R.string.extfriend_recommend_add));
                currentHolder.addButton.setEnabled(!contact
                        .isNotNeedInvite());
                currentHolder.addButton.setTextColor(contact
                        .isNotNeedInvite() ? activity.getResources().getColor(
                        R.color.fc2) : activity.getResources().getColor(
                        R.color.fc6));
                currentHolder.addButton
                        .setBackgroundResource(contact.isNotNeedInvite() ? R.drawable.transparent_background : R.drawable.v10_btn2_selector);
            }
        } else {
            // In cloud-platform mode the text, colour and background follow isAlreadyAdded, which
            // scans personDetails again on each of its three calls.
            if (mcloudMode) {
                currentHolder.addButton.setText(isAlreadyAdded(contact) ? activity
                        .getString(R.string.extfriend_recommend_have_add)
                        : activity
                        .getString(R.string.extfriend_recommend_add));
                currentHolder.addButton.setTextColor(isAlreadyAdded(contact) ? activity.getResources().getColor(
                        R.color.fc2) : activity.getResources().getColor(
                        R.color.fc6));
                currentHolder.addButton
                        .setBackgroundResource(isAlreadyAdded(contact) ? R.drawable.transparent_background : R.drawable.v10_btn2_selector);
            } else {
                // In light-app mode isNeedAddExtF decides everything: when it is true the button
                // is an enabled add button, and when it is false it is a disabled grey "added"
                // label.
                currentHolder.addButton.setText(!contact.isNeedAddExtF() ? activity
                        .getString(R.string.extfriend_recommend_have_add)
                        : activity
                        .getString(R.string.extfriend_recommend_add));
                currentHolder.addButton.setEnabled(contact
                        .isNeedAddExtF());
                currentHolder.addButton.setTextColor(!contact
                        .isNeedAddExtF() ? activity.getResources().getColor(
                        R.color.fc2) : activity.getResources().getColor(
                        R.color.fc6));
                currentHolder.addButton
                        .setBackgroundResource(!contact.isNeedAddExtF() ? R.drawable.transparent_background : R.drawable.v10_btn2_selector);
            }
        }

        // Both are reset first because a recycled row may carry the visibility from another
        // position.
        currentHolder.divider.setVisibility(View.VISIBLE);
        currentHolder.sectionTitleLayout.setVisibility(View.GONE);

        // A header appears at row 0 and wherever the sort key differs from the previous row. With
        // the keys "A", "A", "B", headers show at rows 0 and 2.
        if (phonePeople.size() > 1) {
            if (position == 0) {
                currentHolder.sectionTitleLayout.setVisibility(View.VISIBLE);
                currentHolder.sortKeyLabel
                        .setText(contact.getSort_key());
            } else if (position > 0 && position < phonePeople.size() - 1) {
                boolean isFirstPinYinEquals = contact
                        .getSort_key()
                        .equals(phonePeople.get(
                                (position - 1)).getSort_key());
                if (isFirstPinYinEquals) {
                    currentHolder.sectionTitleLayout
                            .setVisibility(View.GONE);
                } else {
                    currentHolder.sectionTitleLayout
                            .setVisibility(View.VISIBLE);
                    currentHolder.sortKeyLabel
                            .setText(contact.getSort_key());
                }

            } else if (position == phonePeople.size() - 1) {
                boolean isFirstPinYinEquals = contact
                        .getSort_key()
                        .equals(phonePeople.get(
                                (position - 1)).getSort_key());
                if (!isFirstPinYinEquals) {
                    currentHolder.sectionTitleLayout
                            .setVisibility(View.VISIBLE);
                    currentHolder.sortKeyLabel
                            .setText(contact.getSort_key());
                }
            }

            // Only the last row hides its divider. A single-row list is handled below with the
            // header shown and the divider hidden.
            if (position != phonePeople.size() - 1) {
                currentHolder.divider.setVisibility(View.VISIBLE);
            } else {
                currentHolder.divider.setVisibility(View.GONE);
            }
        } else if (phonePeople.size() == 1) {
            currentHolder.sectionTitleLayout.setVisibility(View.VISIBLE);
            currentHolder.sortKeyLabel.setText(contact.getSort_key());
            currentHolder.divider.setVisibility(View.GONE);
        }

        // A final copy is taken because the click handler runs later, when the currentHolder field
        // may point at another row.
        final InviteContactViewHolder holder = currentHolder;
        // The tag lets sendInvite's error path check by identity that the row still shows this
        // contact.
        currentHolder.addButton.setTag(contact);
        currentHolder.addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (directInvite) {
                    registerAndInvite(contact);
                } else {
                    String operationName;
                    if (recommendMode) {
                        // currentHolder is reset to the tapped row so that sendInvite captures
                        // this row and not the last one bound.
                        currentHolder = holder;
                        sendInvite(activity, contact);
                        operationName = "invite_colleague_address_invite";
                    } else {
                        checkAndAddExtFriend(contact, groupId);
                        AnalyticsUtils.traceEvent("ptner_add", "contact");
                        operationName = "exfriend_invite_Contacts";
                    }
                    EventReporter.reportEvent(operationName);
                }
            }
        });

        // Turning showDivider off hides the section header, not the divider line, and it overrides
        // the header logic above.
        if (!showDivider) {
            currentHolder.sectionTitleLayout.setVisibility(View.GONE);
        }


        return convertView;
    }

    /**
     * 检查该外部联系人是否可以请求成为外部关系人，可以直接添加，不可以，则弹出对应框提示
     */
    private void checkAndAddExtFriend(final PhonePeople contact, final String groupId) {
        // Asks the server whether this number may be added. Only a successful answer goes on to
        // inviteContact. Each failure code gets its own dialog or toast, and none of them reaches
        // the callback.
        CanAddRequestNew request = new CanAddRequestNew(new Response.ResponseCallback<Void>() {
            @Override
            protected void onSuccess(Void data) {
                inviteContact(contact, groupId);
            }

            @Override
            protected void onFailure(NetworkException e) {
                String error = e.getErrorMessage();
                // Code 1000 shows a permission dialog, using the resource text when the server
                // message is blank. Code 1001 opens the apply dialog for this number. Any other
                // code shows a toast, with the server-error text used for a blank message.
                if (e.getErrorCode() == 1000) {
                    if (StringUtils2.isBlank(error)) {
                        error = ResourceUtils.getString2(R.string.contact_add_extfriend_permission_error);
                    }
                    DialogUtils.showConfirmDialog(activity,
                            ResourceUtils.getString2(R.string.contact_add_extfriend_permission_error_title),
                            error,
                            ResourceUtils.getString2(R.string.contact_iknow), null);
                } else if (e.getErrorCode() == 1001) {
                    DialogFactory.createExtFriendApplyDialogDefaultType(activity,
                            null, contact.getNumberFixed(), ResourceUtils.getString2(R.string.dialog_extfriend_apply_cancel),
                            null, ResourceUtils.getString2(R.string.dialog_extfriend_apply_send),
                            null, false, false);
                } else {
                    if (StringUtils2.isBlank(error)) {
                        error = ResourceUtils.getString2(R.string.request_server_error);
                    }
                    com.dornemex.eas.eclite.ui.utils.ToastUtils.showToastText(activity, error);
                }
            }
        });
        // The account sent for the check is the contact's fixed number.
        request.setAccount(contact.getNumberFixed());
        NetworkManager.getInstance().execute(request);
    }

    /**
     * Linear match of each detail's defaultPhone against the contact's fixed number. Returns false
     * when personDetails is null.
     */
    private boolean isAlreadyAdded(PhonePeople contact) {
        if (personDetails != null) {
            for (PersonDetail dt : personDetails) {
                if (dt.defaultPhone.equals(contact.getNumberFixed())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * The cloud-platform branch always returns after it runs. The light-app branch sends only when
     * isNeedAddExtF is true; otherwise the call does nothing and notifies no one.
     */
    private void inviteContact(final PhonePeople contact, String groupId) {
        if (mcloudMode) {
            // An already added contact needs no request, so the listener is told straight away
            // with a null extId.
            if (isAlreadyAdded(contact)) {
                if (listener != null) {
                    listener.onInviteStarted(contact, null);
                }
            } else {
                McloudInviteRequest request = new McloudInviteRequest();
                request.phone = contact.getNumberFixed();
                request.name = contact.getName();

                NetClient.execute(activity, request, new McloudInviteResponse(),
                        new NetCallback<NetResponse>() {
                            public void onResult(NetResponse netResponse) {

                                if (netResponse.isSuccess()) {
                                    McloudInviteResponse resp = (McloudInviteResponse) netResponse;
                                    String id = resp.extId;

                                    // Both the listener call and the cache write happen only when
                                    // a listener is set and the extId is non-empty. A successful
                                    // response without an extId changes nothing.
                                    if (listener != null && !TextUtils.isEmpty(id)) {
                                        listener.onInvited(contact, id);

                                        PersonDetail dt = new PersonDetail();
                                        dt.id = id;
                                        dt.defaultPhone = contact.getNumberFixed();
                                        if (TextUtils.isEmpty(contact.getName())) {
                                            dt.name = dt.defaultPhone;
                                        } else {
                                            dt.name = contact.getName();
                                        }

                                        dt.status = 1;

                                        List<PersonDetail> list = new ArrayList<PersonDetail>(1);
                                        list.add(dt);
                                        // The new person is cached under the returned extId with
                                        // the fixed number as phone, the name, or the number when
                                        // the name is empty, and status 1. Later
                                        // isExtFriendByPhone lookups in getView can then find it.
                                        personDao.bulkInsertOrUpdate(list, true, true);
                                    }
                                } else {
                                    String error = activity.getString(R.string.contact_error_server);
                                    if (!StringUtils2.isBlank(netResponse.getError())) {
                                        error = netResponse.getError();
                                    }

                                    com.dornemex.eas.eclite.ui.utils.ToastUtils.showToastText(activity, error);
                                }
                            }

                        });
            }
            return;
        } else if (contact.isNeedAddExtF()) {
            // A one-entry map from the fixed number to the name, which is the form
            // inviteMembersFromWithTag takes for a group of invitees.
            final Map<String, String> groupUsers = new HashMap<String, String>();
            groupUsers.put(contact.getNumberFixed(), contact.getName());
            AccountCheck.inviteMembersFromWithTag(activity, groupUsers, null, source,
                    "CONTACT", new NetCallback<NetResponse>() {
                        public void onResult(NetResponse response) {

                            String errorTip = null;
                            if (response.isSuccess()) {
                                ToastUtils.showMessage(
                                        activity,
                                        activity.getString(R.string.contact_have_invited),
                                        activity.getResources()
                                                .getString(
                                                        R.string.invite_colleague_invite_havd_send));
                                ExtFriendInviteResp resp = (ExtFriendInviteResp) response;
                                if (callback != null) {
                                    // With useInvitedExtId set, the first result's extId is passed
                                    // back, or null when there are no results, and no further
                                    // screen opens.
                                    if (useInvitedExtId) {
                                        if (resp.results != null && resp.results.size() > 0) {
                                            callback.onResult(contact, resp.results.get(0).extId, true, null);
                                        } else {
                                            callback.onResult(contact, null, true, null);
                                        }

                                    } else {
                                        callback.onResult(contact, null, true, null);
                                        // The invited-members screen opens only on this branch,
                                        // and only when a callback is set.
                                        ActivityIntentTools.openInvitedMembers(activity, resp.results);
                                    }
                                }

                            } else {
                                // On failure the callback hears first, and then the server's
                                // message, or a generic server-error text if it is blank, is
                                // shown.
                                errorTip = activity.getString(R.string.contact_error_server);
                                if (!StringUtils2.isBlank(response.getError())) {
                                    errorTip = response.getError();
                                }
                                if (callback != null) {
                                    callback.onFailed(contact);
                                }
                                com.dornemex.eas.eclite.ui.utils.ToastUtils.showToastText(activity, errorTip);
                            }
                        }

                    });
        }
    }


    /**
     * Skips the can-add check and sends a registering invite straight away, telling the listener
     * first. It reports a success to the callback with isInvitedAlready false.
     */
    private void registerAndInvite(final PhonePeople contact) {
        if (listener != null) {
            listener.onInviteStarted(contact, null);
        }
        McloudInviteRequest request = new McloudInviteRequest();
        request.phone = contact.getNumberFixed();
        request.name = contact.getName();
        request.regSourceType = "mc_mobile_add";

        NetClient.execute(activity, request, new McloudInviteResponse(),
                new NetCallback<NetResponse>() {
                    public void onResult(NetResponse netResponse) {

                        if (netResponse.isSuccess()) {
                            McloudInviteResponse resp = (McloudInviteResponse) netResponse;
                            String id = resp.extId;
                            // The last four characters of the returned extId are dropped before it
                            // is passed on. For "abc12345678", with length 11, the result is
                            // "abc1234".
                            id = id.substring(0, id.length() - 4);
                            callback.onResult(contact, id, false, null);
                        } else {
                            String tip = activity.getString(R.string.contact_error_server);
                            if (!StringUtils2.isBlank(netResponse.getError())) {
                                tip = netResponse.getError();
                            }
                            com.dornemex.eas.eclite.ui.utils.ToastUtils.showToastText(activity, tip);
                        }
                    }

                });
    }


    /**
     * Looks up each child view once per inflated row, so getView does not search the tree again
     * when the row is recycled.
     */
    private class InviteContactViewHolder {
        public ImageView avatar;
        public TextView name;
        public TextView mobile;
        public TextView addButton;
        public LinearLayout sectionTitleLayout;
        public TextView sortKeyLabel;
        public ImageView divider;

        public InviteContactViewHolder(View item) {
            this.avatar = (ImageView) item
                    .findViewById(R.id.invite_local_contact_avatar);
            this.name = (TextView) item
                    .findViewById(R.id.invite_local_contact_name);
            this.mobile = (TextView) item
                    .findViewById(R.id.invite_local_contact_mobile);
            this.addButton = (TextView) item
                    .findViewById(R.id.invite_local_contact_add);
            this.sortKeyLabel = (TextView) item
                    .findViewById(R.id.title);
            this.sectionTitleLayout = (LinearLayout) item
                    .findViewById(R.id.titleLayout);
            this.divider = (ImageView) item.findViewById(R.id.iv_listview_divider);

        }

    }

    public void setSearchKeyword(String searchKeyword) {
        this.searchKeyword = searchKeyword;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Stored and handed to checkAndAddExtFriend on each light-app add click.
     */
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
