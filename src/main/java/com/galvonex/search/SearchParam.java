/*
 * Holds the conditions of one search as entries in a single Bundle, behind typed getters and
 * setters over named keys, and parcels by writing that Bundle whole. Flags are read through is and
 * set, so a flag that was never set reads false and an unset int reads 0. The exception is
 * pageSize, which the public constructor sets to 10. Some getters read other flags instead of keys
 * of their own. The alias setters at the end write the same keys under names used by other
 * screens, and some write a key whose name differs from theirs, such as setForwardMode writing
 * personMode.
 */
package com.galvonex.search;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * The conditions of one search: keyword and paging, the result types searched (by their
 * SearchInfo type: 110 recent, 120 colleagues, 130 departments/partners, 140 external persons,
 * 210 groups, 220 messages, 230 group messages, 310/320/330 files, 410 public accounts, 420 links,
 * 430 tags, 440 circles), the tab mode and what a tap on a result does. Screens hand it on in
 * the "search_param" extra, so every value is kept in one Bundle.
 */
public class SearchParam implements Parcelable {

    /**
     * The Bundle is the only state, so a new condition needs a key here if it is to survive
     * parceling.
     */
    private final Bundle values;

    /**
     * Only this constructor puts the default of 10 in; the Parcel constructor restores whatever
     * the sender had.
     */
    public SearchParam() {
        values = new Bundle();
        values.putInt("pageSize", 10);
    }

    protected SearchParam(Parcel in) {
        // The loader is set on the Bundle for when its Parcelable values, such as the forwardData
        // intent, are unparceled.
        values = in.readBundle(getClass().getClassLoader());
    }

