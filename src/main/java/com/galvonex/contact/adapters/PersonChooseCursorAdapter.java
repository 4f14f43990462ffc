/*
 * Binds cursor rows of people into ContactItemHolder rows. Each row is turned into a PersonDetail
 * by PersonCacheHelper; bindPersonItem draws the name, avatar, check state and second line, and
 * bindView adds section headers, dividers and the right button. The boolean setters choose the
 * display mode and do not refresh the list. For an external group, the constructor starts a
 * background load of member briefs, and its success redraws the rows with team remarks. The
 * SectionIndexer methods map index letters to cursor positions, and row actions are posted as
 * PersonActionEvent through BusProvider.
 */
package com.galvonex.contact.adapters;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.jgxxjs.yzj.R;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.event.PersonActionEvent;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.adapter.ContactItemHolder;
import com.melvenix.android.ui.fragment.OutSideFriendsActivity;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.domain.PersonBrief;

import java.util.HashMap;
import java.util.List;

/**
 * 公共的人员Adapter，支持分组和checkbox;
 * <p>
 * 支持多种不同配置
 */
public class PersonChooseCursorAdapter extends CursorAdapter implements SectionIndexer {
    private LayoutInflater mInflater;
    private List<PersonDetail> allPersons;
    private List<PersonDetail> selectedPersons;
    private List<PersonDetail> checkedPersons;
    /**
     * Index-bar letters, one character per section. While this is empty, getPositionForSection
     * returns -1 and getSections returns an empty array.
     */
    private String sectionLetters = "";
    private boolean showSectionHeader = false;
    private boolean showCheck = false;
    /**
     * The row before the one being bound, used to decide whether a section header starts there. It
     * is reset to null on each bind.
     */
    private PersonDetail previousPerson;
    private Cursor currentCursor;
    private PersonBrief memberInfo;
    /**
     * Member briefs keyed by wbUserId. This stays null until the background load sets it, and
     * while null, team remarks and the outside-friend icon are skipped.
     */
    private HashMap<String, PersonBrief> memberInfoMap = null;
    private int requestId = -1;
    private String groupId;
    private boolean showDeleteButton = false;
    private boolean showBottomDivider = false;
    private Context mContext;
    private String currentSortLetter = "";
    private String previousSortLetter = "";
    private boolean showActionButton = false;
    private String actionText = null;
    private boolean showContactInfo = false;

    int[] avatarColors = new int[]{
            R.drawable.bg_shape_createcompany_member,
            R.drawable.bg_shape_createcompany_member1,
            R.drawable.bg_shape_createcompany_memmber2,
            R.drawable.bg_shape_createcompany_memmber3,
            R.drawable.bg_shape_createcompany_memmber4,
    };

    /**
     * Shows the last two characters of a phone number as a text avatar and picks its background
     * from them. A number of two characters or fewer gives an empty label, whose hashCode 0
     * selects avatarColors[0]. Example: "13800001234" gives "34", whose hashCode is 51*31+52 =
     * 1633, and 1633 % 5 = 3 picks avatarColors[3].
     */
    private void setAvatarText(TextView phoneNumTv, String phoneNum) {
        String shortPhoneNum = "";

        if (!StringUtils.isEmptyStr(phoneNum) && phoneNum.length() > 2) {
            shortPhoneNum = phoneNum.substring(phoneNum.length() - 2, phoneNum.length());
        }

        phoneNumTv.setText(shortPhoneNum);
        // hashCode can be negative, so the remainder runs from -4 to 4. A negative remainder falls
        // back to the first background.
        int index = shortPhoneNum.hashCode() % 5;
        if (index < 0 || index > 6) {
            phoneNumTv.setBackgroundResource(avatarColors[0]);
        } else {
            phoneNumTv.setBackgroundResource(avatarColors[index]);
        }
    }

    /**
     * Starts with no cursor and with autoRequery off, so no rows show until a cursor is swapped
     * in. The external-group member load starts here at once.
     */
    public PersonChooseCursorAdapter(Context context, List<PersonDetail> allPersons, List<PersonDetail> checkedPersons, String groupId) {
        super(context, null, false);
        this.mContext = context;
        this.allPersons = allPersons;
        this.checkedPersons = checkedPersons;
        this.groupId = groupId;
        mInflater = LayoutInflater.from(mContext);
        loadExtGroupInfo(this.groupId);
    }

