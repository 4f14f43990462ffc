/*
 * Binds one row of a mixed search-result list, where each row can be a colleague, an external
 * friend, a partner, a group, a message, a file or a robot. bindItem is the only entry point: it
 * clears the reused ContactInfoHolder, works out the section divider, then switches on searchType
 * to one bind method. Each bind method fills in the title, subtitle, avatar, icon and checkbox,
 * then calls the shared header and footer helpers. Those helpers reuse or inflate a section header
 * at the first child of itemContainer and a "more" footer at its last child. The setters for
 * checkbox, send button and selected ids must run before bindItem, because the bind methods read
 * those fields.
 */
package com.galvonex.search;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.DateUtil;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.TextUtil;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.app.res.R;
import com.galvonex.common.util.DateUtils;
import com.galvonex.search.base.SearchHost;
import com.galvonex.search.base.SearchManager;
import com.galvonex.search.entity.RobotSearchBean;
import com.galvonex.search.entity.SearchInfo;
import com.galvonex.search.entity.SearchMsgInfo;
import com.galvonex.search.history.SearchHistoryManager;
import com.galvonex.search.home.event.SearchEvent;
import com.galvonex.search.route.SearchRouter;
import com.galvonex.ui.common.AppCenterHolder;
import com.galvonex.ui.common.CommonListItem;
import com.galvonex.ui.common.ContactInfoHolder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the views of one recycled list row, so every bind must set or hide each piece of UI it
 * uses; otherwise the state from the previously shown result stays visible.
 */
public class SearchResultViewHolder {

    /**
     * Composite row view found once in the constructor; both holders below are taken from it, so
     * they share its lifetime.
     */
    private CommonListItem commonListItem;

    /**
     * Every bind path writes through this holder; bindItem resets it first and skips all binding
     * when it is null.
     */
    public ContactInfoHolder contactHolder;
    public AppCenterHolder appCenterHolder;

    private Context mContext;
    /**
     * Divider below the row; it is changed only through setDividerVisible, which ignores a null
     * reference when the layout has no such view.
     */
    private View dividerLine;
    /**
     * Vertical container whose first child may be a section header and whose last child may be a
     * "more" footer; the header and footer helpers check those child ids to decide whether to
     * reuse a view or inflate a new one.
     */
    private LinearLayout itemContainer;
    /**
     * Set through setShowSendButton; bindPerson, bindCooperation and bindColleague read it, and
     * bindColleague also hides the button on the user's own row.
     */
    private boolean showSendButton = false;
    /**
     * Recomputed by bindItem for every row and read by updateHeaderWithMore to show the divider
     * inside the header; it is true only when the previous item has a different searchType.
     */
    private boolean showDivider = false;
    /**
     * Set through setShowCheckBox; when true, the person, partner and group binds show a checkbox
     * whose image depends on checkedIds and checkedPersons.
     */
    private boolean showCheckBox = false;
    //当前页已选择的成员id，这些成员显示为不可编辑
    private List<String> checkedIds;
    //已选择的成员
    private List<PersonDetail> checkedPersons;

    /**
     * convertView must contain the list item, divider and container ids; the casts assume a
     * CommonListItem and a LinearLayout, and a missing common_list_item view fails at the next
     * line.
     */
    public SearchResultViewHolder(View convertView, Context context) {

        this.mContext = context;
        commonListItem = (CommonListItem) convertView
                .findViewById(R.id.common_list_item);
        contactHolder = commonListItem.getContactInfoHolder();
        appCenterHolder = commonListItem.getAppCenterHolder();
        dividerLine = convertView.findViewById(R.id.diverLine);
        itemContainer = (LinearLayout) convertView
                .findViewById(R.id.app_center_list_item);
    }

    /**
     * 加载人员信息后打开，加载失败时使用原有信息
     */
    private void openPersonDetail(final PersonDetail personDetail) {

        // The chat opens only inside this callback, so it waits for loadPerson to answer; when no
        // detail comes back, the partially filled personDetail from the search result is used
        // instead.
        SearchManager.getInstance().loadPerson(mContext, personDetail.id, new SearchHost.PersonCallback() {
            @Override
            public void onPersonSelected(PersonDetail detail) {
                if (detail != null) {
                    SearchRouter.openPersonChat(mContext, detail);
                } else {
                    SearchRouter.openPersonChat(mContext, personDetail);
                }
            }
        });


    }

    /**
     * Wraps a group in a PersonDetail so that group rows can be checked against checkedPersons;
     * isFake flags it as not a real person, and whether contains() finds it depends on
     * PersonDetail.equals.
     */
    private PersonDetail toPersonDetail(Group group) {

        PersonDetail personDetail = new PersonDetail();
        personDetail.id = group.groupId;
        personDetail.name = group.groupName;
        personDetail.photoUrl = group.headerUrl;
        personDetail.isFake = true;
        return personDetail;
    }

    /**
     * Returns null for a null person. Otherwise it returns either the raw photoUrl or the URL with
     * appendSpecParam(…, 180) applied, chosen by bit 2 of hasOpened.
     */
    private String getAvatarUrl(PersonDetail person) {

        if (person == null) {
            return null;
        }

        String url = person.photoUrl;
        boolean isWriteBg = false;
        // A negative hasOpened skips the bit test entirely, so the spec-appended URL is returned.
        if (person.hasOpened < 0) {
            isWriteBg = false;
        } else {
            // Shifts right by two and masks the lowest bit. For example, hasOpened = 5 (binary
            // 101) gives 5 >> 2 = 1 and 1 & 1 = 1, so the raw URL is used; hasOpened = 3 (binary
            // 011) gives 0, so the appended URL is used.
            isWriteBg = ((person.hasOpened >> 2) & 0x1) == 1;
        }

        // The appended URL is always computed, but it is returned only when the bit test above was
        // false.
        url = ImageLoaderUtils.appendSpecParam(url, 180);

        if (isWriteBg) {
            return person.photoUrl;
        } else {
            return url;
        }
    }

    /**
     * 发送搜索类型事件
     */
    private void postSearchTypeEvent(SearchInfo searchInfo) {

        // A null item posts nothing, so the header "more" icon and the footer click are harmless
        // without data.
        if (searchInfo == null) {
            return;
        }
        // Posts only the section's searchType on the default EventBus; whatever subscriber handles
        // SearchEvent decides what "more" means for that type.
        SearchEvent searchEvent = new SearchEvent(
                searchInfo.searchType);
        EventBus.getDefault()
                .post(searchEvent);
    }

