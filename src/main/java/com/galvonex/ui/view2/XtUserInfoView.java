/*
 * Display callbacks for a person screen that is filled piece by piece. Each part arrives through
 * its own callback: the PersonDetail with its PersonInfo, a header message, tags, card extras, a
 * company name with two flags, five numbered UserInfoItem lists, org sections, medals, and user
 * and group lists. Alongside these come three enable toggles, a count, an empty state and an error
 * string. The interface fixes no order among them, so each part should render on its own.
 */
package com.galvonex.ui.view2;

import com.melvenix.android.domain.PersonInfo2;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.PersonInfo;
import com.galvonex.contact.xtuserinfo.model.OrgInfoItem;
import com.galvonex.contact.xtuserinfo.model.PersonCardInfo;
import com.galvonex.contact.xtuserinfo.model.PersonInfoHolder;
import com.galvonex.contact.xtuserinfo.model.UserInfoItem;
import com.galvonex.contact.xtuserinfo.model.UserMessage;
import com.galvonex.contact2.MedalInfo;

import java.util.List;

public interface XtUserInfoView {
    void onPersonDetailLoaded(PersonDetail person, PersonInfo personInfo);

    void onHeaderLoaded(UserMessage message);

    void onTagsLoaded(PersonInfoHolder holder);

    void onExtraLoaded(PersonCardInfo info);

    void showXtEmpty();

    void onXtNameLoaded(String companyName, boolean publicFolderStatus, boolean orgProtect);

    void onXtFirstItems(List<UserInfoItem> items);

    void onXtSections(List<OrgInfoItem> items);

    void onXtSecondItems(List<UserInfoItem> items);

    void onXtApps(List<MedalInfo> medals);

    void onXtThirdItems(List<UserInfoItem> items);

    void onXtFourthItems(List<UserInfoItem> items);

    void onXtFifthItems(List<UserInfoItem> items);

    /**
     * Users and groups share the PersonInfo2 element type and the same pair of boolean flags.
     */
    void onXtUsers(List<PersonInfo2> users, boolean useEllipsis, boolean useStrange);

    void onXtGroups(List<PersonInfo2> groups, boolean useEllipsis, boolean useStrange);

    void setXtFollowEnabled(boolean enabled);

    void setXtInviteEnabled(boolean enabled);

    void setXtRemindEnabled(boolean enabled);

    void onXtCountLoaded(int count);

    void showXtError(String error);
}