    /**
     * Later steps override earlier ones: name, check image, outside-friend icon, avatar, then
     * either the contact-info layout or the job title with a badge. The method writes workStatus
     * and status back into the PersonDetail it is given.
     */
    private void bindPersonItem(ContactItemHolder holder, PersonDetail personDetail, final int position) {
        holder.contactInfoHolder.setRightArrowVisibility(View.GONE);
        if (personDetail == null) {
            return;
        }
        String showRemark = null;
        // When a brief exists for this wbUserId and its teamName is non-empty and differs from a
        // non-empty name, the first line becomes teamName(name). For example, "Sales" and "Ann"
        // give "Sales(Ann)"; otherwise the plain name is shown.
        if (hasMemberInfoMap() && memberInfoMap.get(personDetail.wbUserId) != null) {
            memberInfo = memberInfoMap.get(personDetail.wbUserId);
            showRemark = personDetail.name;
            if (!TextUtils.isEmpty(memberInfo.teamName)) {
                if (!TextUtils.isEmpty(personDetail.name) && !memberInfo.teamName.equals(personDetail.name)) {
                    showRemark = memberInfo.teamName + "(" + personDetail.name + ")";
                }
            }
            personDetail.workStatus = StringUtils.isEmptyStr(memberInfo.workStatus) ? "" : memberInfo.workStatus;
        }
        if (TextUtils.isEmpty(showRemark)) {
            showRemark = personDetail.name;
        }
        String name = showRemark;
        String jobTitle = personDetail.jobTitle;
        if (StringUtils.hasContent(showRemark) && !"null".equals(showRemark)) {
            holder.contactInfoHolder.setFirstLineTextOrEmpty(showRemark);
        } else {
            holder.contactInfoHolder.setFirstLineTextOrEmpty("");
        }
        // The image is checked when checkedPersons contains the person and unchecked otherwise. It
        // is then replaced by the disabled image if selectedPersons contains the person, even when
        // that person is also checked.
        if (checkedPersons != null && checkedPersons.contains(personDetail)) {
            holder.contactInfoHolder.setLeftCheckImageRes(R.drawable.common_select_check);
        } else {
            holder.contactInfoHolder.setLeftCheckImageRes(R.drawable.common_select_uncheck);
        }
        if (isSelected(personDetail)) {
            holder.contactInfoHolder.setLeftCheckImageRes(R.drawable.common_btn_check_disable);
        }
        // Needs check mode on, member briefs loaded, no brief for this wbUserId, and an external
        // person. Until the background load finishes, the icon stays hidden.
        if (showCheck && hasMemberInfoMap() && isNonMember(personDetail.wbUserId) && personDetail.isExtPerson()) {
            holder.contactInfoHolder.setOutsideFriendsIconVisibility(View.VISIBLE);
        } else {
            holder.contactInfoHolder.setOutsideFriendsIconVisibility(View.GONE);
        }
        holder.contactInfoHolder.setAvatarVisibility(View.VISIBLE);
        if (personDetail != null && personDetail.status == 0 && personDetail.isExtPerson()) {
            personDetail.status = 1;
        }
        // Resets the row to the photo avatar first, since a recycled row may still show a text
        // avatar from contact-info mode.
        holder.contactInfoHolder.getContactPersonIconText().setVisibility(View.GONE);
        holder.contactInfoHolder.getAvatarView().setVisibility(View.VISIBLE);
        String photoUrl = ImageLoaderUtils.appendSpecParam(personDetail.photoUrl, 180);
        holder.contactInfoHolder.loadPeopleAvatar(photoUrl, personDetail.workStatus);

        // Contact-info mode: the first line prefers contactName over the remark name, the second
        // line shows defaultPhone, and the call and message icons are wired.
        if (showContactInfo) {
            String phoneNum = personDetail.defaultPhone;
            String contactName = personDetail.contactName;
            if (!TextUtils.isEmpty(contactName)) {
                holder.contactInfoHolder.setFirstLineTextOrEmpty(contactName);
            } else {
                holder.contactInfoHolder.setFirstLineTextOrEmpty(name);
            }
            if (StringUtils.hasContent(phoneNum) && !"null".equals(phoneNum)) {
                holder.contactInfoHolder.setSecondLineVisibility(View.VISIBLE);
                holder.contactInfoHolder.setSecondLineTextOrEmpty(phoneNum);
            } else {
                holder.contactInfoHolder.setSecondLineTextOrEmpty("");
                holder.contactInfoHolder.setSecondLineVisibility(View.GONE);
            }
            // The call icon posts a PersonActionEvent of type 1 and the message icon one of type
            // 2, each carrying the position and the person.
            holder.contactInfoHolder.getFreeCallIcon().setOnClickListener(v -> {
                PersonActionEvent msg = new PersonActionEvent();
                msg.setPosition(position);
                msg.setPersonDetail(personDetail);
                msg.setType(1);
                BusProvider.postOnMain(msg);
            });
            holder.contactInfoHolder.getSendMsgIcon().setOnClickListener(v -> {
                PersonActionEvent msg = new PersonActionEvent();
                msg.setPosition(position);
                msg.setPersonDetail(personDetail);
                msg.setType(2);
                BusProvider.postOnMain(msg);
            });
            if (TextUtils.isEmpty(personDetail.photoUrl)) {
                holder.contactInfoHolder.getContactPersonIconText().setVisibility(View.VISIBLE);
                holder.contactInfoHolder.getAvatarView().setVisibility(View.GONE);
                setAvatarText(holder.contactInfoHolder.getContactPersonIconText(), personDetail.defaultPhone);
            }
            // The call and message icons show only when showCheck is true. The right operate view
            // is always hidden in this mode.
            if (showCheck) {
                holder.contactInfoHolder.getFreeCallAndSendMsgRoot().setVisibility(View.VISIBLE);
            } else {
                holder.contactInfoHolder.getFreeCallAndSendMsgRoot().setVisibility(View.GONE);
            }
            holder.contactInfoHolder.getRightOperateView().setVisibility(View.GONE);
        } else {
            // The job title is hidden when it is empty or the literal "null". The badge is drawn
            // at the dimen_36 size.
            if (StringUtils.hasContent(jobTitle) && !"null".equals(jobTitle)) {
                holder.contactInfoHolder.setSecondLineVisibility(View.VISIBLE);
                holder.contactInfoHolder.setSecondLineTextOrEmpty(jobTitle);
            } else {
                holder.contactInfoHolder.setSecondLineTextOrEmpty("");
                holder.contactInfoHolder.setSecondLineVisibility(View.GONE);
            }
            holder.contactInfoHolder
                    .updateBadge(holder.contactInfoHolder.badgeView, personDetail, (int) mContext.getResources().getDimension(R.dimen.dimen_36));
        }
    }

