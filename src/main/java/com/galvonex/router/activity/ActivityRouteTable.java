/*
 * Supplies the fixed list of route URLs and the Activity classes they open, built lazily on the
 * first getRoutes call and kept in a static field. ActivityRouteHandler reads this list once per
 * construction and keys each entry by its URL up to any question mark, so URLs here should carry
 * no query. Lookups there are exact string matches, so the scheme, case and path must match the
 * incoming URL character for character.
 */
package com.galvonex.router.activity;

import android.app.Activity;

import com.melvenix.android.ui.activity.MyCompanyActivity;
import com.melvenix.android.ui.activity.MyFileActivity;
import com.melvenix.android.ui.activity.MyFileTmpActivity;
import com.melvenix.android.ui.activity.NewMsgActivity;
import com.dornemex.eas.eclite.ui.FilePreviewActivity;
import com.dornemex.eas.eclite.ui.GroupSelectListActivity;
import com.galvonex.appcenter.ui.AppCategoryActivity;
import com.galvonex.appcenter.ui.AppCenterNetActivity;
import com.galvonex.cast2.CastPrivacyActivity;
import com.galvonex.chatfile.ui.GroupFileMainActivity;
import com.galvonex.checkin.homepage.DailyAttendHomePageActivity;
import com.galvonex.contact.MobileContactSelectorActivity;
import com.galvonex.contact.personselected.PersonContactsSelectActivity;
import com.galvonex.contact.xtuserinfo.XTUserInfoFragmentNewActivity;
import com.galvonex.ecosystem.ui.linkspace.EcoLinkSpaceActivity;
import com.galvonex.ecosystem.ui.main.EcoMainActivity;
import com.galvonex.filemanager.ui.activity.FileExplorerUI;
import com.galvonex.group.add_manager.AddManagerActivity;
import com.galvonex.group.select.DefaultSelectGroupMemberActivity;
import com.galvonex.group.select.SelectOneGroupMemberActivity;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.newappcenter.ui.detail.AppDetailActivity;
import com.melvenix.android.ui.activity.DredgeAppSelectRoleActivity;
import com.galvonex.newappcenter.ui.home.AppCenterActivity;
import com.galvonex.scan.CameraFetureBizActivity;
import com.galvonex.search.home.SearchMainActivity;
import com.galvonex.search.ingroup.SearchInGroupActivity;
import com.galvonex.web.miniapp.MiniAppActivity;
import com.galvonex.web.ui.WebActivity;

import java.util.ArrayList;

/**
 * 列出需要注册的路由
 */
public final class ActivityRouteTable {

    /**
     * Stays null until the first getRoutes call, and addRoute depends on it having been created.
     */
    private static ArrayList<ActivityRoute> routes = null;

    /**
     * Returns the same list instance on every call after the first, so changes a caller makes to
     * it are seen by later callers.
     */
    public static ArrayList<ActivityRoute> getRoutes() {
        // The list is filled only on the call that finds it null; later calls skip every addRoute
        // below.
        if (routes == null) {
            routes = new ArrayList<>();
            addRoute("cloudhub://signin", DailyAttendHomePageActivity.class);
            addRoute("cloudhub://chat/activity", ChatActivity.class);
            addRoute("cloudhub://workTable", AppCenterActivity.class);
            addRoute("cloudhub://person/select/data/back", PersonContactsSelectActivity.class);
            addRoute("cloudhub://dredgeApp/selectRole", DredgeAppSelectRoleActivity.class);

            addRoute("cloudhub://mobile/select/data/back", MobileContactSelectorActivity.class);
            addRoute("cloudhub://search/main", SearchMainActivity.class);
            addRoute("cloudhub://search/ingroup", SearchInGroupActivity.class);

            addRoute("cloudhub://person/detail", XTUserInfoFragmentNewActivity.class);
            addRoute("cloudhub://app/detail", AppDetailActivity.class);
            addRoute("cloudhub://app/category", AppCategoryActivity.class);
            addRoute("cloudhub://app/center", AppCenterActivity.class);
            addRoute("cloudhub://app/center/net", AppCenterNetActivity.class);
            addRoute("cloudhub://new/message", NewMsgActivity.class);
            addRoute("cloudhub://file/preview", FilePreviewActivity.class);
            addRoute("cloudhub://team/mine", MyCompanyActivity.class);
            addRoute("cloudhub://web/new", WebActivity.class);
            addRoute("cloudhub://mini/app", MiniAppActivity.class);
            addRoute("cloudhub://chatFiles", GroupFileMainActivity.class);
            addRoute("cloudhub://group_person/select/data/back", DefaultSelectGroupMemberActivity.class);
            addRoute("cloudhub://group_person_one/select/data/back", SelectOneGroupMemberActivity.class);
            addRoute("cloudhub://group_person_manager/select/data/back", AddManagerActivity.class);
            addRoute("cloudhub://storage/select", FileExplorerUI.class);
            addRoute("cloudhub://eco/main", EcoMainActivity.class);
            addRoute("cloudhub://eco/linkspace/select", EcoLinkSpaceActivity.class);
            addRoute("cloudhub://lebo/privacy", CastPrivacyActivity.class);
            addRoute("cloudhub://group/select/data/back", GroupSelectListActivity.class);
            addRoute("cloudhub://fileold/myfileguide", MyFileTmpActivity.class);
            addRoute("cloudhub://scan", CameraFetureBizActivity.class);
            addRoute("cloud://file/select/documentation/data/back", MyFileActivity.class);
        }
        return routes;
    }

    /**
     * Must only run after routes is created, as getRoutes ensures. It appends without checking for
     * an existing URL, and for a repeated URL the handler's map would keep the later class.
     */
    private static void addRoute(String routeUrl, Class<? extends Activity> activityClass) {
        routes.add(new ActivityRoute(routeUrl, activityClass));
    }

}
