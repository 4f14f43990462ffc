package com.galvonex.contact.navorg.model;

import com.dornemex.eas.eclite.model.OrgInfo;

import java.util.List;

/**
 * The departments whose name matches a search keyword, with the keyword that found them.
 */
public class OrganSearchDepartmentsResult {
    private final List<OrgInfo> orgList;
    private final String keyword;

    public OrganSearchDepartmentsResult(List<OrgInfo> orgList, String keyword) {
        this.orgList = orgList;
        this.keyword = keyword;
    }

    public List<OrgInfo> getOrgList() {
        return orgList;
    }

    public String getKeyword() {
        return keyword;
    }
}
