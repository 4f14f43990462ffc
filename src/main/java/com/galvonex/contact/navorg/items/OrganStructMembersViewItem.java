/*
 * Row model for one person in an org's member list. It pairs the PersonDetail with the OrgInfo it
 * is shown under, together with a divider flag and the state of the left selection circle.
 */
package com.galvonex.contact.navorg.items;

import com.dornemex.eas.eclite.model.OrgInfo;
import com.dornemex.eas.eclite.model.PersonDetail;

public class OrganStructMembersViewItem {
    private boolean showDiverLine;

    public void setPersonDetail(PersonDetail personDetail) {
        this.personDetail = personDetail;
    }

    private PersonDetail personDetail;

    private OrgInfo orgInfo;

    /**
     * Defaults to GONE, which OrganStructMembersProvider draws by hiding the check image.
     */
    private SelectCircleType selectCircleType = SelectCircleType.GONE;

    public void setSelectCircleType(SelectCircleType selectCircleType) {
        this.selectCircleType = selectCircleType;
    }

    public OrgInfo getOrgInfo() {
        return orgInfo;
    }

    public PersonDetail getPersonDetail() {
        return personDetail;
    }

    public SelectCircleType getSelectCircleType() {
        return selectCircleType;
    }

    public boolean isShowDiverLine() {
        return showDiverLine;
    }

    public void setOrgInfo(OrgInfo orgInfo) {
        this.orgInfo = orgInfo;
    }

    public void setShowDiverLine(boolean showDiverLine) {
        this.showDiverLine = showDiverLine;
    }

    /**
     * UN_SELECT, SELECT and DISABLE choose the unchecked, checked and disabled check images; GONE
     * hides the circle.
     */
    public enum SelectCircleType{
        GONE,UN_SELECT,SELECT,DISABLE
    }
}
