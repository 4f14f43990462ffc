package com.galvonex.newappcenter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dornemex.eas.eclite.support.net.NetRequestSender;
import com.galvonex.app.context.AppContextHolder;
import com.galvonex.appcenter.R;
import com.galvonex.appcenter.helper.AppOpenHelper;
import com.galvonex.newappcenter.ui.detail.AppDetailActivity;
import com.galvonex.newappcenter.ui.home.AppCenterActivity;
import com.galvonex.newappcenter.util.UserAppsSyncer;
import com.dornemex.emp.prefs.CurrentUser;
import com.galvonex.room.appcenter.AppEntity;
import com.galvonex.room.base.RoomManager;
import com.melvenix.android.config.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The app center's jobs against a server on this machine: the app list, the detail, adding and removing an app. */
@RunWith(RobolectricTestRunner.class)
public class AppCenterJobsTest {

    private MockWebServer server;
    private final Map<String, String> answers = new HashMap<>();
    private final List<RecordedRequest> requests = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                String body = answers.get(request.getPath().split("\\?")[0]);
                return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
            }
        });
        server.start();
        String host = server.url("/").toString().replaceAll("/$", "");
        AppConfig.host = host;
        AppContextHolder.setHost(host);
        NetRequestSender.setHostUrl(host);
        RoomManager.init(RuntimeEnvironment.getApplication(), "apps-test");
    }

    @After
    public void tearDown() throws Exception {
        RoomManager.getDatabase().close();
        RoomManager.reset();
        server.shutdown();
    }

    private static void waitUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    private RecordedRequest requestTo(String path) {
        synchronized (requests) {
            for (RecordedRequest r : requests) {
                if (r.getPath().startsWith(path)) {
                    return r;
                }
            }
        }
        return null;
    }

    private static AppEntity app(String id, String name) {
        AppEntity app = new AppEntity();
        app.setAppId(id);
        app.setAppName(name);
        return app;
    }

    @Test
    public void theAppsTabShowsTheUsersAppsByCategoryFromTheServer() throws Exception {
        answers.put("/gateway/appservice/userapp/userAllApps", "{\"success\":true,\"data\":["
                + "{\"categoryName\":\"办公\",\"categoryId\":2,\"seq\":2,\"apps\":[{\"appId\":\"101\",\"appName\":\"审批\",\"categoryName\":\"办公\",\"categoryId\":2,\"cseq\":2}]},"
                + "{\"categoryName\":\"人事\",\"categoryId\":1,\"seq\":1,\"apps\":[{\"appId\":\"102\",\"appName\":\"请假\",\"categoryName\":\"人事\",\"categoryId\":1,\"cseq\":1,\"fIsSelf\":1}]}]}");
        AppCenterActivity activity = Robolectric.buildActivity(AppCenterActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_app_category);
        waitUntil(() -> list.getAdapter().getItemCount() == 3);

        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        assertEquals("最近上架", ((TextView) list.getChildAt(0).findViewById(R.id.tv_category)).getText().toString());
        assertEquals("人事", ((TextView) list.getChildAt(1).findViewById(R.id.tv_category)).getText().toString());
        assertEquals("办公", ((TextView) list.getChildAt(2).findViewById(R.id.tv_category)).getText().toString());
        assertEquals("请假", RoomManager.getAppCenterDao().findById("102").getAppName());
    }

    @Test
    public void anAppListChangeIsFetchedOnlyWhenItsTimeIsNewerThanTheStoredOne() {
        answers.put("/gateway/appservice/userapp/userAllApps", "{\"success\":true,\"data\":[]}");
        CurrentUser.getInstance().setAppSubTime("2024-05-01 10:00:00");
        UserAppsSyncer.INSTANCE.queryListAppFromUserTask("2024-04-30 09:00:00");
        assertNull(requestTo("/gateway/appservice/userapp/userAllApps"));

        UserAppsSyncer.INSTANCE.queryListAppFromUserTask("2024-05-02 08:00:00");
        assertNotNull(requestTo("/gateway/appservice/userapp/userAllApps"));
        assertEquals("2024-05-02 08:00:00", CurrentUser.getInstance().getAppSubTime());
    }

    @Test
    public void theDetailShowsTheServersInfoForTheApp() throws Exception {
        answers.put("/openaccess/lightapp/getLightInfo", "{\"success\":true,\"data\":"
                + "{\"appId\":\"101\",\"appName\":\"审批\",\"appEnName\":\"Approval\",\"profile\":\"流程审批\",\"note\":\"说明\"}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppDetailActivity.class)
                .putExtra("portal", app("101", "审批")).putExtra("isManager", false);
        Activity activity = Robolectric.buildActivity(AppDetailActivity.class, intent).setup().get();
        TextView profile = activity.findViewById(R.id.tv_app_profile);
        waitUntil(() -> "流程审批".contentEquals(profile.getText()));

        assertEquals("Approval", ((TextView) activity.findViewById(R.id.tv_app_en_name)).getText().toString());
        assertEquals("说明", ((TextView) activity.findViewById(R.id.tv_app_info_note)).getText().toString());
        assertTrue(requestTo("/openaccess/lightapp/getLightInfo").getBody().readUtf8().contains("\"appId\":\"101\""));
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
        answers.put("/3gol/addAppToUser.action", "{\"success\":true,\"data\":{\"code\":0}}");
        AppOpenHelper.addAppToUser(activity, app("101", "审批"), callback);
        waitUntil(() -> results.size() == 1);
        assertEquals("finished true", results.get(0));
        assertTrue(requestTo("/3gol/addAppToUser.action").getBody().readUtf8().contains("\"appIds\":\"101\""));

        answers.put("/3gol/addAppToUser.action", "{\"success\":true,\"data\":{\"code\":4001,\"msg\":\"需要申请\"}}");
        AppOpenHelper.addAppToUser(activity, app("102", "请假"), callback);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(1, results.size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void removingAnAppFromTheDetailMenuAsksTheServerAndClosesTheDetail() throws Exception {
        answers.put("/gateway/appservice/manage/removeApp", "{\"success\":true}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppDetailActivity.class)
                .putExtra("portal", app("101", "审批")).putExtra("isManager", true);
        Activity activity = Robolectric.buildActivity(AppDetailActivity.class, intent).setup().get();

        activity.findViewById(R.id.btn_right).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.ll_remove).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.mydialog_btn_right).performClick();
        waitUntil(activity::isFinishing);

        assertTrue(requestTo("/gateway/appservice/manage/removeApp").getBody().readUtf8().contains("appId=101"));
    }
}
