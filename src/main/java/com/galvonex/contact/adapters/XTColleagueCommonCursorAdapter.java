/*
 * Binds contact rows from a database cursor into a list. Each row is turned into a PersonDetail
 * through PersonCacheHelper and drawn into a shared row layout: name, avatar, job title or
 * company, badge and flags. Setters pick the display mode before binding: multi-select check
 * boxes, letter headers, a remind-register button for external contacts, and what the second line
 * shows. When letters are shown, each bind reads the row above on the cursor to decide whether
 * this row needs a header. The SectionIndexer methods map a letter of sectionLetters to the first
 * matching cursor row. The remind button sends a network request and stores the result in the
 * local cache.
 */
package com.galvonex.contact.adapters;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.jgxxjs.yzj.R;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.fragment.OutSideFriendsActivity;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.V9LoadingDialog;
import com.dornemex.eas.eclite.message.openserver.AddOrgMembersResponse;
import com.dornemex.eas.eclite.message.openserver.RemindSmsReq;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.net.NetClient;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.dornemex.eas.eclite.ui.async.NetCallback;
import com.dornemex.eas.eclite.ui.utils.DateUtil;
import com.dornemex.eas.eclite.ui.utils.ToastUtils;
import com.galvonex.ui.common.CommonListItem;
import com.galvonex.ui.common.ContactInfoHolder;
import com.galvonex.ui.common.IndexItemHolder;
import com.galvonex.utils.SpaceUserSyncer;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：通用联系人列表Adapter
 */
public class XTColleagueCommonCursorAdapter extends CursorAdapter implements SectionIndexer {

    /**
     * Picks the divider's left inset when divider padding is enabled. WITH_CHECKBOX indents it
     * past the check box; DEFAULT leaves the padding as it is.
     */
    public enum DividerType {
        // 带打勾框的
        WITH_CHECKBOX,
        // 默认
        DEFAULT
    }

    private LayoutInflater mInflater;
    // 是否显示首字母标题
    private boolean showSortLetter = false;
    // 是否多选
    private boolean multiSelect = false;
    private List<PersonDetail> personList;
    /**
     * Persons drawn with a checked box in multi-select mode, matched with contains.
     */
    private List<PersonDetail> checkedPersons;
    // 是否允许divider有padding
    private boolean dividerPaddingEnabled = false;
    // 部分被选中的联系人列表
    private List<PersonDetail> selectedPersons;
    // 加载Dialog
    private V9LoadingDialog loadingDialog = null;
    private Context mContext;
    // 是否显示职称（显示在第二行）
    private boolean showJobTitle = false;
    // 是否显示合作提醒注册按钮
    private boolean showRemindButton = false;
    // 是否显示合作企业（显示在第二行）
    private boolean showCompany = false;
    // 部分被选中的联系人个数
    private ArrayList<String> selectedIds;
    // 传入的首字母表，例如：A-Z#
    private String sectionLetters = "";
    // 为true时标题显示英文索引
    private boolean sectionTitleVisible = false;
    /**
     * The avatar is shown unless turned off through setShowAvatar.
     */
    private boolean showAvatar = true;
    private boolean showExtFriendFlag = true;
    private List<String> numberList;
    /**
     * Scratch state for the header decision. During each bind it holds the cursor being bound and
     * the person one row above.
     */
    private Cursor previousCursor;
    private PersonDetail previousPerson;
    private DividerType dividerType = DividerType.DEFAULT;

