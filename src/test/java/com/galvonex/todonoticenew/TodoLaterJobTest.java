package com.galvonex.todonoticenew;

import static com.galvonex.contact.navorg.OrganStructureActivityTest.texts;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galvonex.contact.HomeTabs;
import com.galvonex.todonoticenew.data.TodoNoticeItem;
import com.galvonex.todonoticenew.search.TodoSearchActivity;
import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;
import com.jgxxjs.yzj.StandInSession;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.util.ActivityIntentTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** To-dos, on the stand-in: a to-do's 稍后处理 moves it from the to-do list to the later list; a word finds a to-do. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class TodoLaterJobTest extends StandInSession {

    /** The list of a to-do screen of that type (the to-do link's, and the later list's that the tip of 稍后处理 opens). */
    private static ListView opened(Intent intent, int type) {
        // The type goes on the intent before the activity is built, which is how the same screen
        // opens the to-do list, the approvals or the later list.
        intent.putExtra("intent_key_todo_type", type);
        TodoNoticeActivity todos = Robolectric.buildActivity(TodoNoticeActivity.class, intent).setup().get();
        return todos.findViewById(R.id.listView);
    }

    /** The row on screen that shows the text, or null. */
    private static View row(ListView list, String text) {
        // Only laid-out children are searched, because the caller clicks a view inside the row; a
        // view made freshly by the adapter would not belong to the list.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i), new ArrayList<>()).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Whether the list holds the to-do of that title. */
    private static boolean lists(ListView list, String title) {
        // Adapter items are checked instead of children, so a to-do counts even when its row is
        // off screen; a null adapter reads as not listed.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof TodoNoticeItem && title.equals(((TodoNoticeItem) item).title)) {
                return true;
            }
        }
        return false;
    }

    /** Plays the view's animation to its end, as the screen's frames would (none is drawn here). */
    private static void play(View view) {
        // With no frames drawn the animation never advances; asking for its transformation at time
        // 0 starts it, and asking at 10,000 ms passes the end of any shorter run.
        Animation animation = view.getAnimation();
        if (animation != null) {
            animation.getTransformation(0, new Transformation());
            animation.getTransformation(10_000, new Transformation());
        }
    }

    @Test
    public void aToDoPutOffIsInTheLaterList() throws Exception {
        HomeMainFragmentActivity home = Robolectric.buildActivity(HomeMainFragmentActivity.class, job.logIn()).setup().get();
        ActivityIntentTools.checkDoneType(home, Uri.parse("cloudhub://todonotice?type=0"));
        ListView todos = opened(JobServer.nextStarted(home, TodoNoticeActivity.class), 0);
        String duty = "人事部：五一值班安排";
        JobServer.waitUntil(() -> row(todos, duty) != null);
        // Clicking the row's control opens the action popup, which is then read as the
        // application's latest popup window.
        row(todos, duty).findViewById(R.id.lay_item_control).performClick();
        PopupWindow actions = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(HomeTabs.tapText(actions.getContentView(), "稍后处理"));
        // After 稍后处理 is tapped, the popup's right-hand icon animates; the test plays it to its end
        // before waiting for the to-do to leave the list.
        play(actions.getContentView().findViewById(R.id.iv_item_control_right));
        JobServer.waitUntil(() -> !lists(todos, duty));

        // A fresh intent with type 3 opens the later list, which must then hold the same to-do.
        ListView later = opened(new Intent(home, TodoNoticeActivity.class), 3);
        JobServer.waitUntil(() -> lists(later, duty));
    }

    @Test
    public void aToDoIsFoundByAWordOfItsTitle() throws Exception {
        HomeMainFragmentActivity home = Robolectric.buildActivity(HomeMainFragmentActivity.class, job.logIn()).setup().get();
        ActivityIntentTools.checkDoneType(home, Uri.parse("cloudhub://todonotice?type=1"));
        // Type 1 is put on the started intent so that the screen is built as the approval list.
        Intent approvals = JobServer.nextStarted(home, TodoNoticeActivity.class).putExtra("intent_key_todo_type", 1);
        TodoNoticeActivity todos = Robolectric.buildActivity(TodoNoticeActivity.class, approvals).setup().get();
        todos.findViewById(R.id.search_head).performClick();
        // The search screen is started for a result, so its intent comes from
        // nextStartedForResult.
        TodoSearchActivity search = Robolectric.buildActivity(TodoSearchActivity.class,
                JobServer.nextStartedForResult(todos, TodoSearchActivity.class).intent).setup().get();
        ((EditText) search.findViewById(R.id.search_main_et)).setText("报销");
        ListView found = search.findViewById(R.id.todo_list_search);
        JobServer.waitUntil(() -> lists(found, "王五的报销单"));
        // The other approval must not match 报销, which shows that the search filters the list
        // rather than showing every to-do.
        assertFalse(lists(found, "李四的请假申请"));
    }
}
