/*
 * Drives share-in paths end to end under Robolectric. Each test logs in through ImJobs. It then
 * builds each next screen from the intent the previous one started, read back with
 * JobServer.nextStarted or nextStartedForResult. It finds the ForwardDialog among the shown
 * dialogs and clicks its send button. Finally it polls groupList.action through ImJobs.as until
 * the sent words appear in the reply. The empty-file test stops earlier, at the toast and the
 * finishing screen.
 */
package com.galvonex.im.forward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.ui.DialogShareChoiceActivity;
import com.dornemex.xuntong.lightapp.runtime.sa.common.JsCallJava;
import com.dornemex.xuntong.lightapp.runtime.sa.model.OperationListener;
import com.galvonex.contact.ThirstIntentToPersonContactActivity;
import com.galvonex.im.forward.activity.ForwardingSelectActivity;
import com.galvonex.ui.activity.CollectionToCloudDiskActivity;
import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;
import com.jgxxjs.yzj.StandInSession;
import com.galvonex.im.ImJobs;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A text shared from another app reaches the forward screen (on the stand-in) and is sent to the file helper, a light app's shared text to a group; an empty file is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class ShareInJobsTest extends StandInSession {

    @Override
    @After
    public void endTheSession() throws Exception {
        server.destroy();
        ImJobs.close(job);
    }

    /**
     * Depth-first search of the view tree for any TextView whose text contains the given string.
     * For example, a dialog's decor view holding a TextView with the shared text returns true as
     * soon as that leaf is reached.
     */
    private static boolean shows(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return true;
        }
        // The instanceof check sits in the loop condition, so for a leaf view the loop ends before
        // any cast and the method falls through to false.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (shows(((ViewGroup) root).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aSharedTextReachesTheForwardScreen() throws Exception {
        ImJobs.logIn(job);
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "本周会议纪要");
        List<String> targets = new ArrayList<>();
        // Every activity that answers a plain-text ACTION_SEND must be exported, or another app
        // could not launch it.
        for (ResolveInfo target : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(share, 0)) {
            assertTrue(target.activityInfo.exported);
            targets.add(target.activityInfo.name);
        }
        // Passing the list as the message shows every resolved target when one of the two expected
        // activities is missing.
        assertTrue(targets.toString(), targets.contains(ThirstIntentToPersonContactActivity.class.getName()));
        assertTrue(targets.toString(), targets.contains(CollectionToCloudDiskActivity.class.getName()));

        // Making the intent explicit lets Robolectric build the chooser directly with the share
        // extras still attached.
        share.setClass(RuntimeEnvironment.getApplication(), ThirstIntentToPersonContactActivity.class);
        ThirstIntentToPersonContactActivity chooser = Robolectric.buildActivity(ThirstIntentToPersonContactActivity.class, share).create().get();
        // nextStarted gives back the intent the chooser started for the forward screen; null here
        // means the chooser never handed the text on.
        Intent forward = JobServer.nextStarted(chooser, ForwardingSelectActivity.class);
        assertNotNull(forward);
        ForwardingSelectActivity screen = Robolectric.buildActivity(ForwardingSelectActivity.class, forward).setup().get();
        RecyclerView list = screen.findViewById(R.id.act_forward_rv);
        // A RecyclerView creates and binds its rows only during layout, so it is measured and laid
        // out at a fixed 1080 by 1920 before its header views can be found by id.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals(screen.getString(R.string.forward_search_hint), ((TextView) list.findViewById(R.id.txtSearchedit)).getHint().toString());

        list.findViewById(R.id.message_lxr_filehelper_layout).performClick();
        // Runs the work the click posted to the main looper, so the confirm dialog is actually
        // shown before the dialogs are inspected.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog shown = null;
        // Keeps the last shown ForwardDialog whose views contain the shared text; dialogs left
        // from earlier steps or of other types are passed over.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            shown = dialog instanceof ForwardDialog && shows(dialog.getWindow().getDecorView(), "本周会议纪要") ? dialog : shown;
        }
        assertNotNull(shown);
        // The request log JobServer writes must record a call to /isShowGroupChat made while the
        // forward screen loaded.
        assertTrue(new String(Files.readAllBytes(JobServer.standInLog.toPath()), StandardCharsets.UTF_8).contains("/isShowGroupChat"));

        ((ForwardDialog) shown).getSendButton().performClick();
        // 张三's chat with the file helper now ends with the text
        JobServer.waitUntil(() -> ImJobs.as("13800000000", "secret1", "/xuntong/ecLite/convers/groupList.action", new JSONObject())
                .toString().contains("\"content\":\"本周会议纪要\""));
    }

    @Test
    public void anEmptySharedFileIsRefused() throws Exception {
        ImJobs.logIn(job);
        // createNewFile returns false if the file already exists, so the assertion below also
        // fails on a leftover file from an earlier run.
        File empty = new File(RuntimeEnvironment.getApplication().getCacheDir(), "空白.txt");
        assertTrue(empty.createNewFile());
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(empty));
        ForwardingSelectActivity screen = Robolectric.buildActivity(ForwardingSelectActivity.class, share).setup().get();
        // Advances the main looper by 100 ms so delayed work from the screen's start, the toast
        // and the finish, has run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(screen.getString(R.string.share_file_error), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aTextALightAppSharesToAGroupIsSentWithItsWords() throws Exception {
        ImJobs.logIn(job);
        // The light app targets group g1, so the test waits until that group is in the local cache
        // before sharing to it.
        JobServer.waitUntil(() -> Cache.loadGroup("g1") != null);
        // a light app's page shares a text to 研发群 (xuntong:share): the forward screen hands it on to the share dialog
        JsCallJava.processCall(ImJobs.home, new JobServer.Page(), "xuntong:share:1:" + Uri.encode(
                "{\"shareType\":\"1\",\"text\":\"周五下午三点开会\",\"params\":{\"groupId\":\"g1\"}}"), new OperationListener(), null);
        // The forward screen is created from the intent the share call started from ImJobs.home;
        // create is enough here, since no list rows are inspected.
        Activity screen = Robolectric.buildActivity(ForwardingSelectActivity.class, JobServer.nextStarted(ImJobs.home, ForwardingSelectActivity.class)).create().get();
        ImJobs.open(DialogShareChoiceActivity.class, JobServer.nextStartedForResult(screen, DialogShareChoiceActivity.class).intent);
        Dialog shown = null;
        // Takes the last shown ForwardDialog, which is the one the share-choice screen opened.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            shown = dialog instanceof ForwardDialog ? dialog : shown;
        }
        ((ForwardDialog) shown).getSendButton().performClick();
        // the group's chat now ends with the shared words
        JobServer.waitUntil(() -> ImJobs.as("13800000000", "secret1", "/xuntong/ecLite/convers/groupList.action", new JSONObject())
                .toString().contains("\"content\":\"周五下午三点开会\""));
    }
}