    public static boolean isCharAtLeast(char c1, char c2) {
        return ((c1 >= c2));
    }

    private boolean hasMemberInfoMap() {
        return memberInfoMap != null;
    }

    /**
     * Reads the map directly, so callers must check hasMemberInfoMap first. A null wbUserId is
     * never counted as a non-member.
     */
    private boolean isNonMember(String wbUserId) {
        if (wbUserId == null) {
            return false;
        }
        return memberInfoMap.get(wbUserId) == null;
    }

    /**
     * Loads only for a non-empty groupId whose cached Group exists and is external. In every other
     * case memberInfoMap stays null.
     */
    private void loadExtGroupInfo(String groupId) {
        if (StringUtils.isEmptyStr(groupId)) {
            return;
        }
        final Group group = Cache.loadGroup(groupId);
        if (group == null || !group.isExtGroup()) {
            return;
        }
        // run stores the fetched briefs through setMemberInfoMap, and onSuccess then calls
        // notifyDataSetChanged so the rows pick them up. The onError handler does nothing, so a
        // failure leaves the map null.
        requestId = BackgroundTask.submit(null, new BackgroundTask.NetworkTaskCallback() {
            @Override
            public void run(Object params) throws AbsException {
                loadMemberInfo((String) params);
            }

            public void loadMemberInfo(String params) throws AbsException {
                HashMap<String, PersonBrief> memberInfoHashMapPinKey = PersonCacheHelper.getInstance().getGroupMemberBriefs(group);
                PersonChooseCursorAdapter.this.setMemberInfoMap(memberInfoHashMapPinKey);
            }

            public void onError(String requestId, AbsException er) {

            }

            @Override
            public void onSuccess(Object requestId) {
                refreshList((String) requestId);
            }

            public void refreshList(String requestId) {
                PersonChooseCursorAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void onError(Object requestId, AbsException e) {
                onError((String) requestId, e);
            }
        });
    }

    private boolean isSelected(PersonDetail model) {
        if (model != null && selectedPersons != null && !selectedPersons.isEmpty()) {
            return selectedPersons.contains(model);
        }
        return false;
    }

    /**
     * The view tag holds the ContactItemHolder, which is created on the first bind of a view and
     * reused afterwards.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ContactItemHolder item;
        if (view.getTag() == null) {
            item = new ContactItemHolder(view);
            view.setTag(item);
        } else {
            item = (ContactItemHolder) view.getTag();
        }
        // The position and the current person are read before the cursor moves back a row; if they
        // were read after, they would belong to the previous row.
        final int position = cursor.getPosition();
        int count = mCursor.getCount();
        PersonDetail personDetail = PersonCacheHelper.getInstance().cursorToBrief(cursor);
        currentCursor = cursor;
        previousPerson = null;
        // On the first row, moveToPrevious fails and previousPerson stays null. The cursor is left
        // moved either way, and CursorAdapter moves it to each row again before the next bind.
        if (currentCursor.moveToPrevious()) {
            previousPerson = PersonCacheHelper.getInstance().cursorToBrief(currentCursor);
        }

        bindPersonItem(item, personDetail, position);

        // The first row, or a sole row, always shows its sortLetter. A later row shows a header
        // only when its sortLetter and the previous row's are both non-empty and differ. Example
        // with letters A, A, B: rows 0 and 2 get headers A and B, and row 1 gets none.
        if (showSectionHeader) {
            if (count > 0) {
                if (count == 1 || position == 0) {
                    item.titleLayout.setVisibility(View.VISIBLE);
                    item.titleView.setText(personDetail.sortLetter);
                } else if (position >= 1 && position < count - 1) {
                    currentSortLetter = personDetail.sortLetter;
                    previousSortLetter = previousPerson.sortLetter;
                    if (!TextUtils.isEmpty(currentSortLetter) && !TextUtils.isEmpty(previousSortLetter) && !currentSortLetter.equals(previousSortLetter)) {
                        item.titleLayout.setVisibility(View.VISIBLE);
                        item.titleView.setText(personDetail.sortLetter);
                    } else {
                        item.titleLayout.setVisibility(View.GONE);
                    }
                } else if (position == count - 1) {
                    currentSortLetter = personDetail.sortLetter;
                    previousSortLetter = previousPerson.sortLetter;
                    if (!TextUtils.isEmpty(currentSortLetter) && !TextUtils.isEmpty(previousSortLetter) && !currentSortLetter.equals(previousSortLetter)) {
                        item.titleLayout.setVisibility(View.VISIBLE);
                        item.titleView.setText(personDetail.sortLetter);
                    } else {
                        item.titleLayout.setVisibility(View.GONE);
                    }
                }

                // Every row but the last gets a divider.
                if (position == count - 1) {
                    item.dividerView.setVisibility(View.GONE);
                } else {
                    item.dividerView.setVisibility(View.VISIBLE);
                }
            } else {
                item.titleLayout.setVisibility(View.GONE);
                item.dividerView.setVisibility(View.GONE);
            }

        } else {
            // Without sections there is no header, and the divider follows showBottomDivider
            // alone.
            item.titleLayout.setVisibility(View.GONE);
            if (!showBottomDivider) {
                item.dividerView.setVisibility(View.GONE);
            } else {
                item.dividerView.setVisibility(View.VISIBLE);
            }
        }

        // The left check is hidden when showCheck is true and shown when it is false.
        if (showCheck) {
            item.contactInfoHolder.setLeftCheckVisibility(View.GONE);
        } else {
            item.contactInfoHolder.setLeftCheckVisibility(View.VISIBLE);
        }

        // The delete button takes precedence. The action button also needs a non-empty actionText.
        if (showDeleteButton) {
            item.contactInfoHolder.setRightButtonVisibility(View.VISIBLE);
            item.contactInfoHolder.setRightButtonText(ResourceUtils.getString2(R.string.delete));
            item.contactInfoHolder.setRightButtonBackgroundRes(R.drawable.bg_red_btn);
        } else if (showActionButton && !TextUtils.isEmpty(actionText)) {
            item.contactInfoHolder.setRightButtonVisibility(View.VISIBLE);
            item.contactInfoHolder.setRightButtonText(actionText);
            item.contactInfoHolder.setRightButtonBackgroundRes(R.drawable.bg_male_btn);
        } else {
            item.contactInfoHolder.setRightButtonVisibility(View.GONE);
        }

        // Set even when the button is hidden. It posts a PersonActionEvent with the person's id
        // and detail.
        item.contactInfoHolder.setRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String personId = personDetail.id;
                BusProvider.postOnMain(new PersonActionEvent(personId, personDetail));
            }
        });
    }

    public void setMemberInfoMap(HashMap<String, PersonBrief> memberInfoMap) {
        this.memberInfoMap = memberInfoMap;
    }

    public void setSelectedPersons(List<PersonDetail> mSelectedPersons) {
        this.selectedPersons = mSelectedPersons;
    }


    public void setShowCheck(boolean showCheck) {
        this.showCheck = showCheck;
    }


    public void setShowSectionHeader(boolean showSectionHeader) {
        this.showSectionHeader = showSectionHeader;
    }

    /**
     * Moves mCursor to the given row and converts it to a PersonDetail. A negative position or a
     * missing cursor gives null.
     */
    @Override
    public Object getItem(int position) {
        if (position < 0 || mCursor == null) {
            return null;
        }

        mCursor.moveToPosition(position);
        return PersonCacheHelper.getInstance().cursorToBrief(mCursor);
    }


    /**
     * Returns the first row matching the section, trying earlier sections when none matches. A '#'
     * section needs a sortLetter starting with '#'; a letter section takes the first row whose
     * first character is at or after that letter. Example: with sections "ABC#" and position 1
     * ('B'), rows A then C return the C row. The result is -1 when there are no letters, no cursor
     * or no match.
     */
    @Override
    public int getPositionForSection(int sectionPosition) {
        if (TextUtils.isEmpty(sectionLetters)) {
            return -1;
        }
        if (mCursor == null) {
            return -1;
        }
        int i = 0;
        for (i = sectionPosition; i >= 0; i--) {
            mCursor.moveToPosition(-1);
            while (mCursor.moveToNext()) {
                int position = mCursor.getPosition();
                String sortLetter = PersonCacheHelper.getInstance().getStringColumn(mCursor, "sortLetter");
                // Rows with an empty sortLetter, or one equal to
                // OutSideFriendsActivity.unactiveTip, are never matched.
                if (StringUtils.isEmptyStr(sortLetter) || sortLetter.equals(OutSideFriendsActivity.unactiveTip)) {
                    continue;
                }
                char sectionL = sectionLetters.charAt(i);
                char sortL = sortLetter.charAt(0);
                if (sectionL == '#') {
                    if (sortL == sectionLetters.charAt(i)) {
                        return position;
                    }
                } else {
                    if (isCharAtLeast(sortL, sectionLetters.charAt(i))) {
                        return position;
                    }
                }
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int pos) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        String[] sections = new String[sectionLetters.length()];
        for (int i = 0; i < sectionLetters.length(); i++) {
            sections[i] = String.valueOf(sectionLetters.charAt(i));
        }
        return sections;
    }


    /**
     * getPositionForSection indexes this string by section position, so positions must stay below
     * its length.
     */
    public void setSectionLetters(String sectionLetters) {
        this.sectionLetters = sectionLetters;
    }


    public void setShowContactInfo(boolean showContactInfo) {
        this.showContactInfo = showContactInfo;
    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = mInflater.inflate(R.layout.common_member_item, parent, false);
        return view;
    }


}
