/*
 * Holds one row of organization information: its item type, name, description and id, an attached
 * PersonInfo and a set of display flags. All state is plain fields changed through setters, so a
 * row can be updated in place, for instance by toggling selected or highlighted. New rows start
 * visible, enabled and without more info. Every other flag starts false and every reference starts
 * null.
 */
package com.galvonex.contact.xtuserinfo.model;

import com.dornemex.eas.eclite.model.PersonInfo;
import com.galvonex.contact.xtuserinfo.userinfoprovider.XTUserInfoOrgInfoViewProvider;

public class OrgInfoItem {

    /**
     * Stays null until setItemType is called; there is no default type.
     */
    private XTUserInfoOrgInfoViewProvider.OrgItemType itemType;
    private String orgName;
    private String orgDesc;
    private String orgId;
    private boolean showDivider;
    private boolean hasChildren;
    private boolean highlighted;
    private boolean selected;
    /**
     * visible starts true while disabled and hasMoreInfo start false, so a freshly built row reads
     * as shown and usable.
     */
    private boolean visible = true;
    private boolean disabled = false;
    private boolean hasMoreInfo = false;
    private boolean expandable;
    /**
     * Stored by reference and may stay null when no person is attached.
     */
    private PersonInfo personInfo;
    private boolean markedNew;

    public void setItemType(XTUserInfoOrgInfoViewProvider.OrgItemType itemType) {
        this.itemType = itemType;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public XTUserInfoOrgInfoViewProvider.OrgItemType getItemType() {
        return itemType;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getOrgDesc() {
        return orgDesc;
    }

    public boolean hasChildren() {
        return hasChildren;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public boolean isMarkedNew() {
        return markedNew;
    }

    public boolean hasMoreInfo() {
        return hasMoreInfo;
    }

    public PersonInfo getPersonInfo() {
        return personInfo;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setPersonInfo(PersonInfo personInfo) {
        this.personInfo = personInfo;
    }

    public String getOrgId() {
        return orgId;
    }

    public boolean isShowDivider() {
        return showDivider;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public void setHasChildren(boolean hasChildren) {
        this.hasChildren = hasChildren;
    }

    public void setExpandable(boolean expandable) {
        this.expandable = expandable;
    }

    public void setMarkedNew(boolean markedNew) {
        this.markedNew = markedNew;
    }

    public void setHasMoreInfo(boolean hasMoreInfo) {
        this.hasMoreInfo = hasMoreInfo;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public void setOrgDesc(String orgDesc) {
        this.orgDesc = orgDesc;
    }
}
