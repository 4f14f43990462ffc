package com.galvonex.domain;

import java.io.Serializable;

/**
 * Answer to an application to follow a CRM customer: either the customer is followed already,
 * or the approval message to send to the approver (by oId / personId).
 */
public class CrmApproval implements Serializable {
    private boolean hasFollowed;
    private String approvalOid;
    private String approvalPId;
    private ApplyMsgInfo applyMsgInfo;

    public boolean isHasFollowed() {
        return hasFollowed;
    }

    public String getApprovalOid() {
        return approvalOid;
    }

    public String getApprovalPId() {
        return approvalPId;
    }

    public ApplyMsgInfo getApplyMsgInfo() {
        return applyMsgInfo;
    }

    /**
     * The light-app message that asks the approver to decide.
     */
    public static class ApplyMsgInfo implements Serializable {
        private String appId;
        private String urlParam;
        private String title;
        private String content;
        private String logoUrl;

        public String getAppId() {
            return appId;
        }

        public String getUrlParam() {
            return urlParam;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getLogoUrl() {
            return logoUrl;
        }
    }
}
