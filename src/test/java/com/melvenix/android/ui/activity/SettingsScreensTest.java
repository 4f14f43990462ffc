/*
 * Exercises several settings screens against a JobServer that is started for each test and shut
 * down after it, so answers put in job.answers and recorded bodies do not carry between tests.
 * Each test builds a screen, taps rows or text, then checks a stored preference, the body of a
 * request the app sent, or the next activity started. The update test takes the longest path: a
 * version answer leads to a dialog, the confirm tap leads to a download, and the download leads to
 * an install intent.
 */
package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvonex.guide.GuideActivity;
import com.galvonex.im.ImJobs;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.ui.activity.ColorEggsActivity;
import com.galvonex.ui.common.CommonListItem;
import com.galvonex.update.UpdateChecker;
import com.galvonex.web.ui.WebActivity;
import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;
import com.melvenix.android.dailog.UpdateDialog;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.ui.fragment.AboutActivity;
import com.melvenix.android.ui.homemain.menu.MenuType;
import com.melvenix.android.ui.push.PushSettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

/** The settings screens: a grey feature, new-message notifications, the developer screen, the about page's rows and the update check. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    private JobServer job;

    @Before
    public void setUp() throws Exception {
        job = JobServer.start();
    }

    @After
    public void tearDown() throws Exception {
        job.shutdown();
    }

    @Test
    public void aGreyFeatureIsSwitchedFromTheGeneralSettings() throws Exception {
        GeneralSettingActivity settings = Robolectric.buildActivity(GeneralSettingActivity.class).setup().get();
        assertEquals(settings.getString(R.string.change_language_title),
                ((TextView) settings.findViewById(R.id.layout_change_language).findViewById(R.id.left_text)).getText().toString());
        settings.findViewById(R.id.layout_voice_auto_to_text).performClick();

        // The tap on the voice row only records an intent; that intent is handed to Robolectric to
        // build the switch screen it names.
        SwitchSettingActivity feature = Robolectric.buildActivity(SwitchSettingActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        CommonListItem row = feature.findViewById(R.id.switch_id);
        boolean on = TeamPrefs.isVoiceTransferEnabled();
        row.performClick();
        // The switch state is asserted at once after the click, while the request to the server is
        // awaited separately below.
        assertEquals(!on, row.getSingleHolder().isSwitchChecked());
        // The wait ends only once some request to the setNewFeature path has a body containing the
        // voiceTransfer key, that is, once bodyWith stops returning null.
        JobServer.waitUntil(() -> job.bodyWith("/openaccess/newrest/setNewFeature", "\"key\":\"voiceTransfer\"") != null);
    }

    @Test
    public void theNotificationScreenSwitchesItsSettings() throws Exception {
        // The answer for the feature-setting query is registered before the screen is built, so it
        // is in place for any request the screen makes while starting.
        job.answers.put("/openapi/client/v1/newtodo/userFeatureSetting/query",
                "{\"success\":true,\"data\":{\"strongRemindSwitch\":\"off\"}}");
        NewMsgNotifyActivity notify = Robolectric.buildActivity(NewMsgNotifyActivity.class).setup().get();
        boolean receive = UserPrefs.isReceiveNewMsg();
        notify.findViewById(R.id.layout_receive_newmsg).performClick();
        assertNotEquals(receive, UserPrefs.isReceiveNewMsg());

        // Unlike the receive row above, this one is tapped on its inner switch view, and its
        // effect is checked on the server side rather than in UserPrefs.
        notify.findViewById(R.id.notice_hide_mode).findViewById(R.id.single_item_switch).performClick();
        JobServer.waitUntil(() -> job.bodyWith("user/setStatus.action", "hidePushContent") != null);
    }

    @Test
    public void theDeveloperScreenOpensFromTheVersionAndActs() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Five taps on the version text open the developer screen; nextStarted then picks
        // ColorEggsActivity out of the started intents.
        for (int i = 0; i < 5; i++) {
            about.findViewById(R.id.tv_yzjversion).performClick();
        }
        ColorEggsActivity eggs = Robolectric.buildActivity(ColorEggsActivity.class,
                JobServer.nextStarted(about, ColorEggsActivity.class)).setup().get();
        RecyclerView list = eggs.findViewById(R.id.rv_setting_list);
        // The list must hold exactly eight rows, and index 4 must be the file download switch;
        // adding or reordering rows changes both checks.
        assertEquals(8, list.getAdapter().getItemCount());
        View fileDownloadRow = JobServer.rowOf(list, 4);
        assertEquals(eggs.getString(R.string.about_findbugs_use_yzj_file_download_text),
                ((TextView) fileDownloadRow.findViewById(R.id.left_text)).getText().toString());

        boolean fileDownload = AppPrefs.isUseYzjFileDownloadEnabled();
        fileDownloadRow.performClick();
        assertNotEquals(fileDownload, AppPrefs.isUseYzjFileDownloadEnabled());
        JobServer.rowOf(list, 0).performClick();
        assertNotNull(JobServer.nextStarted(eggs, PushSettingActivity.class));
    }

    @Test
    public void thePushFeedbackButtonOpensTheFeedbackAccountsChat() throws Exception {
        job.answers.put("/xuntong/ecLite/convers/pubacct/publicAccountList.action",
                "{\"success\":true,\"data\":[{\"publicId\":\"XT-10000\",\"name\":\"意见反馈\",\"memberIds\":[]}]}");
        PushSettingActivity push = Robolectric.buildActivity(PushSettingActivity.class).setup().get();
        // The tap is repeated on every poll until the screen finishes, so a tap made before the
        // public account list is answered is simply tried again.
        JobServer.waitUntil(() -> {
            push.findViewById(R.id.tv_push_feedback).performClick();
            return push.isFinishing();
        });
        assertNotNull(JobServer.nextStarted(push, ChatActivity.class));
    }

    @Test
    public void theAboutPageFromMeOpensThePrivacyPolicyAndTheWelcomePagesFromTheirRows() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
                job.fromTab(MenuType.ME, R.id.me_item_about, AboutActivity.class)).setup().get();
        View screen = about.getWindow().getDecorView();
        ImJobs.tap(ImJobs.findText(screen, about.getString(R.string.privacy_agreement_text)));
        assertNotNull(JobServer.nextStarted(about, WebActivity.class));
        ImJobs.tap(ImJobs.findText(screen, about.getString(R.string.about_welcome)));
        assertNotNull(JobServer.nextStarted(about, GuideActivity.class));
    }

    @Test
    public void aNewerVersionOnTheServerIsOfferedAndDownloaded() throws Exception {
        // The package bytes are served back as text by the same server, so they must survive a
        // UTF-8 round trip; a plain ASCII string does.
        byte[] apk = "the package of version 2".getBytes(StandardCharsets.UTF_8);
        // new BigInteger(1, digest) reads the 16 digest bytes as a positive number, and %032x pads
        // it to 32 lowercase hex digits, so a digest starting with byte 0x0f still prints as 0f...
        // rather than f....
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk)));
        // The download URL points back at this server, so both url and downloadUrl in the version
        // answer lead to the package answer registered next.
        String url = job.server.url("/download/yzj-2.apk").toString();
        job.answers.put("/download/yzj-2.apk", new String(apk, StandardCharsets.UTF_8));
        job.answers.put("/openaccess/newrest/getLatestVersion", "{\"success\":true,\"data\":{\"versionCode\":\"2\","
                + "\"versionName\":\"1.1.0\",\"updateInfo\":\"修复已知问题\",\"forceUpdate\":false,\"md5\":\"" + md5
                + "\",\"url\":\"" + url + "\",\"downloadUrl\":\"" + url + "\"}}");

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        ImJobs.tap(ImJobs.findText(about.getWindow().getDecorView(), about.getString(R.string.about_check_update)));
        JobServer.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        assertTrue(job.bodyOf("/openaccess/newrest/getLatestVersion").contains("\"platform\":\"android\""));
        UpdateDialog offer = (UpdateDialog) ShadowDialog.getLatestDialog();
        assertEquals(about.getString(R.string.ext_7, "1.1.0"),
                ((TextView) offer.findViewById(R.id.latest_version)).getText().toString());
        offer.findViewById(R.id.confirm_btn).performClick();

        // A one-element array lets the lambda record the found intent, since a lambda may only
        // capture effectively final locals.
        Intent[] install = new Intent[1];
        JobServer.waitUntil(() -> {
            Intent next;
            // Every started intent is drained on each poll and the last ACTION_VIEW one is kept,
            // so other screens opened in the meantime do not stop the search.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (Intent.ACTION_VIEW.equals(next.getAction())) {
                    install[0] = next;
                }
            }
            return install[0] != null;
        });
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The saved file must equal the served bytes exactly, which checks the download itself and
        // not only the dialog; the version string "2" selects the path.
        assertArrayEquals(apk, Files.readAllBytes(new File(UpdateChecker.getApkPath("2")).toPath()));
    }
}
