/*
 * Holds the web page addresses for guide and help screens, each built from AppConfig.host when the
 * class is initialized, so a later change to host does not reach them. useGuideUrl ends with an
 * empty isAdmin= parameter for callers to append a value to.
 */
package com.galvonex.utils;

import com.melvenix.android.config.AppConfig;

public final class GuideUrls {

    //可管理组织
    public static final String appRoleUrl=AppConfig.host+"/operate/newguys/apps-role.html?_t=201603231054";
    //使用指南
    public static final String useGuideUrl=AppConfig.host+"/operate/newguys/useGuide.html?_t=201610201054&isAdmin=";
    //常见问题
    public static final String commonProblemsUrl=AppConfig.host+"/operate/newguys/commonProblems.html?_t=201610201054";
    //随案
    public static final String caseUrl=AppConfig.host+"/operate/newguys/case.html?_t=201610201054";
    //管理随案
    public static final String managerUrl=AppConfig.host+"/operate/newguys/manager.html";

    public static final String pushPagesUrl = AppConfig.host + "/imbu/newguys/pushPages/index.html";

}
