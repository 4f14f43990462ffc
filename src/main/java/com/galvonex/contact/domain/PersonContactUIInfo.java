/*
 * Carries the selector's display and filter options as plain getter and setter pairs. Nothing is
 * checked, derived or linked here, so each value is read back exactly as it was set. Defaults are
 * -1 for maxSelect; true for showMe, both role-tag flags and showGroupSelectAllBigger100; and
 * false or null for the rest. Because the object travels through Java serialization, any list put
 * into it must itself be serializable.
 */
package com.galvonex.contact.domain;

import java.io.Serializable;
import java.util.List;

/**
 * What the shared person selector shows: its title and confirm text, the entries of its header
 * (organisation, groups, external friends, file helper, phone contacts, role tags, linked spaces),
 * the people it may offer (white lists) or must leave out (black list), and the selection limit
 * (-1 for none). Passed to the selector as an intent extra.
 */
public class PersonContactUIInfo implements Serializable {
    private String title;
    private String bottomBtnText;
    /**
     * The setter stores any int, so 0 or other negative values are kept as given.
     */
    private int maxSelect = -1;
    /**
     * Stored independently of showCommonDialog; setting one does not set the other.
     */
    private String commonDialogContent;
    /**
     * Each list stays null until set; this class does not check it against the black list, so an
     * id could sit in both.
     */
    private List<String> whitePersonIds;
    /**
     * Holds wbUserId values, a separate key from the person ids in the other lists.
     */
    private List<String> whiteWbUserId;
    private List<String> blackPersonIds;
    private boolean showOrganizationView;
    private boolean showGroupView;
    private boolean showExtraFriendView;
    /**
     * Starts true, unlike most flags here, so callers must switch it off explicitly.
     */
    private boolean showMe = true;
    private boolean showSelectAll;
    private boolean showBottomBtnEmptySelected;
    /**
     * Starts true, like showNavOrgActivityRoleTags below.
     */
    private boolean showHeaderCompanyRoleTags = true;
    private boolean showNavOrgActivityRoleTags = true;
    private boolean showFileHelperView;
    /**
     * The selector flag and the view flag for phone contacts are separate; setting one does not
     * imply the other.
     */
    private boolean showMobileContactSelector;
    private boolean showMobileContactView;
    private boolean showLinkSpace;
    /**
     * Starts true, so it is on unless a caller turns it off.
     */
    private boolean showGroupSelectAllBigger100 = true;
    private boolean filterEmptyHeaderView;
    private boolean showCommonDialog;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBottomBtnText() {
        return bottomBtnText;
    }

    public void setBottomBtnText(String bottomBtnText) {
        this.bottomBtnText = bottomBtnText;
    }

    public int getMaxSelect() {
        return maxSelect;
    }

    /**
     * No range check; the value is stored as passed.
     */
    public void setMaxSelect(int maxSelect) {
        this.maxSelect = maxSelect;
    }

    public String getCommonDialogContent() {
        return commonDialogContent;
    }

    public void setCommonDialogContent(String commonDialogContent) {
        this.commonDialogContent = commonDialogContent;
    }

    public List<String> getWhitePersonIds() {
        return whitePersonIds;
    }

    public void setWhitePersonIds(List<String> whitePersonIds) {
        // The reference is stored, so later changes the caller makes to the list show up here
        // until the object is serialized.
        this.whitePersonIds = whitePersonIds;
    }

    public List<String> getWhiteWbUserId() {
        return whiteWbUserId;
    }

    public void setWhiteWbUserId(List<String> whiteWbUserId) {
        this.whiteWbUserId = whiteWbUserId;
    }

    public List<String> getBlackPersonIds() {
        return blackPersonIds;
    }

    public void setBlackPersonIds(List<String> blackPersonIds) {
        // Also stored by reference; null means no one is left out.
        this.blackPersonIds = blackPersonIds;
    }

    public boolean isShowOrganizationView() {
        return showOrganizationView;
    }

    public void setShowOrganizationView(boolean showOrganizationView) {
        this.showOrganizationView = showOrganizationView;
    }

    public boolean isShowGroupView() {
        return showGroupView;
    }

    public void setShowGroupView(boolean showGroupView) {
        this.showGroupView = showGroupView;
    }

    public boolean isShowExtraFriendView() {
        return showExtraFriendView;
    }

    public void setShowExtraFriendView(boolean showExtraFriendView) {
        this.showExtraFriendView = showExtraFriendView;
    }

    public boolean isShowMe() {
        return showMe;
    }

    public void setShowMe(boolean showMe) {
        this.showMe = showMe;
    }

    public boolean isShowSelectAll() {
        return showSelectAll;
    }

    public void setShowSelectAll(boolean showSelectAll) {
        this.showSelectAll = showSelectAll;
    }

    public boolean isShowBottomBtnEmptySelected() {
        return showBottomBtnEmptySelected;
    }

    public void setShowBottomBtnEmptySelected(boolean showBottomBtnEmptySelected) {
        this.showBottomBtnEmptySelected = showBottomBtnEmptySelected;
    }

    public boolean isShowHeaderCompanyRoleTags() {
        return showHeaderCompanyRoleTags;
    }

    public void setShowHeaderCompanyRoleTags(boolean showHeaderCompanyRoleTags) {
        this.showHeaderCompanyRoleTags = showHeaderCompanyRoleTags;
    }

    public boolean isShowNavOrgActivityRoleTags() {
        return showNavOrgActivityRoleTags;
    }

    public void setShowNavOrgActivityRoleTags(boolean showNavOrgActivityRoleTags) {
        this.showNavOrgActivityRoleTags = showNavOrgActivityRoleTags;
    }

    public boolean isShowFileHelperView() {
        return showFileHelperView;
    }

    public void setShowFileHelperView(boolean showFileHelperView) {
        this.showFileHelperView = showFileHelperView;
    }

    public boolean isShowMobileContactSelector() {
        return showMobileContactSelector;
    }

    public void setShowMobileContactSelector(boolean showMobileContactSelector) {
        this.showMobileContactSelector = showMobileContactSelector;
    }

    public boolean isShowMobileContactView() {
        return showMobileContactView;
    }

    public void setShowMobileContactView(boolean showMobileContactView) {
        this.showMobileContactView = showMobileContactView;
    }

    public boolean isShowLinkSpace() {
        return showLinkSpace;
    }

    public void setShowLinkSpace(boolean showLinkSpace) {
        this.showLinkSpace = showLinkSpace;
    }

    public boolean isShowGroupSelectAllBigger100() {
        return showGroupSelectAllBigger100;
    }

    public void setShowGroupSelectAllBigger100(boolean showGroupSelectAllBigger100) {
        this.showGroupSelectAllBigger100 = showGroupSelectAllBigger100;
    }

    public boolean isFilterEmptyHeaderView() {
        return filterEmptyHeaderView;
    }

    public void setFilterEmptyHeaderView(boolean filterEmptyHeaderView) {
        this.filterEmptyHeaderView = filterEmptyHeaderView;
    }

    public boolean isShowCommonDialog() {
        return showCommonDialog;
    }

    public void setShowCommonDialog(boolean showCommonDialog) {
        // Set this together with setCommonDialogContent, since this class does not pair them.
        this.showCommonDialog = showCommonDialog;
    }
}
