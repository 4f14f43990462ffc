/*
 * Drives the home screen under Robolectric on a 360×780 dp xxhdpi screen, logged in through the
 * inherited session, and checks the Apps tab, app market, app manager, workbench and feed against
 * the server the session talks to. Views are measured by hand, found by type and text with a
 * depth-first search, and tapped by synthetic touches or clicks. Each screen a tap starts is read
 * back with nextStarted and built with Robolectric. Server effects are checked by fetching server
 * URLs directly or by counting request names in the server's output. Web pages are driven through
 * their JavaScript bridge, with the main looper idled so posted work runs.
 */
package com.galvonex.newappcenter.ui;

import static com.jgxxjs.yzj.JobServer.nextStarted;
import static com.jgxxjs.yzj.JobServer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import androidx.recyclerview.widget.RecyclerView;

import com.galvonex.appcenter.R;
import com.galvonex.appcenter.ui.AppMarketActivity;
import com.dornemex.eas.eclite.ui.invites.DepartmentSelectActivity;
import com.galvonex.contact.HomeTabs;
import com.galvonex.im.ImJobs;
import com.galvonex.ui.activity.app.SignaturePadActivity;
import com.galvonex.newappcenter.ui.detail.AppDetailActivity;
import com.galvonex.newappcenter.ui.detail.AppModifyScopeActivity;
import com.galvonex.newappcenter.ui.edit.AppCenterEditActivity;
import com.galvonex.newappcenter.ui.manage.AppManageActivity;
import com.galvonex.newappcenter.view.AppCenterNewVersionTipsDialog;
import com.galvonex.web.miniapp.MiniAppActivity;
import com.galvonex.web.ui.WebActivity;
import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.StandInSession;
import com.melvenix.android.data.prefs.PrefsManager;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.ui.homemain.menu.MenuType;
import com.melvenix.android.ui.homemain.menu.TabMenuAdapter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Scanner;