    /**
     * Starts with no cursor and without auto-requery, so rows appear only once a cursor is handed
     * to the adapter. The lists are kept by reference, so later changes by the caller show on the
     * next bind.
     */
    public XTColleagueCommonCursorAdapter(Context context,
                                          List<PersonDetail> personList,
                                          List<PersonDetail> checkedPersons,
                                          boolean showSortLetter,
                                          boolean multiSelect) {
        super(context, null, false);
        this.mContext = context;
        this.personList = personList;
        this.checkedPersons = checkedPersons;
        this.showSortLetter = showSortLetter;
        this.multiSelect = multiSelect;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Holds every view of one row. The contact item and the letter header come from the same row
     * layout, so a row can show a header above its contact.
     */
    private class ColleagueViewHolder {
        /**
         * R.id.common_list_item
         */
        private CommonListItem listItem;
        /**
         * R.id.iv_listview_divider
         */
        private ImageView dividerView;

        private View noRecentLayout;

        /**
         * R.id.common_no_data_hint
         */
        private TextView noDataHint;

        /**
         * R.id.common_list_item
         */
        private ContactInfoHolder contactInfoHolder;

        /**
         * R.id.title_item
         */
        private CommonListItem titleItem;
        /**
         * R.id.title_item 的小标题
         */
        private IndexItemHolder smallTitleHolder;

        public ColleagueViewHolder(View convertView) {
            noDataHint = (TextView) convertView.findViewById(R.id.common_no_data_hint);
            noRecentLayout = convertView.findViewById(R.id.no_recent_contact_data_layout);
            dividerView = (ImageView) convertView.findViewById(R.id.iv_listview_divider);
            listItem = (CommonListItem) convertView.findViewById(R.id.common_list_item);
            // The contact parts and the header title come from the custom items, so the row layout
            // must contain both common_list_item and title_item.
            contactInfoHolder = listItem.getContactInfoHolder();
            titleItem = (CommonListItem) convertView.findViewById(R.id.title_item);
            smallTitleHolder = titleItem.getSmallTitleHolder();
        }
    }

    /**
     * Decides whether a person's check box is drawn as disabled. selectedPersons is used whenever
     * it is non-empty. selectedIds is checked against person.id only when selectedPersons is null
     * or empty, so the two lists are never combined. For example, with selectedPersons empty and
     * selectedIds holding the person's id, the result is true.
     */
    private boolean isSelected(PersonDetail person) {
        if (selectedPersons != null && selectedPersons.size() > 0) {
            if (selectedPersons.contains(person)) {
                return true;
            }
        } else {
            if (selectedIds != null && selectedIds.size() > 0) {
                if (selectedIds.contains(person.id)) {
                    return true;
                }
            }
        }
        return false;
    }

    // 发送提醒注册请求
    private void sendRemind(final PersonDetail p, final TextView tvRemind) {
        // A new dialog replaces loadingDialog on every call. Touching outside does not close it,
        // so it stays until the response handler dismisses it.
        loadingDialog = new V9LoadingDialog(mContext, R.style.v9DialogStyle);
        loadingDialog.setMessage(mContext.getString(R.string.contact_extfriend_sending_remind_register_please_waiting));
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
        // The request carries only the person's id.
        RemindSmsReq req = new RemindSmsReq();
        req.personId = p.id;
        NetClient.execute(req, new AddOrgMembersResponse(), new NetCallback() {
            public void handleResponse(final NetResponse response) {
                if (response.isOk()) {
                    AnalyticsUtils.trackEvent("exfriend_Reminder_activation");
                    // Storing today's date and saving it to the cache lets bindPersonView show the
                    // button as already reminded when the row is bound again on the same day.
                    p.remindRegisterTime = DateUtil.currentDate();
                    PersonCacheHelper.getInstance().save(p);
                    tvRemind.setText(R.string.contact_have_reminded);
                    tvRemind.setClickable(false);
                    tvRemind.setEnabled(false);
                    tvRemind.setTextColor(mContext.getResources().getColor(R.color.fc2));
                    tvRemind.setBackgroundResource(R.drawable.transparent_background);
                } else {
                    String errorMsg = response.getError();
                    // Error code 100 updates the cache and the button the same way success does,
                    // but it still shows a toast with the server's message.
                    if (response.getErrorCode() == 100) {
                        p.remindRegisterTime = DateUtil.currentDate();
                        // 更新本地数据库
                        PersonCacheHelper.getInstance().save(p);
                        tvRemind.setText(mContext.getString(R.string.contact_have_reminded));
                        tvRemind.setClickable(false);
                        tvRemind.setEnabled(false);
                        tvRemind.setTextColor(mContext.getResources().getColor(R.color.fc2));
                        tvRemind.setBackgroundResource(R.drawable.transparent_background);
                    }
                    // Falls back to a generic server-error text when the response has no message.
                    if (StringUtils2.isEmpty(errorMsg)) {
                        errorMsg = ResourceUtils.getString(R.string.request_server_error);
                    }
                    ToastUtils.showToast(mContext, errorMsg);
                }
                // The dialog is dismissed after both outcomes.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onResponse(Object result) {
                handleResponse((NetResponse) result);
            }
        });
    }

    /**
     * 绑定联系人view
     *
     * @param holder
     * @param person
     */
    private void bindPersonView(final ColleagueViewHolder holder, final PersonDetail person,
                                int position, final Cursor cursor) {
        // A missing or empty cursor leaves the row as it is.
        if (cursor == null || cursor.getCount() <= 0) {
            return;
        }
        final int total = cursor.getCount();
        String name = "";
        String jobTitle;
        holder.listItem.setVisibility(View.VISIBLE);
        holder.noRecentLayout.setVisibility(View.GONE);
        // 重置第三行状态
        holder.contactInfoHolder.setThirdTextVisibility(View.GONE);
        // A person who has not opened an account shows the remark name when one is set, otherwise
        // the real name. An opened person always shows the real name.
        if (!person.hasOpened()) {
            name = person.name;
            if (person.hasOpened()) {
                name = "";
            } else if (!StringUtils2.isEmpty(person.remark_name)) {
                name = person.remark_name;
            } else {
                name = person.name;
            }
        } else {
            name = person.name;
        }
        // The photo URL gets the size parameter 180 appended. The avatar is loaded even when
        // showAvatar hides it.
        final String headPicUrl = ImageLoaderUtils.appendSpecParam(person.photoUrl, 180);
        holder.contactInfoHolder.setAvatarVisibility(showAvatar ? View.VISIBLE : View.GONE);
        holder.contactInfoHolder.loadPeopleAvatar(headPicUrl, person.workStatus);
        if (showSortLetter) {
            if (total > 0) {
                // previousCursor is the same object as cursor, so moveToPrevious moves the cursor
                // being bound back one row. previousPerson stays null on the first row, which has
                // no row above.
                previousCursor = cursor;
                previousPerson = null;
                if (previousCursor.moveToPrevious()) {
                    previousPerson = PersonCacheHelper.getInstance().cursorToBrief(previousCursor);
                }
                // Example with letters A, A, B. Row 0 always shows header A. Row 1 has the same
                // letter as the row above and hides its header. Row 2 is the last row and differs
                // from A, so it shows header B. A one-row list always shows its header.
                if (total == 1 || position == 0) {
                    holder.titleItem.setVisibility(View.VISIBLE);
                    holder.smallTitleHolder.setTitle(person.sortLetter);
                } else {

                    if (position >= 1 && position < total - 1) {
                        if (previousPerson != null
                                && !person.sortLetter.equals(previousPerson.sortLetter)) {
                            holder.titleItem.setVisibility(View.VISIBLE);
                            holder.smallTitleHolder.setTitle(person.sortLetter);
                        } else {
                            holder.titleItem.setVisibility(View.GONE);
                        }
                    } else if (position == total - 1) {
                        // The last row hides its header when no previous person was read or when
                        // it has the previous row's letter. TextUtils.equals also handles null
                        // letters.
                        if (previousPerson == null
                                || TextUtils.equals(person.sortLetter, previousPerson.sortLetter)) {
                            holder.titleItem.setVisibility(View.GONE);
                        } else {
                            holder.titleItem.setVisibility(View.VISIBLE);
                            holder.smallTitleHolder.setTitle(person.sortLetter);
                        }

                    }

                }
                // Every row except the last gets a divider.
                if (position != total - 1) {
                    holder.dividerView.setVisibility(View.VISIBLE);
                } else {
                    holder.dividerView.setVisibility(View.GONE);
                }
            } else {
                holder.titleItem.setVisibility(View.GONE);
                holder.dividerView.setVisibility(View.GONE);
            }
            // The remind button is only for external contacts who have not opened an account, and
            // only when the caller turned it on. This check runs only when letters are shown.
            if (showRemindButton && person.isExtPerson() && !person.hasOpened()) {
                holder.contactInfoHolder.setRightButtonVisibility(View.VISIBLE);
                // If remindRegisterTime equals today's date, as written by sendRemind, the person
                // was already reminded today, and the button becomes a disabled, transparent
                // label.
                if (DateUtil.currentDate().equals(person.remindRegisterTime)) {
                    holder.contactInfoHolder
                            .setRightButtonText(mContext.getString(R.string.contact_have_reminded));
                    holder.contactInfoHolder.setRightButtonEnabled(false);
                    holder.contactInfoHolder.setRightButtonClickable(false);
                    holder.contactInfoHolder.setRightButtonTextColor(mContext.getResources()
                            .getColor(R.color.fc2));
                    holder.contactInfoHolder
                            .setRightButtonBackground(R.drawable.transparent_background);

                } else {
                    holder.contactInfoHolder
                            .setRightButtonText(mContext.getString(R.string.contact_extfriend_remind_registe));
                    holder.contactInfoHolder.setRightButtonEnabled(true);
                    holder.contactInfoHolder.setRightButtonClickable(true);
                    holder.contactInfoHolder.setRightButtonTextColor(mContext.getResources()
                            .getColor(R.color.fc6));
                    holder.contactInfoHolder.setRightButtonBackground(R.drawable.v10_btn2_selector);
                }

                //如果是多选状态,无论任何情况都隐藏右侧的已提醒或提醒注册按钮
                if (!multiSelect) {
                    holder.contactInfoHolder.setRightButtonVisibility(View.VISIBLE);
                } else {
                    holder.contactInfoHolder.setRightButtonVisibility(View.GONE);
                }
            } else {
                holder.contactInfoHolder.setRightButtonVisibility(View.GONE);
            }
        } else {
            holder.titleItem.setVisibility(View.GONE);
            holder.dividerView.setVisibility(View.GONE);
        }
        // divider padding设置
        if (dividerPaddingEnabled) {
            // Only WITH_CHECKBOX sets a padding; DEFAULT leaves the divider's current padding.
            switch (dividerType) {
                case WITH_CHECKBOX:
                    holder.dividerView.setPadding(mContext.getResources().getDimensionPixelOffset(R.dimen.list_divider_padding_left_49dp), 0, 0, 0);
                    break;
                case DEFAULT:
                    break;
            }
        }

        // 设置勾选状态
        if (multiSelect) {
            // The box first reflects checkedPersons, then isSelected overrides it with the
            // disabled image. A person found by both is drawn as disabled.
            holder.contactInfoHolder.setLeftCheckVisibility(View.VISIBLE);
            if (checkedPersons != null && checkedPersons.contains(person)) {
                holder.contactInfoHolder.setLeftCheckImageRes(R.drawable.common_select_check);
            } else {
                holder.contactInfoHolder.setLeftCheckImageRes(R.drawable.common_select_uncheck);
            }
            if (isSelected(person)) {
                holder.contactInfoHolder.setLeftCheckImageRes(R.drawable.common_btn_check_disable);
            }
        } else {
            // Outside multi-select, a non-public account whose manager value is 1 shows the
            // manager icon on the third line, and the check box is hidden.
            if (!person.isPublicAccount() && person.manager == 1) {
                holder.contactInfoHolder.setThirdTextVisibility(View.VISIBLE);
                holder.contactInfoHolder.setManagerIconVisibility(View.VISIBLE);
            } else {
                holder.contactInfoHolder.setThirdTextVisibility(View.GONE);
                holder.contactInfoHolder.setManagerIconVisibility(View.GONE);
            }

            holder.contactInfoHolder.setLeftCheckVisibility(View.GONE);
        }
        // A null, empty or literal "null" name becomes an empty string. Any other name is trimmed
        // before it is shown.
        if (!StringUtils2.isNotEmpty(name)
                || "null".equals(name)) {
            name = "";
        }
        else {
            name = name.trim();
        }
        holder.contactInfoHolder.setFirstLineTextOrEmpty(name);
        // 第二行显示职位或公司名
        if (person != null && (showJobTitle || showCompany)) {
            holder.contactInfoHolder.setSecondLineVisibility(View.VISIBLE);
            jobTitle = person.jobTitle;
            if (showCompany) {
                jobTitle = person.company_name;
            }

            // An empty value shows a placeholder text unless the person falls under the exception
            // below, in which case the line is hidden.
            if (StringUtils2.isEmpty(jobTitle)) {
                // 特定账号或用户设置了不展示职位时隐藏第二行
                if ("XT-10000".equals(person.id) || person.isNotShowJob) {
                    holder.contactInfoHolder.setSecondLineVisibility(View.GONE);
                } else {
                    holder.contactInfoHolder.setSecondLineTextOrEmpty(mContext.getResources().getString(R.string.colleague_jobtitle_undefine));
                }
                // 清除认证标记
                if (showCompany) {
                    holder.contactInfoHolder.clearSecondLineDrawables();
                }
            } else {
                holder.contactInfoHolder.setSecondLineTextOrEmpty(jobTitle);
                // The authentication mark appears only next to a company name that passes
                // isExtPersonCompanyAuth. Every other case clears it, so recycled rows lose it.
                if (showCompany && person.isExtPersonCompanyAuth(person)) {
                    holder.contactInfoHolder.setSecondLineDrawableRes(R.drawable.authentication_tip_mark);
                } else {
                    holder.contactInfoHolder.clearSecondLineDrawables();
                }
            }
        } else {

            holder.contactInfoHolder.setSecondLineVisibility(View.GONE);
        }

        // 更新徽标
        holder.contactInfoHolder.updateBadge(holder.contactInfoHolder.badgeView,
                person,
                (int) mContext.getResources().getDimension(R.dimen.dimen_36));
        // A person whose identity_postion is "5" is drawn as a hint row instead of a contact, with
        // person.name as the hint text.
        if ("5".equals(person.identity_postion)) {
            holder.listItem.setVisibility(View.GONE);
            holder.noRecentLayout.setVisibility(View.VISIBLE);
            holder.noDataHint.setText(person.name);
            holder.noDataHint.setClickable(true);
        }
        // The listener is set again on every bind, so a recycled button reminds the person bound
        // now. In a personal space the click also syncs the space user status.
        holder.contactInfoHolder.setRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRemind(person, holder.contactInfoHolder.getRightButton());
                if (UserPrefs.isPersonalSpace()) {
                    SpaceUserSyncer.syncSpaceUserStatus("perspace_ext_contact_login");
                }
            }
        });
        // External contacts show the outside-friends icon unless it is turned off through
        // setShowExtFriendFlag.
        if (showExtFriendFlag && person.isExtPerson()) {
            holder.contactInfoHolder.setOutsideFriendsIconVisibility(View.VISIBLE);
        } else {
            holder.contactInfoHolder.setOutsideFriendsIconVisibility(View.GONE);
        }
    }

    /**
     * Compares char codes and is used by getPositionForSection. For example, 'C' against 'B' gives
     * true.
     */
    public static boolean isCharGreaterOrEqual(char x, char y) {
        return x >= y;
    }

    @Override
    public void bindView(View convertView, Context context, Cursor cursor) {
        ColleagueViewHolder holder = null;

        // newView attaches no holder, so the first bind of a new view creates one and stores it in
        // the tag.
        if (convertView.getTag() == null) {
            holder = new ColleagueViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ColleagueViewHolder) convertView.getTag();
        }

        // Switches the header to its English index only when enabled through setShowSectionHeader.
        if (sectionTitleVisible) {
            holder.smallTitleHolder.showEnglishIndex();
        }

        // CursorAdapter has already moved mCursor to this row before calling bindView, so it is
        // read at the row being bound.
        final PersonDetail person = PersonCacheHelper.getInstance().cursorToBrief(mCursor);

        bindPersonView(holder, person, cursor.getPosition(), cursor);

        convertView.setEnabled(false);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View convertView = mInflater.inflate(R.layout.v8_colleague_list_item, parent, false);
        return convertView;
    }

    public void setSelectedPersons(List<PersonDetail> selectedPersons) {
        this.selectedPersons = selectedPersons;
    }

    public void setShowSectionHeader(boolean visible) {
        this.sectionTitleVisible = visible;
    }

    public void setDividerPaddingEnabled(boolean enabled) {
        dividerPaddingEnabled = enabled;
    }

    @Override
    public Object getItem(int position) {
        // Moves the shared cursor to the requested position as a side effect. A negative position
        // or no cursor gives null.
        if (position >= 0 && mCursor != null) {
            mCursor.moveToPosition(position);
            return PersonCacheHelper.getInstance().cursorToBrief(mCursor);
        }
        return null;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Gives -1 when no letters are set or no cursor is attached. sectionIndex must be less
        // than the length of sectionLetters.
        if (TextUtils.isEmpty(sectionLetters) || mCursor == null) {
            return -1;
        }
        int i = sectionIndex;
        char firstChar = 0;
        // Starts at the requested letter and steps back one letter per pass, rescanning the whole
        // cursor from the top each time. Rows with no letter or with the inactive-contact marker
        // are skipped. For '#' the first row starting with '#' wins; for any other letter the
        // first row whose first character is at or after that letter wins. Example with letters
        // "ABC" and rows A, C: index 1 ('B') passes over row 0 and returns 1, since 'C' >= 'B'.
        while (i >= 0) {
            mCursor.moveToPosition(-1);
            while (mCursor.moveToNext()) {
                final int position = mCursor.getPosition();
                String sortLetter = PersonCacheHelper.getInstance().getStringColumn(mCursor, "sortLetter");
                if (StringUtils2.isEmpty(sortLetter))
                    continue;
                if (sortLetter.equals(OutSideFriendsActivity.unactiveTip)) {
                    continue;
                } else {
                    firstChar = sectionLetters.charAt(i);
                    char thatChar = sortLetter.charAt(0);
                    if (firstChar == '#') {
                        if (thatChar == sectionLetters.charAt(i))
                            return position;
                    } else if (isCharGreaterOrEqual(thatChar, sectionLetters.charAt(i))) {
                        return position;
                    }
                }
            }
            i--;
        }
        // Reached when no pass found a row, down to the first letter.
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position reports section 0.
        return 0;
    }

    @Override
    public Object[] getSections() {
        // Makes one single-character string for each letter of sectionLetters, in order. An empty
        // string gives an empty array.
        String[] sections = new String[sectionLetters.length()];
        for (int i = 0; i < sectionLetters.length(); i++)
            sections[i] = String.valueOf(sectionLetters.charAt(i));
        return sections;
    }

    /**
     * The letters are read one character at a time, so each section is exactly one character.
     */
    public void setSelectedSection(String sectionLetters) {
        this.sectionLetters = sectionLetters;
    }

    public void setShowRemindButton(boolean showRemindButton) {
        this.showRemindButton = showRemindButton;
    }

    public void setShowCompanyName(boolean showCompany) {
        this.showCompany = showCompany;
    }

    public void setPersonList(List<PersonDetail> personList) {
        this.personList = personList;
    }

    public void setNumberList(List<String> numberList) {
        this.numberList = numberList;
    }

    public void setShowAvatar(boolean showAvatar) {
        this.showAvatar = showAvatar;
    }

    public void setShowExtFriendFlag(boolean showExtFriendFlag) {
        this.showExtFriendFlag = showExtFriendFlag;
    }

    public void setSelectedIds(ArrayList<String> selectedIds) {
        this.selectedIds = selectedIds;
    }
}
