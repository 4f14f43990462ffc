/*
 * Static helpers for contact screens that share no state. They dial a person's numbers, record a
 * recent contact in the person cache, and set the left or unactivated badge on an avatar. They
 * also request a colleague's phone from the server, decide whether the current user may manage a
 * person, and map leader records to PersonInfo2 rows. The current user is read from Me.get() on
 * each call. Calls routed through dialPhone mark the call as outgoing and record an analytics
 * event before dialing, while one branch of showPhoneDialog calls PhoneDialer directly.
 */
package com.galvonex.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.jgxxjs.yzj.R;
import com.melvenix.android.domain.AssignLeaderInfo;
import com.melvenix.android.domain.DefaultLeaderInfo;
import com.melvenix.android.domain.PersonInfo2;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.ui.view.BadgeView;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.commons.PhoneDialer;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.ui.utils.DateUtil;
import com.galvonex.account.login.LoginContact;
import com.galvonex.contact.helper.SimCardCounter;
import com.galvonex.contact.request.ViewColleaguePhoneRequest;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.telephone_rec.CallRecognitionManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * @className ContactUtils
 * @description 工具类：联系人相关
 */
public class ContactUtils {

    public static void dialPhone(Activity activity, String phone) {
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        // The outgoing mark and the analytics event come before the dialer starts, so both are in
        // place when the call begins.
        CallRecognitionManager.markOutgoingCall();
        AnalyticsUtils.recordEvent("contact_info_phone");
        PhoneDialer.dial(activity, phone);
    }

    /**
     * A blank id does nothing. Otherwise the task stamps the current time as this person's last
     * use time in the person cache. On success it broadcasts "com.dornemex.xt.recent_contacts" so
     * recent lists can reload.
     */
    public static void addRecentContact(Activity activity, final String personId) {
        if (StringUtils2.isBlank(personId)) {
            return;
        }
        // The cache write happens in run on the background path; onSuccess then sends the
        // broadcast through the captured activity.
        BackgroundTask.execute(null, new BackgroundTask.NetworkTaskCallback() {
            @Override
            public void run(Object object) throws AbsException {
                saveRecentContact((String) object);
            }


            public void saveRecentContact(String openId) throws AbsException {
                // Uses the captured personId rather than the object passed to run, and stores the
                // time in the format DateUtil produces.
                PersonCacheHelper.getInstance().updateLastUseTime(personId, DateUtil.formatDateTime(new Date()));
            }

            @Override
            public void onSuccess(Object o) {
                notifyRecentChanged((String) o);
            }

            @Override
            public void onFailure(Object o, AbsException e) {
                handleError((String) o, e);
            }

            public void notifyRecentChanged(String s) {
                activity.sendBroadcast(new Intent("com.dornemex.xt.recent_contacts"));
            }

            public void handleError(String s, AbsException e){}

        });

    }

    public static void updateBadge(BadgeView badge, PersonDetail mPerson) {
        if (badge == null) {
            return;
        }
        if (mPerson == null) {
            return;
        }
        // The current user's own avatar never shows a badge.
        if (mPerson.id != null && mPerson.id.equals(Me.get().id)) {
            badge.hide();
            return;
        }

        // Hiding first clears whatever a reused badge showed before the new state is chosen.
        badge.hide();

        // Inactive takes precedence over not opened, and a person with a blank name gets no badge
        // in either case.
        if (!mPerson.isAcitived() && !StringUtils2.isBlank(mPerson.name)) {
            showLeaveBadge(badge, true);
        } else if (!mPerson.hasOpened() && !StringUtils2.isBlank(mPerson.name)) {
            // Passing false takes the branch that sets the unactivated text and size.
            showUnactivatedBadge(badge, false);
        } else {
            badge.hide();
        }
    }

    public static void showLeaveBadge(BadgeView badge, boolean show) {
        if (badge == null) {
            return;
        }
        if (!show) {
            badge.hide();
        } else {
            // The badge is sized square, using the same dimension for width and height.
            badge.setText(R.string.user_is_leave);
            badge.setSize((int) badge.getContext().getResources().getDimension(R.dimen.common_menber_info_avatar_tips_width_big), (int) badge.getContext().getResources()
                    .getDimension(R.dimen.common_menber_info_avatar_tips_width_big));
        }
    }

    public static void requestColleaguePhone(Consumer consumer, String personId) {
        ViewColleaguePhoneRequest request = new ViewColleaguePhoneRequest();
        request.viewPersonId = personId;
        // Each result the request emits reaches the consumer on the main thread; only a success
        // consumer is subscribed.
        NetworkManager.getInstance().rxRequest(request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer);
    }

