/*
 * Labels for choosing an organization's kind and sector, all read from string resources. They form
 * three single labels and three lists of ten, eleven and ten entries. Every value is a static
 * final field, so each string is resolved once, when the class is first loaded, and keeps the
 * language in effect at that moment.
 */
package com.melvenix.android.config;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;

/**
 * Constants only; the class holds no instance state.
 */
public class OrgTypeConfig {
    /**
     * These three labels stand alone: the code here does not tie any of them to one of the arrays
     * below.
     */
    public static final String enterpriseImType = ResourceUtils.getString2(R.string.enterprise_im);
    public static final String institutionsType = ResourceUtils.getString2(R.string.institutions_ext);
    public static final String otherOrgType = ResourceUtils.getString2(R.string.other_org_ext);

    //初始化Industries内容
    public static final String[] industryTypes = new String[]{
            ResourceUtils.getString2(R.string.it_industry_ext),
            ResourceUtils.getString2(R.string.financial_industry_ext),
            ResourceUtils.getString2(R.string.pro_industry_ext),
            ResourceUtils.getString2(R.string.industry_1),
            ResourceUtils.getString2(R.string.industry_2),
            ResourceUtils.getString2(R.string.industry_3),
            ResourceUtils.getString2(R.string.industry_4),
            ResourceUtils.getString2(R.string.industry_5),
            ResourceUtils.getString2(R.string.industry_6),
            ResourceUtils.getString2(R.string.industry_7)
    };


    /**
     * 事业单位
     */
    public static final String[] sydwTypes = new String[]{
            ResourceUtils.getString2(R.string.sydw_1),
            ResourceUtils.getString2(R.string.sydw_2),
            ResourceUtils.getString2(R.string.sydw_3),
            ResourceUtils.getString2(R.string.sydw_4),
            ResourceUtils.getString2(R.string.sydw_5),
            ResourceUtils.getString2(R.string.sydw_6),
            ResourceUtils.getString2(R.string.sydw_7),
            ResourceUtils.getString2(R.string.sydw_8),
            ResourceUtils.getString2(R.string.sydw_9),
            ResourceUtils.getString2(R.string.sydw_10),
            ResourceUtils.getString2(R.string.sydw_11)
    };

    /**
     * 其他
     */
    public static final String[] elseTypes = new String[]{
            ResourceUtils.getString2(R.string.else_1),
            ResourceUtils.getString2(R.string.else_2),
            ResourceUtils.getString2(R.string.else_3),
            ResourceUtils.getString2(R.string.else_4),
            ResourceUtils.getString2(R.string.else_5),
            ResourceUtils.getString2(R.string.else_6),
            ResourceUtils.getString2(R.string.else_7),
            ResourceUtils.getString2(R.string.else_8),
            ResourceUtils.getString2(R.string.else_9),
            ResourceUtils.getString2(R.string.else_10)
    };
}
