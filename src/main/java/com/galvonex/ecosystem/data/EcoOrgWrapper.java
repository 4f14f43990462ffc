/*
 * Groups admin users, users and organisation entries under one ancestral id and enterprise. Only
 * the three lists come from the constructor; the caller assigns the other public fields directly.
 */
package com.galvonex.ecosystem.data;

import com.galvonex.request.IProguardKeeper;

import java.util.List;

/**
 * 人员和部门的数据
 */
public class EcoOrgWrapper implements IProguardKeeper {
    public String ancestralId;
    public String enterpriseId;
    public String title;
    public int userType;
    public List<EcoUser> adminUserInfo;
    public List<EcoUser> userInfo;
    public List<EcoOrgInfo> orgInfo;
    public boolean isLoadNoDepartment;
    public boolean selected;

    /**
     * The lists are kept by reference, so later changes made through the caller's lists show up
     * here.
     */
    public EcoOrgWrapper(List<EcoUser> adminUserInfo, List<EcoUser> userInfo, List<EcoOrgInfo> orgInfo) {
        this.adminUserInfo = adminUserInfo;
        this.userInfo = userInfo;
        this.orgInfo = orgInfo;
    }
}