    /**
     * Checks run in order and the first match wins. Example: an external friend returns true even
     * if inactive. An active internal person returns true when the current user is an admin, or
     * when that person has admin right and is not the current user.
     */
    public static boolean isManageable(PersonDetail person) {
        if (person == null) {
            return false;
        }
        if (person.isExtFriend()) {
            return true;
        }

        if (person.isExtPerson()) {
            return false;
        }
        if (!person.isAcitived()) {
            return false;
        }

        if (Me.get().isAdmin()) {
            return true;
        }
        if (person.isAdminRight() && !isSelf(person)) {
            return true;
        }
        return false;
    }

    public static boolean isSelf(PersonDetail person) {
        // Matches when the id equals either the current user's id or user id; a null person or a
        // blank id never counts as self.
        return person != null && !StringUtils2.isBlank(person.id) && (Me.get().id.equals(person.id) || Me.get().getUserId().equals(person.id));
    }

    public static void showUnactivatedBadge(BadgeView badge, boolean show) {
        if (badge == null) {
            return;
        }
        if (show) {
            badge.hide();
        } else {
            badge.setText(R.string.user_status_unactived);
            badge.setSize((int) badge.getContext().getResources().getDimension(R.dimen.common_menber_info_avatar_tips_width_big), (int) badge.getContext().getResources()
                    .getDimension(R.dimen.common_menber_info_avatar_tips_width_big));
        }
    }


    public static void showPhoneDialog(final Activity activity, List<LoginContact> contactsList) {
        final List<String> phones = new ArrayList<>();
        for (LoginContact per : contactsList) {
            // Only entries of type "P" with a non-blank value are treated as phone numbers.
            if (per.type.equals("P") && !StringUtils2.isBlank(per.value)) {
                phones.add(per.value);
            }
        }
        if (phones.size() > 0) {
            if (phones.size() == 1) {
                // With one number the SIM count decides the route. Fewer than two SIMs goes
                // through dialPhone, with its outgoing mark and analytics event; two or more call
                // PhoneDialer.dial directly.
                SimCardCounter.getInstance().querySimCount(new SimCardCounter.SimCountCallback() {
                    @Override
                    public void onCount(int count) {
                        if (count < 2) {
                            ContactUtils.dialPhone(activity, phones.get(0));
                        } else {
                            PhoneDialer.dial(activity, phones.get(0));
                        }
                    }
                });
            } else {
                // Several numbers are offered in a dialog, and the tapped index maps to phones in
                // the same order. With no number, nothing happens.
                final String[] nums = phones.toArray(new String[0]);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(activity.getResources().getString(R.string.contact_phone_dailing)).setItems(nums, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ContactUtils.dialPhone(activity, phones.get(which));
                    }
                });
                builder.create().show();
            }
        }
    }

    /**
     * Null or empty input gives an empty list; type is copied from each source row and fromType is
     * set to 1.
     */
    public static List<PersonInfo2> toMemberItems(List<DefaultLeaderInfo> memberItemInfo) {
        List<PersonInfo2> memberItems = new ArrayList<>();
        if (memberItemInfo != null && memberItemInfo.size() > 0) {
            for (int i = 0; i < memberItemInfo.size(); i++) {
                PersonInfo2 member = new PersonInfo2();
                member.type = memberItemInfo.get(i).type;
                member.personId = memberItemInfo.get(i).personId;
                member.photoUrl = memberItemInfo.get(i).photoUrl;
                member.personName = memberItemInfo.get(i).personName;
                member.fromType = 1;
                memberItems.add(member);
            }
        }
        return memberItems;
    }

    /**
     * Every row gets type 3 and fromType 2, which sets these apart from the fromType 1 rows of
     * toMemberItems.
     */
    public static List<PersonInfo2> toDepartmentMembers(List<AssignLeaderInfo> assignLeaders) {
        List<PersonInfo2> memberItems = new ArrayList<PersonInfo2>();
        if (assignLeaders != null && assignLeaders.size() > 0) {
            for (int i = 0; i < assignLeaders.size(); i++) {
                PersonInfo2 member = new PersonInfo2();
                member.type = 3;
                member.personId = assignLeaders.get(i).personId;
                member.photoUrl = assignLeaders.get(i).photoUrl;
                member.personName = assignLeaders.get(i).personName;
                member.fromType = 2;
                memberItems.add(member);
            }
        }
        return memberItems;
    }

}
