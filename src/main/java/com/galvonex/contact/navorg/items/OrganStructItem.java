/*
 * Row model for one organization unit in the structure list. It holds the unit's OrgInfo plus
 * divider, checkable and checked flags used when drawing the row. Two items count as equal when
 * the other item's OrgInfo equals this one's, so list lookups match rows by org.
 */
package com.galvonex.contact.navorg.items;

import com.melvenix.android.data.prefs.TeamPrefs;
import com.dornemex.eas.eclite.model.OrgInfo;

public class OrganStructItem {
    private OrgInfo orgInfo;
    private boolean showDivider = true;
    private boolean checkable=false;
    private boolean isChecked=false;

    public OrgInfo getOrgInfo() {
        return orgInfo;
    }

    public boolean isCheckable() {
        return checkable;
    }

    public void setOrgInfo(OrgInfo orgInfo) {
        this.orgInfo = orgInfo;
    }


    /**
     * Falls back to identity equality when the other object is not an item or has no OrgInfo.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof OrganStructItem)) {
            return super.equals(obj);
        }
        OrganStructItem other = (OrganStructItem) obj;
        if (other.getOrgInfo() != null) {
            return other.getOrgInfo().equals(orgInfo);
        }
        return super.equals(obj);
    }

    /**
     * The flag only takes effect while TeamPrefs.isNewContactSelectedStyle() is true; otherwise it
     * is forced to false.
     */
    public void setCheckable(boolean checkable) {
        this.checkable = TeamPrefs.isNewContactSelectedStyle()?checkable:false;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public boolean isShowDivider() {
        return showDivider;
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }
}
