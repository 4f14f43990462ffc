/*
 * Holds one workbench portal entry (id, title, header flag, type, third-party URL, app id and
 * owner name), which Gson fills from page JSON as items of SetPortalListData and which
 * PortalChangeData wraps for sending back. The type string drives behaviour: isPersonalPortal and
 * isThirdPortal compare it against the two type constants, and those checks then decide the title
 * fallback, header visibility and isIgnoreRememberPortal. The static factories build fixed sample
 * entries with preset ids, titles and app ids.
 */
package com.galvonex.portal.js;

import android.text.TextUtils;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.android.service.base.IProguard;
import com.galvonex.request.IProguardKeeper;

/**
 * 个人门户
 */
public class PortalBean implements IProguard, IProguardKeeper {
    /**
     * 第三方工作台
     */
    private static final String TYPE_THIRD = "third-portal";

    /**
     * 我的工作台
     */
    private static final String TYPE_SELF = "self-portal";

    //门户id
    private String id;
    //门户顶端标题
    private String title;
    //是否显示顶端
    private boolean showHeader;
    //个人门户类型（self-portal 我的工作台，third-portal 第三方工作台）
    private String type;

    //第三方工作台网址
    public String thirdUrl;

    //应用id
    public String appId;

    //归属于谁
    private String buName;

    /**
     * The URL path embeds System.currentTimeMillis(), so two calls a millisecond apart produce
     * different URLs; showHeader is left false, though isShowHeader would return false for this
     * third-party type anyway.
     */
    public static PortalBean createTime1Bean() {
        PortalBean bean = new PortalBean();
        bean.id = "106190001";
        bean.type = TYPE_THIRD;
        bean.title = "时间助手-新建任务";
        bean.buName = "测试";
        bean.appId = "10619";
        bean.thirdUrl =
                "https://www.workspace.example/mywork/mission-creator/" + System.currentTimeMillis() + "?opentype=100";
        return bean;
    }

    public static PortalBean createTime2Bean() {
        PortalBean bean = new PortalBean();
        bean.id = "106190002";
        bean.type = TYPE_THIRD;
        bean.title = "时间助手-新建日程";
        bean.buName = "测试";
        bean.appId = "10619";
        bean.thirdUrl =
                "https://www.workspace.example/mywork/editor/" + System.currentTimeMillis() + "?opentype=100";
        return bean;
    }

    /**
     * Only the id is set, so type stays null and neither type check holds. isShowHeader then
     * returns the untouched showHeader (false), and getShowTitle returns the null title with no
     * fallback.
     */
    public static PortalBean createNormalBean(String id) {
        PortalBean bean = new PortalBean();
        bean.id = id;
        return bean;
    }

    /**
     * Unlike createThirdBean this sets an appId but no thirdUrl, so thirdUrl stays null.
     */
    public static PortalBean createBBXXBean() {
        PortalBean bean = new PortalBean();
        bean.id = "12345";
        bean.type = TYPE_THIRD;
        bean.title = "报表秀秀";
        bean.buName = "测试";
        bean.appId = "10650";
        return bean;
    }

    /**
     * The id and the appId are given the same value here.
     */
    public static PortalBean createMeetingBean() {
        PortalBean bean = new PortalBean();
        bean.id = "101091433";
        bean.type = TYPE_THIRD;
        bean.title = "智能会议";
        bean.buName = "测试";
        bean.appId = "101091433";
        return bean;
    }

    public static PortalBean createThirdBean() {
        PortalBean bean = new PortalBean();
        bean.id = "123";
        bean.type = TYPE_THIRD;
        bean.title = "知乎Hot";
        bean.buName = "测试";
        bean.thirdUrl = "https://www.zhihu.com/hot";
        return bean;
    }

    /**
     * thirdUrl, appId and buName are left out of this text.
     */
    @Override
    public String toString() {
        return "Portal{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", showHeader=" + showHeader +
                ", type='" + type + '\'' +
                '}';
    }

    public String getBuName() {
        return buName;
    }

    public String getId() {
        return id;
    }

    /**
     * @return the show title
     */
    public String getShowTitle() {
        // Only a self-portal with a null or empty title falls back to the localized
        // personal-portal string. A third-party or untyped entry with an empty title returns it
        // unchanged, which may be null.
        if (isPersonalPortal() && TextUtils.isEmpty(title)) {
            return ResourceUtils.getString(R.string.portal_personal);
        }
        return title;
    }

    public String getType() {
        return type;
    }

    /**
     * True for both known types and false when type is null or any other string, so only untyped
     * or unknown entries are left to be remembered.
     */
    public boolean isIgnoreRememberPortal(){
        return isPersonalPortal() || isThirdPortal();
    }

    /**
     * 是否是个人门户
     *
     * @return 数据类型 true 个人 false 非个人
     */
    public boolean isPersonalPortal() {
        // TextUtils.equals accepts null, so an entry without a type gives false instead of
        // throwing.
        return TextUtils.equals(type, TYPE_SELF);
    }

    /**
     * 是否显示工作台顶部样式
     *
     * @return true, 显示; false, 不显示
     */
    public boolean isShowHeader() {
        // The third-party check comes first, so showHeader true with type "third-portal" still
        // yields false.
        if (isThirdPortal()) {
            return false;
        }
        return showHeader;
    }

    /**
     * 是否是第三方工作台
     *
     * @return 数据类型 true 第三方 false 非第三方
     */
    public boolean isThirdPortal() {
        return TextUtils.equals(type, TYPE_THIRD);
    }
}
