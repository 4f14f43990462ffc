package com.galvonex.im;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dornemex.emp.common.DesCrypto;
import com.galvonex.imsdk.mars.remote.MarsServiceProxy;
import com.melvenix.android.config.AppConfig;
import com.jgxxjs.yzj.JobServer;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.RecordedRequest;

/** The IM tests' shared steps on JobServer: the signed-in user the IM keys its data by, and screen lookups. */
public final class ImJobs {

    /** The home screen of the last logIn(). */
    public static HomeMainFragmentActivity home;
    private static ActivityController<HomeMainFragmentActivity> homeController;

    private ImJobs() {
    }

    public static String ok(String data) {
        return "{\"success\":true,\"errorCode\":0,\"data\":" + data + "}";
    }

    /** Starts the server, answering the login as person u1 with open token "ot". */
    public static JobServer server() throws Exception {
        JobServer job = JobServer.start();
        job.answers.put("/openaccess/user/login", ok("{\"oauth_token\":\"tk\",\"oauth_token_secret\":\"sc\",\"eid\":\"100\","
                + "\"openId\":\"u1\",\"id\":\"u1\",\"token\":\"ot\",\"name\":\"张三\"}"));
        return job;
    }

    public static JobServer logIn() throws Exception {
        return logIn(server());
    }

    /**
     * Logs in through the login screen and opens the home screen it leads to, which connects the
     * IM client; the Mars stand-in's session never opens, so the client polls the server once and
     * turns to HTTP polling.
     */
    public static JobServer logIn(JobServer job) throws Exception {
        return logIn(job, job.logIn());
    }

    /** Opens the home screen that a login (JobServer.logIn) leads to, as logIn(job) does. */
    public static JobServer logIn(JobServer job, android.content.Intent login) throws Exception {
        homeController = Robolectric.buildActivity(HomeMainFragmentActivity.class, login).setup().visible();
        home = homeController.get();
        JobServer.waitUntil(() -> MarsServiceProxy.getInstance().isPollTimedOut());
        return job;
    }

    /**
     * Leaves and closes the home screen so that the next login opens and connects its own, and stops
     * the server (the session ends).
     */
    public static void close(JobServer job) throws Exception {
        if (homeController != null) {
            homeController.pause().stop();
            HomeMainFragmentActivity.finishInstance();
            homeController.destroy();
            homeController = null;
            home = null;
        }
        // nor is a chat on screen any more (a chat's finish tells so), whose group the IM client would not fetch ahead
        com.melvenix.android.service.GroupSyncManager.getInstance().setCurrentGroupId(null);
        job.shutdown();
    }

    /** Creates, starts and resumes the screen, then lays it out on a phone-sized window. */
    public static <T extends Activity> T open(Class<T> screen, android.content.Intent intent) throws Exception {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup().visible();
        JobServer.waitUntil(() -> true);
        return controller.get();
    }

    /** Measures and lays the view out at 1080 x 1920 so lists create their rows. */
    public static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** What the phone of the person (phone number, password) gets from the stand-in server for its sign-in and then the request. */
    public static JSONObject as(String phone, String password, String path, JSONObject body) throws Exception {
        JSONObject login = new JSONObject().put("userName", phone).put("password", DesCrypto.encryptDes(phone, password));
        String token = post("/openaccess/user/login", login, null).getJSONObject("data").getString("token");
        return post(path, body, token);
    }

    private static JSONObject post(String path, JSONObject body, String token) throws Exception {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(AppConfig.host + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        if (token != null) {
            connection.setRequestProperty("openToken", token);
        }
        connection.getOutputStream().write(body.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        try (java.io.InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
        }
    }

    /** The bodies of the requests to the path, in order, as JSON. */
    public static List<JSONObject> sent(JobServer job, String path) throws Exception {
        List<JSONObject> bodies = new ArrayList<>();
        for (RecordedRequest request : job.requests) {
            if (request.getPath().startsWith(path)) {
                bodies.add(new JSONObject(request.getBody().clone().readUtf8()));
            }
        }
        return bodies;
    }

    /** The first shown TextView under root whose text is the given one, or null. */
    public static TextView findText(View root, String text) {
        return findText(root, text, false);
    }

    /** The first shown TextView under root whose text is, or with part true contains, the given one. */
    public static TextView findText(View root, String text, boolean part) {
        if (root instanceof TextView && root.isShown() && (part ? ((TextView) root).getText().toString().contains(text)
                : text.contentEquals(((TextView) root).getText()))) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text, part);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the text's nearest clickable ancestor (or the text itself). */
    public static void tap(View view) {
        View target = view;
        while (!target.isClickable() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        target.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
