/*
 * Turns a PersonInfo into display rows for a colleague profile: login and other contacts,
 * organization and job rows, leaders and assigned leaders. It also sends friendship, blacklist and
 * medal requests. Successful results go to one ColleagueModelListener, which is used without null
 * checks, so setListener must be called first. The list builders share a limit of three rows. When
 * not showing all, only the first three rows go out and the third marks where to expand. When
 * showing all of more than three, the last row is marked instead. The shared lists are cleared and
 * refilled on each load.
 */
package com.galvonex.ui.model;

import android.content.Context;
import android.text.TextUtils;

import com.jgxxjs.yzj.R;
import com.melvenix.android.domain.PersonInfo2;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.PersonInfo;
import com.dornemex.eas.eclite.model.publicaccount.PersonOrgInfo;
import com.galvonex.account.login.LoginContact;
import com.galvonex.contact.domain.BlackListSetInfo;
import com.galvonex.contact.request.GetBlackListSetInfoRequest;
import com.galvonex.contact.xtuserinfo.model.OrgInfoItem;
import com.galvonex.contact.xtuserinfo.model.UserInfoItem;
import com.galvonex.contact.xtuserinfo.userinfoprovider.XTUserInfoCommonViewProvider;
import com.galvonex.contact.xtuserinfo.userinfoprovider.XTUserInfoOrgInfoViewProvider;
import com.galvonex.contact2.MedalInfo;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.CreateFriendShipRequest;
import com.galvonex.request.DestoryFriendShipRequest;
import com.galvonex.request.GetMedalRequest;
import com.galvonex.utils.ContactUtils;

import java.util.ArrayList;
import java.util.List;

public class XTUserInfoColleagueModel {
    /**
     * This list is cleared and refilled by loadOrgInfo. When roleInfoStr is set, it ends with the
     * synthetic role entry.
     */
    public List<PersonOrgInfo> mPersonOrgInfo = new ArrayList<>();

    private Context context;
    private ColleagueModelListener listener;

    /**
     * Holds the ordered login contacts. Order is the nickname row, then phones, then emails. It is
     * cleared on each type 1 load.
     */
    private List<LoginContact> mLoginContacts = new ArrayList<>();

    /**
     * 其它联系方式
     */
    private List<LoginContact> otherContacts = new ArrayList<>();

    /**
     * A new list is built on each loadLoginContacts that has sources. That same list is what
     * onContacts receives.
     */
    private List<UserInfoItem> contactItems;
    private List<OrgInfoItem> orgItems = new ArrayList<>();

    /**
     * Finds the synthetic role entry by the fixed orgId that loadOrgInfo gives it. Null entries
     * are skipped.
     */
    private boolean hasRoleInfo(final List<PersonOrgInfo> mPersonOrgInfo) {
        for (final PersonOrgInfo info : mPersonOrgInfo) {
            if (info != null && TextUtils.equals(info.orgId, "personRoleInfoId20160825")) {
                return true;
            }
        }
        return false;
    }

    public XTUserInfoColleagueModel(Context context) {
        this.context = context;
    }

    /**
     * The call returns silently, with no request and no loading dialog, when the detail is null,
     * external, inactive or has no wbUserId.
     */
    public void deleteFriend(final PersonDetail detail) {
        if (detail == null || detail.isExtPerson() || !detail.isAcitived()
                || StringUtils2.isEmpty(detail.wbUserId)) {
            return;
        }
        LoadingDialogHelper.getInstance().showLoadingMessage(context,
                context.getString(R.string.userinfo_destory_friendship));
        DestoryFriendShipRequest request = new DestoryFriendShipRequest(new Response.ResponseCallback<Void>() {
            @Override
            protected void onSuccess(Void aVoid) {
                // 1 reports that the friendship was removed; addFriend reports 2. The listener is
                // notified before the loading dialog is dismissed.
                listener.onFriendshipChanged(1);
                LoadingDialogHelper.getInstance().dismissLoading();
            }

            @Override
            protected void onFail(NetworkException exception) {
                LoadingDialogHelper.getInstance().dismissLoading();
                ToastUtils2.showToast(context,
                        context.getString(R.string.userinfo_error_destory_friendship));
            }
        });
        request.setUser_id(detail.wbUserId);
        NetworkManager.getInstance().enqueue(request);
    }

