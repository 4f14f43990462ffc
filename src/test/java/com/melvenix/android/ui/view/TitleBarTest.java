package com.melvenix.android.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dornemex.eas.eclite.model.Me;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.mediapicker.builder.GalleryBuilder;
import com.galvonex.mediapicker.ui.activity.MediaChooseActivity;
import com.galvonex.permission.PermissionConstants;
import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.ui.activity.MultiImageChooseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import io.reactivex.plugins.RxJavaPlugins;

/** The title bar is a bar: the screen below it keeps its room, and its pickers and fetch indicator work. */
@RunWith(RobolectricTestRunner.class)
public class TitleBarTest {

    @Test
    public void imagePickersOpenWithTheirGalleryBelowTheBar() {
        // Storage access is granted up front so the picker is set up with it rather than waiting
        // on a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionConstants.STORAGE);
        MultiImageChooseActivity multi = Robolectric.buildActivity(MultiImageChooseActivity.class).setup().get();
        // Runs the work posted during setup, layout included, so the view heights below are real.
        shadowOf(Looper.getMainLooper()).idle();
        View bar = multi.findViewById(R.id.titlebar);
        View grid = multi.findViewById(R.id.gallery_grid);
        // The message carries the measured height, so a failure shows it; the bar must be taller
        // than 0 and shorter than 100 px.
        assertTrue("bar " + bar.getHeight(), bar.getHeight() > 0 && bar.getHeight() < 100);
        assertTrue("grid " + grid.getHeight(), grid.getHeight() > 250);
        assertEquals(View.VISIBLE, multi.findViewById(R.id.msg_filter_arrow).getVisibility());

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The started intent is captured from the caller rather than run, then used to build
        // MediaChooseActivity with the builder's extras.
        GalleryBuilder.create(caller).setMaxCount(3).startForResult(7);
        Intent pick = shadowOf(caller).getNextStartedActivity();
        MediaChooseActivity media = Robolectric.buildActivity(MediaChooseActivity.class, pick).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TitleBar mediaBar = media.findViewById(R.id.titlebar);
        assertEquals(View.VISIBLE, mediaBar.findViewById(R.id.msg_filter_arrow).getVisibility());
        assertEquals(View.VISIBLE, mediaBar.getTopLeftBtn().getVisibility());
        assertTrue(mediaBar.getTopTitle().length() > 0);
        assertTrue(media.findViewById(R.id.rvGallery).getHeight() > 250);
    }

    @Test
    public void aChatShowsItsFetchIndicatorInTheTitle() throws Exception {
        // An empty handler keeps errors Rx cannot deliver from failing the test; finally sets it
        // back to null.
        RxJavaPlugins.setErrorHandler(e -> { });
        JobServer job = JobServer.start();
        try {
            // The group name given here is what the wait below looks for in the title.
            job.answers.put("/xuntong/ecLite/convers/v2/groupInfo.action", "{\"success\":true,\"errorCode\":0,\"data\":{\"groupId\":\"g7\","
                    + "\"groupName\":\"研发群\",\"groupType\":2,\"status\":3,\"participantIds\":[\"u2\"]}}");
            // Login flag, token and current user id are set before the chat is built, which reads
            // them when it starts.
            AppPrefs.setLogin(true);
            UserPrefs.saveToken("token", "secret");
            Me.get().id = "me1";
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("groupId", "g7");
            ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).create().start().get();
            TextView name = chat.findViewById(R.id.groupName);
            // The group info arrives over the network, so the test polls rather than idling once.
            JobServer.waitUntil(() -> name.getText().toString().startsWith("研发群"));
            // Two seconds of looper time let the delayed work the chat posted after loading run
            // out.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            chat.postScrollMessage();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            assertTrue(chat.getTitleBar().isFetchingVisible());
            assertEquals(View.GONE, chat.getTitleBar().getChatTitle().getVisibility());
            // Ending the sync must bring the title back.
            chat.getTitleBar().onSyncNotActive();
            assertEquals(View.VISIBLE, chat.getTitleBar().getChatTitle().getVisibility());
        } finally {
            job.shutdown();
            RxJavaPlugins.setErrorHandler(null);
        }
    }
}
