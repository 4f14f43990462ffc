/*
 * Runs single JavaScript bridge operations, and JsCallJava.processCall's routing, against Page.
 * Page is a BridgeHost that runs posted work at once and records each script instead of evaluating
 * it. Each call is a xuntong:name:callbackId:params URL whose params are URI-encoded JSON. answer
 * checks the handleMessageFromXT prefix for the callback id and parses the JSON result in the
 * middle. Many operations answer through the main looper, so tests idle it, and those that do
 * network or io work poll the looper with short sleeps until a script arrives. Tests that reach
 * app services first hand the Robolectric application to AppContextHolder, ServiceLocator or
 * ResourceUtils.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.ValueCallback;

import androidx.fragment.app.FragmentActivity;

import com.dornemex.xuntong.ResourceIds;
import com.dornemex.xuntong.lightapp.runtime.sa.bridge.BridgeHost;
import com.dornemex.xuntong.lightapp.runtime.sa.callback.AppIdProvider;
import com.dornemex.xuntong.lightapp.runtime.sa.callback.TopMenuController;
import com.dornemex.xuntong.lightapp.runtime.sa.common.JsCallJava;
import com.dornemex.xuntong.lightapp.runtime.sa.listener.ActivityResultListener;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.dornemex.xuntong.lightapp.runtime.sa.model.OperationListener;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.ShowTopMenuData;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.miniapp.MiniAppContext;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.miniapp.MiniappRequestOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.miniapp.UploadFileOperation;
import com.galvonex.android.service.base.ServiceLocator;
import com.melvenix.android.domain.MarkInfo;
import com.galvonex.app.context.AppContextHolder;
import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.view.LightAppActionDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * A page's xuntong: call reaches its operation and the answer goes back to the page as
 * XuntongJSBridge.handleMessageFromXT(callbackId, result, dismiss).
 */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeCallTest {

    /** A page that runs posted work at once and keeps the scripts it is given. */
    private static class Page implements BridgeHost {
        /**
         * Every answer script, in the order the operations evaluated them.
         */
        final List<String> scripts = new ArrayList<>();

        @Override
        public boolean post(Runnable action) {
            // Running the action inline means answers that operations post through the page are
            // recorded before post returns.
            action.run();
            return true;
        }

        @Override
        public void evaluateJs(String js, ValueCallback<String> callback) {
            scripts.add(js);
        }

        @Override
        public String getUrl() {
            return "https://example.invalid/app";
        }

        /**
         * Reload does nothing here, and no test checks it.
         */
        @Override
        public void reload() {
        }
    }

    /**
     * Cuts the JSON result out of a handleMessageFromXT script. Everything after the prefix up to
     * the last comma is kept, so commas inside the JSON stay and only the final argument is
     * dropped. A wrong prefix fails with the script itself as the message.
     */
    private static JSONObject answer(String script, String callbackId) throws Exception {
        String prefix = "javascript:XuntongJSBridge.handleMessageFromXT(" + callbackId + ",";
        assertTrue(script, script.startsWith(prefix));
        return new JSONObject(script.substring(prefix.length(), script.lastIndexOf(',')));
    }

    @Test
    public void getLanguageAnswersTheCallOnce() throws Exception {
        Page page = new Page();
        LanguageQuery operation = new LanguageQuery(null);
        operation.setView(page);
        // The URL ends in a colon, so it carries callback id 7 and empty params.
        operation.execute("xuntong:getLanguage:7:", "getLanguage", "7");

        // Exactly one script shows that the call was answered once.
        assertEquals(1, page.scripts.size());
        JSONObject result = answer(page.scripts.get(0), "7");
        assertEquals("true", result.getString("success"));
        assertEquals("zh-CN", result.getJSONObject("data").getString("language"));
    }

    @Test
    public void aCallThatCannotBeDecodedFailsWithoutRunningTheOperation() throws Exception {
        Page page = new Page();
        // A one-element array so the anonymous class can record whether handle ran.
        final boolean[] handled = {false};
        BaseJsOperation operation = new BaseJsOperation(null) {
            @Override
            public void handle(BridgeRequest request, JsResponse response) {
                handled[0] = true;
            }
        };
        operation.setView(page);
        // This URL stops after the method name, with no callback id or params fields, so the call
        // cannot be decoded; the failure still goes back under the id 8 passed to execute.
        operation.execute("xuntong:getLanguage", "getLanguage", "8");

        assertFalse(handled[0]);
        JSONObject result = answer(page.scripts.get(0), "8");
        assertEquals("false", result.getString("success"));
    }

    @Test
    public void assistAnswersWhetherTheContainerTakesTheScheme() throws Exception {
        Page page = new Page();
        // Accepts only the help scheme, so the two calls below get one true and one false answer.
        CheckSchemeOperation.SchemeMatcher onlyHelp = new CheckSchemeOperation.SchemeMatcher() {
            @Override
            public boolean matches(String scheme) {
                return "help".equals(scheme);
            }
        };
        CheckSchemeOperation taken = new CheckSchemeOperation(null, onlyHelp);
        taken.setView(page);
        taken.execute("xuntong:assist:1:" + android.net.Uri.encode("{\"scheme\":\"help\"}"), "assist", "1");
        CheckSchemeOperation refused = new CheckSchemeOperation(null, onlyHelp);
        refused.setView(page);
        refused.execute("xuntong:assist:2:" + android.net.Uri.encode("{\"scheme\":\"other\"}"), "assist", "2");
        // Idling the main looper runs the work that answers both calls before the scripts are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, page.scripts.size());
        assertEquals("true", answer(page.scripts.get(0), "1").getString("success"));
        assertEquals("false", answer(page.scripts.get(1), "2").getString("success"));
    }

    @Test
    public void anOperationWaitingForAnActivityResultGetsItUntilItAnswers() {
        final List<Integer> seen = new ArrayList<>();
        // A local operation that stays pending after handle and answers on its first activity
        // result.
        class Picker extends BaseJsOperation implements ActivityResultListener {
            Picker() {
                super(null);
            }

            @Override
            public void handle(BridgeRequest request, JsResponse response) {
                // setPending keeps the response open after handle returns, so the answer can come
                // later.
                response.setPending(true);
            }

            @Override
            public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                seen.add(requestCode);
                // Answering completes the response, and afterwards results are no longer passed to
                // this operation, as the second call below shows.
                response.respond(null);
                return true;
            }
        }
        OperationListener results = new OperationListener();
        Picker picker = new Picker();
        picker.setView(new Page());
        // With the listener set, the pending operation receives activity results sent through it.
        picker.setListener(results);
        picker.execute("xuntong:selectPic:3:", "selectPic", "3");

        // The first result is taken and returns true; the second finds no waiting operation and
        // returns false, so seen holds one code.
        assertTrue(results.onActivityResult(RequestCodes.SELECT_PHOTOS, 0, null));
        assertFalse(results.onActivityResult(RequestCodes.SELECT_PHOTOS, 0, null));
        assertEquals(1, seen.size());
    }

    @Test
    public void dateTimePickerAnswersThePickedDateOnce() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Page page = new Page();
        DateTimePickerOperation operation = new DateTimePickerOperation(activity);
        operation.setView(page);
        // Type 1 with a preset select value and a year range of 2020 to 2030.
        operation.execute("xuntong:dateTimePicker:4:" + android.net.Uri.encode(
                "{\"type\":1,\"select\":\"2024-03-05 10:20\",\"yearRangeStart\":2020,\"yearRangeEnd\":2030}"),
                "dateTimePicker", "4");
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's content root holds the picker's views, and its last child is clicked as the
        // confirming control.
        ViewGroup root = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        root.getChildAt(root.getChildCount() - 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, page.scripts.size());
        // For type 1 the answer keeps only the date part of 2024-03-05 10:20.
        assertEquals("2024-03-05", answer(page.scripts.get(0), "4").getJSONObject("data").getString("dateTime"));
    }

    @Test
    public void topMenuAnswersThePickedItemOnly() throws Exception {
        Page page = new Page();
        final List<ShowTopMenuData.MenuItemData> items = new ArrayList<>();
        final List<TopMenuOperation.MenuCallback> callbacks = new ArrayList<>();
        // A menu controller that keeps the shown items and the selection callback, so the test can
        // pick an item itself.
        TopMenuController menu = new TopMenuController() {
            @Override
            public void showMenu(List<ShowTopMenuData.MenuItemData> menuItems, TopMenuOperation.MenuCallback callback) {
                items.addAll(menuItems);
                callbacks.add(callback);
            }

            @Override
            public void dismissMenu() {
            }
        };
        TopMenuOperation operation = new TopMenuOperation(null, menu);
        operation.setView(page);
        operation.execute("xuntong:showTopMenu:5:" + android.net.Uri.encode(
                "{\"menuList\":[{\"name\":\"全部\",\"callbackId\":\"all\"}]}"), "showTopMenu", "5");
        shadowOf(Looper.getMainLooper()).idle();
        // Picking the only item, whose callbackId is all, produces the single answer.
        callbacks.get(0).onMenuSelected(items.get(0));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, page.scripts.size());
        // The answer's key is spelled callBackId, unlike the request's callbackId.
        assertEquals("all", answer(page.scripts.get(0), "5").getJSONObject("data").getString("callBackId"));
    }

    @Test
    public void stopLocationWithoutAFixFails() throws Exception {
        AppContextHolder.setApplication(RuntimeEnvironment.getApplication());
        com.melvenix.android.util.ResourceUtils.setContext(RuntimeEnvironment.getApplication());
        Page page = new Page();
        GetLocationOperation operation = new GetLocationOperation(null);
        operation.setView(page);
        // No location was taken in this test before stopLocation is called.
        operation.execute("xuntong:stopLocation:6:", "stopLocation", "6");
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject result = answer(page.scripts.get(0), "6");
        assertEquals("false", result.getString("success"));
        assertEquals("定位失败", result.getString("error"));
    }

    /** The mini app "app1", as the mini-app screen hands it to its operations. */
    private static MiniAppContext miniApp() {
        // A minimal MiniAppContext that reports app1 and ignores refresh.
        return new MiniAppContext() {
            @Override
            public String getAppId() {
                return "app1";
            }

            @Override
            public void refresh() {
            }
        };
    }

    @Test
    public void miniAppRequestAnswersWithTheServersReply() throws Exception {
        AppContextHolder.setApplication(RuntimeEnvironment.getApplication());
        ServiceLocator.getInstance().init(RuntimeEnvironment.getApplication());
        // MockWebServer serves the queued hello reply to the first request it gets on a local
        // port.
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("hello"));
        server.start();
        Page page = new Page();
        MiniAppContext app = miniApp();
        MiniappRequestOperation operation = new MiniappRequestOperation(null, app);
        operation.setView(page);
        String params = new JSONObject().put("url", server.url("/list").toString()).toString();
        operation.execute("xuntong:request:9:" + android.net.Uri.encode(params), "request", "9");
        // The request runs off the main thread, so the loop idles the looper and sleeps 10 ms, up
        // to 500 times or about five seconds, until a script arrives.
        for (int i = 0; i < 500 && page.scripts.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        JSONObject data = answer(page.scripts.get(0), "9").getJSONObject("data");
        assertEquals(200, data.getInt("statusCode"));
        assertEquals("hello", data.getString("data"));
        // params name no method, and takeRequest shows that the request went out as GET.
        assertEquals("GET", server.takeRequest().getMethod());
        server.shutdown();
    }

    @Test
    public void miniAppUploadSendsAPickedFileButNotTheAppsOwnData() throws Exception {
        AppContextHolder.setApplication(RuntimeEnvironment.getApplication());
        ServiceLocator.getInstance().init(RuntimeEnvironment.getApplication());
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("ok"));
        server.enqueue(new MockResponse().setBody("ok"));
        server.start();
        Page page = new Page();
        MiniAppContext app = miniApp();
        // own sits in the app's files directory and picked in external storage; both hold the same
        // text and are uploaded under the same callback id, 1.
        File own = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes.txt");
        File picked = new File(Environment.getExternalStorageDirectory(), "report.txt");
        // Each pass writes its file and then starts its own upload operation.
        for (File file : new File[]{own, picked}) {
            file.getParentFile().mkdirs();
            try (FileWriter out = new FileWriter(file)) {
                out.write("report");
            }
            UploadFileOperation operation = new UploadFileOperation(null, app);
            operation.setView(page);
            String params = new JSONObject().put("url", server.url("/upload").toString()).put("name", "file")
                    .put("filePath", file.getPath()).toString();
            operation.execute("xuntong:uploadFile:1:" + android.net.Uri.encode(params), "uploadFile", "1");
        }
        // Waits, for at most 500 rounds of idling and 10 ms sleeps, until some script contains
        // complete.
        for (int i = 0; i < 500 && !String.join("", page.scripts).contains("complete"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        // The first answer, for the app's own file, is a failure, while the last answer carries
        // the 200 from the picked file's upload.
        assertEquals("false", answer(page.scripts.get(0), "1").getString("success"));
        assertEquals(200, answer(page.scripts.get(page.scripts.size() - 1), "1").getJSONObject("data").getInt("statusCode"));
        // Only one of the two queued replies was used, so the own file never reached the server.
        assertEquals(1, server.getRequestCount());
        server.shutdown();
    }

    @Test
    public void clipBoardGivesBackWhatThePageSetUrlEncoded() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Page page = new Page();
        ClipBoardOperation set = new ClipBoardOperation(activity);
        set.setView(page);
        // The setString call is answered first, so the getString answer is the second script.
        set.execute("xuntong:clipBoard:1:" + android.net.Uri.encode("{\"type\":\"setString\",\"string\":\"会议 3\"}"), "clipBoard", "1");
        ClipBoardOperation get = new ClipBoardOperation(activity);
        get.setView(page);
        get.execute("xuntong:clipBoard:2:" + android.net.Uri.encode("{\"type\":\"getString\"}"), "clipBoard", "2");
        shadowOf(Looper.getMainLooper()).idle();

        // The string comes back form-encoded: the two Chinese characters as UTF-8 percent escapes
        // and the space as +.
        assertEquals("%E4%BC%9A%E8%AE%AE+3", answer(page.scripts.get(1), "2").getJSONObject("data").getString("string"));
    }

    @Test
    public void phoneCallOpensTheDialerWithTheNumber() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Page page = new Page();
        PhoneCallOperation operation = new PhoneCallOperation(activity);
        operation.setView(page);
        operation.execute("xuntong:phoneCall:3:" + android.net.Uri.encode("{\"phone\":\"10086\"}"), "phoneCall", "3");
        shadowOf(Looper.getMainLooper()).idle();

        // The operation starts an ACTION_DIAL intent whose data is the tel URI built from phone.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        assertEquals("true", answer(page.scripts.get(0), "3").getString("success"));
    }

    @Test
    public void getFeaturesGoesThroughTheBridgeRegistryToItsOperation() throws Exception {
        AppContextHolder.setApplication(RuntimeEnvironment.getApplication());
        ServiceLocator.getInstance().init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Page page = new Page();
        String params = "{\"features\":[\"thirdPortal\",\"ext\",\"unknown\"]}";
        // processCall finds getFeatures in the bridge registry and returns true after dispatching
        // it.
        assertTrue(JsCallJava.processCall(activity, page, "xuntong:getFeatures:5:" + android.net.Uri.encode(params),
                new OperationListener(), null));

        JSONObject data = answer(page.scripts.get(0), "5").getJSONObject("data");
        // Each known feature maps to 1 or 0, and unknown names are left out of data.
        assertEquals(1, data.getInt("thirdPortal"));
        assertEquals(0, data.getInt("ext"));
        assertFalse(data.has("unknown"));
    }

    @Test
    public void selectRolesPassesTheIgnoredRolesAndAnswersAnEmptyPick() throws Exception {
        com.melvenix.android.util.ResourceUtils.setContext(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Page page = new Page();
        OperationListener results = new OperationListener();
        SelectRolesOperation operation = new SelectRolesOperation(activity);
        operation.setView(page);
        operation.setListener(results);
        operation.execute("xuntong:selectRoles:6:" + android.net.Uri.encode(
                "{\"ignore\":[{\"roleId\":\"r1\",\"roleName\":\"财务\"}]}"), "selectRoles", "6");

        // The ignore list reaches the picker screen as the intent_black_list extra; a missing
        // extra counts as 0, so the assert fails instead of throwing.
        List<?> ignored = (List<?>) shadowOf(activity).getNextStartedActivity().getSerializableExtra("intent_black_list");
        assertEquals(1, ignored == null ? 0 : ignored.size());
        // An OK result whose intent has no extras is answered with an empty roles array.
        results.onActivityResult(RequestCodes.REQUEST_SELECT_ROLES, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, page.scripts.size());
        assertEquals(0, answer(page.scripts.get(0), "6").getJSONObject("data").getJSONArray("roles").length());
    }

    @Test
    public void aPageThatAskedToRecordSurvivesTurningThePhone() throws Exception {
        AppContextHolder.setApplication(RuntimeEnvironment.getApplication());
        com.melvenix.android.util.ResourceUtils.setContext(RuntimeEnvironment.getApplication());
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        Page page = new Page();
        StartRecordOperation operation = new StartRecordOperation(screen.get());
        operation.setView(page);
        // duration is sent as a string, not a number.
        operation.execute("xuntong:startRecord:7:" + android.net.Uri.encode("{\"duration\":\"1\"}"), "startRecord", "7");
        shadowOf(Looper.getMainLooper()).idle();

        // recreate destroys and rebuilds the activity as a rotation would, and exactly one
        // fragment must be present afterwards.
        screen.recreate();
        assertEquals(1, screen.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void cancellingTheUndertakerPickerAnswersThePage() throws Exception {
        // JobServer.start runs a local server whose answers map gives the reply for each path;
        // shutdown in finally stops it even when an assert fails.
        JobServer job = JobServer.start();
        try {
            // The reply offers two undertakers, and the test waits for the LightAppActionDialog
            // before cancelling.
            job.answers.put("/openapi/client/v1/actionundertaker/getactionundertakers", "{\"success\":true,\"data\":"
                    + "{\"undertakers\":[{\"appId\":\"a1\",\"name\":\"审批\"},{\"appId\":\"a2\",\"name\":\"报销\"}]}}");
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            Page page = new Page();
            AppIdProvider app = () -> "app1";
            LightAppUndertakeOperation operation = new LightAppUndertakeOperation(activity, app);
            operation.setView(page);
            operation.execute("xuntong:startLightApp:8:" + android.net.Uri.encode("{\"action\":\"approve\"}"), "startLightApp", "8");
            JobServer.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof LightAppActionDialog);

            ShadowDialog.getLatestDialog().findViewById(R.id.lightapp_action_cancel).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Cancelling answers the page exactly once, and that answer is a failure.
            assertEquals(1, page.scripts.size());
            assertEquals("false", answer(page.scripts.get(0), "8").getString("success"));
        } finally {
            job.shutdown();
        }
    }

    @Test
    public void getFeaturesWithoutParamsAnswersTheParameterError() throws Exception {
        AppContextHolder.setApplication(RuntimeEnvironment.getApplication());
        ServiceLocator.getInstance().init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Page page = new Page();
        // Without params getFeatures is still dispatched and answers with the parameter error.
        assertTrue(JsCallJava.processCall(activity, page, "xuntong:getFeatures:6:", new OperationListener(), null));

        JSONObject result = answer(page.scripts.get(0), "6");
        assertEquals("false", result.getString("success"));
        assertEquals("参数错误", result.getString("error"));
    }

    @Test
    public void joinBandCallbackWithoutDataStillClosesThePage() throws Exception {
        AppContextHolder.setApplication(RuntimeEnvironment.getApplication());
        ServiceLocator.getInstance().init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The callback carries success but no data, and the operation still finishes the activity.
        assertTrue(JsCallJava.processCall(activity, new Page(), "xuntong:joinBandCallback:7:"
                + android.net.Uri.encode("{\"success\":true}"), new OperationListener(), null));

        assertTrue(activity.isFinishing());
    }

    @Test
    public void addCalendarEventTakesNothingFromAnEarlierCall() throws Exception {
        AppContextHolder.setApplication(RuntimeEnvironment.getApplication());
        ServiceLocator.getInstance().init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Only the first event has notes, and the second's titleDesc must come back empty rather
        // than holding them.
        JsCallJava.processCall(activity, new Page(), "xuntong:addCalendarEvent:8:" + android.net.Uri.encode(
                "{\"title\":\"周会\",\"notes\":\"带电脑\",\"startDate\":\"2024-03-05 10:00:00\",\"end\":\"2024-03-05\"}"),
                new OperationListener(), null);
        JsCallJava.processCall(activity, new Page(), "xuntong:addCalendarEvent:9:" + android.net.Uri.encode(
                "{\"title\":\"午餐\",\"startDate\":\"2024-03-06 12:00:00\",\"end\":\"2024-03-06\"}"),
                new OperationListener(), null);
        shadowOf(Looper.getMainLooper()).idle();

        // the most recent screen started is the second call's
        MarkInfo second = (MarkInfo) shadowOf(activity).getNextStartedActivity().getSerializableExtra("bundle_key_markinfo");
        assertEquals("午餐", second.title);
        assertEquals("", second.titleDesc);
    }

    @Test
    public void aMiniProgramShareWithACutThumbnailLeavesTheAppRunning() throws Exception {
        List<Throwable> unhandled = new ArrayList<>();
        // RxJava hands errors that no subscriber handled to this handler, so a failure in the
        // share pipeline is collected here instead of being thrown.
        RxJavaPlugins.setErrorHandler(unhandled::add);
        try {
            ShareOperation operation = new ShareOperation(Robolectric.buildActivity(Activity.class).setup().get());
            operation.setView(new Page());
            // thumbData is a truncated string that cannot be read as a full image.
            operation.execute("xuntong:share:5:" + android.net.Uri.encode("{\"title\":\"周报\",\"thumbData\":\"iVBORw0KG\"}"), "share", "5");
            // the thumbnail is read on an io thread, and the share goes on on the main one
            for (int i = 0; i < 50 && unhandled.isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // Up to 50 rounds of idling and 10 ms sleeps must pass without any unhandled error.
            assertEquals(0, unhandled.size());
        } finally {
            // Resetting the handler to null gives back RxJava's default handling for later tests.
            RxJavaPlugins.setErrorHandler(null);
        }
    }

    @Test
    public void hardCodedStringIdsKeepTheirResources() {
        // The ids in ResourceIds.StringIds must resolve to these texts in the app's resources.
        assertEquals("没有找到该桥接方法", RuntimeEnvironment.getApplication().getString(ResourceIds.StringIds.has_no_bridge));
        assertEquals("参数错误", RuntimeEnvironment.getApplication().getString(ResourceIds.StringIds.js_bridge_2));
    }
}
