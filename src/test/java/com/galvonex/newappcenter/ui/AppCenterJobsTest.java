package com.galvonex.newappcenter.ui;

import static com.jgxxjs.yzj.JobServer.nextStarted;
import static com.jgxxjs.yzj.JobServer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvonex.appcenter.R;
import com.galvonex.appcenter.helper.AppOpenHelper;
import com.galvonex.appcenter.ui.AppMarketActivity;
import com.galvonex.newappcenter.ui.detail.AppDetailActivity;
import com.galvonex.newappcenter.ui.home.AppCenterActivity;
import com.galvonex.newappcenter.ui.search.AppSearchActivity;
import com.galvonex.newappcenter.util.UserAppsSyncer;
import com.dornemex.emp.prefs.CurrentUser;
import com.galvonex.room.appcenter.AppEntity;
import com.galvonex.room.base.RoomManager;
import com.galvonex.web.miniapp.MiniAppActivity;
import com.galvonex.web.ui.WebActivity;
import com.galvonex.web.ui.WebParams;
import com.jgxxjs.yzj.JobServer;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.ui.homemain.menu.MenuType;
import com.melvenix.android.ui.homemain.menu.TabMenuAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/** The app center's jobs against a server on this machine: the Apps tab, search, the detail, mini apps, adding and removing an app. */
@RunWith(RobolectricTestRunner.class)
public class AppCenterJobsTest {

    private static final String USER_APPS = "/gateway/appservice/userapp/userAllApps";

    private JobServer job;
    private HomeMainFragmentActivity home;

    @Before
    public void setUp() throws Exception {
        job = JobServer.start();
        // the user has not agreed to the terms yet: home asks each time and stores no day of agreement
        job.answers.put("/gateway/openorg/protocol/getUserProtocolInfo", "{\"success\":true,\"data\":{\"isAgree\":false}}");
        RoomManager.init(RuntimeEnvironment.getApplication(), "apps-test");
    }

    @After
    public void tearDown() throws Exception {
        // not closed: the apps synced in the background may still be writing to it
        RoomManager.reset();
        job.shutdown();
    }

