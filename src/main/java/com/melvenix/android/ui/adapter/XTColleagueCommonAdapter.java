/*
 * ListView adapter over a PersonDetail list that also acts as a SectionIndexer, with sections
 * taken from the characters of sectionLetters. getView inflates or reuses a row and passes it to
 * bindItem, which sets every part of the row: name, avatar, alphabetical headers, a
 * remind-to-register button for external contacts, a select check, a job or company line, badge,
 * group tag and PC online icon. Tapping the remind button calls sendRemindRegister, which shows a
 * loading dialog and sends a RemindSmsReq through NetClient. On success, or on error code 100, it
 * stamps today's date on the person, saves the person to PersonCacheHelper and turns the button
 * into a disabled reminded label. The person lists are kept by reference, and the setters do not
 * notify the list.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.ui.fragment.OutSideFriendsActivity;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.V9LoadingDialog;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.message.openserver.AddOrgMembersResponse;
import com.dornemex.eas.eclite.message.openserver.RemindSmsReq;
import com.dornemex.eas.eclite.model.Group;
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

import java.util.List;

/**
 * 提供通用的人员显示，显示人员列表
 *
 */
public class XTColleagueCommonAdapter extends BaseAdapter implements SectionIndexer {

    private Context mContext;
    private List<PersonDetail> persons;
    /**
     * Selection is tested with contains, so it depends on PersonDetail's equals.
     */
    private List<PersonDetail> selectedPersons;
    private boolean showSectionTitle = false;
    // view model（选中模式）
    private boolean selectMode = false;
    private boolean showDividerPadding = false;
    /**
     * Shared by all remind requests; each send replaces it with a new dialog, and onResult
     * dismisses whatever dialog this field holds at that moment.
     */
    private V9LoadingDialog loadingDialog = null;
    private boolean showJobTitle = false;
    private boolean showRemindRegister = false;
    private boolean showCompanyName = false;
    /**
     * Each character is one section: getSections splits it, and getPositionForSection indexes into
     * it, so it must cover every section index the fast scroller may pass.
     */
    private String sectionLetters = "";
    private boolean showSectionIndex = false;

    public enum DividerType {
        WITH_CHECKBOX, DEFAULT
    }

    /**
     * Only takes effect together with showDividerPadding, which then gives the divider a left
     * padding.
     */
    private DividerType dividerType = DividerType.DEFAULT;

    public XTColleagueCommonAdapter(Context context, List<PersonDetail> persons,
            List<PersonDetail> selectedPersons, boolean isShowSectionTitle, boolean isSelectMode) {
        this.mContext = context;
        this.persons = persons;
        this.selectedPersons = selectedPersons;
        this.showSectionTitle = isShowSectionTitle;
        this.selectMode = isSelectMode;
    }

