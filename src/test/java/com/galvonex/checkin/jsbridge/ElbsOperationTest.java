/*
 * Drives three elbs.* calls through the JS bridge from an activity that has the needed
 * permissions, then runs the main looper so the answers are delivered, and reads the scripts the
 * page recorded. Each call uses its loop index as its callback id. So the i-th script must start
 * with handler call i and hold a JSON result whose success is false.
 */
package com.galvonex.checkin.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;

import com.dornemex.xuntong.lightapp.runtime.sa.common.JsCallJava;
import com.dornemex.xuntong.lightapp.runtime.sa.model.OperationListener;
import com.jgxxjs.yzj.JobServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** ELBS: a page's elbs.* calls are answered, as failures while ELBS is switched off. */
@RunWith(RobolectricTestRunner.class)
public class ElbsOperationTest {

    @Test
    public void elbsCallsAnswerThePageWhileElbsIsOff() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the location and device permissions the operations ask for, as granted on the phone
        shadowOf(activity.getApplication()).grantPermissions(new ElbsCollectDataOperation(activity).getPermissions());
        JobServer.Page page = new JobServer.Page();
        List<String> scripts = page.scripts;
        String[] calls = {"elbs.collectData", "elbs.queryData", "elbs.removeData"};
        // Percent-encoded, so the JSON's own colons and quotes cannot split the colon-separated
        // call string built below.
        String params = Uri.encode("{\"poiName\":\"总部\",\"address\":\"一号楼\",\"positionId\":\"p1\"}");
        for (int i = 0; i < calls.length; i++) {
            assertTrue(JsCallJava.processCall(activity, page, "xuntong:" + calls[i] + ":" + i + ":" + params,
                    new OperationListener(), null));
        }
        // The answers are posted to the main looper, so the scripts list is read only after that
        // posted work has run.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(calls.length, scripts.size());
        for (int i = 0; i < calls.length; i++) {
            String prefix = "javascript:XuntongJSBridge.handleMessageFromXT(" + i + ",";
            assertTrue(scripts.get(i), scripts.get(i).startsWith(prefix));
            // The result JSON sits between the id prefix and the last comma. getString also turns
            // a boolean false into "false".
            JSONObject result = new JSONObject(scripts.get(i).substring(prefix.length(), scripts.get(i).lastIndexOf(',')));
            assertEquals("false", result.getString("success"));
        }
    }
}