    private static AppEntity app(String id, String name) {
        AppEntity app = new AppEntity();
        app.setAppId(id);
        app.setAppName(name);
        return app;
    }

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
    }

    /** The first view of the type (with the text, if one is given) in the tree. */
    private static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || text.contentEquals(((TextView) root).getText()))) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Shows the home tab of the given type. */
    private static void tap(HomeMainFragmentActivity home, MenuType type) {
        RecyclerView tabs = home.findViewById(com.jgxxjs.yzj.R.id.footer_grid_menu);
        layOut(tabs);
        tabs.findViewHolderForAdapterPosition(((TabMenuAdapter) tabs.getAdapter()).indexOfMenuType(type)).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the page's script calls: AndroidInterface.call(message), its params URL-encoded. */
    private static void callBridge(WebView page, String call, String params) throws Exception {
        Object bridge = shadowOf(page).getJavascriptInterface("AndroidInterface");
        java.lang.reflect.Method method = bridge.getClass().getMethod("call", String.class);
        method.setAccessible(true);
        method.invoke(bridge, call + URLEncoder.encode(params, "UTF-8"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in, and taps the server's app (by its name) on the Apps tab: what it opens. */
    private Intent tapAppOnTheAppsTab(String appJson, String name, Class<?> screen) throws Exception {
        job.answers.put(USER_APPS, "{\"success\":true,\"data\":[{\"categoryName\":\"办公\",\"categoryId\":2,\"seq\":1,\"apps\":["
                + appJson + "]}]}");
        home = Robolectric.buildActivity(HomeMainFragmentActivity.class, job.logIn()).setup().get();
        tap(home, MenuType.APPLICATION);
        RecyclerView list = home.findViewById(R.id.rv_app_category);
        View[] app = new View[1];
        waitUntil(() -> {
            layOut(list);
            return (app[0] = find(list, TextView.class, name)) != null;
        });
        while (!(app[0].getParent() instanceof RecyclerView)) {
            app[0] = (View) app[0].getParent();
        }
        long now = SystemClock.uptimeMillis();
        float x = (app[0].getLeft() + app[0].getRight()) / 2f, y = (app[0].getTop() + app[0].getBottom()) / 2f;
        ((View) app[0].getParent()).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        ((View) app[0].getParent()).dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        return nextStarted(home, screen);
    }

    @Test
    public void theAppsTabShowsTheUsersAppsByCategoryFromTheServer() throws Exception {
        job.answers.put(USER_APPS, "{\"success\":true,\"data\":["
                + "{\"categoryName\":\"办公\",\"categoryId\":2,\"seq\":2,\"apps\":[{\"appId\":\"101\",\"appName\":\"审批\",\"categoryName\":\"办公\",\"categoryId\":2,\"cseq\":2}]},"
                + "{\"categoryName\":\"人事\",\"categoryId\":1,\"seq\":1,\"apps\":[{\"appId\":\"102\",\"appName\":\"请假\",\"categoryName\":\"人事\",\"categoryId\":1,\"cseq\":1,\"fIsSelf\":1}]}]}");
        AppCenterActivity activity = Robolectric.buildActivity(AppCenterActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_app_category);
        waitUntil(() -> list.getAdapter().getItemCount() == 3);

        layOut(list);
        assertEquals("最近上架", ((TextView) list.getChildAt(0).findViewById(R.id.tv_category)).getText().toString());
        assertEquals("人事", ((TextView) list.getChildAt(1).findViewById(R.id.tv_category)).getText().toString());
        assertEquals("办公", ((TextView) list.getChildAt(2).findViewById(R.id.tv_category)).getText().toString());
        assertEquals("请假", RoomManager.getAppCenterDao().findById("102").getAppName());
    }

    @Test
    public void anAppOpensFromTheAppsTabAndFromTheWorkbench() throws Exception {
        Intent opened = tapAppOnTheAppsTab("{\"appId\":\"101\",\"appName\":\"审批\",\"appType\":2,\"categoryId\":2}", "审批", WebActivity.class);
        job.answers.put("/gateway/ticket/terminal/lappAccess", "{\"success\":true,\"data\":{\"url\":\"" + job.server.url("/approval") + "\"}}");
        Activity web = Robolectric.buildActivity(WebActivity.class, opened).setup().get();
        WebView page = find(web.getWindow().getDecorView(), WebView.class, null);
        waitUntil(() -> String.valueOf(job.server.url("/approval")).equals(shadowOf(page).getLastLoadedUrl()));
        assertTrue(job.bodyOf("/gateway/ticket/terminal/lappAccess").contains("appId=101"));

        tap(home, MenuType.WORKBENCH);
        callBridge(home.findViewById(com.jgxxjs.yzj.R.id.swv_webview).findViewById(com.jgxxjs.yzj.R.id.web_merge_wv),
                "xuntong:gotoLightApp:1:", "{\"appId\":\"101\",\"appName\":\"审批\"}");
        Intent fromWorkbench = nextStarted(home, WebActivity.class);
        assertNotNull(fromWorkbench);
        assertEquals("101", ((WebParams) fromWorkbench.getExtras().get("WebParams")).getAppId());
    }

    @Test
    public void aSearchShowsTheFoundAppsAndTheMarketOpens() throws Exception {
        job.answers.put("/gateway/appservice/search/userApp", "{\"success\":true,\"data\":["
                + "{\"appId\":\"101\",\"appName\":\"审批\"},{\"appId\":\"103\",\"appName\":\"审批助手\"}]}");
        AppCenterActivity center = Robolectric.buildActivity(AppCenterActivity.class).setup().get();
        center.findViewById(R.id.iv_search).performClick();
        Activity search = Robolectric.buildActivity(AppSearchActivity.class, nextStarted(center, AppSearchActivity.class)).setup().get();
        ((EditText) search.findViewById(R.id.et_search)).setText("审批");
        RecyclerView rows = search.findViewById(R.id.rv_saerch_app_list);
        waitUntil(() -> rows.getAdapter().getItemCount() == 2);
        layOut(search.getWindow().getDecorView());
        assertEquals(2, rows.getChildCount());
        assertEquals("审批助手", ((TextView) rows.getChildAt(1).findViewById(R.id.app_center_list_item_tv_name)).getText().toString());

        job.answers.put("/openaccess/lightapp/RecommendAppList", "{\"success\":true,\"data\":[{\"appId\":\"104\",\"appName\":\"报销\"}]}");
        Activity market = Robolectric.buildActivity(AppMarketActivity.class).setup().get();
        RecyclerView marketList = market.findViewById(R.id.rv_app_category_list);
        waitUntil(() -> marketList.getAdapter().getItemCount() > 1);
    }

    @Test
    public void aMiniAppFromTheAppsTabLoadsItsFetchedPackageAndItsPageKeepsAValue() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("app.json"));
            out.write("{\"appName\":\"小工具\",\"entries\":{\"mobile\":\"/index.html\"}}".getBytes("UTF-8"));
            out.putNextEntry(new ZipEntry("index.html"));
            out.write("<html></html>".getBytes("UTF-8"));
        }
        StringBuilder sha1 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(zip.toByteArray())) {
            sha1.append(String.format("%02x", b));
        }
        Dispatcher answers = job.server.getDispatcher();
        job.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                return request.getPath().startsWith("/pkg/mini.zip")
                        ? new MockResponse().setBody(new Buffer().write(zip.toByteArray())) : answers.dispatch(request);
            }
        });
        job.answers.put("/pkds/mapp/check", "{\"success\":true,\"data\":{\"pid\":\"p1\",\"url\":\""
                + job.server.url("/pkg/mini.zip") + "\",\"auth\":\"" + sha1 + "\"}}");

        Intent opened = tapAppOnTheAppsTab("{\"appId\":\"105\",\"appName\":\"小工具\",\"appType\":2,\"miniApp\":true,\"categoryId\":2}", "小工具", MiniAppActivity.class);
        Activity mini = Robolectric.buildActivity(MiniAppActivity.class, opened).setup().get();
        WebView page = find(mini.getWindow().getDecorView(), WebView.class, null);
        waitUntil(() -> "miniapp://105/index.html".equals(shadowOf(page).getLastLoadedUrl()));
        assertTrue(job.bodyOf("/pkds/mapp/check").contains("\"appId\":\"105\""));

        callBridge(page, "cloudhub://storage:1/setItem?", "{\"key\":\"draft\",\"value\":\"周报\"}");
        callBridge(page, "cloudhub://storage:2/getItem?", "{\"key\":\"draft\"}");
        waitUntil(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).contains("周报"));
    }

    @Test
    public void anAppListChangeIsFetchedOnlyWhenItsTimeIsNewerThanTheStoredOne() {
        job.answers.put(USER_APPS, "{\"success\":true,\"data\":[]}");
        CurrentUser.getInstance().setAppSubTime("2024-05-01 10:00:00");
        UserAppsSyncer.INSTANCE.queryListAppFromUserTask("2024-04-30 09:00:00");
        assertNull(job.requestTo(USER_APPS));

        UserAppsSyncer.INSTANCE.queryListAppFromUserTask("2024-05-02 08:00:00");
        assertNotNull(job.requestTo(USER_APPS));
        assertEquals("2024-05-02 08:00:00", CurrentUser.getInstance().getAppSubTime());
    }

    @Test
    public void theDetailShowsTheServersInfoForTheApp() throws Exception {
        job.answers.put("/openaccess/lightapp/getLightInfo", "{\"success\":true,\"data\":"
                + "{\"appId\":\"101\",\"appName\":\"审批\",\"appEnName\":\"Approval\",\"profile\":\"流程审批\",\"note\":\"说明\"}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppDetailActivity.class)
                .putExtra("portal", app("101", "审批")).putExtra("isManager", false);
        Activity activity = Robolectric.buildActivity(AppDetailActivity.class, intent).setup().get();
        TextView profile = activity.findViewById(R.id.tv_app_profile);
        waitUntil(() -> "流程审批".contentEquals(profile.getText()));

        assertEquals("Approval", ((TextView) activity.findViewById(R.id.tv_app_en_name)).getText().toString());
        assertEquals("说明", ((TextView) activity.findViewById(R.id.tv_app_info_note)).getText().toString());
        assertTrue(job.bodyOf("/openaccess/lightapp/getLightInfo").contains("\"appId\":\"101\""));
    }

    @Test
    public void addingAnAppSendsItsIdAndACode4001OffersToApplyInstead() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> results = new ArrayList<>();
        AppOpenHelper.AppOpenCallback callback = new AppOpenHelper.AppOpenCallback() {
            @Override
            public void onSuccess(String appId) {
                results.add("sent " + appId);
            }

            @Override
            public void onFinished(boolean isSuccess) {
                results.add("finished " + isSuccess);
            }

            @Override
            public void onError(String errorMsg) {
                results.add("error " + errorMsg);
            }
        };
        job.answers.put("/3gol/addAppToUser.action", "{\"success\":true,\"data\":{\"code\":0}}");
        AppOpenHelper.addAppToUser(activity, app("101", "审批"), callback);
        waitUntil(() -> results.size() == 1);
        assertEquals("finished true", results.get(0));
        assertTrue(job.bodyOf("/3gol/addAppToUser.action").contains("\"appIds\":\"101\""));

        job.answers.put("/3gol/addAppToUser.action", "{\"success\":true,\"data\":{\"code\":4001,\"msg\":\"需要申请\"}}");
        AppOpenHelper.addAppToUser(activity, app("102", "请假"), callback);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(1, results.size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void removingAnAppFromTheDetailMenuAsksTheServerAndClosesTheDetail() throws Exception {
        job.answers.put("/gateway/appservice/manage/removeApp", "{\"success\":true}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppDetailActivity.class)
                .putExtra("portal", app("101", "审批")).putExtra("isManager", true);
        Activity activity = Robolectric.buildActivity(AppDetailActivity.class, intent).setup().get();

        activity.findViewById(R.id.btn_right).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.ll_remove).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.mydialog_btn_right).performClick();
        waitUntil(activity::isFinishing);

        assertTrue(job.bodyOf("/gateway/appservice/manage/removeApp").contains("appId=101"));
    }
}
