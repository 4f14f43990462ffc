package com.jgxxjs.yzj;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.webkit.ValueCallback;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dornemex.eas.eclite.support.net.NetRequestSender;
import com.dornemex.eas.eclite.ui.EContactApplication;
import com.dornemex.xuntong.lightapp.runtime.sa.bridge.BridgeHost;
import com.galvonex.account.login.activity.LoginActivity;
import com.galvonex.ad.dialog.PopAdDialog;
import com.galvonex.app.context.AppContextHolder;
import com.galvonex.dbcache.SwitchableDatabase;
import com.galvonex.im.client.ImClientManager;
import com.galvonex.imsdk.mars.remote.MarsServiceProxy;
import com.galvonex.imsdk.mars.service.MarsServiceNative;
import com.galvonex.imsdk.util.IMExecutors;
import com.galvonex.networksdk.network.NetworkManager;
import com.melvenix.android.config.AppConfig;
import com.melvenix.android.config.AppConfig2;
import com.melvenix.android.dao.MelvenixDbBuilder;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.ui.homemain.menu.MenuType;
import com.melvenix.android.ui.homemain.menu.TabMenuAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.locks.LockSupport;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The tests' server on this machine, set as the program's endpoint: each path (without its query) answers
 * the body put for it, the login and the account check answer a signed-in user, any other path
 * {@code {"success":true,"data":null}}. Every request is kept.
 */
public class JobServer {

    public static final String OK_EMPTY = "{\"success\":true,\"data\":null}";
    /** The answer to put for a path that the server hasn't (HTTP 404). */
    public static final String NOT_FOUND = "404";

    public final MockWebServer server = new MockWebServer();
    public final Map<String, String> answers = new ConcurrentHashMap<>();
    public final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    private final Map<String, String> bodies = new ConcurrentHashMap<>();

