package com.galvonex.assistant.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galvonex.contact.HomeTabs;
import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;
import com.melvenix.android.util.SchemeRouter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The voice assistant, opened by its link, answers typed text with the server's card. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class AssistantActivityTest {

    private JobServer job;

    @Before
    public void setUp() throws Exception {
        job = JobServer.start();
    }

    @After
    public void tearDown() throws Exception {
        job.shutdown();
    }

    /**
     * Depth-first search of the view tree for any TextView whose text equals the given string
     * exactly; contentEquals compares characters, so a styled CharSequence with the same
     * characters still matches.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        // The loop condition also guards the cast: for a leaf view the instanceof test is false,
        // so no children are read and the method falls through to false.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void typedTextIsAnsweredWithACard() throws Exception {
        // The permission is granted on the application before the route runs, so the assistant
        // starts with the microphone permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The route only records a start on the host; Robolectric does not launch started
        // activities, so the next line takes that intent back and builds the assistant from it.
        SchemeRouter.handleScheme(host, "cloudhub://xiaoyun", null);
        AssistantActivity assistant = Robolectric.buildActivity(AssistantActivity.class,
                JobServer.nextStarted(host, AssistantActivity.class)).setup().get();

        // The keyboard button is tapped before the input field so the text is typed the way a user
        // would reach text input, with the field tapped before its text is set.
        HomeTabs.tapWhereShown(assistant.findViewById(R.id.iv_keyboard));
        HomeTabs.tapWhereShown(assistant.findViewById(R.id.et_input));
        ((EditText) assistant.findViewById(R.id.et_input)).setText("明天有什么会");
        // the server's answer to the typed question
        job.answers.put("/gateway/robot-assistant/v3/intentDetect", "{\"success\":true,\"data\":{\"dataList\":[{\"id\":\"m1\","
                + "\"title\":\"为你找到 1 个会议\",\"show\":true,\"cardListJson\":[\"{\\\"type\\\":\\\"AdaptiveCard\\\","
                + "\\\"body\\\":[{\\\"type\\\":\\\"TextBlock\\\",\\\"text\\\":\\\"明天 9:00 部门例会\\\"}],"
                + "\\\"actions\\\":[{\\\"type\\\":\\\"Action.OpenUrl\\\",\\\"title\\\":\\\"查看\\\",\\\"url\\\":\\\"http://x\\\"}]}\"]}]}}");
        // The answer was registered just above, before this tap, because the tap is what sends the
        // intentDetect request the server must answer.
        HomeTabs.tapWhereShown(assistant.findViewById(R.id.tv_confirm));

        // The card appears only after the request returns, so the check polls the decor view
        // rather than asserting once.
        JobServer.waitUntil(() -> shows(assistant.getWindow().getDecorView(), "明天 9:00 部门例会"));
        // Beyond a card appearing, this proves the request itself carried the typed sentence in
        // its body.
        assertNotNull(job.bodyWith("/gateway/robot-assistant/v3/intentDetect", "\"sentence\":\"明天有什么会\""));
        assertTrue(shows(assistant.getWindow().getDecorView(), "查看"));
    }
}