/** The workbench, the app center, light and mini apps and the feed, from the login against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class AppCenterJobsTest extends StandInSession {

    /**
     * The home screen under test, built before each test and replaced when a test relaunches it,
     * so helpers always read the current instance.
     */
    private HomeMainFragmentActivity home;

    @Before
    public void openTheHome() throws Exception {
        // Each test starts from a fresh home built from the intent the inherited job's logIn
        // returns; setup takes it through create, start and resume.
        home = Robolectric.buildActivity(HomeMainFragmentActivity.class, job.logIn()).setup().get();
    }

    /**
     * Gives a view a size without a real window: exactly 1080 px wide and at most 2340 px high,
     * which is 360 dp by 780 dp at the xxhdpi factor of 3 from the class's qualifiers. Without it
     * a RecyclerView binds no rows, so find and touch coordinates would see nothing.
     */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2340, View.MeasureSpec.AT_MOST));
        // The height comes from the measure pass, so a short list takes only the height it needs,
        // up to 2340.
        view.layout(0, 0, 1080, view.getMeasuredHeight());
    }

    /** The first view of the type (with the text, if one is given) in the tree. */
    private static <T extends View> T find(View root, Class<T> type, String text) {
        // Text is compared only when one is given, and then the view is cast to TextView, so a
        // text search needs a TextView type; a null text matches the first view of the type.
        if (type.isInstance(root) && (text == null || text.contentEquals(((TextView) root).getText()))) {
            return type.cast(root);
        }
        // Depth-first in child order, so a match down an earlier branch wins over later siblings;
        // a leaf ends the loop at once because the condition requires a ViewGroup.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Shows the home tab of the given type: its page. */
    private View tab(MenuType type) {
        RecyclerView tabs = home.findViewById(com.jgxxjs.yzj.R.id.footer_grid_menu);
        layOut(tabs);
        // indexOfMenuType gives the tab's adapter position; a holder exists for it only because
        // the footer grid was laid out just before.
        tabs.findViewHolderForAdapterPosition(((TabMenuAdapter) tabs.getAdapter()).indexOfMenuType(type)).itemView.performClick();
        // Idling runs the fragment transaction the click posted, so the fragment tagged with the
        // tab's static key exists when it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentByTag(type.getStaticKey()).getView();
    }

    /** Taps the app (by its name) where the Apps tab lays it out: what it opens. */
    private Intent tapOnTheAppsTab(String name, Class<?> screen) throws Exception {
        // Each wait pass lays the list out again so rows bound after the data arrives are
        // searched; the one-element array carries the found view out of the lambda.
        RecyclerView list = tab(MenuType.APPLICATION).findViewById(R.id.rv_app_category);
        View[] app = new View[1];
        waitUntil(() -> {
            layOut(list);
            return (app[0] = find(list, TextView.class, name)) != null;
        });
        // Climbs from the name's TextView to the ancestor whose parent is a RecyclerView, the row
        // itself, so the nearest enclosing list, possibly a nested one, receives the touch.
        while (!(app[0].getParent() instanceof RecyclerView)) {
            app[0] = (View) app[0].getParent();
        }
        // A down and an up 50 ms apart at the row's centre, in the parent's coordinates since
        // left, top, right and bottom are relative to it; a row spanning x 0–270 and y 100–300 is
        // touched at (135, 200).
        long now = SystemClock.uptimeMillis();
        float x = (app[0].getLeft() + app[0].getRight()) / 2f, y = (app[0].getTop() + app[0].getBottom()) / 2f;
        ((View) app[0].getParent()).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        ((View) app[0].getParent()).dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The started intent is handed back so callers can build the screen it asks for.
        return nextStarted(home, screen);
    }

    private static WebView pageOf(Activity screen) throws Exception {
        // The first WebView in the window; the wait then holds until its shadow records a loaded
        // URL, so callers can read getLastLoadedUrl without getting null.
        WebView page = find(screen.getWindow().getDecorView(), WebView.class, null);
        waitUntil(() -> shadowOf(page).getLastLoadedUrl() != null);
        return page;
    }

    private static String get(String url) throws Exception {
        // The delimiter \A matches only at the start of input, so next returns the whole body as
        // one token; an empty body makes next throw.
        try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    /** The stand-in's address, as it printed it. */
    private static String standIn() throws Exception {
        // Takes the text after the first "listening on" up to the next whitespace: output "x
        // listening on ADDR ready" yields ADDR, and output without the phrase throws
        // ArrayIndexOutOfBoundsException.
        return log().split("listening on ")[1].split("\\s")[0];
    }

    private static String log() throws Exception {
        return JobServer.standInOutput();
    }

    @Test
    public void aLightAppOpensItsTicketedPageFromTheAppsTabAndIsRefusedOutsideItsScope() throws Exception {
        // The first open, tapped by name on the Apps tab, must load the app's page with a ticket
        // in its query, and the page the server serves must hold the app's description.
        Activity web = Robolectric.buildActivity(WebActivity.class, tapOnTheAppsTab("审批", WebActivity.class)).setup().get();
        String url = shadowOf(pageOf(web)).getLastLoadedUrl();
        assertTrue(url, url.contains("/lightapp/101/index.html?ticket="));
        assertTrue(get(url).contains("请假、报销等审批"));

        // once the admin has let 李四 alone use it, the app refuses 张三: after three tries the page offers a reload
        ImJobs.as("13800000000", "secret1", "/openaccess/lightapp/setOpenAppAuth",
                new JSONObject().put("appId", "101").put("openType", "6").put("personIds", "u2").put("orgIds", "").put("roleIds", ""));
        // the person taps again later on both clocks: the home screen starts no screen twice within 900 ms of the real one,
        // and the Apps tab takes two taps within 300 ms of the looper's (the taps' time) for a double tap, which opens nothing
        Thread.sleep(900);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        // After the scope change the same tap yields a page that fails to load; the wait holds
        // until its refresh view is shown.
        Activity refused = Robolectric.buildActivity(WebActivity.class, tapOnTheAppsTab("审批", WebActivity.class)).setup().get();
        waitUntil(() -> refused.findViewById(com.jgxxjs.yzj.R.id.act_web_refresh).getVisibility() == View.VISIBLE);
        assertEquals("页面加载失败，点击重新加载", ((TextView) refused.findViewById(com.jgxxjs.yzj.R.id.act_web_refresh)).getText().toString());
        // Counts lappAccess in the server output as pieces minus one: "a lappAccess b lappAccess
        // c" splits into 3 pieces, so 2 accesses. Four here is the first open plus the three tries
        // of the refused page.
        assertEquals(4, log().split("lappAccess").length - 1);
    }

    @Test
    public void aMiniAppOutOfItsScopeClosesAndOpensItsPackageFromTheAppsTabOnceInIt() throws Exception {
        // One scope object serves both saves; the first save sends it as built.
        JSONObject scope = new JSONObject().put("appId", "104").put("openType", "6").put("personIds", "u2").put("orgIds", "").put("roleIds", "");
        ImJobs.as("13800000000", "secret1", "/openaccess/lightapp/setOpenAppAuth", scope);
        // setup starts the mini app screen, which must finish by itself and show a toast naming
        // app 104.
        ActivityController<MiniAppActivity> refused = Robolectric.buildActivity(MiniAppActivity.class, tapOnTheAppsTab("周报", MiniAppActivity.class)).setup();
        waitUntil(refused.get()::isFinishing);
        assertEquals("小程序104未安装", ShadowToast.getTextOfLatestToast());
        // Takes the finished screen through the rest of its lifecycle so it does not linger beside
        // the next one.
        refused.pause().stop().destroy();

        // JSONObject.put changes this object and returns it, so the second save sends the same app
        // and lists with only openType replaced.
        ImJobs.as("13800000000", "secret1", "/openaccess/lightapp/setOpenAppAuth", scope.put("openType", "1"));
        // the person taps again later on both clocks: the home screen starts no screen twice within 900 ms of the real one,
        // and the Apps tab takes two taps within 300 ms of the looper's (the taps' time) for a double tap, which opens nothing
        Thread.sleep(900);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        Activity mini = Robolectric.buildActivity(MiniAppActivity.class, tapOnTheAppsTab("周报", MiniAppActivity.class)).setup().get();
        WebView page = find(mini.getWindow().getDecorView(), WebView.class, null);
        // The mini app loads from its own miniapp scheme, and the server output must show its
        // package being downloaded.
        waitUntil(() -> "miniapp://104/index.html".equals(shadowOf(page).getLastLoadedUrl()));
        assertTrue(log().contains("/pkds/mapp/104.zip"));
    }

    @Test
    public void aLightAppGetsTheSignatureDrawnOnThePadAndSentByItsVisibleConfirm() throws Exception {
        Activity web = Robolectric.buildActivity(WebActivity.class, tapOnTheAppsTab("审批", WebActivity.class)).setup().get();
        WebView page = pageOf(web);
        // Asks the page's bridge for the signature pad with a colour choice; the number after the
        // method name differs per call within a test.
        callBridge(page, "xuntong:signaturePad:1:", "{\"selectedColor\":2}");
        // The pad is started for a result; the recorded intent is kept so the result can be routed
        // back with it.
        ShadowActivity.IntentForResult started = JobServer.nextStartedForResult(web, SignaturePadActivity.class);
        Activity pad = Robolectric.buildActivity(SignaturePadActivity.class, started.intent).setup().get();
        View screen = pad.getWindow().getDecorView();
        ImJobs.layOut(screen);
        View surface = pad.findViewById(com.jgxxjs.yzj.R.id.signature_pad);
        long now = SystemClock.uptimeMillis();
        // Eleven events 20 ms apart: i 0 is DOWN, 10 is UP and 1 to 9 are MOVE, going from (100,
        // 300) to (700, 500) in steps of 60 and 20 px, one stroke across the pad.
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            surface.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, action, 100 + i * 60, 300 + i * 20, 0));
        }
        // The confirm is found and tapped by its text; the pad must then finish.
        ImJobs.tap(ImJobs.findText(screen, "确定"));
        waitUntil(pad::isFinishing);
        // Feeds the pad's result code and data to the web screen as the answer to the started
        // intent.
        shadowOf(web).receiveResult(started.intent, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
        // String.valueOf turns a missing script into "null" so contains never throws; the page
        // must receive script holding base64 data.
        waitUntil(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).contains("base64"));
    }

    @Test
    public void theAdminsMenuOpensTheMarketAndAnAppHiddenThereLeavesTheWorkbench() throws Exception {
        View apps = tab(MenuType.APPLICATION);
        // iv_more opens the Apps tab's menu as a popup, read back as the application's latest
        // popup window.
        apps.findViewById(R.id.iv_more).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The market entry must be visible to this person and labelled 应用市场 before it is tapped.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.ll_market).getVisibility());
        assertNotNull(find(menu, TextView.class, "应用市场"));
        menu.findViewById(R.id.ll_market).performClick();
        Activity market = Robolectric.buildActivity(AppMarketActivity.class, nextStarted(home, AppMarketActivity.class)).setup().get();
        RecyclerView offered = market.findViewById(R.id.rv_app_category_list);
        // 报销, not his yet, is added once its scope is saved
        TextView[] add = new TextView[1];
        // Waits until the market lists 报销 and its row holds an add button, looked up from the
        // name's parent.
        waitUntil(() -> {
            layOut(offered);
            TextView name = find(offered, TextView.class, "报销");
            return name != null && (add[0] = ((View) name.getParent()).findViewById(com.jgxxjs.yzj.R.id.tv_add_btn)) != null;
        });
        // The button must read 添加 before the tap; the add then goes through the scope screen.
        assertEquals("添加", add[0].getText().toString());
        add[0].performClick();
        AppModifyScopeActivity scope = Robolectric.buildActivity(AppModifyScopeActivity.class, nextStarted(market, AppModifyScopeActivity.class)).setup().get();
        // The right button is tapped only once the scope screen holds its permission entity.
        waitUntil(() -> scope.getPermissionEntity() != null);
        scope.findViewById(com.jgxxjs.yzj.R.id.btn_right).performClick();
        waitUntil(scope::isFinishing);
        // Checks the server rather than the screen: the home app list fetched directly must now
        // include 报销.
        assertTrue(get(standIn() + "/appservice/threeTerminal/comApp/user/clientHomeAppList").contains("报销"));

        // 请假 is hidden from the workbench by its eye, then shown again
        tapTheEyeOf("请假", com.jgxxjs.yzj.R.drawable.vector_app_show, apps, 1);
        // Only 请假 must leave the server's list; 审批 stays.
        String workbenchApps = get(standIn() + "/appservice/threeTerminal/comApp/user/clientHomeAppList");
        assertTrue(workbenchApps, workbenchApps.contains("审批") && !workbenchApps.contains("请假"));
        // the home screen starts no screen twice within 900 ms of the clock
        Thread.sleep(900);
        // The eye now shows its hide picture, and tapping it must put 请假 back in the list.
        tapTheEyeOf("请假", com.jgxxjs.yzj.R.drawable.vector_app_hide, apps, 2);
        assertTrue(get(standIn() + "/appservice/threeTerminal/comApp/user/clientHomeAppList").contains("请假"));
    }

    /** On the sort screen of the Apps tab's menu, taps the eye (its picture) of the app's row and saves: the save's count. */
    private void tapTheEyeOf(String app, int eye, View apps, int saves) throws Exception {
        // The custom entry of the Apps tab's menu starts the sort screen.
        apps.findViewById(R.id.iv_more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_custom).performClick();
        AppCenterEditActivity edit = Robolectric.buildActivity(AppCenterEditActivity.class, nextStarted(home, AppCenterEditActivity.class)).setup().get();
        RecyclerView sorted = edit.findViewById(R.id.rv_app_list);
        View[] row = new View[1];
        // Lays the list out again on each pass until the app's name is bound; the name's parent is
        // taken as the row.
        waitUntil(() -> {
            layOut(sorted);
            TextView name = find(sorted, TextView.class, app);
            return name != null && (row[0] = (View) name.getParent()) != null;
        });
        // tapPicture must report a tap on a picture matching eye in that row, or the test fails.
        assertTrue(HomeTabs.tapPicture(row[0], eye));
        edit.findViewById(com.jgxxjs.yzj.R.id.btn_right).performClick();
        // Counted like lappAccess: with one earlier save already in the output, a saves of 2 needs
        // a second request.
        waitUntil(() -> log().split("savePersonalOrder").length - 1 == saves);
    }

    @Test
    public void anOrderSavedAfterMyAppsChangedElsewhereIsRefusedAndTheScreenStays() throws Exception {
        // Same route to the sort screen as tapTheEyeOf, without changing any row.
        tab(MenuType.APPLICATION).findViewById(R.id.iv_more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_custom).performClick();
        AppCenterEditActivity edit = Robolectric.buildActivity(AppCenterEditActivity.class, nextStarted(home, AppCenterEditActivity.class)).setup().get();
        RecyclerView sorted = edit.findViewById(R.id.rv_app_list);
        waitUntil(() -> {
            layOut(sorted);
            return find(sorted, TextView.class, "请假") != null;
        });
        // 张三 adds 报销 on his other phone meanwhile
        ImJobs.as("13800000000", "secret1", "/3gol/addAppToUser.action", new JSONObject().put("appIds", "103"));
        // Saving after that change must be refused with a toast, and the sort screen must not
        // finish.
        edit.findViewById(com.jgxxjs.yzj.R.id.btn_right).performClick();
        waitUntil(() -> "应用列表已变化，请刷新后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!edit.isFinishing());
    }

    /** The app's details, opened from the manager's list of the Apps tab's menu. */
    private Activity details(String name) throws Exception {
        // the person's settings outlive a test in this JVM: his visit is his first, as on a new phone
        PrefsManager.getPersonPrefs().putBoolean("new_appcenter_manager_remind", false);
        tab(MenuType.APPLICATION).findViewById(R.id.iv_more).performClick();
        // ll_manage opens the manager's list of apps.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_manage).performClick();
        AppManageActivity manage = Robolectric.buildActivity(AppManageActivity.class, nextStarted(home, AppManageActivity.class)).setup().get();
        // the admin's first visit shows what is new; its words close it
        shadowOf(Looper.getMainLooper()).idle();
        // The tips dialog is found by its companion tag once idling has shown it; tapping 我知道了
        // must close it, so afterwards it is gone or not showing.
        DialogFragment tips = (DialogFragment) manage.getSupportFragmentManager().findFragmentByTag(AppCenterNewVersionTipsDialog.Companion.getTAG());
        assertTrue(HomeTabs.tapText(tips.getDialog().getWindow().getDecorView(), "我知道了"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tips.getDialog() == null || !tips.getDialog().isShowing());
        ((EditText) manage.findViewById(R.id.et_search)).setText(name);
        RecyclerView rows = manage.findViewById(R.id.rv_manage_app_list);
        // Typing the name filters the list; the wait holds until one row is left, and the layout
        // binds it so child 0 is that app's row.
        waitUntil(() -> rows.getAdapter().getItemCount() == 1);
        layOut(rows);
        rows.getChildAt(0).performClick();
        // Returns the details screen built from the intent the row's click started.
        return Robolectric.buildActivity(AppDetailActivity.class, nextStarted(manage, AppDetailActivity.class)).setup().get();
    }

    @Test
    public void theManagerLetsOnlyTheAdminsUseAnAppRefusesAnEmptyCustomChoiceAndPicksADepartment() throws Exception {
        Activity detail = details("审批");
        TextView type = detail.findViewById(R.id.tv_scope_type);
        // The details start from the all-members scope, read from the scope type's text.
        waitUntil(() -> detail.getString(R.string.m_appcenter_scope_all).contentEquals(type.getText()));
        // 全员可见: no list of who may use it, and one 设置可见范围
        assertTrue(!detail.findViewById(R.id.allowed_list).isShown());
        // tapText returns whether it found and tapped the text, so a missing entry fails here.
        assertTrue(HomeTabs.tapText(detail.getWindow().getDecorView(), "设置可见范围"));
        Intent toModify = nextStarted(detail, AppModifyScopeActivity.class);
        Activity modify = Robolectric.buildActivity(AppModifyScopeActivity.class, toModify).setup().get();
        // the scope the server holds shows before the taps: a later answer set the choice back
        waitUntil(() -> ((RadioButton) modify.findViewById(R.id.cb_all_members)).isChecked());
        // cb_manager is the admins-only choice and must carry that scope's label.
        TextView adminsOnly = modify.findViewById(R.id.cb_manager);
        assertEquals(modify.getString(R.string.m_appcenter_scope_admin), adminsOnly.getText().toString());

        // Custom chosen with nobody picked: the save must show the empty-choice hint, and the
        // screen stays open so admins-only can be picked next.
        modify.findViewById(R.id.cb_custom).performClick();
        modify.findViewById(com.jgxxjs.yzj.R.id.btn_right).performClick();
        assertEquals(modify.getString(R.string.m_appcenter_manage_scope_custom_empty_hint), ShadowToast.getTextOfLatestToast());
        adminsOnly.performClick();
        modify.findViewById(com.jgxxjs.yzj.R.id.btn_right).performClick();
        waitUntil(modify::isFinishing);
        // The finished scope screen's OK result is passed to the details by hand, which then must
        // show the admins-only scope.
        shadowOf(detail).receiveResult(toModify, Activity.RESULT_OK, null);
        waitUntil(() -> detail.getString(R.string.m_appcenter_scope_admin).contentEquals(type.getText()));

        // 自定义 with 研发部, picked under 示例科技 from the department row's +: saved, the details list it
        Activity reopened = details("审批");
        // A second details screen must start from the admins-only scope saved above; detail
        // supplies the same string resources.
        waitUntil(() -> detail.getString(R.string.m_appcenter_scope_admin).contentEquals(((TextView) reopened.findViewById(R.id.tv_scope_type)).getText()));
        assertTrue(HomeTabs.tapText(reopened.getWindow().getDecorView(), "设置可见范围"));
        Intent again = nextStarted(reopened, AppModifyScopeActivity.class);
        Activity custom = Robolectric.buildActivity(AppModifyScopeActivity.class, again).setup().get();
        custom.findViewById(R.id.cb_custom).performClick();
        // With custom chosen, the add-organisation button starts the department picker.
        custom.findViewById(com.jgxxjs.yzj.R.id.iv_add_org).performClick();
        Intent pick = nextStarted(custom, DepartmentSelectActivity.class);
        Activity picker = Robolectric.buildActivity(DepartmentSelectActivity.class, pick).setup().get();
        View orgs = picker.findViewById(com.jgxxjs.yzj.R.id.department_list_view);
        // Taps the company and then the department under it; each name is waited for after a fresh
        // layout, since the list changes after a tap.
        for (String org : new String[] {"示例科技", "研发部"}) {
            waitUntil(() -> {
                layOut(orgs);
                return find(orgs, TextView.class, org) != null;
            });
            assertTrue(HomeTabs.tapText(orgs, org));
        }
        picker.findViewById(com.jgxxjs.yzj.R.id.tv_department_bottom_btn_new).performClick();
        // The picker's bottom button ends the pick; its result intent is handed to the scope
        // screen as the OK result of the pick.
        shadowOf(custom).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        custom.findViewById(com.jgxxjs.yzj.R.id.btn_right).performClick();
        waitUntil(custom::isFinishing);
        shadowOf(reopened).receiveResult(again, Activity.RESULT_OK, null);
        // Saving with 研发部 chosen must finish the screen, and once the details get OK they must
        // list it.
        waitUntil(() -> find(reopened.findViewById(R.id.allowed_list), TextView.class, "研发部") != null);
    }

    @Test
    public void theManagerRemovesAnAppFromItsDetailsMenu() throws Exception {
        Activity detail = details("审批");
        // btn_right opens the details menu, whose remove entry must read 移除.
        detail.findViewById(com.jgxxjs.yzj.R.id.btn_right).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertNotNull(find(menu.findViewById(R.id.ll_remove), TextView.class, "移除"));
        menu.findViewById(R.id.ll_remove).performClick();
        // Confirms with the dialog's right button; the details must then finish.
        ShadowDialog.getLatestDialog().findViewById(com.jgxxjs.yzj.R.id.mydialog_btn_right).performClick();
        waitUntil(detail::isFinishing);

        // The server's list of all apps must lose 审批 and keep 请假.
        String apps = get(standIn() + "/gateway/appservice/userapp/userAllApps");
        assertTrue(apps, !apps.contains("审批") && apps.contains("请假"));
    }

    @Test
    public void theWorkbenchShowsItsPageHeadlineAndAppsAndReloadsThePageBackFromAThirdPartyPortal() throws Exception {
        View bench = tab(MenuType.WORKBENCH);
        // The workbench page sits inside swv_webview; it must load the hybrid path, and its body
        // must mention 周报.
        WebView page = bench.findViewById(com.jgxxjs.yzj.R.id.swv_webview).findViewById(com.jgxxjs.yzj.R.id.web_merge_wv);
        waitUntil(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).endsWith("/hybrid/101091520/index.html"));
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(get(url).contains("周报"));
        // headline accepts either greeting, so the wait holds until one of them is shown.
        waitUntil(() -> headline(bench) != null);
        ViewPager apps = bench.findViewById(com.jgxxjs.yzj.R.id.vp_app_list);
        // Five entries at four a page round up to two pages.
        waitUntil(() -> apps.getAdapter() != null && apps.getAdapter().getCount() == 2); // 4 apps and the settings entry, 4 a page
        // the headline opens its link; the settings entry, 应用设置, its page
        ImJobs.tap(headline(bench));
        // The headline's link opens in a web screen whose URL must start with the example souls
        // path.
        Activity soul = Robolectric.buildActivity(WebActivity.class, nextStarted(home, WebActivity.class)).setup().get();
        assertTrue(shadowOf(pageOf(soul)).getLastLoadedUrl().startsWith("https://www.example.com/souls/"));
        // Waits past the home screen's 900 ms guard on a second start, so the settings tap can
        // start a screen.
        Thread.sleep(900);
        TextView[] settings = new TextView[1];
        // The settings entry is searched in the pager after each layout.
        waitUntil(() -> {
            layOut(apps);
            return (settings[0] = find(apps, TextView.class, "应用设置")) != null;
        });
        ImJobs.tap(settings[0]);
        Activity settingsApp = Robolectric.buildActivity(WebActivity.class, nextStarted(home, WebActivity.class)).setup().get();
        assertTrue(get(shadowOf(pageOf(settingsApp)).getLastLoadedUrl()).contains("设置工作台上显示的应用"));

        // Gives the page two portals, the selected p1 and a third-party p2 with its own URL.
        callBridge(page, "xuntong:setPortalList:1:", "{\"items\":[{\"id\":\"p1\",\"title\":\"工作台\",\"showHeader\":true},"
                + "{\"id\":\"p2\",\"title\":\"外部门户\",\"type\":\"third-portal\",\"thirdUrl\":\"https://portal.example/\"}],\"selected\":\"p1\"}");
        // Switching to p2 must load the third-party URL in the same web view; switching back to p1
        // must load the first workbench URL again.
        callBridge(page, "xuntong:changePortal:2:", "{\"portalId\":\"p2\"}");
        waitUntil(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).startsWith("https://portal.example/"));
        callBridge(page, "xuntong:changePortal:3:", "{\"portalId\":\"p1\"}");
        waitUntil(() -> url.equals(shadowOf(page).getLastLoadedUrl()));
    }

    @Test
    public void theWorkbenchKeepsTheAppsAndHeadlineItLastHadWhenTheServerCannotBeReached() throws Exception {
        View bench = tab(MenuType.WORKBENCH);
        ViewPager apps = bench.findViewById(com.jgxxjs.yzj.R.id.vp_app_list);
        // Waits for the full workbench, two pages and a headline, so there is something for the
        // relaunch to keep.
        waitUntil(() -> apps.getAdapter() != null && apps.getAdapter().getCount() == 2 && headline(bench) != null);

        // Stops the server and waits for it to end, so the relaunched home cannot reach it.
        server.destroy();
        server.waitFor();
        Intent relaunch = home.getIntent();
        // The current home is ended and a new one built from the same login intent; the field is
        // replaced so tab reads the new one.
        HomeMainFragmentActivity.finishInstance();
        home = Robolectric.buildActivity(HomeMainFragmentActivity.class, relaunch).setup().get();
        View again = tab(MenuType.WORKBENCH);
        ViewPager kept = again.findViewById(com.jgxxjs.yzj.R.id.vp_app_list);
        // Without the server, the relaunched workbench must still show two pages and a headline.
        waitUntil(() -> kept.getAdapter() != null && kept.getAdapter().getCount() == 2 && headline(again) != null);
    }

    /**
     * Either of two greetings may be shown; null when neither is in the tree.
     */
    private static TextView headline(View bench) {
        TextView morning = find(bench, TextView.class, "早上好，今天也要加油");
        return morning != null ? morning : find(bench, TextView.class, "下午好，记得按时下班");
    }

    @Test
    public void theFeedTabLoadsTheCompanysTimelineAndItsPosts() throws Exception {
        View feed = tab(MenuType.FEED);
        WebView page = find(feed, WebView.class, null);
        // The feed page path ends in tribe/timeline/index.html, and its script fetches list
        // relative to it.
        waitUntil(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).endsWith("/tribe/timeline/index.html"));
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(get(url).contains("fetch('list')"));
        // Replacing index.html with list gives that URL, whose body must hold a post.
        assertTrue(get(url.replace("index.html", "list")).contains("周五下午羽毛球"));
        // the page gives the title bar its words through the bridge: they show whole on the screen, beside the photo
        callBridge(page, "xuntong:defHomeMainTitleBar:1:", "{\"title\":{\"text\":\"同事圈\"}}");
        View bar = feed.findViewById(com.jgxxjs.yzj.R.id.common_titlebar);
        waitUntil(() -> find(bar, TextView.class, "同事圈") != null);
        // Laid out again after the title change so widths and positions are current.
        layOut(feed);
        TextView title = find(bar, TextView.class, "同事圈");
        Rect shown = new Rect();
        // The title must have a width and be visible in full: its visible rect is exactly as wide
        // as the view, so nothing clips it.
        assertTrue(title.getWidth() > 0 && title.getGlobalVisibleRect(shown) && shown.width() == title.getWidth());
        // the page offers its channels and gives its first right button an unread count: a finger where the screen
        // showed the title's words still opens the channels
        callBridge(page, "xuntong:showTopMenu:2:", "{\"menuList\":[{\"name\":\"全部动态\",\"callbackId\":\"all\"},"
                + "{\"name\":\"研发部\",\"callbackId\":\"o2\"}]}");
        // Makes the first right button visible with an unread count of 3 and the callback id at.
        callBridge(page, "xuntong:defHomeMainTitleBar:3:", "{\"firstRight\":{\"visible\":true,\"unReadCount\":3,\"callbackId\":\"at\"}}");
        // The arrow marks the channel menu; the wait also needs the first right button's parent to
        // be clickable.
        waitUntil(() -> bar.findViewById(com.jgxxjs.yzj.R.id.titlebar_iv_arrow).getVisibility() == View.VISIBLE
                && ((View) bar.findViewById(com.jgxxjs.yzj.R.id.titlebar_btn_first_right).getParent()).isClickable());
        layOut(feed);
        // the badged first button keeps its place, and the second stays beside it
        int[] first = new int[2], second = new int[2];
        // Window x positions: first equals second plus the second's width, so the second tab ends
        // exactly where the first begins, on its left.
        bar.findViewById(com.jgxxjs.yzj.R.id.titlebar_first_right_click_tab).getLocationInWindow(first);
        View secondTab = bar.findViewById(com.jgxxjs.yzj.R.id.titlebar_second_right_click_tab);
        secondTab.getLocationInWindow(second);
        assertEquals(first[0], second[0] + secondTab.getWidth());
        // The touch goes to the decor view at the centre of where the title was visible before the
        // buttons were added, so the channels must still open from that spot.
        View screen = home.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, shown.exactCenterX(), shown.exactCenterY(), 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, shown.exactCenterX(), shown.exactCenterY(), 0));
        // Advances the looper 400 ms so work posted by the click runs before the popup is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        PopupWindow channels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(channels != null && channels.isShowing());
        // The channel popup must list 研发部 from the menu given through the bridge.
        assertNotNull(find(channels.getContentView(), TextView.class, "研发部"));
    }

    /** What the page's script calls: AndroidInterface.call(message), its params URL-encoded. */
    private static void callBridge(WebView page, String call, String params) throws Exception {
        // The bridge object the page's script would call, from the shadow's record of added
        // interfaces; reflection reaches call because its class is not imported here, and
        // setAccessible covers a class that is not public.
        Object bridge = shadowOf(page).getJavascriptInterface("AndroidInterface");
        java.lang.reflect.Method method = bridge.getClass().getMethod("call", String.class);
        method.setAccessible(true);
        // The message is the prefix plus the encoded JSON, so {"portalId":"p2"} is sent as
        // %7B%22portalId%22%3A%22p2%22%7D.
        method.invoke(bridge, call + URLEncoder.encode(params, "UTF-8"));
        // Idles the main looper so whatever the call posts has run when callBridge returns.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