    /**
     * 绑定同事所在群条目
     */
    private void bindGroup(final SearchInfo searchInfo, int position,
                           SearchInfo prevItem, SearchInfo nextItem, final String key,
                           List<String> ids, final boolean isExpanded, final boolean isCollaped) {

        final Group group = searchInfo.group;
        // Group rows never use the extra view, so it is hidden here in case a recycled row left it
        // visible.
        contactHolder.setExtraViewVisibility(View.GONE);
        // The title is highlighted only when the name contains the key, ignoring case; otherwise
        // the plain name is set, so a missing match never passes a span with no highlight.
        if (TextUtil.containsIgnoreCase(group.groupName, key)) {
            contactHolder.setHighlightTitle(
                    TextUtil.highlightFirst(group.groupName, key, mContext
                            .getResources().getColor(R.color.theme_fc18)));
        } else {
            contactHolder.setTitle(group.groupName);
        }
        contactHolder.setSubtitleVisibility(View.VISIBLE);

        // The subtitle source is chosen in order: matching participants first, then personName,
        // and otherwise the subtitle is hidden.
        if (group.paticipant != null && !group.paticipant.isEmpty()) {
            StringBuffer temp = new StringBuffer(
                    mContext.getString(R.string.m_search_member_include));
            boolean isFilterSub = true;
            for (PersonDetail personDetail : group.paticipant) {
                // Compares character count with byte count in the default charset. An ASCII key
                // such as "li" has 2 characters and 2 bytes, while a key like "张" is 1 character
                // but 3 bytes in UTF-8. Because the test depends only on key, every participant
                // takes the same branch.
                if (key.length() != key.getBytes().length) { //为非英文的时候，判断中文
                    // For a multi-byte key, participants are matched by a plain substring search
                    // on their names, and the names are appended without markup, to be highlighted
                    // later by highlightFirst.
                    if (personDetail != null && personDetail.name != null && personDetail.name.contains(key)) {
                        temp.append(personDetail.name);
                        temp.append(",");
                    }
                    isFilterSub = true;
                    continue;
                }

                // For an ASCII key, participants are matched by id against the personIds supplied
                // with the search result, and each matching name is wrapped in a color tag for
                // Html.fromHtml.
                if (ids != null) {
                    for (String id : ids) {
                        if (personDetail != null && id != null && id.equals(personDetail.id)) {
                            temp.append(TextUtil.replaceWithColorTag(
                                    personDetail.name, personDetail.name,
                                    mContext.getResources().getColor(
                                            R.color.theme_fc18)));
                            temp.append(",");
                        }

                    }
                }
                // Marks the id-matching path, so the subtitle below is parsed as HTML instead of
                // highlighted by substring.
                isFilterSub = false;
            }
            // temp always starts with the "member include" prefix string, so this check looks for
            // text appended after that prefix. The trailing comma is removed by dropping the
            // last character.
            if (temp.length() > mContext.getString(R.string.m_search_member_include).length()) {
                // The multi-byte path highlights only the first occurrence of key inside the
                // joined names; the id path relies on the color tags already inserted.
                if (isFilterSub) {
                    contactHolder.setHighlightSubtitle(TextUtil.highlightFirst(
                            temp.substring(0, temp.length() - 1), key, mContext
                                    .getResources().getColor(R.color.theme_fc18)));
                } else {
                    contactHolder
                            .setHighlightSubtitle(Html.fromHtml(temp.substring(0,
                                    temp.length() - 1)));
                }

            } else {
                // Participants exist but none matched, so the holder's default group subtitle is
                // shown instead.
                contactHolder.setGroupSubtitle(group);
            }
        } else if (!TextUtils.isEmpty(group.personName)) {
            // Reached when there are no participants but the result names a matched person; the
            // subtitle becomes the prefix followed by that single name.
            StringBuffer temp = new StringBuffer(
                    mContext.getString(R.string.m_search_member_include));
            temp.append(group.personName);
            // The built string is used whole, since no comma was
            // appended after personName.
            SpannableString span = TextUtil.highlightFirst(temp.toString(), key, mContext
                    .getResources().getColor(R.color.theme_fc18));
            // The subtitle is set only when highlightFirst returns a span.
            if (span != null) {
                contactHolder.setHighlightSubtitle(span);
            }
        } else {
            // With no participants and no personName, the subtitle is hidden rather than left
            // empty.
            contactHolder.setSubtitleVisibility(View.GONE);
        }

        //显示 CheckBox
        if (showCheckBox) {
            contactHolder.setCheckBoxVisibility(View.VISIBLE);
            // The synthetic PersonDetail lets a group be selected in the same checkedPersons list
            // as people.
            PersonDetail personDetail = toPersonDetail(group);
            if (checkedPersons != null && checkedPersons.contains(personDetail)) {
                contactHolder.setCheckBoxResource(R.drawable.common_select_check);
            } else {
                contactHolder.setCheckBoxResource(R.drawable.common_select_uncheck);
            }
        } else {
            contactHolder.setCheckBoxVisibility(View.GONE);
        }

        // A group's param object, when present, takes precedence over the group's own groupClass.
        String groupClass = group.param != null
                ? group.param.groupClass
                : group.groupClass;
        contactHolder.setGroupClass(
                groupClass, group.isExtGroup());
        contactHolder.setGroup(group);

        // When the group maps to a single person, that person's avatar is loaded; the group name
        // is written into the returned object's name if it is empty, so the avatar still has a
        // label.
        PersonDetail person = SearchManager.getInstance().getSinglePerson(searchInfo.group);
        if (person != null) {
            if (TextUtils.isEmpty(person.name)) {
                person.name = group.groupName;
            }
            // getDimension returns pixels as a float; the cast truncates any fraction before the
            // size reaches loadPersonAvatar.
            contactHolder.loadPersonAvatar(contactHolder.getAvatarView(), person, (int) mContext.getResources().getDimension(R.dimen.m_search_dimen_36));
            String name = person.name;
            contactHolder.setAvatarName(name);
        } else {
            contactHolder.clearAvatar(contactHolder.getAvatarView());
        }

        // A header is shown for the first row and for any row whose previous item has a different
        // type, and hidden inside a run of one type. For types A, A, B the headers are shown,
        // hidden, shown.
        if (position == 0) {
            updateHeaderRes(false, R.string.search_common_tips_chat,
                    isCollaped, searchInfo);
        } else if (prevItem != null && prevItem.searchType == searchInfo.searchType) {
            updateHeaderRes(true, R.string.search_common_tips_chat, isCollaped, searchInfo);
        } else {
            updateHeaderRes(false, R.string.search_common_tips_chat, isCollaped, searchInfo);
        }

        // In expanded or collapsed mode the footer is never shown and updateDivider decides the
        // divider. Otherwise the footer appears only on the last row of a section, where the next
        // item is null or of a different type.
        if (isExpanded || isCollaped) {
            updateFooterMore(searchInfo, true);
            updateDivider(searchInfo, nextItem);
        } else {
            if (nextItem != null && nextItem.searchType == searchInfo.searchType) {
                updateFooterMore(searchInfo, true);
            } else {
                updateFooterMore(searchInfo, false);
            }
        }

    }


    /**
     * 绑定同事群消息
     */
    private void bindMessage(final SearchInfo searchInfo, int position,
                             SearchInfo prevItem, SearchInfo nextItem, final String key,
                             final boolean isExpanded, int totalSize, final boolean isColleped,SearchParam param) {
        // The title and subtitle are both highlighted, so a message row shows where the key
        // matched in the group name and in the text.
        contactHolder.setExtraViewVisibility(View.GONE);
        contactHolder.setHighlightTitle(
                TextUtil.highlightFirst(searchInfo.group.groupName, key, mContext.getResources().getColor(R.color.theme_fc18)));
        contactHolder.setSubtitleVisibility(View.VISIBLE);
        // Server-supplied highlight fragments are preferred; they are converted to HTML in the
        // theme color and parsed, and the raw message content is used only when there are none.
        if (null != searchInfo.highlight&&!searchInfo.highlight.isEmpty()) {
            contactHolder.setHighlightSubtitle(Html.fromHtml(SearchInfo.getHighLightToShowForHtml(searchInfo.highlight, mContext.getResources().getColor(R.color.theme_fc18))));
        }else {
            contactHolder.setHighlightSubtitle(TextUtil.highlightFirst(
                    searchInfo.message.content, key, mContext
                            .getResources().getColor(R.color.theme_fc18)));
        }

        contactHolder.setGroup(searchInfo.group);

        // sendTime goes through DateUtils.formatTime first, and that result is then made relative
        // by prettyFormatTime.
        String date = DateUtils.formatTime(searchInfo.message.sendTime);
        contactHolder.setTime(DateUtil.prettyFormatTime(date));

        // Header text: the default label; when totalSize > 0, a "found" text with the count and
        // key; and, when a person filter is also set, a hit text with the person name and the
        // second word of the key.
        String text = mContext.getResources().getString(R.string.search_common_tips_message);
        if (totalSize > 0) {
            text = mContext.getResources().getString(R.string.search_common_tips_group_msg_found_tips, totalSize, key).toString();
            if (!TextUtils.isEmpty(param.getPersonId())) {
                // Splits on single spaces, so a key such as "alice report" gives keys[1] =
                // "report", while "a  b" (two spaces) gives an empty keys[1]. param is
                // dereferenced only when totalSize > 0.
                String[] keys = key.split(" ");
                if (keys.length > 1) {
                    String lastKey = keys[1];
                    text = mContext
                            .getResources()
                            .getString(R.string.search_common_tips_group_msg_found_hit, totalSize, param.getPersonName(), lastKey)
                            .toString();
                }
            }
        }
        // Same header rule as the other binds, written as one condition: the header is shown at
        // position 0, after a null previous item, or after a type change.
        if (position == 0 || prevItem == null || prevItem.searchType != searchInfo.searchType) {
            updateHeader(false, text, isColleped, searchInfo);
        } else {
            updateHeader(true, text, isColleped, searchInfo);
        }

        if (isExpanded || isColleped) {
            updateFooterMore(searchInfo, true);
            updateDivider(searchInfo, nextItem);
        } else {
            if (nextItem != null && nextItem.searchType == searchInfo.searchType) {
                updateFooterMore(searchInfo, true);
            } else {
                updateFooterMore(searchInfo, false);
            }
        }

    }


