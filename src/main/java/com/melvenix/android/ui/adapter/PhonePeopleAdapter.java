/*
 * Binds phone contacts to list rows and acts on each row's button. getView puts a letter header
 * over the first row of each run of one letter, taken from letterOf. It then binds the button in
 * one of two ways: as a pick toggle when select mode is set or a SelectListener is present, or as
 * an invite button whose text follows the person's join and invite status. invite marks the row as
 * sending, calls AccountCheck, and passes each answer to the InviteListener; the adapter sets no
 * final status itself. The SectionIndexer methods build sections from the same letterOf, in the
 * order letters first appear.
 */
package com.melvenix.android.ui.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.emp.prefs.CurrentUser;
import com.galvonex.account.register.AccountCheck;
import com.jgxxjs.yzj.R;
import com.melvenix.android.domain.PhonePeople;
import com.galvonex.contact2.ShareLinkInfo;
import com.melvenix.android.util.ToastUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机通讯录联系人列表（邀请同事）：按字母分组，每行名字、号码和一个按钮。邀请模式下按钮发出邀请
 * （{@link AccountCheck#sendInviteRequestWithExtra}），结果经 {@link InviteListener} 交给页面记下邀请状态；
 * 选择模式下按钮是勾选框，勾选经 {@link SelectListener} 交给页面（部门加人）。
 */
public class PhonePeopleAdapter extends BaseAdapter implements SectionIndexer {

    /** Server code for "this person already belongs to the company". */
    static final String ERROR_ALREADY_JOINED = "5017";

    /**
     * Each AccountCheck callback in invite leads to one of these methods. The adapter changes no
     * status afterwards, so the page must set the person's inviteStauts and refresh; otherwise the
     * row keeps showing "inviting".
     */
    public interface InviteListener {
        /** The invite went out; wbUserId is the invitee's id when the server names one. */
        void onInvite(PhonePeople people, String wbUserId, boolean isnotlimit, ShareLinkInfo shareLinkInfo);

        /** The person is already in the company: no invite is needed. */
        void onAlreadyInvited(PhonePeople people);

        /** The invite failed. */
        void onInviteDeclined(PhonePeople people);
    }

    /**
     * The checked state shown comes from deptAddedPersons, not from these calls, so the page must
     * update that list and refresh for a row to change; wbuserid is the person's userId.
     */
    public interface SelectListener {
        void onSelected(PhonePeople people, String wbuserid);

        void onDeselected(PhonePeople people, String wbuserid);
    }

    private final Activity activity;
    /**
     * Kept as passed, with null turned into an empty list. A letter split over separate runs of
     * rows gets a header for each run, since headers compare only with the previous row.
     */
    private final List<PhonePeople> people;
    private InviteListener inviteListener;
    /**
     * When true, or when selectListener is set, rows show pick toggles instead of invite buttons.
     */
    private boolean selectMode;
    /**
     * Starts true; false greys the invite button and makes invite return at once.
     */
    private boolean inviteEnabled = true;
    /** Set by the page in department-manager mode; selection goes through it. */
    public SelectListener selectListener;
    /** Persons already picked (by phone number); rows of these show checked. */
    public List<PersonDetail> deptAddedPersons;

    public PhonePeopleAdapter(Activity activity, List<PhonePeople> people) {
        this.activity = activity;
        this.people = people != null ? people : new ArrayList<PhonePeople>();
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public void setInviteListener(InviteListener inviteListener) {
        this.inviteListener = inviteListener;
    }

    public void setInviteEnabled(boolean inviteEnabled) {
        this.inviteEnabled = inviteEnabled;
    }

    @Override
    public int getCount() {
        return people.size();
    }

    @Override
    public PhonePeople getItem(int position) {
        return people.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Uses the sort key, or the name when the key is empty, and maps its first character to an
     * upper-case letter or "#". For example, sort key "zhang san" gives "Z"; an empty key with a
     * name starting with a Chinese character gives "#"; an empty key and an empty name also give
     * "#".
     */
    static String letterOf(PhonePeople p) {
        String key = p.getSort_key();
        if (TextUtils.isEmpty(key)) {
            key = p.getName();
        }
        if (TextUtils.isEmpty(key)) {
            return "#";
        }
        char c = Character.toUpperCase(key.charAt(0));
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }

    /** Whether the person is among {@link #deptAddedPersons}, matched by phone number. */
    boolean isPicked(PhonePeople p) {
        if (deptAddedPersons == null) {
            return false;
        }
        for (PersonDetail person : deptAddedPersons) {
            // A contact without a fixed number never matches, and null entries in the list are
            // skipped.
            if (person != null && p.getNumberFixed() != null && p.getNumberFixed().equals(person.defaultPhone)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled without a holder, so every view is looked up again on each bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.act_invite_local_contact_item, parent, false);
        }
        final PhonePeople p = people.get(position);
        TextView name = (TextView) convertView.findViewById(R.id.invite_local_contact_name);
        TextView mobile = (TextView) convertView.findViewById(R.id.invite_local_contact_mobile);
        final TextView button = (TextView) convertView.findViewById(R.id.invite_local_contact_add);
        ImageView avatar = (ImageView) convertView.findViewById(R.id.invite_local_contact_avatar);
        View titleLayout = convertView.findViewById(R.id.titleLayout);
        TextView title = (TextView) convertView.findViewById(R.id.title);

        name.setText(p.getName());
        mobile.setText(p.getNumber());
        avatar.setImageResource(R.drawable.common_img_people);
        // A header shows on row 0 and wherever the letter differs from the row above. For example,
        // rows lettered A, A, B show headers on rows 0 and 2.
        boolean header = position == 0 || !letterOf(p).equals(letterOf(people.get(position - 1)));
        titleLayout.setVisibility(header ? View.VISIBLE : View.GONE);
        title.setText(letterOf(p));

        // Select mode returns early below, so the invite binding never runs for these rows.
        if (selectMode || selectListener != null) {
            // With a listener, the check comes only from deptAddedPersons; without one, it comes
            // from deptAddedPersons or the person's own checked flag. picked is captured for the
            // click, so a tap acts on the state shown at bind time.
            final boolean picked = isPicked(p) || (selectListener == null && p.isChecked());
            button.setEnabled(true);
            button.setText(picked ? R.string.phone_people_selected : R.string.phone_people_select);
            // A new listener on every bind keeps a recycled row from acting on the person it
            // showed before.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectListener == null) {
                        // Without a listener, the flag is toggled in place and the list is rebound
                        // to redraw the check.
                        p.setChecked(!p.isChecked());
                        notifyDataSetChanged();
                    } else if (picked) {
                        selectListener.onDeselected(p, p.userId);
                    } else {
                        selectListener.onSelected(p, p.userId);
                    }
                }
            });
            return convertView;
        }

        bindInviteButton(button, p);
        return convertView;
    }

    private void bindInviteButton(TextView button, final PhonePeople p) {
        // The checks run in this order, so a joined person shows "joined" whatever the invite
        // status, and "sending" wins over "sent".
        if ("JOINED".equals(p.unstatus)) {
            button.setEnabled(false);
            button.setText(R.string.phone_people_joined);
        } else if (p.inviteStauts == PhonePeople.INVITE_STATUS_SENDING) {
            button.setEnabled(false);
            button.setText(R.string.phone_people_inviting);
        } else if (p.inviteStauts == PhonePeople.INVITE_STATUS_SENT || p.isNotConfirm()) {
            button.setEnabled(false);
            button.setText(R.string.phone_people_invited);
        } else {
            // Only the inviteable state follows inviteEnabled; a FAILED status offers "invite
            // again".
            button.setEnabled(inviteEnabled);
            button.setText(p.inviteStauts == PhonePeople.INVITE_STATUS_FAILED
                    ? R.string.phone_people_invite_again : R.string.phone_people_invite);
        }
        // The listener is set in every state, but a disabled button gets no clicks, and invite
        // checks its guard again.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invite(p);
            }
        });
    }

    /** Sends the invite for one contact; the row shows "inviting" until the answer comes. */
    void invite(final PhonePeople p) {
        if (!inviteEnabled || p.isNotNeedInvite()) {
            return;
        }
        // The row is marked sending before the request, so the redraw disables its button and a
        // second tap cannot send again while the answer is awaited.
        p.inviteStauts = PhonePeople.INVITE_STATUS_SENDING;
        notifyDataSetChanged();
        AccountCheck.getInstance().sendInviteRequestWithExtra(CurrentUser.getInstance().getInviteApprove(), "2",
                p.getNumberFixed(), p.getName(), new AccountCheck.InviteCallback() {
                    @Override
                    public void onSuccess(ShareLinkInfo shareLinkInfo) {
                        // Success is only reported; without a listener the row stays at sending.
                        if (inviteListener != null) {
                            inviteListener.onInvite(p, p.userId, false, shareLinkInfo);
                        }
                    }

                    @Override
                    public void onError(String errorCode, String error) {
                        // This code means the person is already in the company: no toast, and the
                        // page is told not to invite.
                        if (ERROR_ALREADY_JOINED.equals(errorCode)) {
                            if (inviteListener != null) {
                                inviteListener.onAlreadyInvited(p);
                            }
                            return;
                        }
                        // The toast shows only a non-empty message; the invite is reported as
                        // declined either way.
                        if (!TextUtils.isEmpty(error)) {
                            ToastUtils2.show(activity, error);
                        }
                        if (inviteListener != null) {
                            inviteListener.onInviteDeclined(p);
                        }
                    }

                    @Override
                    public void onFailMessage(String reason) {
                        // Handled like a general error: the toast shows if there is a reason, then
                        // the invite is reported as declined.
                        if (!TextUtils.isEmpty(reason)) {
                            ToastUtils2.show(activity, reason);
                        }
                        if (inviteListener != null) {
                            inviteListener.onInviteDeclined(p);
                        }
                    }
                });
    }

    @Override
    public Object[] getSections() {
        // Letters come in first-appearance order, not sorted: rows lettered A, A, B, # give [A, B,
        // #]. The list is rebuilt by scanning all rows on every call.
        List<String> sections = new ArrayList<>();
        for (PhonePeople p : people) {
            String letter = letterOf(p);
            if (!sections.contains(letter)) {
                sections.add(letter);
            }
        }
        return sections.toArray(new String[0]);
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        Object[] sections = getSections();
        // An index outside the sections gives position 0. For [A, B, #] from rows A, A, B, #,
        // section 1 ("B") gives position 2, the first row with that letter.
        if (sectionIndex < 0 || sectionIndex >= sections.length) {
            return 0;
        }
        for (int i = 0; i < people.size(); i++) {
            if (letterOf(people.get(i)).equals(sections[sectionIndex])) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // A position outside the rows gives section 0. With the rows A, A, B, #, position 3 has
        // letter "#" and gives section 2.
        if (position < 0 || position >= people.size()) {
            return 0;
        }
        Object[] sections = getSections();
        String letter = letterOf(people.get(position));
        for (int i = 0; i < sections.length; i++) {
            if (sections[i].equals(letter)) {
                return i;
            }
        }
        return 0;
    }
}
