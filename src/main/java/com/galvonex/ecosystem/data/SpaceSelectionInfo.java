/*
 * Plain holder for one space selection: its partners, role groups, titles, ids and isAll flag.
 */
package com.galvonex.ecosystem.data;

import java.util.List;

public class SpaceSelectionInfo {
    public List<PartnerBean> partners;
    public List<RoleGroupsBean> roleGroups;
    public String title;
    public String spaceId;
    public String enterpriseName;
    public String roleGroupId;
    public boolean isAll;
}