    public void addFriend(final PersonDetail detail) {
        if (detail == null || detail.isExtPerson() || !detail.isAcitived()
                || StringUtils2.isEmpty(detail.wbUserId)) {
            return;
        }
        LoadingDialogHelper.getInstance().showLoadingMessage(context,
                context.getString(R.string.userinfo_create_friend));

        CreateFriendShipRequest req = new CreateFriendShipRequest(new Response.ResponseCallback<Void>() {
            @Override
            protected void onSuccess(Void aVoid) {
                listener.onFriendshipChanged(2);
                LoadingDialogHelper.getInstance().dismissLoading();
            }

            @Override
            protected void onFail(NetworkException exception) {
                LoadingDialogHelper.getInstance().dismissLoading();
                ToastUtils2.showToast(context,
                        context.getString(R.string.userinfo_error_create_friend));
            }
        });

        req.setUser_id(detail.wbUserId);
        NetworkManager.getInstance().enqueue(req);
    }

    /**
     * type 1 builds login contacts, and any other type uses the other contacts. Later, type 2
     * gives OtherContact rows, type 1 gives LoginContact rows, and any other value gives Default
     * rows.
     */
    public void loadLoginContacts(final PersonInfo info, int type, boolean isShowAll) {

        if (info == null)
            return;

        List<LoginContact> sources = new ArrayList<>();
        List<LoginContact> phones = new ArrayList<>();
        List<LoginContact> emails = new ArrayList<>();

        if (type == 1) {//登录联系方式
            mLoginContacts.clear();
            // A nickname row is added first, but only when userName and name are both set and
            // differ.
            if (!StringUtils2.isEmpty(info.userName)
                    && !StringUtils2.isEmpty(info.name) &&
                    !info.userName.equals(info.name)) {
                LoginContact loginC = new LoginContact();
                loginC.name = context.getString(R.string.contact_nickname);
                loginC.value = info.userName;
                loginC.type = "";
                mLoginContacts.add(loginC);
            }
            if (info.mLoginContacts != null) {
                for (int i = 0; i < info.mLoginContacts.size(); i++) {
                    LoginContact loginC = info.mLoginContacts.get(i);
                    if (loginC == null) {
                        continue;
                    }
                    // Type "P" entries go to phones, and all others, including untyped ones, go to
                    // emails. An entry matching defaultPhone or email is inserted at index 0, and
                    // entries with an empty value are dropped. For example, P:111 and P:222 with
                    // defaultPhone 222 give phones [222, 111].
                    if (!StringUtils2.isEmpty(loginC.type) && loginC.type.equals("P")) {//电话
                        //是默认联系方式，则放在第一个
                        if (!TextUtils.isEmpty(loginC.value) && !TextUtils.isEmpty(info.defaultPhone)
                                && loginC.value.equals(info.defaultPhone)) {
                            phones.add(0, loginC);
                        } else if (!TextUtils.isEmpty(loginC.value)) {
                            phones.add(loginC);
                        }
                    } else {
                        //是默认联系方式，则放在第一个
                        if (!TextUtils.isEmpty(loginC.value) && !TextUtils.isEmpty(info.email)
                                && loginC.value.equals(info.email)) {
                            emails.add(0, loginC);
                        } else if (!TextUtils.isEmpty(loginC.value)) {
                            emails.add(loginC);
                        }
                    }
                }

                if (!phones.isEmpty()) mLoginContacts.addAll(phones);
                if (!emails.isEmpty()) mLoginContacts.addAll(emails);
                // sources is filled only inside this branch. If info.mLoginContacts is null, a
                // lone nickname row never reaches sources, and the method returns before
                // onContacts.
                sources.addAll(mLoginContacts);
            }
        } else {
            otherContacts.clear();
            if (info.mOtherContacts != null) {
                otherContacts.addAll(info.mOtherContacts);
                sources.addAll(otherContacts);
            }
        }
        // With no sources, onContacts is not called and the previous contactItems stay as they
        // were.
        if (sources.isEmpty())
            return;

        int size = sources.size();
        contactItems = new ArrayList<>();
        for (int i = 0; i < sources.size(); i++) {
            // Every row is kept when isShowAll is set or there are at most three sources.
            // Otherwise only indices 0 to 2 are kept; for example, five sources give rows 0, 1 and
            // 2.
            if (isShowAll || size <= 3 || (i < 3)) {
                LoginContact contact = sources.get(i);
                if (contact == null) {
                    continue;
                }

                // A row is built when the contact has a value, or when it is the remarks row, even
                // if its value is empty.
                if (!StringUtils2.isEmpty(contact.value)
                        || TextUtils.equals(contact.name, ResourceUtils.getString2(R.string.user_info_remarks))) {
                    UserInfoItem user = new UserInfoItem();
                    user.setPersonId(info.id);
                    user.setLoginContact(contact);
                    user.setTitle(contact.name);
                    user.setSubtitle(contact.value);
                    if (!StringUtils2.isEmpty(contact.type)) {
                        String value = contact.value;
                        if (contact.type.equals("P")) {
                            user.setLeftIcon(null);
                            user.setBadgeCount(R.color.theme_fc18);
                            user.setRightIcon(null);

                            //类型为电话且被部分隐藏时，值中会出现****
                            if (TextUtils.equals("partHide", info.hideType) && value.contains("****")) {
                                user.setRequired(true);
                            }
                        } else if (contact.type.equals("E")) {
                            user.setBadgeCount(R.color.theme_fc18);
                            user.setLeftIcon(null);
                            user.setRightIcon(null);
                        } else if (contact.type.equals("O")) {
                            // "O" rows are clickable only when inputType is "schema".
                            if (TextUtils.equals(contact.inputType, "schema")) {
                                user.setClickable(true);
                            }
                        }
                    } else {
                        // 无类型的联系方式
                        user.setLeftIcon(null);
                        user.setRightIcon(null);
                        user.setClickable(false);
                        // Untyped rows are not clickable, except the remarks row. The remarks
                        // badge uses fc2 when the value equals the ext_210 string, and fc1
                        // otherwise.
                        if (TextUtils.equals(ResourceUtils.getString2(R.string.user_info_remarks),
                                contact.name)) {
                            user.setClickable(true);
                            user.setBadgeCount(TextUtils.equals(contact.value,
                                    ResourceUtils.getString2(R.string.ext_210)) ? R.color.fc2
                                    : R.color.fc1);
                        }
                    }
                    user.setItemType(type == 2 ? XTUserInfoCommonViewProvider.CommonItemType.OtherContact
                            : type == 1 ? XTUserInfoCommonViewProvider.CommonItemType.LoginContact :
                            XTUserInfoCommonViewProvider.CommonItemType.Default);

                    // i is the index in sources, not in contactItems. With isShowAll and more than
                    // three sources, the last source gets an arrow and is hidden and disabled.
                    // Without it, index 2 gets a visible, enabled arrow. For example, with five
                    // sources and no isShowAll, row 2 carries the arrow.
                    if (isShowAll) {
                        if (size > 3 && i == size - 1) {
                            user.setHasArrow(true);
                            user.setVisible(false);
                            user.setDisabled(true);
                        } else {
                            user.setHasArrow(false);
                        }
                    } else {
                        if (size > 3 && i == 2) {
                            user.setHasArrow(true);
                            user.setVisible(true);
                            user.setDisabled(false);
                        } else {
                            user.setHasArrow(false);
                        }
                    }
                    user.setSelected(true);
                    contactItems.add(user);
                }
            }
        }

        // The first row shows a divider and the last row is deselected. If every source was
        // skipped, the list is empty and onContacts still receives it.
        if (this.contactItems != null && !this.contactItems.isEmpty()) {
            final UserInfoItem first = this.contactItems.get(0);
            first.setShowDivider(true);
            //最后一条清除Selector
            final UserInfoItem end = this.contactItems.get(this.contactItems.size() - 1);
            end.setSelected(false);
        }
        listener.onContacts(type, contactItems);
    }

