/*
 * Runs PermissionGuideParse with the given Context, keeps the parsed guide, and keeps the phone
 * entry PermissionGuideRetrieval picks from it. Both getters return null before initData and can
 * still return null after it when nothing parsed or no entry matched; each initData call replaces
 * both.
 */
package com.galvonex.navigatorlib.permissionguide;

import android.content.Context;

public class PermissionGuideManager {

    private PermissionGuideBean mGuideBean = null;

    private PermissionPhoneBean mPhoneBean = null;

    public PermissionPhoneBean getPhoneBean() {
        return mPhoneBean;
    }

    public PermissionGuideBean getGuideBean() {
        return mGuideBean;
    }

    public void initData(Context context) {
        PermissionGuideParse parse = new PermissionGuideParse();
        parse.setContext(context);
        parse.parseLocalJsonFile();

        mGuideBean = parse.getBean();
        mPhoneBean = retrievalGuideBean(mGuideBean);
    }

    public PermissionPhoneBean retrievalGuideBean(PermissionGuideBean guideBean) {
        return PermissionGuideRetrieval.retrievalGuideBean(guideBean);
    }
}
