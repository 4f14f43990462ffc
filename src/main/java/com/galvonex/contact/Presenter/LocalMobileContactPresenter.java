/*
 * Drives the invite button and local text filtering of a phone-contact picker. onInviteClick stops
 * if the company is locked and shows an admin message to users who are neither admin nor have
 * invitation state "1". Otherwise it sends a valid phone number typed in the top bar to
 * startInviteActivity, or else opens the invite-colleague screen; startInviteActivity in turn
 * requires a bound phone and offers showBindPhoneDialog when there is none. filterContacts works
 * on phoneContacts, which onCreate must create first, and pushes matches to the listener from
 * setListener. The stored context is cast to Activity in several places, so it must be one.
 */
package com.galvonex.contact.Presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.jgxxjs.yzj.R;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.PhonePeople;
import com.melvenix.android.ui.activity.MobileBindInputActivity;
import com.melvenix.android.ui.view.InviteSearchPanel;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ImageCaptureUtil;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.ui.invites.InvitesPhoneNumberActivity;
import com.dornemex.emp.prefs.CurrentUser;
import com.galvonex.contact.callback.PhoneContactCallback;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class LocalMobileContactPresenter {
    Context context;
    boolean multiChoice;
    PhoneContactCallback listener;
    List<PhonePeople> phoneContacts;

    public LocalMobileContactPresenter(Context context){
        this.context = context;
    }


    /**
     * Opens InvitesPhoneNumberActivity with the invite-approve state and, when a top bar is given,
     * its current text; without a bound phone it shows the bind dialog instead and starts nothing.
     */
    private void startInviteActivity(EditText topBar) {
        String phone = UserPrefs.getBindPhone();
        String cInviteState = CurrentUser.getInstance().getInviteApprove();
        if (TextUtils.isEmpty(phone)) {
            showBindPhoneDialog(context);
        } else {
            Intent intent = new Intent();
            intent.setClass(context, InvitesPhoneNumberActivity.class);
            intent.putExtra("key_isinvitation_approve", cInviteState);
            if(topBar!=null) {
                intent.putExtra("extra_f_content", topBar.getText().toString());
            }
            context.startActivity(intent);
        }
    }

    public void setListener(PhoneContactCallback listener){
        this.listener = listener;
    }

    public void showBindPhoneDialog(final Context context) {
        String title = context.getString(R.string.personcontatselect_bindphone_title);
        // Only the bind-now button has a listener, which opens MobileBindInputActivity; the later
        // button is given null.
        DialogUtils.showTwoButtonDialog((Activity) context, context.getString(R.string.personcontactselect_bindphone), title, context.getString(R.string.personcontactselect_bindphone_later), null, context.getString(R.string.personcontactselect_bindphone_right_now), new MyDialogBase.ButtonClickListener() {

            @Override
            public void onBtnClick(View v) {
                Intent intent = new Intent(context, MobileBindInputActivity.class);
                context.startActivity(intent);
            }
        });
    }


    public void onInviteClick(EditText topBar) {
        if (ActivityIntentTools.showIfCompanyLocked((Activity) context)) {
            return;
        }
        boolean isAdmin = Me.get().isAdmin();
        String cInvitationState = CurrentUser.getInstance().getInvitation();
        // Non-admins pass only when the invitation state is exactly "1"; any other value, null
        // included, shows the admin message.
        if (!isAdmin && !"1".equals(cInvitationState)) {
            ActivityIntentTools.showAdminMessageDialog((Activity) context);
        } else {
            // Text that ImageCaptureUtil accepts as a phone number skips the colleague search and
            // goes straight to the number invite flow.
            if(topBar!=null
                    && ImageCaptureUtil.isValidPhoneNumber(topBar.getText().toString())){
                startInviteActivity(topBar);
                return;
            }
            ActivityIntentTools.openInviteColleague(
                    (Activity) context, InviteSearchPanel.INVITE_POSITION_SEARCH);
        }
    }

    public void setMultiChoice(boolean multiChoice) {
        this.multiChoice = multiChoice;
    }


    public void onCreate() {
        // Until this runs, phoneContacts is null and filterContacts does nothing; after it, the
        // list starts empty, which filterContacts also ignores.
        phoneContacts = new ArrayList<>();
    }

    public void filterContacts(String text) {
        // With no contacts the listener is never called, so the view keeps whatever it last
        // showed.
        if (phoneContacts != null && phoneContacts.size() > 0) {
            // Empty text sends the full list once, with load more enabled as for a full match, and
            // returns here, before the loop.
            if (StringUtils2.isEmpty(text)) {
                listener.setLoadMoreEnabled(true);
                listener.showPhonePeople(phoneContacts, true);
                return;
            }
            List<PhonePeople> results = new ArrayList<>();
            for (int i = 0; i < phoneContacts.size(); i++) {
                // Null or empty names and numbers become "" so contains can run; matching is a
                // case-sensitive substring test on either field.
                String name = (StringUtils2.isEmpty(phoneContacts.get(i).getName()) ? "" : phoneContacts.get(i).getName());
                String number = (StringUtils2.isEmpty(phoneContacts.get(i).getNumberFixed()) ? "" : phoneContacts.get(i).getNumberFixed());
                if (name.contains(text) || number.contains(text)) {
                    results.add(phoneContacts.get(i));
                }
            }
            // Load more stays on only when every contact matched: with 5 contacts and 2 matches it
            // is false, and with 5 of 5 it is true.
            listener.setLoadMoreEnabled(phoneContacts.size()==results.size());
            listener.showPhonePeople(results, true);
        }
    }
}