    /**
     * Role information from roleInfoStr is appended as one extra org entry. Each entry yields a
     * department or role row, plus a job-title row when jobTitle is set. The combined list is then
     * cut to three or marked as for contacts.
     */
    public void loadOrgInfo(final PersonInfo info, boolean isShowAll, final boolean isDeletedOrDisabled) {
        if (info == null)
            return;
        mPersonOrgInfo.clear();
        orgItems.clear();

        if (info.mPersonOrgInfo != null)
            mPersonOrgInfo.addAll(info.mPersonOrgInfo);

        if (!StringUtils2.isEmpty(info.roleInfoStr)) {
            //角色信息作为一条特殊的组织信息展示
            PersonOrgInfo roleInfoOrg = new PersonOrgInfo();
            roleInfoOrg.orgId = "personRoleInfoId20160825";
            roleInfoOrg.orgName = info.roleInfoStr;
            mPersonOrgInfo.add(roleInfoOrg);
        }

        if (mPersonOrgInfo == null || mPersonOrgInfo.isEmpty())
            return;

        // The plain department and job-title labels are used when there is a single entry, or one
        // department plus the role entry. For example, one department plus a role gives size 2
        // with a role, so the labels are hidden. Two departments keep the part-time or main
        // labels.
        final boolean hideOrgName = mPersonOrgInfo.size() == 1 || (mPersonOrgInfo.size() == 2
                && hasRoleInfo(mPersonOrgInfo));

        for (int i = 0; i < mPersonOrgInfo.size(); i++) {
            final PersonOrgInfo orgInfo = mPersonOrgInfo.get(i);
            if (orgInfo == null) {
                continue;
            }
            String orgName, position;

            final OrgInfoItem orgInfoItem = new OrgInfoItem();
            final OrgInfoItem positionItem = new OrgInfoItem();
            orgInfoItem.setPersonInfo(info);

            if (orgInfo.orgId.equals("personRoleInfoId20160825")) {
                orgInfoItem.setOrgName(context.getString(R.string.colleague_roleInfo));
                orgInfoItem.setOrgId("personRoleInfoId20160825");
                orgInfoItem.setItemType(XTUserInfoOrgInfoViewProvider.OrgItemType.RoleInfo);
            } else {
                orgName = hideOrgName ? context.getString(R.string.contact_department) :
                        orgInfo.isPartJob == 1 ? context.getString(R.string.contact_pt_department) :
                                context.getString(R.string.contact_mt_department);


                orgInfoItem.setOrgName(orgName);
                orgInfoItem.setItemType(XTUserInfoOrgInfoViewProvider.OrgItemType.Department);
                orgInfoItem.setOrgId(orgInfo.orgId);
            }

            orgInfoItem.setOrgDesc(orgInfo.orgName);

            // hasMoreInfo is true only for a non-part-time org whose name equals info.department.
            if (!TextUtils.isEmpty(orgInfo.orgName) &&
                    !TextUtils.isEmpty(info.department) &&
                    TextUtils.equals(orgInfo.orgName, info.department) &&
                    orgInfo.isPartJob != 1) {
                orgInfoItem.setHasMoreInfo(true);
            } else {
                orgInfoItem.setHasMoreInfo(false);
            }

            if (i == 0) {
                orgInfoItem.setShowDivider(true);
            } else {
                orgInfoItem.setShowDivider(false);
            }

            orgInfoItem.setSelected(true);
            orgInfoItem.setHasChildren(orgInfo.isOrgHeader == 1);
            // Part-time orgs are expandable, and isOrgHeader == 1 marks the row as having
            // children.
            orgInfoItem.setExpandable(orgInfo.isPartJob == 1);
            orgInfoItem.setMarkedNew(false);
            orgInfoItem.setHighlighted(!isDeletedOrDisabled);

            // An org row with an empty name is left out, but its job-title row can still be added
            // after it.
            if (!StringUtils2.isEmpty(orgInfo.orgName)) {
                orgItems.add(orgInfoItem);
            }

            if (!StringUtils2.isEmpty(orgInfo.jobTitle)) {
                positionItem.setPersonInfo(info);
                position = hideOrgName ? context.getString(R.string.contact_jobtitle) :
                        orgInfo.isPartJob == 1 ? context.getString(R.string.contact_pt_jobtitle) :
                                context.getString(R.string.contact_mt_position);

                positionItem.setOrgName(position);
                positionItem.setItemType(XTUserInfoOrgInfoViewProvider.OrgItemType.JobTitle);
                positionItem.setOrgDesc(orgInfo.jobTitle);


                positionItem.setShowDivider(false);
                positionItem.setSelected(true);
                positionItem.setHasChildren(false);
                positionItem.setExpandable(false);
                positionItem.setMarkedNew(false);
                positionItem.setHighlighted(false);

                orgItems.add(positionItem);
            }

        }

        if (orgItems == null || orgItems.isEmpty()) {
            return;
        }

        // With more than three rows and no isShowAll, the first three are sent. The third is
        // marked new, enabled and visible, and the method returns early. With isShowAll, the last
        // row is marked new but disabled and hidden. For example, five rows without isShowAll send
        // rows 0 to 2.
        if (orgItems.size() > 3) {
            if (!isShowAll) {
                //默认只显示三条
                int limit = 3;
                List<OrgInfoItem> tempList = new ArrayList<>();
                for (int i = 0; i < limit; i++) {
                    tempList.add(orgItems.get(i));
                    if (i == limit - 1) {
                        tempList.get(i).setMarkedNew(true);
                        tempList.get(i).setDisabled(false);
                        tempList.get(i).setVisible(true);
                    }
                }
                // 去除最后一条的Selector
                tempList.get(tempList.size() - 1).setSelected(false);
                listener.onOrgItems(tempList);
                return;
            } else {
                orgItems.get(orgItems.size() - 1).setMarkedNew(true);
                orgItems.get(orgItems.size() - 1).setDisabled(true);
                orgItems.get(orgItems.size() - 1).setVisible(false);
            }
        }

        // 去除最后一条的Selector
        orgItems.get(orgItems.size() - 1).setSelected(false);
        listener.onOrgItems(orgItems);
    }

