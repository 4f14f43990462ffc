package com.melvenix.android.config;

/**
 * The organisation types of the company certification and the industry choices of each. A type
 * is the label the type screen shows ({@link OrgTypeConfig}), passed on as "choose_type".
 */
public final class EnterpriseAuthConstants {
    private EnterpriseAuthConstants() {
    }

    public static final String TYPE_ENTERPRISE = OrgTypeConfig.enterpriseImType;
    /** Government agency / public institution. */
    public static final String TYPE_GOVERNMENT = OrgTypeConfig.institutionsType;
    /** Social organisation and other kinds. */
    public static final String TYPE_SOCIAL_ORGANIZATION = OrgTypeConfig.otherOrgType;

    public static final String[] ENTERPRISE_INDUSTRIES = OrgTypeConfig.industryTypes;
    public static final String[] GOVERNMENT_INDUSTRIES = OrgTypeConfig.sydwTypes;
    public static final String[] SOCIAL_ORGANIZATION_INDUSTRIES = OrgTypeConfig.elseTypes;
}