    /**
     * 绑定公共群条目
     */
    private void bindPublicGroup(final SearchInfo searchInfo, int position,
                                 SearchInfo prevItem, SearchInfo nextItem, final String key,
                                 final boolean isExpanded, final boolean isCollapsed) {

        final Group group = searchInfo.group;

        contactHolder.setHighlightTitle(
                TextUtil.highlightFirst(group.groupName, key,
                        mContext.getResources().getColor(R.color.theme_fc18)));
        // The header URL is preferred, and photoUrl is used only when it is empty.
        String photoUrl = group.headerUrl;
        if (TextUtils.isEmpty(photoUrl)) {
            photoUrl = group.photoUrl;
        }
        contactHolder.setAvatarUrl(photoUrl);

        // Public group rows have no subtitle, extra view or external tag, so all three are hidden
        // to clear state from a recycled row.
        contactHolder.setSubtitleVisibility(View.GONE);
        contactHolder.setExtraViewVisibility(View.GONE);
        contactHolder.setExternalTagVisible(false);

        if (position == 0) {
            updateHeaderRes(false, R.string.search_common_tips_public,
                    isCollapsed, searchInfo);
        } else if (prevItem != null && prevItem.searchType == searchInfo.searchType) {
            updateHeaderRes(true, R.string.search_common_tips_public,
                    isCollapsed, searchInfo);
        } else {
            updateHeaderRes(false, R.string.search_common_tips_public,
                    isCollapsed, searchInfo);
        }

        if (isExpanded || isCollapsed) {
            updateFooterMore(searchInfo, true);
            updateDivider(searchInfo, nextItem);
        } else {
            if (nextItem != null && nextItem.searchType == searchInfo.searchType) {
                updateFooterMore(searchInfo, true);
            } else {
                updateFooterMore(searchInfo, false);
            }
        }

    }