    public void setListener(ColleagueModelListener listener) {
        this.listener = listener;
    }

    /**
     * info is dereferenced directly, so it must not be null. Five leaders without isShowAll send
     * the first three with expanded true. With isShowAll they send all five with collapsed true.
     * Three or fewer send all with both flags false.
     */
    public void loadLeaders(final PersonInfo info, boolean isShowAll) {
        if (info.defaultLeaderList == null || info.defaultLeaderList.isEmpty()) {
            return;
        }
        final List<PersonInfo2> leaders = ContactUtils.toMemberItems(info.defaultLeaderList);

        if (isShowAll) {
            if (leaders.size() > 3) {
                listener.onLeaders(leaders, false, true);
                return;
            }
        } else {
            if (leaders == null) {
                return;
            }

            if (leaders.size() > 3) {
                List<PersonInfo2> temp = new ArrayList<>();
                for (int i = 0; i < 3; i++) {
                    temp.add(leaders.get(i));
                }
                listener.onLeaders(temp, true, false);
                return;
            }
        }
        listener.onLeaders(leaders, false, false);

    }

    /**
     * This follows loadLeaders, but converts with toDepartmentMembers and reports through
     * onAssignLeaders with the same flag rules.
     */
    public void loadAssignLeaders(final PersonInfo info, boolean isShowAll) {
        if (info.assignLeaderList == null || info.assignLeaderList.isEmpty()) {
            return;
        }
        final List<PersonInfo2> leaders = ContactUtils.toDepartmentMembers(info.assignLeaderList);


        if (isShowAll) {
            if (leaders.size() > 3) {
                listener.onAssignLeaders(leaders, false, true);
                return;
            }
        } else {
            if (leaders == null) {
                return;
            }
            if (leaders.size() > 3) {
                List<PersonInfo2> temp = new ArrayList<>();
                for (int i = 0; i < 3; i++) {
                    temp.add(leaders.get(i));
                }
                listener.onAssignLeaders(temp, true, false);
                return;
            }
        }
        listener.onAssignLeaders(leaders, false, false);

    }

