/*
 * Drives search inside one group from the chat screen. openSearch logs in, opens the chat of group
 * g1 and waits for its 研发群 title, then taps the title-bar picture, which leads to
 * GroupSettingActivity. Clicking the history entry there starts SearchInGroupActivity, which is
 * built from that started intent. findTheRecord types 周会 and waits until the first result row
 * carries a message-content view, then checks that row's text. Each of the three tests opens the
 * page through openSearch, and one of them first recreates the activity.
 */
package com.galvonex.search.ingroup;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galvonex.func.calendar.RangeCalendarActivity;
import com.galvonex.im.ImJobs;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.im.group.setting.ui.GroupSettingActivity;
import com.galvonex.search.ingroup.model.GroupSearchManager;
import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;
import com.jgxxjs.yzj.StandInSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Search in a group, on the stand-in: from 研发群's settings, its search lists the group's latest files and finds
 * the chat record that holds the word; a word no record holds finds none.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class SearchInGroupJobTest extends StandInSession {

    /**
     * Ends each test by destroying the server process first and then closing whatever ImJobs
     * opened for this job.
     */
    @Override
    @After
    public void endTheSession() throws Exception {
        server.destroy();
        ImJobs.close(job);
    }

    /**
     * Each step follows the intent that the previous screen started, so the search page is reached
     * the way a tap reaches it. The controller is returned rather than the activity so that a test
     * can recreate the page.
     */
    private ActivityController<SearchInGroupActivity> openSearch() throws Exception {
        ImJobs.logIn(job, job.logIn());
        ChatActivity chat = ImJobs.open(ChatActivity.class, new Intent(ImJobs.home, ChatActivity.class).putExtra("groupId", "g1"));
        TextView title = chat.findViewById(R.id.groupName);
        // The picture is tapped only after the group's name has loaded; startsWith allows further
        // text after the name in the title.
        JobServer.waitUntil(() -> title.getText().toString().startsWith("研发群"));
        // The assertion stops the test here, rather than at the next started-activity lookup, when
        // no title-bar picture with that drawable is found and tapped.
        org.junit.Assert.assertTrue(com.galvonex.contact.HomeTabs.tapPicture(chat.getTitleBar(), R.drawable.selector_common_btn_duoren));
        GroupSettingActivity settings = ImJobs.open(GroupSettingActivity.class, JobServer.nextStarted(chat, GroupSettingActivity.class));
        settings.findViewById(R.id.chat_conversation_history).performClick();

        // setup() takes the activity through create, start and resume, using the intent the
        // settings screen started when its history entry was clicked.
        return Robolectric.buildActivity(SearchInGroupActivity.class,
                JobServer.nextStarted(settings, SearchInGroupActivity.class)).setup();
    }

    private static void findTheRecord(SearchInGroupActivity page) throws Exception {
        EditText box = page.findViewById(R.id.search_in_group_et);
        ListView found = page.findViewById(R.id.search_listview);
        box.setText("周会");
        // Until the search answers, the list may be empty or its first row may lack a msg_content
        // view, so the wait checks both before the row's text is read.
        JobServer.waitUntil(() -> found.getAdapter().getCount() > 0
                && found.getAdapter().getView(0, null, found).findViewById(R.id.msg_content) != null);
        View row = found.getAdapter().getView(0, null, found);
        assertEquals("大家好，周会改到下午三点。", ((TextView) row.findViewById(R.id.msg_content)).getText().toString());
    }

    @Test
    public void theGroupsRecordsThatHoldTheWordAreFound() throws Exception {
        SearchInGroupActivity page = openSearch().get();
        // the file tab's latest files of the group
        GroupSearchManager files = GroupSearchManager.getInstance();
        // The latest files are read from the GroupSearchManager singleton, not from a view; the
        // null check keeps the wait from reading them before they load.
        JobServer.waitUntil(() -> files.getLatestFiles() != null && "会议纪要.txt".equals(files.getLatestFiles().get(0).message.content));
        findTheRecord(page);
        EditText box = page.findViewById(R.id.search_in_group_et);
        ListView found = page.findViewById(R.id.search_listview);
        box.setText("无此内容");
        // An unmatched word passes when the list is empty or when its first row has no msg_content
        // view, so a row of another layout also counts as no record found.
        JobServer.waitUntil(() -> found.getAdapter().getCount() == 0 || found.getAdapter().getView(0, null, found).findViewById(R.id.msg_content) == null);
    }

    @Test
    public void aSingleDayPickedForTheRecordsShowsOnce() throws Exception {
        SearchInGroupActivity page = openSearch().get();
        View records = null;
        // Keeps the view of the last SearchInGroupChatFragment among the page's fragments; if
        // there is none, records stays null and the next line throws.
        for (androidx.fragment.app.Fragment one : page.getSupportFragmentManager().getFragments()) {
            records = one instanceof com.galvonex.search.ingroup.chatrecord.SearchInGroupChatFragment ? one.getView() : records;
        }
        TextView time = records.findViewById(R.id.search_filter_condition_tag3);
        // Tapping the time tag starts an activity for a result; the test takes that intent and
        // answers it directly instead of running the calendar.
        time.performClick();
        Intent asked = org.robolectric.Shadows.shadowOf(page).getNextStartedActivity();
        // Calendar months count from zero, so month 2 and day 5 yield the label 3/5 that is
        // asserted below.
        java.util.Calendar day = new java.util.GregorianCalendar(2024, 2, 5);
        // Start and end are the same instant, so the label shows one day instead of a range.
        org.robolectric.Shadows.shadowOf(page).receiveResult(asked, android.app.Activity.RESULT_OK, new Intent()
                .putExtra(RangeCalendarActivity.START_DATE, day.getTimeInMillis()).putExtra(RangeCalendarActivity.END_DATE, day.getTimeInMillis()));
        assertEquals("3/5", time.getText().toString());
    }

    @Test
    public void theRecordIsFoundAfterTheScreenTurns() throws Exception {
        // recreate() rebuilds the activity as a configuration change does, and the same search
        // must still find the record afterwards.
        findTheRecord(openSearch().recreate().get());
    }
}