    /**
     * 绑定外部好友条目
     */
    private void bindPerson(final SearchInfo searchInfo, final int position,
                            SearchInfo prevItem, SearchInfo nextItem, final String key,
                            final boolean isExpanded, final boolean isFirstPerson, final boolean isLastPerson, final boolean isColleped, final boolean isClickSearchFrom) {

        final PersonDetail personDetail = searchInfo.person;

        //名字
        contactHolder.setHighlightTitle(TextUtil.highlightFirst(
                personDetail.name, key, mContext.getResources().getColor(R.color.theme_fc18)));

        // The URL choice follows the hasOpened bit rule in getAvatarUrl; external friends get an
        // empty work status.
        String photoUrl = getAvatarUrl(personDetail);

        contactHolder.setAvatarWithStatus(photoUrl, "");

        contactHolder.setExtraViewVisibility(View.GONE);

        if (showSendButton) {
            contactHolder.setSendButtonVisibility(View.VISIBLE);
            contactHolder.setSendButtonBackground(R.drawable.selector_contact_send_msg_bg);
        } else {
            contactHolder.setSendButtonVisibility(View.GONE);
        }
        // The external tag follows the person's own flag, because this section can mix external
        // and internal entries.
        contactHolder.setExternalTagVisible(personDetail.isExtPerson());

        //摘要 比如 部门、职位
        contactHolder.setSubtitleVisibility(View.VISIBLE);
        //部门
        if (!StringUtils2.isEmpty(personDetail.department)) {
            contactHolder.setSubtitle(personDetail.department);
        }
        //职位
        if (!StringUtils2.isEmpty(personDetail.jobTitle)) {
            contactHolder.setSubtitle(personDetail.jobTitle);
        }
        if (!StringUtils2.isEmpty(personDetail.company_name)) {
            contactHolder.setSubtitle(personDetail.company_name);
        }
        // Only when all three fields are empty is the "not set" text shown, so the subtitle is
        // never left blank.
        if (StringUtils2.isEmpty(personDetail.department) && StringUtils2.isEmpty(personDetail.jobTitle)
                && StringUtils2.isEmpty(personDetail.company_name)) {
            contactHolder.setSubtitle(mContext.getString(R.string.m_search_not_set));

        }

        //是否显示选中按钮
        if (showCheckBox) {
            contactHolder.setCheckBoxVisibility(View.VISIBLE);
            // Ids already chosen on the current page take precedence and show a disabled check;
            // otherwise the check follows membership in checkedPersons.
            if (checkedIds != null && checkedIds.size() > 0 && checkedIds.contains(personDetail.id)) {
                contactHolder.setCheckBoxResource(R.drawable.common_btn_check_disable);
            } else {
                if (checkedPersons != null && checkedPersons.contains(personDetail)) {
                    contactHolder.setCheckBoxResource(R.drawable.common_select_check);
                } else {
                    contactHolder.setCheckBoxResource(R.drawable.common_select_uncheck);
                }
            }

        } else {
            contactHolder.setCheckBoxVisibility(View.GONE);
        }

        // The listener is set on every bind so it captures this row's person, position and key
        // rather than those of a recycled row.
        contactHolder.setSendButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (isClickSearchFrom) {
                    // The search history is recorded on the io scheduler with errors turned into
                    // completion, so a failed write never reaches the click handler; this happens
                    // only when the search came from a click.
                    SearchHistoryManager.INSTANCE.recordSearch(key, searchInfo).subscribeOn(io.reactivex.schedulers.Schedulers.io()).onErrorComplete().subscribe();
                }
                // Goes through openPersonDetail, which reloads the person before opening chat;
                // bindColleague opens chat directly instead.
                openPersonDetail(personDetail);
                AnalyticsUtils.trackSearchClick("search_exfriends_click_chat",
                        isFirstPerson, isLastPerson, position);
            }
        });


        if (position == 0) {
            updateHeaderRes(false, R.string.m_search_outside_friends,
                    isColleped, searchInfo);
        } else if (prevItem != null && prevItem.searchType == searchInfo.searchType) {
            updateHeaderRes(true,
                    R.string.m_search_outside_friends, isColleped, searchInfo);
        } else {
            updateHeaderRes(false, R.string.m_search_outside_friends,
                    isColleped, searchInfo);
        }

        if (isExpanded || isColleped) {
            updateFooterMore(searchInfo, true);
            updateDivider(searchInfo, nextItem);
        } else {
            if (nextItem != null && nextItem.searchType == searchInfo.searchType) {
                updateFooterMore(searchInfo, true);
            } else {
                updateFooterMore(searchInfo, false);
            }
        }

    }

    /**
     * 更新查看更多
     */
    private void updateFooterMore(final SearchInfo searchInfo, boolean needMore) {

        // The divider is shown when needMore is true and hidden when the footer is shown, so the
        // footer replaces the divider at the end of a section.
        setDividerVisible(needMore);

        // Despite its name, needMore = false is the case that shows the "more" footer.
        if (!needMore) {
            final View footer_more;
            View view = itemContainer.getChildAt(itemContainer
                    .getChildCount() - 1);
            // The footer is reused if it is already the last child; otherwise a new one is
            // inflated and appended, so the container keeps at most one footer at its end.
            if (view.getId() == R.id.common_item_footer_more) {
                ((TextView) view
                        .findViewById(R.id.common_item_footer_more_tips))
                        .setText(R.string.search_common_tips_footer);

                footer_more = view;
                footer_more.setVisibility(View.VISIBLE);
            } else {
                footer_more = LayoutInflater
                        .from(mContext)
                        .inflate(
                                R.layout.fag_common_item_footer_more,
                                null);
                ((TextView) footer_more
                        .findViewById(R.id.common_item_footer_more_tips))
                        .setText(R.string.search_common_tips_footer);
                itemContainer.addView(footer_more);
            }
            // The click handler is replaced on every bind so that it posts the current row's
            // searchType.
            footer_more.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    postSearchTypeEvent(searchInfo);
                }
            });
        } else {

            // Only an existing footer is hidden; when the last child is something else, nothing
            // changes.
            View view = itemContainer.getChildAt(itemContainer
                    .getChildCount() - 1);
            if (view.getId() == R.id.common_item_footer_more) {
                view.setVisibility(View.GONE);
            }
        }

    }

    /**
     * 更新Header
     */
    private void updateHeaderRes(boolean isHide, int id, boolean showMore,
                                 SearchInfo searchInfo) {
        // Resolves the string resource and passes it on, so every header ends up in
        // updateHeaderWithMore.
        updateHeader(isHide, mContext.getResources().getString(id),
                showMore, searchInfo);
    }

    private void updateHeader(boolean isHide, String headerText, boolean showMore,
                              SearchInfo searchInfo) {
        // Always passes true as the style flag, which gives the default style; the third argument,
        // which callers pass as their collapsed flag, controls only the "more" icon.
        updateHeaderWithMore(isHide, headerText, showMore, searchInfo, true);
    }

    /**
     * showMoreIv together with searchInfo.showMore decides the "more" icon, while showMore chooses
     * between the default title style and the hit style.
     */
    private void updateHeaderWithMore(boolean isHide, String headerText, boolean showMoreIv, final SearchInfo searchInfo, boolean showMore) {
        if (!isHide) {
            final View header;
            View view = itemContainer.getChildAt(0);
            // The existing header at index 0 is reused and made visible; otherwise a new one is
            // inflated below and inserted at index 0.
            if (view.getId() == R.id.common_item_header) {
                ((CommonListItem) view.findViewById(R.id.title_item)).getSmallTitleHolder().setTitle(headerText);
                ((CommonListItem) view.findViewById(R.id.title_item)).getSmallTitleHolder().setDefaultStyle(showMore);
                ((CommonListItem) view.findViewById(R.id.title_item)).getSmallTitleHolder().setHitStyle(!showMore);

                header = view;
                header.setVisibility(View.VISIBLE);

                // The divider inside the header follows the showDivider field set by bindItem, so
                // it appears only at a change of section type.
                if (showDivider) {
                    header.findViewById(R.id.divider).setVisibility(View.VISIBLE);
                } else {
                    header.findViewById(R.id.divider).setVisibility(View.GONE);
                }

                ((CommonListItem) header.findViewById(R.id.title_item)).getSmallTitleHolder().setMoreIconVisible(showMoreIv && searchInfo.showMore);
                ((CommonListItem) header.findViewById(R.id.title_item)).getSmallTitleHolder().setOnMoreClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        postSearchTypeEvent(searchInfo);
                    }
                });
            } else {
                header = LayoutInflater.from(mContext).inflate(R.layout.fag_common_item_header, null);
                ((CommonListItem) header.findViewById(R.id.title_item)).getSmallTitleHolder().setTitle(headerText);
                ((CommonListItem) header.findViewById(R.id.title_item)).getSmallTitleHolder().setDefaultStyle(showMore);
                ((CommonListItem) header.findViewById(R.id.title_item)).getSmallTitleHolder().setHitStyle(!showMore);

                if (showDivider) {
                    header.findViewById(R.id.divider).setVisibility(View.VISIBLE);
                } else {
                    header.findViewById(R.id.divider).setVisibility(View.GONE);
                }
                // The header is inflated with a null parent and inserted at the front, keeping it
                // above the row content and any footer.
                itemContainer.addView(header, 0);
                ((CommonListItem) header.findViewById(R.id.title_item)).getSmallTitleHolder().setMoreIconVisible(showMoreIv && searchInfo.showMore);
                ((CommonListItem) header.findViewById(R.id.title_item)).getSmallTitleHolder().setOnMoreClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        postSearchTypeEvent(searchInfo);
                    }
                });
            }
        } else {
            // When the header is to be hidden, only an existing header at index 0 is hidden;
            // nothing is removed, so it can be reused later.
            View view = itemContainer.getChildAt(0);
            if (view.getId() == R.id.common_item_header) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 绑定群消息
     */
    private void bindGroupMessages(final SearchInfo searchInfo, int position,
                                   SearchInfo prevItem, SearchInfo nextItem, final String key,
                                   final boolean isExpanded, int totalSize, final boolean isColleped,SearchParam param) {
        contactHolder.setExtraViewVisibility(View.GONE);
        contactHolder.setHighlightTitle(
                TextUtil.highlightFirst(searchInfo.group.groupName, key, mContext.getResources().getColor(R.color.theme_fc18)));

        contactHolder.setSubtitleVisibility(View.VISIBLE);
        //群里消息
        if (searchInfo.messageNumFound > 1) {
            String sumContent = mContext
                    .getString(R.string.search_common_tips_group_msg_count, searchInfo.messageNumFound);
            contactHolder
                    .setHighlightSubtitle(TextUtil.highlightFirst(sumContent, String.valueOf(searchInfo.messageNumFound), mContext
                            .getResources().getColor(R.color.theme_fc18)));
        } else {
            SearchMsgInfo searchMsgInfoFound0=searchInfo.getSearchMsgInfoFound0();
            if (searchMsgInfoFound0 != null) {
                // As in bindMessage, server highlight fragments are preferred over highlighting
                // the raw content with the key.
                if (null != searchMsgInfoFound0.highlight&&!searchMsgInfoFound0.highlight.isEmpty()) {
                    contactHolder.setHighlightSubtitle(Html.fromHtml(SearchInfo.getHighLightToShowForHtml(searchMsgInfoFound0.highlight, mContext.getResources().getColor(R.color.theme_fc18))));
                }else {
                    contactHolder.setHighlightSubtitle(TextUtil.highlightFirst(
                            searchMsgInfoFound0.message.content, key, mContext.
                                    getResources().getColor(R.color.theme_fc18)));
                }
            } else {
                // If there is no first found message, the summary falls back to the count text,
                // even when messageNumFound is 0 or 1.
                String sumContent = mContext
                        .getString(R.string.search_common_tips_group_msg_count, searchInfo.messageNumFound);
                contactHolder.setHighlightSubtitle(TextUtil.highlightFirst(sumContent, String.valueOf(searchInfo.messageNumFound), mContext
                        .getResources().getColor(R.color.theme_fc18)));
            }
        }

        contactHolder.setGroup(searchInfo.group);

        // The param groupClass takes precedence over the group's own, as in bindGroup.
        String groupClass = searchInfo.group.param != null
                ? searchInfo.group.param.groupClass
                : searchInfo.group.groupClass;
        contactHolder.setGroupClass(groupClass, searchInfo.group.isExtGroup());


        // 同事消息
        String text = mContext.getResources().getString(R.string.search_common_tips_message);
        // Unlike bindMessage, the text does not depend on totalSize, and param is dereferenced
        // unconditionally. The hit text appears only when a person id is set and the key splits
        // into two or more words.
        if (!TextUtils.isEmpty(param.getPersonId())) {
            String[] keys = key.split(" ");
            if (keys.length > 1) {
                String lastKey = keys[1];
                text = mContext
                        .getResources()
                        .getString(R.string.search_common_tips_group_msg_found_hit, totalSize, param.getPersonName(), lastKey)
                        .toString();
            }
        }
        if (position == 0 || prevItem == null || prevItem.searchType != searchInfo.searchType) {
            updateHeader(false, text, isColleped, searchInfo);
        } else {
            updateHeader(true, text, isColleped, searchInfo);
        }

        if (isExpanded || isColleped) {
            updateFooterMore(searchInfo, true);
            updateDivider(searchInfo, nextItem);
        } else {
            if (nextItem != null && nextItem.searchType == searchInfo.searchType) {
                updateFooterMore(searchInfo, true);
            } else {
                updateFooterMore(searchInfo, false);
            }
        }

    }

    /**
     * 绑定文档条目(包括智能文档)
     */
    private void bindDocument(final SearchInfo searchInfo, int position,
                              SearchInfo prevItem, SearchInfo nextItem, final String key,
                              boolean isExpanded, boolean isCollapsed) {

        String paramsStr = searchInfo.message.paramJson;

        JSONObject jsonObject = new JSONObject();
        String time = "";
        String name = "";
        String extendName = "";
        String size = "";
        // With blank paramJson, the message content is used as both title and subtitle, with the
        // unknown-file icon.
        if (StringUtils2.isBlank(paramsStr)) {
            //如果paramJson为空，直接用标题
            contactHolder.setHighlightTitle(TextUtil.highlightFirst(
                    searchInfo.message.content, key, mContext
                            .getResources().getColor(R.color.theme_fc18)));
            contactHolder.setHighlightSubtitle(TextUtil.highlightFirst(
                    searchInfo.message.content, key, mContext
                            .getResources().getColor(R.color.theme_fc18)));
            contactHolder.setIconResource(R.drawable.file_icon_unknow_big);
        } else {
            // If parsing fails, jsonObject stays the empty object created above, so each optString
            // returns "" and the row shows an empty name and a generic icon.
            try {
                jsonObject = new JSONObject(paramsStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            name = jsonObject.optString("name");
            extendName = jsonObject.optString("ext");
            size = jsonObject.optString("size");

            // Server highlight fragments are preferred for the title; otherwise the "name" field
            // is highlighted with the key.
            if (null != searchInfo.highlight&&!searchInfo.highlight.isEmpty()) {
                contactHolder.setHighlightTitle(Html.fromHtml(SearchInfo.getHighLightToShowForHtml(searchInfo.highlight, mContext.getResources().getColor(R.color.theme_fc18))));
            }else {
                contactHolder.setHighlightTitle(TextUtil.highlightFirst(
                        name, key, mContext
                                .getResources().getColor(R.color.theme_fc18)));
            }

            // Smart documents choose the icon from the "fileExt" field through
            // computeImageModeFlags; other files use the "ext" field through computeImageMode.
            if (searchInfo.message.isSmartDoc()) {
                String fileExt = jsonObject.optString("fileExt");
                contactHolder.setIconResource(SearchManager.getInstance().computeImageModeFlags(fileExt, true));
            } else {
                contactHolder.setIconResource(SearchManager.getInstance().computeImageMode(extendName));
            }

            contactHolder.setSubtitleVisibility(View.VISIBLE);
            contactHolder.setExternalTagVisible(false);
            // The subtitle joins time, formatted size and sender name, each followed by two
            // spaces, and trimmed at the end. With time T, size S and name N the text is "T  S
            // N".
            StringBuilder stringBuilder = new StringBuilder();
            if (!TextUtils.isEmpty(searchInfo.message.sendTime)) {
                // This path formats sendTime with DateUtils.formatTime before prettyFormatTime,
                // whereas bindYunDocument and bindKnowledgeFile pass the raw sendTime.
                time = DateUtils.formatTime(searchInfo.message.sendTime);
                stringBuilder.append(DateUtil.prettyFormatTime(time));
                stringBuilder.append("  ");
            }
            if (!TextUtils.isEmpty(size)) {
                size = StringUtils2.formatFileSize(size);
                stringBuilder.append(size);
                stringBuilder.append("  ");
            }
            if (searchInfo.person != null && !TextUtils.isEmpty(searchInfo.person.name)) {
                stringBuilder.append(searchInfo.person.name);
                stringBuilder.append("  ");
            }
            if (stringBuilder.length() > 0) {
                contactHolder.setHighlightSubtitle(TextUtil.highlightFirst(
                        stringBuilder.toString().trim(), key, mContext
                                .getResources().getColor(R.color.theme_fc18)));
            } else {
                // With no time, size or sender, the subtitle is hidden rather than shown empty.
                contactHolder.setSubtitleVisibility(View.GONE);
            }
        }

        contactHolder.setExtraViewVisibility(View.GONE);

        // Uses the document header label with the same show-or-hide rule as the other sections.
        if (position == 0) {
            updateHeaderRes(false,
                    R.string.search_common_tips_document, isCollapsed,
                    searchInfo);
        } else if (prevItem != null && prevItem.searchType == searchInfo.searchType) {
            updateHeaderRes(true,
                    R.string.search_common_tips_document, isCollapsed,
                    searchInfo);
        } else {
            updateHeaderRes(false, R.string.search_common_tips_document,
                    isCollapsed, searchInfo);
        }

        if (isExpanded || isCollapsed) {
            updateFooterMore(searchInfo, true);
            updateDivider(searchInfo, nextItem);
        } else {
            if (nextItem != null && nextItem.searchType == searchInfo.searchType) {
                updateFooterMore(searchInfo, true);
            } else {
                updateFooterMore(searchInfo, false);
            }
        }

    }

    /**
     * 绑定同事条目、同事最近聊天条目
     */
    private void bindColleague(final SearchInfo searchInfo, final int position,
                               SearchInfo prevItem, SearchInfo nextItem, final String key,
                               final boolean isExpanded, final boolean isFirstPerson, final boolean isLastPerson, final boolean isColleped, final boolean isClickSearchFrom) {

        final PersonDetail personDetail = searchInfo.person;

        //名字
        contactHolder.setHighlightTitle(TextUtil.highlightFirst(
                personDetail.name, key,
                mContext.getResources().getColor(R.color.theme_fc18)));

        // Colleagues show their work status next to the avatar; the URL follows the hasOpened bit
        // rule in getAvatarUrl.
        String photoUrl = getAvatarUrl(personDetail);
        String workStatus = personDetail.workStatus;

        contactHolder.setExternalTagVisible(personDetail.isExtPerson());

        contactHolder.setAvatarWithStatus(photoUrl, workStatus);

        contactHolder.setExtraViewVisibility(View.GONE);

        //摘要
        contactHolder.setSubtitleVisibility(View.VISIBLE);
        String job = personDetail.jobTitle;
        String dept = personDetail.department;
        // Department and job title are joined with "/". "Sales" and "Manager" give
        // "Sales/Manager", a job title alone gives "Manager", and neither gives the "not set"
        // text.
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(dept)) {
            sb.append(dept);
        }
        if (!TextUtils.isEmpty(job)) {
            if (sb.length() == 0) {
                sb.append(job);
            } else {
                sb.append("/");
                sb.append(job);
            }
        }
        if (sb.length() == 0) {
            sb.append(ResourceUtils.getString(R.string.m_search_not_set));
        }
        contactHolder.setHighlightSubtitle(TextUtil.highlightFirst(sb.toString(), key, mContext
                .getResources().getColor(R.color.theme_fc18)));

        // The send button is hidden on the user's own row; personDetail.id must be non-null
        // because equals is called on it.
        if (showSendButton && !personDetail.id.equals(Me.get().id)) {
            contactHolder.setSendButtonVisibility(View.VISIBLE);
            contactHolder.setSendButtonBackground(R.drawable.selector_contact_send_msg_bg);
        } else {
            contactHolder.setSendButtonVisibility(View.GONE);
        }

        //是否显示选中按钮
        if (showCheckBox) {
            contactHolder.setCheckBoxVisibility(View.VISIBLE);
            if (checkedPersons != null && checkedPersons.contains(personDetail)) {
                contactHolder.setCheckBoxResource(R.drawable.common_select_check);
            } else {
                contactHolder.setCheckBoxResource(R.drawable.common_select_uncheck);
            }

        } else {
            contactHolder.setCheckBoxVisibility(View.GONE);
        }

        int resId;
        // Recent contacts get their own header label. A plain contact whose recommend field is
        // exactly "true" switches to the recommended label, and the isEmpty check is implied by
        // that equals.
        if (searchInfo.searchType == SearchInfo.SEARCHTYPE_RECENT_CONTACT) {
            resId = R.string.search_recent_contacts_text;
        } else {
            resId = R.string.search_contacts_text;
        }

        //推荐人员
        if (SearchInfo.SEARCHTYPE_CONTACT == searchInfo.searchType && !TextUtils.isEmpty(personDetail.recommend) && "true".equals(personDetail.recommend)) {
            resId = R.string.search_contacts_recommend_text;
        }

        if (position == 0 || prevItem == null || prevItem.searchType != searchInfo.searchType) {
            updateHeaderRes(false, resId,
                    isColleped, searchInfo);
        } else {
            updateHeaderRes(true, resId,
                    isColleped, searchInfo);
        }

        if (isExpanded || isColleped) {
            updateFooterMore(searchInfo, true);
            updateDivider(searchInfo, nextItem);
        } else {
            if (nextItem != null && nextItem.searchType == searchInfo.searchType) {
                updateFooterMore(searchInfo, true);
            } else {
                updateFooterMore(searchInfo, false);
            }
        }

        // This listener opens chat straight from the search result's person, without the reload
        // that openPersonDetail does.
        contactHolder.setSendButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClickSearchFrom) {
                    SearchHistoryManager.INSTANCE.recordSearch(key, searchInfo).subscribeOn(io.reactivex.schedulers.Schedulers.io()).onErrorComplete().subscribe();
                }
                SearchRouter.openPersonChat(mContext, searchInfo.person);
                AnalyticsUtils.trackSearchClick("search_colleague_click_chat",
                        isFirstPerson, isLastPerson, position);
            }
        });
    }


    /**
     * Always runs right after updateFooterMore(…, true), which has already shown the divider. A
     * null next item hides it, a next item of the same type leaves it shown, and a different type
     * shows it. The local showDivider hides the field of the same name, which stays unchanged.
     */
    private void updateDivider(SearchInfo searchInfo, SearchInfo nextItem) {
        boolean showDivider = false;
        if (nextItem == null) {
            showDivider = false;
        } else if (nextItem.searchType == searchInfo.searchType) {
            return;
        } else {
            showDivider = true;
        }
        setDividerVisible(showDivider);
    }

    /**
     * 绑定云文档条目
     */
    private void bindYunDocument(final SearchInfo searchInfo, int position,
                                 SearchInfo prevItem, SearchInfo nextItem, final String key,
                                 boolean isExpanded, boolean isCollapsed) {

        String paramsStr = searchInfo.message.paramJson;

        JSONObject jsonObject = new JSONObject();
        String time = "";
        String name = "";
        String ext = "";
        String size = "";
        // Same blank-paramJson fallback as bindDocument: content as title and subtitle, with the
        // unknown icon.
        if (StringUtils2.isBlank(paramsStr)) {
            //如果paramJson为空，直接用标题
            contactHolder.setHighlightTitle(TextUtil.highlightFirst(
                    searchInfo.message.content, key, mContext
                            .getResources().getColor(R.color.theme_fc18)));
            contactHolder.setHighlightSubtitle(TextUtil.highlightFirst(
                    searchInfo.message.content, key, mContext
                            .getResources().getColor(R.color.theme_fc18)));
            contactHolder.setIconResource(R.drawable.file_icon_unknow_big);
        } else {
            // A JSONException leaves the empty object in place, so name, ext and size all read as
            // "" and the row falls back to plain defaults.
            try {
                jsonObject = new JSONObject(paramsStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            name = jsonObject.optString("name");
            // The cloud-file title is set plainly from "name", with no highlighting by key or by
            // server fragments.
            contactHolder.setTitle(name);
            ext = jsonObject.optString("ext");
            contactHolder.setIconResource(SearchManager.getInstance().computeImageMode(ext));
            contactHolder.setSubtitleVisibility(View.VISIBLE);
            contactHolder.setExternalTagVisible(false);
            // The subtitle is built like the document one, with time, size and sender separated by
            // two spaces and trimmed, but the raw sendTime is passed to prettyFormatTime.
            StringBuilder stringBuilder = new StringBuilder();
            if (!TextUtils.isEmpty(searchInfo.message.sendTime)) {
                time = searchInfo.message.sendTime;
                stringBuilder.append(DateUtil.prettyFormatTime(time));
                stringBuilder.append("  ");
            }
            size = jsonObject.optString("size");
            if (!TextUtils.isEmpty(size)) {
                size = StringUtils2.formatFileSize(size);
                stringBuilder.append(size);
                stringBuilder.append("  ");
            }
            if (searchInfo.person != null && !TextUtils.isEmpty(searchInfo.person.name)) {
                stringBuilder.append(searchInfo.person.name);
                stringBuilder.append("  ");
            }
            if (stringBuilder.length() > 0) {
                contactHolder.setHighlightSubtitle(TextUtil.highlightFirst(
                        stringBuilder.toString().trim(), key, mContext
                                .getResources().getColor(R.color.theme_fc18)));
            } else {
                contactHolder.setSubtitleVisibility(View.GONE);
            }
        }

        contactHolder.setExtraViewVisibility(View.GONE);

        // Shows the cloud-file header at position 0 or after a type change, and hides it within a
        // run of cloud files.
        if (position == 0) {
            updateHeaderRes(false, R.string.search_common_tips_yun_document, isCollapsed, searchInfo);
        } else if (prevItem != null && prevItem.searchType == searchInfo.searchType) {
            updateHeaderRes(true, R.string.search_common_tips_yun_document, isCollapsed, searchInfo);
        } else {
            updateHeaderRes(false, R.string.search_common_tips_yun_document, isCollapsed, searchInfo);
        }
        if (isExpanded || isCollapsed) {
            updateFooterMore(searchInfo, true);
            updateDivider(searchInfo, nextItem);
        } else {
            if (nextItem != null && nextItem.searchType == searchInfo.searchType) {
                updateFooterMore(searchInfo, true);
            } else {
                updateFooterMore(searchInfo, false);
            }
        }

    }


    /**
     * 合作伙伴
     */
    private void bindCooperation(final SearchInfo searchInfo, final int position,
                                 SearchInfo prevItem, SearchInfo nextItem, final String key,
                                 final boolean isExpanded, final boolean isFirstCooperation, final boolean isLastCooperation, final boolean isColleped, final boolean isClickSearchFrom) {
        final PersonDetail personDetail = searchInfo.person;

        //名字
        contactHolder.setHighlightTitle(TextUtil.highlightFirst(
                personDetail.name, key,
                mContext.getResources().getColor(R.color.theme_fc18)));

        String photoUrl = getAvatarUrl(personDetail);

        contactHolder.setAvatarWithStatus(photoUrl, "");

        contactHolder.setExtraViewVisibility(View.GONE);

        if (showSendButton) {
            contactHolder.setSendButtonVisibility(View.VISIBLE);
            contactHolder.setSendButtonBackground(R.drawable.selector_contact_send_msg_bg);
        } else {
            contactHolder.setSendButtonVisibility(View.GONE);
        }
        contactHolder.setExternalTagVisible(personDetail.isExtPerson());

        //摘要 比如 部门、职位
        contactHolder.setSubtitleVisibility(View.VISIBLE);
        // Builds "department/title" when both are present, the single non-empty one when only one
        // is, and the "not set" text when both are empty; the ternaries append "" for the missing
        // side.
        StringBuilder newSubTitle = new StringBuilder();
        String text = "";
        String department = personDetail.department;
        String title = personDetail.jobTitle;
        if (TextUtils.isEmpty(department) && TextUtils.isEmpty(title)) {
            newSubTitle.append(ResourceUtils.getString(R.string.m_search_not_set));
        } else if (TextUtils.isEmpty(department) || TextUtils.isEmpty(title)) {
            newSubTitle.append(TextUtils.isEmpty(department) ?
                    "" : department);
            newSubTitle.append(TextUtils.isEmpty(title) ?
                    "" : title);
        } else {
            newSubTitle.append(department);
            newSubTitle.append("/");
            newSubTitle.append(title);
        }

        text = newSubTitle.toString();

        contactHolder.setHighlightSubtitle(TextUtil.highlightFirst(
                text, key, mContext
                        .getResources().getColor(R.color.theme_fc18)));
        // As in bindPerson, ids already chosen on this page show a disabled check, and otherwise
        // membership in checkedPersons decides checked or unchecked.
        if (showCheckBox) {
            contactHolder.setCheckBoxVisibility(View.VISIBLE);
            //已选择的成员不可编辑，置灰
            if (checkedIds != null && checkedIds.size() > 0 && checkedIds.contains(personDetail.id)) {
                contactHolder.setCheckBoxResource(R.drawable.common_btn_check_disable);
            } else {
                if (checkedPersons != null && checkedPersons.contains(searchInfo.person)) {
                    contactHolder.setCheckBoxResource(R.drawable.common_select_check);
                } else {
                    contactHolder.setCheckBoxResource(R.drawable.common_select_uncheck);
                }
            }
        } else {
            contactHolder.setCheckBoxVisibility(View.GONE);
        }

        // Partners open through openPersonDetail, and the click is tracked under the same
        // analytics label as external friends, with the partner's first/last flags and position.
        contactHolder.setSendButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClickSearchFrom) {
                    SearchHistoryManager.INSTANCE.recordSearch(key, searchInfo).subscribeOn(io.reactivex.schedulers.Schedulers.io()).onErrorComplete().subscribe();
                }
                openPersonDetail(personDetail);
                AnalyticsUtils.trackSearchClick("search_exfriends_click_chat",
                        isFirstCooperation, isLastCooperation, position);
            }
        });

        if (position == 0) {
            updateHeaderRes(false, R.string.search_cooperation_text, isColleped, searchInfo);
        } else if (prevItem != null && prevItem.searchType == searchInfo.searchType) {
            updateHeaderRes(true, R.string.search_cooperation_text, isColleped, searchInfo);
        } else {
            updateHeaderRes(false, R.string.search_cooperation_text, isColleped, searchInfo);
        }

        if (isExpanded || isColleped) {
            updateFooterMore(searchInfo, true);
            updateDivider(searchInfo, nextItem);
        } else {
            if (nextItem != null && nextItem.searchType == searchInfo.searchType) {
                updateFooterMore(searchInfo, true);
            } else {
                updateFooterMore(searchInfo, false);
            }
        }

    }

    /**
     * 知识中心--文件
     */
    private void bindKnowledgeFile(final SearchInfo searchInfo, int position,
                                   SearchInfo prevItem, SearchInfo nextItem, final String key,
                                   boolean isExpanded, boolean isCollapsed) {

        String paramsStr = searchInfo.message.paramJson;

        JSONObject jsonObject = new JSONObject();
        String time = "";
        String name = "";
        String ext = "";
        String size = "";
        // Knowledge-center files use the same blank-paramJson fallback and JSON parsing as cloud
        // files.
        if (StringUtils2.isBlank(paramsStr)) {
            //如果paramJson为空，直接用标题
            contactHolder.setHighlightTitle(TextUtil.highlightFirst(
                    searchInfo.message.content, key, mContext
                            .getResources().getColor(R.color.theme_fc18)));
            contactHolder.setHighlightSubtitle(TextUtil.highlightFirst(
                    searchInfo.message.content, key, mContext
                            .getResources().getColor(R.color.theme_fc18)));
            contactHolder.setIconResource(R.drawable.file_icon_unknow_big);
        } else {
            try {
                jsonObject = new JSONObject(paramsStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // As with cloud files, the title is the plain "name" field, and the icon comes from
            // "ext" through computeImageMode.
            name = jsonObject.optString("name");
            contactHolder.setTitle(name);
            ext = jsonObject.optString("ext");
            contactHolder.setIconResource(SearchManager.getInstance().computeImageMode(ext));
            contactHolder.setSubtitleVisibility(View.VISIBLE);
            contactHolder.setExternalTagVisible(false);
            // Time, size and sender are joined with two spaces and trimmed; an empty result hides
            // the subtitle.
            StringBuilder stringBuilder = new StringBuilder();
            if (!TextUtils.isEmpty(searchInfo.message.sendTime)) {
                time = searchInfo.message.sendTime;
                stringBuilder.append(DateUtil.prettyFormatTime(time));
                stringBuilder.append("  ");
            }
            size = jsonObject.optString("size");
            if (!TextUtils.isEmpty(size)) {
                size = StringUtils2.formatFileSize(size);
                stringBuilder.append(size);
                stringBuilder.append("  ");
            }
            if (searchInfo.person != null && !TextUtils.isEmpty(searchInfo.person.name)) {
                stringBuilder.append(searchInfo.person.name);
                stringBuilder.append("  ");
            }
            if (stringBuilder.length() > 0) {
                contactHolder.setHighlightSubtitle(TextUtil.highlightFirst(
                        stringBuilder.toString().trim(), key, mContext
                                .getResources().getColor(R.color.theme_fc18)));
            } else {
                contactHolder.setSubtitleVisibility(View.GONE);
            }
        }

        contactHolder.setExtraViewVisibility(View.GONE);

        // Uses the compact header rule: shown at position 0, after a null previous item, or after
        // a type change.
        if (position == 0 || prevItem == null || prevItem.searchType != searchInfo.searchType) {
            updateHeaderRes(false, R.string.search_common_tips_knowledge_center_file, isCollapsed, searchInfo);
        } else {
            updateHeaderRes(true, R.string.search_common_tips_knowledge_center_file, isCollapsed, searchInfo);
        }
        if (isExpanded || isCollapsed) {
            updateFooterMore(searchInfo, true);
            updateDivider(searchInfo, nextItem);
        } else {
            if (nextItem != null && nextItem.searchType == searchInfo.searchType) {
                updateFooterMore(searchInfo, true);
            } else {
                updateFooterMore(searchInfo, false);
            }
        }

    }


    /**
     * 绑定各群消息的命中情况
     */
    private void bindGroupMsgHit(final SearchInfo searchInfo, int position,
                                 SearchInfo prevItem, SearchInfo nextItem, final String key,
                                 boolean isExpanded, final boolean isColleped) {

        // One row per person whose messages hit the search; the name is highlighted with the key,
        // and the avatar shows work status.
        final PersonDetail personDetail = searchInfo.person;

        //名字
        contactHolder.setHighlightTitle(TextUtil.highlightFirst(
                personDetail.name, key,
                mContext.getResources().getColor(R.color.theme_fc18)));

        String photoUrl = getAvatarUrl(personDetail);
        String workStatus = personDetail.workStatus;
        contactHolder.setExternalTagVisible(personDetail.isExtPerson());
        contactHolder.setAvatarWithStatus(photoUrl, workStatus);

        contactHolder.setExternalTagVisible(personDetail.isExtPerson());
        contactHolder.setExtraViewVisibility(View.GONE);

        //摘要
        contactHolder.setSubtitleVisibility(View.VISIBLE);
        // The subtitle is the message-count text with only the number highlighted; for example,
        // messageNumFound = 12 highlights the first "12" in the formatted text.
        String content = mContext.getString(R.string.search_common_tips_group_msg_count, searchInfo.messageNumFound);
        contactHolder.setHighlightSubtitle(TextUtil.highlightFirst(content, String.valueOf(searchInfo.messageNumFound), mContext
                .getResources().getColor(R.color.theme_fc18)));

        String style = "";
        // The second word of the key is cut to four characters plus "..." when it is longer than
        // three. "report" becomes "repo...", "data" becomes "data...", and "abc" stays as it is. A
        // key with no space leaves the style empty.
        String[] keys = key.split(" ");
        if (keys.length > 1) {
            String lastKey = keys[1];
            if (!TextUtils.isEmpty(lastKey) && (lastKey.length() > 3)) {
                style = (lastKey.substring(0, 4) + "...");
            } else {
                style = lastKey;
            }
        }

        String text = mContext
                .getResources()
                .getString(R.string.search_common_tips_group_msg_hit, personDetail.name, style).toString();

        // Hidden only inside a run of the same type after position 0; the false style flag passed
        // below gives this header the hit style instead of the default style.
        boolean isHide = position != 0 && prevItem != null && prevItem.searchType == searchInfo.searchType;
        updateHeaderWithMore(isHide, text, isColleped, searchInfo, false);

        if (isExpanded || isColleped) {
            updateFooterMore(searchInfo, true);
            updateDivider(searchInfo, nextItem);
        } else {
            if (nextItem != null && nextItem.searchType == searchInfo.searchType) {
                updateFooterMore(searchInfo, true);
            } else {
                updateFooterMore(searchInfo, false);
            }
        }

    }


    /**
     * 绑定机器人条目
     */
    private void bindRobot(final SearchInfo searchInfo, int position,
                           SearchInfo prevItem, SearchInfo nextItem, final String key,
                           final boolean isExpanded, final boolean isColleped) {

        // getRobotSearchBean must return non-null, since its name and image are read directly.
        final RobotSearchBean robotSearchBean = searchInfo.getRobotSearchBean();


        //名字
        contactHolder.setHighlightTitle(TextUtil.highlightFirst(
                robotSearchBean.robotName, key,
                mContext.getResources().getColor(R.color.theme_fc18)));

        String photoUrl = robotSearchBean.robotImg;

        // The robot image URL is used as is, without the hasOpened bit rule applied to people.
        contactHolder.setAvatarUrl(photoUrl);

        // Robot rows have no subtitle, extra view or external tag, so all three are hidden to
        // clear a recycled row.
        contactHolder.setSubtitleVisibility(View.GONE);
        contactHolder.setExtraViewVisibility(View.GONE);
        contactHolder.setExternalTagVisible(false);

        if (position == 0 || prevItem == null || prevItem.searchType != searchInfo.searchType) {
            updateHeaderRes(false, R.string.search_common_tips_robot,
                    isColleped, searchInfo);
        } else {
            updateHeaderRes(true, R.string.search_common_tips_robot,
                    isColleped, searchInfo);
        }

        if (isExpanded || isColleped) {
            updateFooterMore(searchInfo, true);
            updateDivider(searchInfo, nextItem);
        } else {
            if (nextItem != null && nextItem.searchType == searchInfo.searchType) {
                updateFooterMore(searchInfo, true);
            } else {
                updateFooterMore(searchInfo, false);
            }
        }

    }

    /**
     * Returns quietly when the layout has no divider view, so callers never need to check.
     */
    private void setDividerVisible(boolean visible) {
        if (dividerLine == null) {
            return;
        }
        dividerLine.setVisibility(visible
                ? View.VISIBLE : View.GONE);
    }

    /**
     * Entry point for each row. prevItem and nextItem decide the header, footer and divider, so
     * the caller must pass the real neighbors, or null at the list ends.
     */
    public void bindItem(SearchInfo searchInfo, int position,
                         SearchInfo prevItem, SearchInfo nextItem, String key, boolean isExpanded,
                         int totalSize, final boolean isFirstPerson, final boolean isLastPerson, final boolean isColleped, final boolean isClickSearchFrom,SearchParam param) {

        // A null item leaves the row exactly as it was.
        if (searchInfo == null) {
            return;
        }

        // A caller's true is kept. Otherwise the row counts as expanded when ifNextUpToLimit is
        // false, which hides the footer: isExpanded false with ifNextUpToLimit false becomes true.
        if (!isExpanded) {
            isExpanded = !searchInfo.ifNextUpToLimit;
        }

        // The send button, holder state and avatar are cleared before any bind, because the holder
        // belongs to a recycled view.
        if (contactHolder != null) {
            contactHolder.setSendButtonVisibility(View.GONE);
            contactHolder.reset();
            contactHolder.clearAvatar(contactHolder.getAvatarView());
        }

        // Recomputed for every row so the header divider never carries over. For types A then B
        // this row gets true; for A then A, or with no previous item, it gets false.
        showDivider = false;
        if (prevItem != null && searchInfo.searchType != prevItem.searchType) {
            showDivider = true;
        }

        // Each type goes to exactly one bind method. Recent contacts share bindColleague with
        // contacts, and an unknown type binds nothing beyond the reset above, leaving the header
        // and footer untouched.
        switch (searchInfo.searchType) {
            case SearchInfo.SEARCHTYPE_WEB_MSG://同事所在群消息
                if (contactHolder != null) {
                    bindMessage(searchInfo, position, prevItem, nextItem, key, isExpanded, totalSize, isColleped,param);
                }
                break;
            case SearchInfo.SEARCHTYPE_RECENT_CONTACT:
            case SearchInfo.SEARCHTYPE_CONTACT://同事条目、同事最近聊天条目
                if (contactHolder != null) {
                    bindColleague(searchInfo, position, prevItem, nextItem, key, isExpanded, isFirstPerson, isLastPerson, isColleped, isClickSearchFrom);
                }
                break;
            case SearchInfo.SEARCHTYPE_COOPERATION_PERSON://合作伙伴
                if (contactHolder != null) {
                    bindCooperation(searchInfo, position, prevItem, nextItem, key, isExpanded, isFirstPerson, isLastPerson, isColleped, isClickSearchFrom);
                }
                break;
            case SearchInfo.SEARCHTYPE_EXT_PERSON://外部好友
                if (contactHolder != null) {
                    bindPerson(searchInfo, position, prevItem, nextItem, key, isExpanded, isFirstPerson, isLastPerson, isColleped, isClickSearchFrom);
                }
                break;
            case SearchInfo.SEARCHTYPE_CHAT://同事所在群条目
                if (contactHolder != null) {
                    bindGroup(searchInfo, position, prevItem, nextItem, key, searchInfo.personIds, isExpanded, isColleped);
                }
                break;
            case SearchInfo.SEARCHTYPE_WEB_GROUP_MSG://个人消息命中
                if (contactHolder != null) {
                    bindGroupMessages(searchInfo, position, prevItem, nextItem, key, isExpanded, totalSize, isColleped,param);
                }
                break;
            case SearchInfo.SEARCHTYPE_WEB_GROUP_MSG_HIT://各群消息的命中情况
                if (contactHolder != null) {
                    bindGroupMsgHit(searchInfo, position, prevItem, nextItem, key, isExpanded, isColleped);
                }
                break;
            case SearchInfo.SEARCHTYPE_WEB_FILE://群文档条目
                if (contactHolder != null) {
                    bindDocument(searchInfo, position, prevItem, nextItem, key, isExpanded, isColleped);
                }
                break;
            case SearchInfo.SEARCHTYPE_WEB_YUN_FILE://云盘文件(云文档)
                if (contactHolder != null) {
                    bindYunDocument(searchInfo, position, prevItem, nextItem, key, isExpanded, isColleped);
                }
                break;
            case SearchInfo.SEARCHTYPE_WEB_KNOWLEDGE_FILE://知识中心--文件
                if (contactHolder != null) {
                    bindKnowledgeFile(searchInfo, position, prevItem, nextItem, key, isExpanded, isColleped);
                }
                break;
            case SearchInfo.SEARCHTYPE_PUBLICACCOUNT://公共群
                if (contactHolder != null) {
                    bindPublicGroup(searchInfo, position, prevItem, nextItem, key, isExpanded, isColleped);
                }
                break;
            case SearchInfo.SEARCHTYPE_XT_ROBOT://机器人
                if (contactHolder != null) {
                    bindRobot(searchInfo, position, prevItem, nextItem, key, isExpanded, isColleped);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 设置已选择条目的id
     */
    public void setCheckedIds(List<String> checkedIds) {
        // Stores the caller's list reference, so later changes to that list show up at the next
        // bind; these ids show as disabled checks in the person and partner rows.
        this.checkedIds = checkedIds;
    }

    /**
     * 设置选中的人员
     */
    public void setCheckedPersons(List<PersonDetail> checkedPersons) {
        // Stores the reference used by every checkbox branch to choose checked or unchecked;
        // matching relies on List.contains and therefore on PersonDetail.equals.
        this.checkedPersons = checkedPersons;
    }

    /**
     * 是否显示条目的checkbox
     */
    public void setShowCheckBox(boolean showCheckBox) {
        // Takes effect at the next bindItem, because the flag is read only while binding.
        this.showCheckBox = showCheckBox;
    }

    /**
     * 是否显示发送按钮
     */
    public void setShowSendButton(boolean showSendButton) {
        // Read by the person, partner and colleague binds on the next bindItem; bindItem hides the
        // button first in any case.
        this.showSendButton = showSendButton;
    }

}
