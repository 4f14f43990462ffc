/*
 * Turns org, space, league and role-group data into flat lists of AbsSpaceItemView rows for the
 * selection UI. The org and partner builders put a title row before each non-empty section and,
 * like the league builder, stamp each row with an ancestral id. The two org builders also set
 * itemSort and a user or org type on the caller's own EcoUser and EcoOrgInfo objects, changing
 * them in place, then sort the list by AbsSpaceItemView's natural order.
 */
package com.galvonex.ecosystem.selection;

import com.melvenix.android.util.ResourceUtils;
import com.galvonex.common.util.CollectionUtils2;
import com.galvonex.eco.resource.R;
import com.galvonex.ecosystem.data.EcoOrgInfo;
import com.galvonex.ecosystem.data.EcoOrgWrapper;
import com.galvonex.ecosystem.data.EcoUser;
import com.galvonex.ecosystem.data.LeagueEnterpriseBean;
import com.galvonex.ecosystem.data.SpaceBean;
import com.galvonex.ecosystem.data.SpaceSelectionInfo;
import com.galvonex.ecosystem.ui.common.AbsSpaceItemView;
import com.galvonex.ecosystem.ui.common.SpaceTitleData;
import com.galvonex.ecosystem.ui.one.space.SpaceNoPartnerData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EcoItemBuilder {
    public static List<AbsSpaceItemView> buildOrgSpaceItems(EcoOrgWrapper orgWrapper) {
        List<AbsSpaceItemView> partnerItems = new ArrayList<>();
        if (orgWrapper != null) {
            // The admin title keeps its default divider; the later section titles turn it off.
            if (!CollectionUtils2.isEmpty(orgWrapper.adminUserInfo)) {
                SpaceTitleData adminTitleData = SpaceTitleData.createOnlyTitle(ResourceUtils.getString2(R.string.eco_person_in_charge_text));
                // itemSort climbs from 1 to 6 across admin title, admins, member title, members,
                // org title and orgs, so every row carries a value before the sort at the end.
                adminTitleData.itemSort = 1;
                partnerItems.add(adminTitleData);
                for (EcoUser ecoUser : orgWrapper.adminUserInfo) {
                    ecoUser.itemSort = 2;
                    // Type codes here are 5 for admins, 4 for members and org type 2;
                    // buildNoDeptSpaceItems uses 2, 1 and 1 for the same roles.
                    ecoUser.setUserType(5);
                    partnerItems.add(ecoUser);
                }
            }
            if (!CollectionUtils2.isEmpty(orgWrapper.userInfo)) {
                SpaceTitleData userTitleData = SpaceTitleData.createOnlyTitle(ResourceUtils.getString2(R.string.eco_member_departments_text));
                userTitleData.itemSort = 3;
                userTitleData.setShowDivider(false);
                partnerItems.add(userTitleData);
                for (EcoUser ecoUser : orgWrapper.userInfo) {
                    ecoUser.itemSort = 4;
                    ecoUser.setUserType(4);
                    partnerItems.add(ecoUser);
                }
            }
            if (!CollectionUtils2.isEmpty(orgWrapper.orgInfo)) {
                SpaceTitleData orgTitleData = SpaceTitleData.createOnlyTitle(ResourceUtils.getString2(R.string.eco_subordinate_departments_text));
                orgTitleData.itemSort = 5;
                orgTitleData.setShowDivider(false);
                partnerItems.add(orgTitleData);
                for (EcoOrgInfo ecoOrgInfo : orgWrapper.orgInfo) {
                    ecoOrgInfo.itemSort = 6;
                    ecoOrgInfo.setOrgType(2);
                    partnerItems.add(ecoOrgInfo);
                }
            }
            // Runs after all sections are added so title rows get the ancestral id too.
            for (AbsSpaceItemView data : partnerItems) {
                data.setAncestralId(orgWrapper.ancestralId);
            }
        }
        // Reorders rows by AbsSpaceItemView's compareTo rather than keeping insertion order.
        Collections.sort(partnerItems);
        return partnerItems;
    }

    public static List<AbsSpaceItemView> buildRoleGroupItems(SpaceBean spaceBean) {
        List<AbsSpaceItemView> roleGroups = new ArrayList<>();
        // spaceBean must be non-null; only its role-group info is read, and a null info yields an
        // empty list.
        if (spaceBean.getRoleGroupInfo() != null) {
            List<AbsSpaceItemView> spaceItemViews = new ArrayList<>();
            if (!CollectionUtils2.isEmpty(spaceBean.getRoleGroupInfo().getRoleGroups())) {
                spaceItemViews.addAll(spaceBean.getRoleGroupInfo().getRoleGroups());
            }
            // Partners with no role group collapse into one SpaceNoPartnerData row carrying the
            // count and space id, appended after the role groups; a count of zero adds none.
            if (spaceBean.getRoleGroupInfo().getNoRoleGroupPartnerCount() > 0) {
                spaceItemViews.add(new SpaceNoPartnerData(spaceBean.getRoleGroupInfo().getNoRoleGroupPartnerCount(), spaceBean.getId()));
            }
            if (spaceItemViews.size() > 0) {
                roleGroups.addAll(spaceItemViews);
            }
        }
        return roleGroups;
    }

    /**
     * Unlike the org builders this neither sets itemSort nor sorts, so rows keep insertion order:
     * partner title, partners, child-business title, role groups.
     */
    public static List<AbsSpaceItemView> buildPartnerItems(SpaceSelectionInfo spaceSelectionInfo) {
        List<AbsSpaceItemView> partnerItems = new ArrayList<>();
        if (spaceSelectionInfo != null) {
            if (!CollectionUtils2.isEmpty(spaceSelectionInfo.partners)) {
                partnerItems.add(SpaceTitleData.createOnlyTitle(ResourceUtils.getString2(R.string.eco_partner)));
                partnerItems.addAll(spaceSelectionInfo.partners);
            }
            if (!CollectionUtils2.isEmpty(spaceSelectionInfo.roleGroups)) {
                partnerItems.add(SpaceTitleData.createOnlyTitle(ResourceUtils.getString2(R.string.eco_child_biz)));
                partnerItems.addAll(spaceSelectionInfo.roleGroups);
            }
            // Every row, titles included, takes the space id as its ancestral id.
            for (AbsSpaceItemView data : partnerItems) {
                data.setAncestralId(spaceSelectionInfo.spaceId);
            }
        }
        return partnerItems;
    }

    public static List<AbsSpaceItemView> buildNoDeptSpaceItems(EcoOrgWrapper orgWrapper) {
        List<AbsSpaceItemView> partnerItems = new ArrayList<>();
        if (orgWrapper != null) {
            // The top title with itemSort 0 appears only when isLoadNoDepartment is set and at
            // least one section has data; its text is a literal, not a string resource.
            if (orgWrapper.isLoadNoDepartment
                    && (!CollectionUtils2.isEmpty(orgWrapper.adminUserInfo)
                    || !CollectionUtils2.isEmpty(orgWrapper.userInfo)
                    || !CollectionUtils2.isEmpty(orgWrapper.orgInfo))) {
                SpaceTitleData mTitleData = SpaceTitleData.createOnlyTitle("对方共享通讯录");
                mTitleData.itemSort = 0;
                partnerItems.add(mTitleData);
            }
            if (!CollectionUtils2.isEmpty(orgWrapper.adminUserInfo)) {
                SpaceTitleData adminTitleData = SpaceTitleData.createOnlyTitle(ResourceUtils.getString2(R.string.eco_person_in_charge_text));
                adminTitleData.itemSort = 1;
                // Here every section title, the admin one included, hides its divider.
                adminTitleData.setShowDivider(false);
                partnerItems.add(adminTitleData);
                for (EcoUser ecoUser : orgWrapper.adminUserInfo) {
                    ecoUser.itemSort = 2;
                    ecoUser.setUserType(2);
                    partnerItems.add(ecoUser);
                }
            }
            if (!CollectionUtils2.isEmpty(orgWrapper.userInfo)) {
                SpaceTitleData userTitleData = SpaceTitleData.createOnlyTitle(ResourceUtils.getString2(R.string.eco_member_departments_text));
                userTitleData.itemSort = 3;
                userTitleData.setShowDivider(false);
                partnerItems.add(userTitleData);
                for (EcoUser ecoUser : orgWrapper.userInfo) {
                    ecoUser.itemSort = 4;
                    ecoUser.setUserType(1);
                    partnerItems.add(ecoUser);
                }
            }
            if (!CollectionUtils2.isEmpty(orgWrapper.orgInfo)) {
                SpaceTitleData orgTitleData = SpaceTitleData.createOnlyTitle(ResourceUtils.getString2(R.string.eco_subordinate_departments_text));
                orgTitleData.itemSort = 5;
                orgTitleData.setShowDivider(false);
                partnerItems.add(orgTitleData);
                for (EcoOrgInfo ecoOrgInfo : orgWrapper.orgInfo) {
                    ecoOrgInfo.itemSort = 6;
                    ecoOrgInfo.setOrgType(1);
                    partnerItems.add(ecoOrgInfo);
                }
            }
            for (AbsSpaceItemView data : partnerItems) {
                data.setAncestralId(orgWrapper.ancestralId);
            }
        }
        Collections.sort(partnerItems);
        return partnerItems;
    }

    /**
     * League beans are added as they come, with no title row and no sort; each bean's ancestral id
     * is overwritten.
     */
    public static List<AbsSpaceItemView> buildLeagueItems(String ancestralId, List<LeagueEnterpriseBean> leagueBeans) {
        List<AbsSpaceItemView> partnerItems = new ArrayList<>();
        if (!CollectionUtils2.isEmpty(leagueBeans)) {
            partnerItems.addAll(leagueBeans);
            for (AbsSpaceItemView data : partnerItems) {
                data.setAncestralId(ancestralId);
            }
        }
        return partnerItems;
    }
}