    /**
     * Starts the server and points the program's endpoint, hosts and request senders at it. The test starts
     * signed out: the session and home screen that an earlier test of this JVM left in static fields end first.
     */
    public static JobServer start() throws IOException {
        logOut();
        JobServer job = new JobServer();
        job.answers.put("/openaccess/user/login", "{\"success\":true,\"data\":{\"oauth_token\":\"tk\","
                + "\"oauth_token_secret\":\"sc\",\"eid\":\"100\",\"openId\":\"u1\",\"name\":\"张三\"}}");
        job.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // two requests at once: each body is kept under its own request's place
                synchronized (job.requests) {
                    job.requests.add(request);
                    job.bodies.put(request.getPath() + "#" + job.requests.size(), request.getBody().clone().readUtf8());
                }
                String path = request.getPath().split("\\?")[0];
                String body = job.answers.get(path);
                if (body == null && path.contains("verify_credentials")) {
                    body = "{\"id\":\"u1\",\"name\":\"张三\",\"screen_name\":\"张三\"}";
                }
                return NOT_FOUND.equals(body) ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body == null ? OK_EMPTY : body);
            }
        });
        job.server.start();
        pointAt(job.server.url("/").toString().replaceAll("/$", ""));
        return job;
    }

    /** Points the program's endpoint, hosts and request senders at the host, and binds the IM service. */
    private static void pointAt(String host) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("open_endpoint", host);
        AppConfig.switchEndpoint(app, 0);
        AppConfig.host = host;
        AppContextHolder.setHost(host);
        NetRequestSender.setHostUrl(host);
        // the host's part: the IM service that the app binds is created and its binder handed back
        Intent im = new Intent(app, MarsServiceNative.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MarsServiceNative.class),
                Robolectric.buildService(MarsServiceNative.class, im).create().get().onBind(im));
    }

    /** The output of the stand-in server started last: the requests it answered, the SMS and picture codes it sent. */
    public static File standInLog;

    public static String standInOutput() throws IOException {
        return new String(Files.readAllBytes(standInLog.toPath()), StandardCharsets.UTF_8);
    }

    /** What the stand-in printed last after the words (e.g. "SMS to 139...: "): the code it sent. */
    public static String printed(String words) throws Exception {
        waitUntil(() -> standInOutput().contains(words));
        String after = standInOutput().substring(standInOutput().lastIndexOf(words) + words.length());
        return after.substring(after.indexOf(": ") + 2, after.indexOf('\n')).trim();
    }

    /**
     * Starts the stand-in company server of stubs/server on a free port of this machine, as its README
     * line does, and points the program at it; destroy the process to stop it.
     */
    public static Process startStandIn() throws Exception {
        File log = File.createTempFile("stand-in", ".log");
        standInLog = log;
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/CompanyServer.java", "0")
                .redirectErrorStream(true).redirectOutput(log).start();
        for (int i = 0; i < 600; i++) {
            String out = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
            if (out.contains("listening on ")) {
                pointAt(out.substring(out.indexOf("listening on ") + 13).trim().split("\\s")[0]);
                return server;
            }
            Thread.sleep(100);
        }
        server.destroy();
        throw new IOException("the stand-in server did not start");
    }

    /**
     * Stops the server; the session ends with it (the IM client, which keeps the host of its first session,
     * signs out), so the next test starts signed out and reads its team's settings anew.
     */
    public void shutdown() throws IOException {
        closeWindows();
        // the home screen's check of the user agreement is remembered for the day: a later test's home checks again
        TeamPrefs.setAgreementCheckDate("");
        server.shutdown();
        logOut();
        // the IM client's answers on their way (its group lists' full fetches too) store into the session's database: a
        // store left open past its close kept its lock, and every later test's login found the database locked
        for (ExecutorService pool : new ExecutorService[] {IMExecutors.getGeneralExecutor(), IMExecutors.getDbExecutor(),
                IMExecutors.getFullInnerGroupExecutor(), IMExecutors.getFullExtGroupExecutor()}) {
            ThreadPoolExecutor running = (ThreadPoolExecutor) pool;
            for (long end = System.currentTimeMillis() + 10_000;
                    (running.getActiveCount() > 0 || !running.getQueue().isEmpty()) && System.currentTimeMillis() < end; ) {
                LockSupport.parkNanos(10_000_000);
            }
        }
        TeamPrefs.openPrefs("");
        // the colleagues that the session's login stored go with it, as with a new install
        SwitchableDatabase.getInstance().clearPersonCache();
        // and so do its groups, messages and read marks: a later test's chats are its own server's
        for (com.tencent.wcdb.database.SQLiteDatabase db : new com.tencent.wcdb.database.SQLiteDatabase[] {
                com.dornemex.eas.eclite.commons.store.StoreManager.getWritableDb(), MelvenixDbBuilder.getHelper().getWritableDatabase()}) {
            for (String table : new String[] {"GroupCacheItem", "MsgCacheItem", "MsgSlice", "ReadMsgTaskStore"}) {
                try (android.database.Cursor found = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[] {table})) {
                    if (found.moveToFirst()) {
                        db.execSQL("DELETE FROM " + table);
                    }
                }
            }
        }
        ((EContactApplication) RuntimeEnvironment.getApplication()).resetStorage();
        MelvenixDbBuilder.close();
    }

    /**
     * The test's screens end with its process: their windows close. Robolectric drops its window manager between
     * tests but not the windows: the main thread's frames went on laying them out in later tests and ran their
     * layout listeners (KeyboardHelper's), for an environment that was torn down.
     */
    public static void closeWindows() {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String window : windows.getViewRootNames()) {
            windows.removeView(windows.getRootView(window), true);
        }
    }

    /** The first request whose path starts with the given one, or null. */
    public RecordedRequest requestTo(String path) {
        for (RecordedRequest r : requests) {
            if (r.getPath().startsWith(path)) {
                return r;
            }
        }
        return null;
    }

    /** The body of the first request whose path starts with the given one, or null. */
    public String bodyOf(String path) {
        for (int i = 0; i < requests.size(); i++) {
            if (requests.get(i).getPath().startsWith(path)) {
                return bodies.get(requests.get(i).getPath() + "#" + (i + 1));
            }
        }
        return null;
    }

    /** The body of the first request whose path contains pathPart and whose body contains text, or null. */
    public String bodyWith(String pathPart, String text) {
        for (int i = 0; i < requests.size(); i++) {
            String body = bodies.get(requests.get(i).getPath() + "#" + (i + 1));
            if (requests.get(i).getPath().contains(pathPart) && body != null && body.contains(text)) {
                return body;
            }
        }
        return null;
    }

    /** Logs in on the login screen with a phone number and password, and answers the screen it opens. */
    public Intent logIn() throws InterruptedException {
        return logIn("13800000000", "secret1");
    }

    /** Logs in as the person of that phone number and password (张三 by default). */
    public Intent logIn(String phone, String password) throws InterruptedException {
        // a home screen an earlier test left open is gone, as with a new process
        HomeMainFragmentActivity.finishInstance();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_number)).setText(phone);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btn_login_next).performClick();
        Intent home = nextStarted(login, HomeMainFragmentActivity.class);
        assertTrue("no home after the login", home != null);
        return home;
    }

    /** Ends the session that logIn began (home closed, tokens and login flag cleared): the next test starts signed out. */
    private static void logOut() {
        // the IM client signs out (it keeps the host of its first session), and its service binding and
        // polling end as with the app's process: the next app binds and polls anew
        ImClientManager.getInstance().disconnect();
        MarsServiceProxy.getInstance().onServiceDisconnected(null);
        MarsServiceProxy.getInstance().setPollTimedOut(false);
        HomeMainFragmentActivity.finishInstance();
        // the pop-up ad's one dialog ends with the process: the next home shows its own
        PopAdDialog.getInstance(RuntimeEnvironment.getApplication()).resetInstance();
        // so do the emoji sources and the custom emoji model, which keep the storage of the app that made them
        com.melvenix.android.data.manager.EmotionDataManager.reset();
        try {
            java.lang.reflect.Field model = com.melvenix.android.ui.model.CustomEmotionModel.class.getDeclaredField("instance");
            model.setAccessible(true);
            model.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        UserPrefs.saveToken("", "");
        AppPrefs.setLogin(false);
        AppConfig2.reset();
        // no screen of the app is resumed yet (an earlier test may have left one resumed): the next
        // resume connects the IM client, as in a new process
        AppConfig2.isPersonalMode = false;
        NetworkManager.getInstance().setTokenWithSecret("", "");
    }

    /** The row a list shows at the position, as its adapter builds and binds it (waits for the row's data). */
    public static View rowOf(RecyclerView list, int position) throws Exception {
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** Logs in, taps the home screen's tab, then the item on its page; the screen of the class given it opens. */
    public Intent fromTab(MenuType tab, int item, Class<?> screen) throws InterruptedException {
        HomeMainFragmentActivity home = Robolectric.buildActivity(HomeMainFragmentActivity.class, logIn()).setup().get();
        tab(home, tab).findViewById(item).performClick();
        return nextStarted(home, screen);
    }

    /** Taps the home screen's tab: the page it shows. */
    public static View tab(HomeMainFragmentActivity home, MenuType tab) {
        RecyclerView tabs = home.findViewById(R.id.footer_grid_menu);
        tabs.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
        tabs.layout(0, 0, 1080, 150);
        tabs.findViewHolderForAdapterPosition(((TabMenuAdapter) tabs.getAdapter()).indexOfMenuType(tab)).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentByTag(tab.getStaticKey()).getView();
    }

    /** A light app's web page: it runs posted work at once and keeps the scripts the app sends back to it. */
    public static class Page implements BridgeHost {
        public final List<String> scripts = new CopyOnWriteArrayList<>();

        @Override
        public boolean post(Runnable action) {
            action.run();
            return true;
        }

        @Override
        public void evaluateJs(String js, ValueCallback<String> callback) {
            scripts.add(js);
        }

        @Override
        public String getUrl() {
            return "https://app.example/page";
        }

        @Override
        public void reload() {
        }
    }

    /** Runs the main looper until done answers true (50 s of the looper's clock, 25 s real at least), and asserts it. */
    public static void waitUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }

    /**
     * Waits until the stand-in has answered each path (its output names it as it answers), then runs the main looper
     * for 1 s, real time too, while the answers reach the screen: a test taps once the screen has taken in its load,
     * as a person does.
     */
    public static void answered(String... paths) throws Exception {
        for (String path : paths) {
            waitUntil(() -> standInOutput().contains(path));
        }
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    /** The first screen of the given class that the activity opens for a result, with its request code, or null within 20 s. */
    public static ShadowActivity.IntentForResult nextStartedForResult(Activity activity, Class<?> screen) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            ShadowActivity.IntentForResult next;
            while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
                if (next.intent.getComponent() != null && screen.getName().equals(next.intent.getComponent().getClassName())) {
                    return next;
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        return null;
    }

    /** The first screen of the given class (any, with null) that the activity opens, or null within 20 s (of the looper's clock, and real). */
    public static Intent nextStarted(Activity activity, Class<?> screen) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            Intent next;
            while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
                if (screen == null || (next.getComponent() != null
                        && screen.getName().equals(next.getComponent().getClassName()))) {
                    return next;
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // real time too: background threads (Rx delays, the network) run on the real clock
            Thread.sleep(100);
        }
        return null;
    }
}