    /**
     * Fills one recycled row; every view it might hide or change is set again on each call so
     * nothing carries over from the person previously shown in that row.
     */
    private void bindItem(final ColleagueViewHolder holder, final PersonDetail person,
            int position) {
        // Resets the list item and hint layout, because a row last used for a placeholder person
        // (identity_postion "5") had them swapped.
        holder.commonListItem.setVisibility(View.VISIBLE);
        holder.noRecentContactLayout.setVisibility(View.GONE);
        holder.contactInfoHolder.setThirdTextVisibility(View.GONE);
        String name = "";

        // Persons who have not opened their account show remark_name when it is non-empty, and
        // name otherwise; opened persons always show name.
        if (!person.hasOpened()) {
            if (person.hasOpened()) {
                // 设置为空
                name = "";
            } else if (!StringUtils2.isEmpty(person.remark_name)) {
                name = person.remark_name;
            } else {
                name = person.name;
            }
        } else {
            name = person.name;
        }

        String photoUrl = person.photoUrl;

        // 设置图片
        photoUrl = ImageLoaderUtils.appendSpecParam(photoUrl, 180);
        holder.contactInfoHolder.loadPeopleAvatar(photoUrl, person.workStatus);
        // A header appears at position 0 and wherever sortLetter differs from the previous
        // person's, compared with TextUtils.equals so two nulls count as equal. For letters A, A,
        // B the headers show at positions 0 and 2, and the divider is hidden only under the last
        // row.
        if (showSectionTitle) {
            if (persons.size() > 0) {
                if (persons.size() == 1 || position == 0) {
                    holder.titleItem.setVisibility(View.VISIBLE);
                    holder.smallTitleHolder.setTitle(persons.get(position).sortLetter);
                } else if (position >= 1 && position < persons.size()) {
                    if (TextUtils.equals(persons.get(position).sortLetter,
                            persons.get(position - 1).sortLetter)) {
                        holder.titleItem.setVisibility(View.GONE);
                    } else {
                        holder.titleItem.setVisibility(View.VISIBLE);
                        holder.smallTitleHolder.setTitle(persons.get(position).sortLetter);
                    }
                }
                if (position != persons.size() - 1) {
                    holder.dividerView.setVisibility(View.VISIBLE);
                } else {
                    holder.dividerView.setVisibility(View.GONE);
                }
            } else {
                holder.titleItem.setVisibility(View.GONE);
                holder.dividerView.setVisibility(View.GONE);
            }

            // The button appears only when reminders are enabled and the person is external and
            // has not opened an account.
            if (showRemindRegister && person.isExtPerson() && !person.hasOpened()) {
                holder.contactInfoHolder.setRightButtonVisibility(View.VISIBLE);
                // remindRegisterTime equal to today's currentDate means a reminder was already
                // sent today, so the button becomes a disabled label; a stamp from an earlier day
                // brings the active button back.
                if (DateUtil.currentDate().equals(person.remindRegisterTime)) {
                    holder.contactInfoHolder.setRightButtonText(
                            mContext.getString(R.string.contact_have_reminded));
                    holder.contactInfoHolder.setRightButtonEnabled(false);
                    holder.contactInfoHolder.setRightButtonClickable(false);
                    holder.contactInfoHolder.setRightButtonTextColor(
                            mContext.getResources().getColor(R.color.fc2));
                    holder.contactInfoHolder
                            .setRightButtonBackground(R.drawable.transparent_background);
                } else {
                    holder.contactInfoHolder.setRightButtonText(
                            mContext.getString(R.string.contact_extfriend_remind_registe));
                    holder.contactInfoHolder.setRightButtonEnabled(true);
                    holder.contactInfoHolder.setRightButtonClickable(true);
                    holder.contactInfoHolder
                            .setRightButtonTextColor(mContext.getResources().getColor(R.color.fc6));
                    holder.contactInfoHolder.setRightButtonBackground(R.drawable.v10_btn2_selector);
                }
                // 若是选择模式，不显示 再次提醒
                if (!selectMode) {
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

        // Applies the 49dp left divider padding only in checkbox divider mode.
        if (showDividerPadding && dividerType == DividerType.WITH_CHECKBOX) {
            int paddingLeft = mContext.getResources()
                    .getDimensionPixelOffset(R.dimen.list_divider_padding_left_49dp);
            holder.dividerView.setPadding(paddingLeft, 0, 0, 0);
        }

        // In select mode the check starts unchecked, turns checked when the person is in
        // selectedPersons, and is replaced by the disabled icon when isShowInSelectViewBottm is
        // false, whether or not the person is selected.
        if (selectMode) {
            holder.contactInfoHolder.setLeftCheckVisibility(View.VISIBLE);
            int resId = R.drawable.common_select_uncheck;
            if (selectedPersons != null) {
                if (selectedPersons.contains(person)) {
                    resId = R.drawable.common_select_check;
                }
            }
            holder.contactInfoHolder.setLeftCheckImageRes(resId);
            if (!person.isShowInSelectViewBottm) {//this person can not be selected again
                holder.contactInfoHolder.setLeftCheckImageRes(R.drawable.common_btn_check_disable);
            }

        } else {
            // Manager marks appear only outside select mode, for non-public accounts whose manager
            // value is exactly 1.
            if (!person.isPublicAccount() && person.manager == 1) {
                holder.contactInfoHolder.setThirdTextVisibility(View.VISIBLE);
                holder.contactInfoHolder.setManagerIconVisibility(View.VISIBLE);
            } else {
                holder.contactInfoHolder.setThirdTextVisibility(View.GONE);
                holder.contactInfoHolder.setManagerIconVisibility(View.GONE);
            }
            holder.contactInfoHolder.setLeftCheckVisibility(View.GONE);
        }
        // 设置名称
        if (StringUtils2.isNotEmpty(name) && !"null".equals(name)) {
            holder.contactInfoHolder.setFirstLineTextOrEmpty(name.trim());
        } else {
            holder.contactInfoHolder.setFirstLineTextOrEmpty("");
        }

        // The company name takes priority over the job title when both flags are on. An empty
        // value hides the line for id "XT-10000" or persons flagged isNotShowJob, and otherwise
        // shows the colleague_jobtitle_undefine text.
        if (showJobTitle || showCompanyName) {
            holder.contactInfoHolder.setSecondLineVisibility(View.VISIBLE);

            // 设置职位或公司名
            String positon = person.jobTitle;
            if (showCompanyName) {
                positon = person.company_name;
            }
            if (StringUtils2.isEmpty(positon)) {
                // 特定账号或隐藏岗位时不显示职位
                if ("XT-10000".equals(person.id) || person.isNotShowJob) {
                    holder.contactInfoHolder.setSecondLineVisibility(View.GONE);
                } else {
                    String undefine = mContext.getResources()
                            .getString(R.string.colleague_jobtitle_undefine);
                    holder.contactInfoHolder.setSecondLineTextOrEmpty(undefine);
                }
                if (showCompanyName) {
                    holder.contactInfoHolder.clearSecondLineDrawables();
                }
            } else {
                holder.contactInfoHolder.setSecondLineTextOrEmpty(positon);
                // The authentication mark is drawn only when the line shows a company name and the
                // person passes isExtPersonCompanyAuth.
                if (showCompanyName && person.isExtPersonCompanyAuth(person)) {//外部联系人企业认证标识
                    holder.contactInfoHolder
                            .setSecondLineDrawableRes(R.drawable.authentication_tip_mark);
                } else {
                    holder.contactInfoHolder.clearSecondLineDrawables();
                }
            }
        } else {
            holder.contactInfoHolder.setSecondLineVisibility(View.GONE);
        }

        com.melvenix.android.ui.view.BadgeView iconView = holder.contactInfoHolder.badgeView;
        // The badge size comes from dimen_36, converted to pixels and truncated to int.
        holder.contactInfoHolder
                .updateBadge(iconView, person, (int) mContext.getResources()
                        .getDimension(R.dimen.dimen_36));

        // 若无联系人
        if ("5".equals(person.identity_postion)) {
            // Such a placeholder entry replaces the whole list item with the hint layout and uses
            // its name field as the hint text.
            holder.commonListItem.setVisibility(View.GONE);
            holder.noRecentContactLayout.setVisibility(View.VISIBLE);
            holder.emptyHintView.setText(person.name);
            holder.emptyHintView.setClickable(true);
        }

        // Set again on every bind so the listener refers to this row's current person and button;
        // in personal space the tap also syncs the space user status.
        holder.contactInfoHolder.setRightButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendRemindRegister(person, holder.contactInfoHolder.getRightButton());
                if (UserPrefs.isPersonalSpace()) {
                    SpaceUserSyncer.syncSpaceUserStatus("perspace_ext_contact_login");
                }
            }
        });
        boolean isExtPerson = person.isExtPerson();
        // Looks up a cached Group with the person's id; if one exists, its groupClass is shown as
        // a tag, and otherwise the outside-friends icon is shown.
        if (isExtPerson) {
            Group group = Cache.loadGroup(person.id);
            if (group != null) {
                holder.contactInfoHolder.setGroupTypeTag(group.groupClass, true);
            } else {
                holder.contactInfoHolder.setOutsideFriendsIconVisibility(View.VISIBLE);
            }
        } else {
            holder.contactInfoHolder.setOutsideFriendsIconVisibility(View.GONE);
        }

        // Both branches set the first-line drawable, so a recycled row loses a previous PC online
        // icon.
        boolean isPcOnLine = person.pcOnline;
        if (isPcOnLine) {
            holder.contactInfoHolder.setFirstLineDrawableRes(R.drawable.icon_pc_online);
        } else {
            holder.contactInfoHolder.clearFirstLineDrawables();
        }

    }

