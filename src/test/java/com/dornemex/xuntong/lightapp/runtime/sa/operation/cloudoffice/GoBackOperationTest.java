/*
 * Runs two bridge operations under Robolectric against Page, an in-memory object that serves as
 * both the bridge host and the web navigator. Each test starts an operation with a callback id and
 * a params string, then idles the main looper so anything the operation queued there runs. It then
 * reads the scripts the operation evaluated on the page and the history steps it requested.
 * Because Page runs posted work inline and records every script in order, the newest reply is
 * always the last entry in scripts.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.cloudoffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.ValueCallback;

import com.dornemex.xuntong.lightapp.runtime.sa.bridge.BridgeHost;
import com.dornemex.xuntong.lightapp.runtime.sa.callback.WebNavigator;
import com.dornemex.xuntong.lightapp.runtime.sa.model.OperationListener;
import com.melvenix.android.util.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * ui.navigate, a cloudhub: call: the page asks the container to go back, and the answer comes
 * back as CloudHubJSBridge.callback(callbackId, result); the page's data report is answered the
 * same way.
 */
@RunWith(RobolectricTestRunner.class)
public class GoBackOperationTest {

    /**
     * Page records rather than renders. post runs work at once, evaluateJs stores the script and
     * never calls its callback, and history counts how many steps back are still possible.
     */
    private static class Page implements BridgeHost, WebNavigator {
        final List<String> scripts = new ArrayList<>();
        final List<Integer> moves = new ArrayList<>();
        /**
         * How many steps back remain; goBackOrForward adds the step to it, so a -1 move takes it
         * from 1 to 0.
         */
        int history;

        @Override
        public boolean post(Runnable action) {
            // Running the action on the caller's thread means a reply sent through post is already
            // in scripts when post returns.
            action.run();
            return true;
        }

        @Override
        public void evaluateJs(String js, ValueCallback<String> callback) {
            scripts.add(js);
        }

        @Override
        public String getUrl() {
            return "https://example.invalid/page";
        }

        @Override
        public void reload() {
        }

        @Override
        public void clearHistory() {
            history = 0;
        }

        @Override
        public boolean canGoBackOrForward(int step) {
            // Only a negative step can pass, and only if enough history is left. With history 1,
            // step -1 passes because 1 >= 1; with history 0 it fails. A forward step such as 1
            // always fails.
            return step < 0 && history >= -step;
        }

        @Override
        public void goBackOrForward(int step) {
            moves.add(step);
            history += step;
        }
    }

    /**
     * navigate sends params with type 1 and passes the page both as host and as navigator, then
     * returns the newest script. If nothing was evaluated, get(-1) throws.
     */
    private static String navigate(Page page, String callbackId) {
        new GoBackOperation().start(page, page.getUrl(), "ui.navigate", callbackId, "{\"type\":1}",
                null, new OperationListener(), page);
        // Idling drains anything the operation posted to the main looper, so the reply is read
        // only after all queued work has run.
        shadowOf(Looper.getMainLooper()).idle();
        return page.scripts.get(page.scripts.size() - 1);
    }

    @Test
    public void goingBackMovesOneStepBackAndFailsWhenThereIsNone() {
        Page page = new Page();
        // One step of history: the first call can move back, and the second finds none left.
        page.history = 1;

        String first = navigate(page, "5");
        assertTrue(first, first.startsWith("javascript:CloudHubJSBridge.callback(5,"));
        assertTrue(first, first.contains("\"success\":\"true\""));
        assertEquals(1, page.moves.size());
        assertEquals(-1, (int) page.moves.get(0));

        String second = navigate(page, "6");
        assertTrue(second, second.contains("\"success\":\"false\""));
        // After the failed second call, moves still holds the single -1, so a refused go-back
        // requests no move at all.
        assertEquals(1, page.moves.size());
    }

    @Test
    public void aCallWithoutParamsFailsAndMovesNothing() {
        Page page = new Page();
        page.history = 1;
        // Empty params with history available: the reply reports failure, and no move is recorded
        // even though going back was possible.
        new GoBackOperation().start(page, page.getUrl(), "ui.navigate", "7", "", null, new OperationListener(), page);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.scripts.toString(), page.scripts.get(0).contains("\"success\":\"false\""));
        assertTrue(page.moves.isEmpty());
    }

    @Test
    public void theDataReportAnswersThePageWithTheReport() {
        // ResourceUtils gets the application context before the report operation starts.
        ResourceUtils.setContext(RuntimeEnvironment.getApplication());
        Page page = new Page();
        NewDataReportOperation.NewDataReport report = new NewDataReportOperation.NewDataReport();
        report.setClickPoint(5);
        // In the slot where GoBackOperation received the page, the report operation receives a
        // ReportSource, supplied as a lambda that hands back the prepared report.
        NewDataReportOperation.ReportSource source = () -> report;
        new NewDataReportOperation().start(page, page.getUrl(), "getDataReport", "8", "", null, new OperationListener(), source);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, page.scripts.size());
        assertTrue(page.scripts.get(0), page.scripts.get(0).startsWith("javascript:CloudHubJSBridge.callback(8,"));
        // The int 5 set through setClickPoint arrives in the reply JSON as the quoted string "5".
        assertTrue(page.scripts.get(0), page.scripts.get(0).contains("\"clickPoint\":\"5\""));
    }
}