    public static final Creator<SearchParam> CREATOR = new Creator<SearchParam>() {
        @Override
        public SearchParam createFromParcel(Parcel in) {
            return new SearchParam(in);
        }

        @Override
        public SearchParam[] newArray(int size) {
            return new SearchParam[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole Bundle is written, so every key set on this object travels, including keys
        // that no getter here reads.
        dest.writeBundle(values);
    }

    /**
     * Bundle.getBoolean returns false for a missing key, which is why every flag defaults to off.
     */
    private boolean is(String key) {
        return values.getBoolean(key);
    }

    private void set(String key, boolean value) {
        values.putBoolean(key, value);
    }

    // ---- keyword and paging
    public String getKeyWord() {
        // Returns "" both when no keyword was set and when null was stored.
        return values.getString("keyWord", "");
    }

    public void setKeyWord(String keyWord) {
        values.putString("keyWord", keyWord);
    }

    public int getKeywordLength() {
        return getKeyWord() == null ? 0 : getKeyWord().length();
    }

    /**
     * True when no keyword was set, when null was stored, or when the keyword is "".
     */
    public boolean isEmptySearch() {
        return TextUtils.isEmpty(getKeyWord());
    }

    public int getPageSize() {
        // 10 unless it was changed; a SearchParam rebuilt from a Parcel keeps the sender's value.
        return values.getInt("pageSize");
    }

    public void setPageSize(int pageSize) {
        values.putInt("pageSize", pageSize);
    }

    /**
     * The most results of one type shown in a list; 0 means no limit.
     */
    public int getMaxCount() {
        // An unset maxCount reads 0, so lists have no limit by default.
        return values.getInt("maxCount");
    }

    public void setMaxCount(int maxCount) {
        values.putInt("maxCount", maxCount);
    }

    public void setOffset(int offset) {
        values.putInt("offset", offset);
    }

    public void setPaging(boolean paging) {
        set("paging", paging);
    }

    public void setHasMore(boolean hasMore) {
        set("hasMore", hasMore);
    }

    /**
     * SearchResultAdapter passes this value to every row it binds.
     */
    public int getMessageCount() {
        return values.getInt("messageCount");
    }

    public void setMessageCount(int messageCount) {
        values.putInt("messageCount", messageCount);
    }

    // ---- the group or person a search is limited to
    public String getGroupId() {
        return values.getString("groupId");
    }

    public void setGroupId(String groupId) {
        values.putString("groupId", groupId);
    }

    public String getGroupName() {
        return values.getString("groupName");
    }

    public void setGroupName(String groupName) {
        values.putString("groupName", groupName);
    }

    public String getPersonId() {
        return values.getString("personId");
    }

    public void setPersonId(String personId) {
        values.putString("personId", personId);
    }

    public String getPersonName() {
        return values.getString("personName");
    }

    public void setPersonName(String personName) {
        values.putString("personName", personName);
    }

    /**
     * Any non-empty group id makes this a group search; null and "" both give false.
     */
    public boolean isGroupSearch() {
        return !TextUtils.isEmpty(getGroupId());
    }

    /**
     * Any non-empty person id makes this a contact search, in the same way as isGroupSearch.
     */
    public boolean isContactSearch() {
        return !TextUtils.isEmpty(getPersonId());
    }

    // ---- result types searched
    public boolean isSearchRecent() {
        // Each type flag is stored under "type" plus its SearchInfo type number from the class
        // comment, so colleagues (120) are kept under "type120".
        return is("type110");
    }

    public void setSearchRecent(boolean search) {
        set("type110", search);
    }

    public boolean isSearchPerson() {
        return is("type120");
    }

    public void setSearchPerson(boolean search) {
        set("type120", search);
    }

    public boolean isSearchDept() {
        return is("type130");
    }

    public void setSearchDept(boolean search) {
        set("type130", search);
    }

    public boolean isSearchExtPerson() {
        return is("type140");
    }

    public void setSearchExtPerson(boolean search) {
        set("type140", search);
    }

    public boolean isSearchGroup() {
        return is("type210");
    }

    public void setSearchGroup(boolean search) {
        set("type210", search);
    }

    public boolean isSearchMessage() {
        return is("type220");
    }

    public void setSearchMessage(boolean search) {
        set("type220", search);
    }

    public boolean isSearchGroupMessage() {
        return is("type230");
    }

    public void setSearchGroupMessage(boolean search) {
        set("type230", search);
    }

    public boolean isSearchFile() {
        return is("type310");
    }

    public void setSearchFile(boolean search) {
        set("type310", search);
    }

    public boolean isSearchDoc() {
        return is("type320");
    }

    public void setSearchDoc(boolean search) {
        set("type320", search);
    }

    public boolean isSearchEs() {
        return is("type330");
    }

    public void setSearchEs(boolean search) {
        set("type330", search);
    }

    public boolean isSearchPublic() {
        return is("type410");
    }

    public void setSearchPublic(boolean search) {
        set("type410", search);
    }

    public boolean isSearchLink() {
        return is("type420");
    }

    public void setSearchLink(boolean search) {
        set("type420", search);
    }

    public boolean isSearchTag() {
        return is("type430");
    }

    public void setSearchTag(boolean search) {
        set("type430", search);
    }

    public boolean isSearchCircle() {
        return is("type440");
    }

    public void setSearchCircle(boolean search) {
        set("type440", search);
    }

    public void setSearchExtra(boolean search) {
        set("extra", search);
    }

    public void setSearchFileHelper(boolean search) {
        set("fileHelper", search);
    }

    // ---- tab modes: all (aggregated) 0, contacts 100, chats 200, files 300, others 400
    public boolean isAllMode() {
        return is("allMode");
    }

    public void setAllMode(boolean allMode) {
        set("allMode", allMode);
    }

    /**
     * The aggregated tab is the global search: it shows local suggestions first and keeps its
     * results for the other tabs.
     */
    public boolean isFromGlobal() {
        // isFromGlobal and isShowSuggest have no keys of their own, so setting allMode turns both
        // on and clearing it turns both off.
        return isAllMode();
    }

    public boolean isShowSuggest() {
        return isAllMode();
    }

    public boolean isContactMode() {
        return is("contactMode");
    }

    public void setContactMode(boolean contactMode) {
        set("contactMode", contactMode);
    }

    public boolean isMessageMode() {
        return is("messageMode");
    }

    public void setMessageMode(boolean messageMode) {
        set("messageMode", messageMode);
    }

    public boolean isFileMode() {
        return is("fileMode");
    }

    public void setFileMode(boolean fileMode) {
        set("fileMode", fileMode);
    }

    public boolean isExtraMode() {
        return is("extraMode");
    }

    public void setExtraMode(boolean extraMode) {
        set("extraMode", extraMode);
    }

    public boolean isCategoryMode() {
        return is("categoryMode");
    }

    public boolean isMoreMode() {
        return is("moreMode");
    }

    public boolean isLimitDepartment() {
        return is("limitDepartment");
    }

    public boolean isLocalSearch() {
        return is("localSearch");
    }

    public void setLocalSearch(boolean localSearch) {
        set("localSearch", localSearch);
    }

    /**
     * This is the same flag as isLocalSearch and is changed only through setLocalSearch.
     */
    public boolean isLocalOnly() {
        return isLocalSearch();
    }

    public void setIncludeLocal(boolean include) {
        set("includeLocal", include);
    }

    public void setIncludeRemote(boolean include) {
        set("includeRemote", include);
    }

    public void setIncludeCache(boolean include) {
        set("includeCache", include);
    }

    // ---- list display
    public boolean isShowHeader() {
        return is("showHeader");
    }

    public void setShowHeader(boolean showHeader) {
        set("showHeader", showHeader);
    }

    public void setShowFooter(boolean showFooter) {
        set("showFooter", showFooter);
    }

    /**
     * SearchResultAdapter passes the negation of this to each row, so sections get their "more"
     * footer only when it is true.
     */
    public boolean isShowMore() {
        return is("showMore");
    }

    public void setShowMore(boolean showMore) {
        set("showMore", showMore);
    }

    public boolean isHistoryEnabled() {
        return is("history");
    }

    public void setHistoryEnabled(boolean history) {
        set("history", history);
    }

    /**
     * Where the search was opened from, for the analytics of a result tap.
     */
    public boolean isFromMessageSearch() {
        return is("fromMessage");
    }

    public void setFromMessageSearch(boolean fromMessage) {
        set("fromMessage", fromMessage);
    }

    public boolean isFromCollectSearch() {
        return is("fromCollect");
    }

    public void setFromCollectSearch(boolean fromCollect) {
        set("fromCollect", fromCollect);
    }

    // ---- what a tap on a result does
    /**
     * Persons are picked for the calling screen.
     */
    public boolean isPersonMode() {
        // The key is written by setForwardMode; no setter here carries the personMode name.
        return is("personMode");
    }

    /**
     * The tapped result itself goes back to the calling screen.
     */
    public boolean isSearchInfoMode() {
        // The key is written by setShowForwardMode.
        return is("searchInfoMode");
    }

    /**
     * A group (or a person's chat) is picked for the calling screen.
     */
    public boolean isForwardSelect() {
        // The key is written by setGroupSelectMode.
        return is("forwardSelect");
    }

    /**
     * A group is picked to forward a message to.
     */
    public boolean isForwardMode() {
        // The key is written by setForwardMergeMode, not by setForwardMode, which writes
        // personMode.
        return is("forwardMode");
    }

    public boolean isMultiSelect() {
        return is("multiSelect");
    }

    public void setMultiSelect(boolean multiSelect) {
        set("multiSelect", multiSelect);
    }

    public boolean isSingleSelect() {
        return is("singleSelect");
    }

    public void setSingleSelect(boolean singleSelect) {
        set("singleSelect", singleSelect);
    }

    /**
     * True when either selection flag is on; both can be on at once, because neither setter clears
     * the other.
     */
    public boolean isSelectMode() {
        return isMultiSelect() || isSingleSelect();
    }

    public boolean isSubordinateOnly() {
        return is("subordinateOnly");
    }

    public boolean isConfirmToEnd() {
        return is("confirmToEnd");
    }

    public boolean isNoSelectLimit() {
        return is("noSelectLimit");
    }

    /**
     * The intent of the share or forward that the selection continues.
     */
    public Intent getForwardData() {
        // Null when no intent was stored, since getParcelable returns null for a missing key.
        return values.getParcelable("forwardData");
    }

    public boolean getForwardMsg() {
        return is("forwardMsg");
    }

    public void setForwardMsg(boolean forwardMsg) {
        set("forwardMsg", forwardMsg);
    }

    public boolean isFromForward() {
        return is("fromForward");
    }

    public void setFromForward(boolean fromForward) {
        set("fromForward", fromForward);
    }

    public String getShareMergeMsgGroupId() {
        return values.getString("shareMergeMsgGroupId");
    }

    public void setShareMergeMsgGroupId(String groupId) {
        values.putString("shareMergeMsgGroupId", groupId);
    }

    // ---- the names the selector screens of other modules set them by
    public void setSearchContact(boolean search) {
        // Each alias writes the same key as the setter it calls, so setSearchContact(true) and
        // setSearchPerson(true) leave the same "type120" entry.
        setSearchPerson(search);
    }

    public void setGroupSelectMode(boolean groupSelect) {
        set("forwardSelect", groupSelect);
    }

    public void setForwardMergeMode(boolean forwardMode) {
        set("forwardMode", forwardMode);
    }

    public void setForwardMode(boolean personMode) {
        set("personMode", personMode);
    }

    public void setShowForwardMode(boolean searchInfoMode) {
        set("searchInfoMode", searchInfoMode);
    }

    public void setForwardIntent(Intent forwardData) {
        values.putParcelable("forwardData", forwardData);
    }

    public void setSourceIntent(Intent forwardData) {
        setForwardIntent(forwardData);
    }

    public void setMultiSelectMode(boolean multiSelect) {
        setMultiSelect(multiSelect);
    }

    public void setShowRecent(boolean show) {
        setSearchRecent(show);
    }

    public void setShowPerson(boolean show) {
        setSearchPerson(show);
    }

    /**
     * setShowOrganization and setShowDepartment both write "type130", so whichever is called later
     * decides.
     */
    public void setShowOrganization(boolean show) {
        setSearchDept(show);
    }

    public void setShowDepartment(boolean show) {
        setSearchDept(show);
    }

    public void setShowExtFriend(boolean show) {
        setSearchExtPerson(show);
    }

    /**
     * setShowGroup and setShowGroups both write "type210", so the later call wins.
     */
    public void setShowGroup(boolean show) {
        setSearchGroup(show);
    }

    public void setShowGroups(boolean show) {
        setSearchGroup(show);
    }

    /**
     * This writes "type220", messages, and leaves group messages ("type230") as they are.
     */
    public void setShowChat(boolean show) {
        setSearchMessage(show);
    }

    public void setShowPublic(boolean show) {
        setSearchPublic(show);
    }

    public void setShowFileHelper(boolean show) {
        setSearchFileHelper(show);
    }

    /**
     * Reads the same "limitDepartment" flag as isLimitDepartment.
     */
    public boolean isOnlyShowMyDepartment() {
        return isLimitDepartment();
    }

    public void setSearchType(int searchType) {
        values.putInt("searchType", searchType);
    }

    public void setShowMe(boolean showMe) {
        set("showMe", showMe);
    }

    public void setShowMyCompany(boolean show) {
        set("showMyCompany", show);
    }

    public void setShowPhone(boolean show) {
        set("showPhone", show);
    }

    public void setShowCategoryTitle(boolean show) {
        set("showCategoryTitle", show);
    }

    public void setOnlyContacts(boolean onlyContacts) {
        set("onlyContacts", onlyContacts);
    }

    public void setFilterMode(boolean filterMode) {
        set("filterMode", filterMode);
    }

    public void setGroupFilterEnable(boolean enable) {
        set("groupFilter", enable);
    }

    public void setExtFriend(boolean extFriend) {
        set("extFriend", extFriend);
    }

    public void setEnableClickJump(boolean enable) {
        set("clickJump", enable);
    }

    /**
     * The limits are kept in the Bundle for the selector screens, and an unset limit reads 0.
     */
    public void setMaxSelect(int maxSelect) {
        values.putInt("maxSelect", maxSelect);
    }

    public void setPersonLimit(int limit) {
        values.putInt("personLimit", limit);
    }

    public void setGroupLimit(int limit) {
        values.putInt("groupLimit", limit);
    }

    /**
     * This is a separate key from shareMergeMsgGroupId, so setting one does not change the other.
     */
    public void setShareGroupId(String groupId) {
        values.putString("shareGroupId", groupId);
    }
}