    /**
     * Sends a remind-to-register request for one person and updates the given button from the
     * result. The dialog cannot be dismissed by touching outside it, and it is closed at the end
     * of onResult for both outcomes.
     */
    private void sendRemindRegister(final PersonDetail detail, final TextView view) {
        loadingDialog = new V9LoadingDialog(mContext, R.style.v9DialogStyle);
        loadingDialog
                .setMessage(mContext.getString(R.string.contact_extfriend_sending_remind_register_please_waiting));
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();

        RemindSmsReq remindReq = new RemindSmsReq();
        remindReq.personId = detail.id;

        NetClient.execute(remindReq, new AddOrgMembersResponse(), new NetCallback<NetResponse>() {
            @Override
            public void onResult(NetResponse response) {
                // On success the date stamp is saved to the person cache, so later binds on the
                // same day show the reminded label.
                if (response.isOk()) {
                    // 发送成功
                    AnalyticsUtils.trackEvent("exfriend_Reminder_activation");
                    // 更新数据库
                    detail.remindRegisterTime = DateUtil.currentDate();
                    PersonCacheHelper.getInstance().save(detail);

                    view.setText(R.string.contact_have_reminded);
                    view.setClickable(false);
                    view.setEnabled(false);
                    view.setTextColor(mContext.getResources().getColor(R.color.fc2));
                    view.setBackgroundResource(R.drawable.transparent_background);

                } else {
                    String errorString = response.getError();
                    // Error code 100 gets the same stamp and disabled button as success, but still
                    // falls through to show the error toast.
                    if (response.getErrorCode() == 100) {// 已提醒
                        // 更新数据库
                        detail.remindRegisterTime = DateUtil.currentDate();
                        PersonCacheHelper.getInstance().save(detail);

                        view.setText(
                                mContext.getString(R.string.contact_have_reminded));
                        view.setClickable(false);
                        view.setEnabled(false);
                        view.setTextColor(mContext.getResources().getColor(R.color.fc2));
                        view.setBackgroundResource(R.drawable.transparent_background);
                    }
                    // Falls back to the request_server_error text when the server sent no message.
                    if (StringUtils2.isEmpty(errorString)) {
                        errorString = ResourceUtils
                                .getString2(R.string.request_server_error);
                    }
                    ToastUtils.showToastText(mContext, errorString);
                }
                // Checks isShowing so a dialog that is already closed is not dismissed a second
                // time.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });


    }

    /**
     * Compares UTF-16 code values, so 'C' against 'B' gives true and 'a' against 'Z' gives true as
     * well.
     */
    public static boolean isCharGreaterOrEqual(char letter1, char letter2) {
        return letter1 >= letter2;
    }

    public void setDividerType(DividerType dividerType) {
        this.dividerType = dividerType;
    }

    public void setShowSectionIndex(boolean showSectionIndex) {
        this.showSectionIndex = showSectionIndex;
    }

    public void setShowDividerPadding(boolean showDividerPadding) {
        this.showDividerPadding = showDividerPadding;
    }

    public void setShowJobTitle(boolean showJobTitle) {
        this.showJobTitle = showJobTitle;
    }

    @Override
    public int getCount() {
        // A null list counts as empty; getView reads persons directly, which is only reached for
        // positions below this count.
        return persons != null ? persons.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return persons != null ? persons.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getPositionForSection(int section) {

        // Tries the requested section and then each earlier one. For each, it returns the first
        // person whose sortLetter starts with exactly '#' for a '#' section, or with a character
        // at or above the section letter otherwise. Persons that are null, have no sortLetter or
        // carry unactiveTip are skipped. With sectionLetters "#ABC" and letters A, A, C, section 2
        // ('B') returns 2. This relies on persons being in ascending sortLetter order, and a
        // section index at or past the string's length throws StringIndexOutOfBoundsException.
        for (int i = section; i >= 0; i--) {
            for (int j = 0; j < getCount(); j++) {
                PersonDetail person = persons.get(j);
                if (person == null || StringUtils2.isEmpty(person.sortLetter)
                        || person.sortLetter.equals(OutSideFriendsActivity.unactiveTip)) {
                    continue;
                }

                char firstChar = person.sortLetter.charAt(0);
                if (sectionLetters.charAt(i) == '#') {
                    if (firstChar == sectionLetters.charAt(i)) {
                        return j;
                    }
                } else {
                    if (isCharGreaterOrEqual(firstChar, sectionLetters.charAt(i))) {
                        return j;
                    }
                }

            }
        }
        // Reached only when no section from the requested one down to 0 matches any person.
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        // Turns each section character into a one-character string, e.g. "#AB" becomes "#", "A",
        // "B"; the default empty string gives an empty array.
        String[] str = new String[sectionLetters.length()];
        for (int i = 0; i < sectionLetters.length(); i++) {
            str[i] = String.valueOf(sectionLetters.charAt(i));
        }
        return str;
    }

    /**
     * Caches the row's views; the contact info and small title holders come from the two
     * CommonListItem views once, when the row is first inflated.
     */
    private class ColleagueViewHolder {

        private CommonListItem commonListItem;
        private CommonListItem titleItem;
        private View noRecentContactLayout;
        private TextView emptyHintView;
        private ImageView dividerView;
        private ContactInfoHolder contactInfoHolder;
        private IndexItemHolder smallTitleHolder;

        public ColleagueViewHolder(View v) {
            emptyHintView = (TextView) v.findViewById(R.id.common_no_data_hint);
            noRecentContactLayout = v.findViewById(R.id.no_recent_contact_data_layout);
            dividerView = (ImageView) v.findViewById(R.id.iv_listview_divider);
            commonListItem = (CommonListItem) v.findViewById(R.id.common_list_item);
            contactInfoHolder = commonListItem.getContactInfoHolder();
            titleItem = (CommonListItem) v.findViewById(R.id.title_item);
            smallTitleHolder = titleItem.getSmallTitleHolder();
        }

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        View view = convertView;
        final PersonDetail person = persons.get(position);
        ColleagueViewHolder holder;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(R.layout.v8_colleague_list_item, arg2, false);
            holder = new ColleagueViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ColleagueViewHolder) view.getTag();
        }
        // Switches the header holder to its English index; nothing here switches it back on a
        // recycled row.
        if (showSectionIndex) {
            holder.smallTitleHolder.showEnglishIndex();
        }
        bindItem(holder, person, position);
        view.setEnabled(false);
        return view;
    }

    /**
     * Should be set before the fast scroller asks for sections, since both SectionIndexer methods
     * read this string directly.
     */
    public void setSectionLetters(String sectionLetters) {
        this.sectionLetters = sectionLetters;
    }
}