    public interface ColleagueModelListener {
        void onContacts(int type, List<UserInfoItem> items);

        void onOrgItems(List<OrgInfoItem> items);

        /**
         * expanded is true when the list was cut to three. collapsed is true when more than three
         * are shown in full.
         */
        void onLeaders(List<PersonInfo2> items, boolean expanded, boolean collapsed);

        void onAssignLeaders(List<PersonInfo2> items, boolean expanded, boolean collapsed);

        void onBlackListLoaded(BlackListSetInfo info);

        void onMedals(List<MedalInfo> medalInfos);

        void onFriendshipChanged(int type);
    }

    public void loadBlackListSetInfo(String userId) {
        // Failures are ignored, and only a successful result reaches the listener.
        final GetBlackListSetInfoRequest blackListSetInfoRequest = new GetBlackListSetInfoRequest(userId, new Response.ResponseCallback<BlackListSetInfo>() {
            @Override
            protected void onSuccess(BlackListSetInfo blackListSetInfo) {
                listener.onBlackListLoaded(blackListSetInfo);
            }

            @Override
            protected void onFail(NetworkException exception) {
            }
        });

        NetworkManager.getInstance().enqueue(blackListSetInfoRequest);
    }

    public void loadMedals(String userId) {
        GetMedalRequest request = new GetMedalRequest(new Response.ResponseCallback<List<MedalInfo>>() {
            @Override
            protected void onSuccess(List<MedalInfo> medalInfos) {
                listener.onMedals(medalInfos);
            }

            @Override
            protected void onFail(NetworkException exception) {
            }

            // The request reports itself canceled whenever
            // ActivityUtils.isContextFinishing(context) returns true for this model's context.
            @Override
            protected boolean isCanceled() {
                return ActivityUtils.isContextFinishing(context);
            }
        });

        request.setUserId(userId);
        NetworkManager.getInstance().enqueue(request);
    }
}
