/*
 * Drives the bottom sheet dialog under Robolectric. Each test builds a plain activity and shows
 * the sheet with either string resource ids or plain strings. It then clicks a row through the two
 * helpers and checks what reached the listener and whether the sheet closed. The second test pins
 * down the rule that each show call replaces the previous listener.
 */
package com.melvenix.android.dailog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.jgxxjs.yzj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The bottom action sheet many screens offer their choices in. */
@RunWith(RobolectricTestRunner.class)
public class DialogBottomTest {

    private static ListView list(DialogBottom dialog) {
        ListView listView = (ListView) dialog.findViewById(R.id.dialog_lv);
        // The list gets a fixed 1000 by 2000 measure and layout so its adapter rows can be built
        // and clicked without a real window pass.
        listView.measure(0, 0);
        listView.layout(0, 0, 1000, 2000);
        return listView;
    }

    private static void click(ListView listView, int position) {
        // The row view is built straight from the adapter rather than taken from the list's
        // children. The main looper is idled afterwards so any work the click posted to the main
        // thread has run before the test asserts.
        listView.performItemClick(listView.getAdapter().getView(position, null, listView), position, position);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aChosenStringResourceComesBackAsItsIdAndClosesTheSheet() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DialogBottom dialog = new DialogBottom(activity);
        final List<Integer> chosen = new ArrayList<>();
        dialog.showResIds(Arrays.asList(R.string.record_send, R.string.record_reset), chosen::add);

        ListView listView = list(dialog);
        assertEquals(2, listView.getAdapter().getCount());
        // Item 1 of the adapter is the resolved text of the second id, not the id itself, while
        // the listener still receives the id.
        assertEquals(activity.getString(R.string.record_reset), listView.getAdapter().getItem(1));

        click(listView, 1);
        assertEquals(Arrays.asList(R.string.record_reset), chosen);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void onceStringsAreShownTheStringListenerWinsOverTheResourceListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DialogBottom dialog = new DialogBottom(activity);
        final List<Integer> resIds = new ArrayList<>();
        final List<Integer> indexes = new ArrayList<>();
        dialog.showResIds(Arrays.asList(R.string.record_send), resIds::add);
        dialog.showStrings(Arrays.asList("转发", "删除"), indexes::add);
        assertTrue(dialog.isShowing());

        click(list(dialog), 1);
        assertEquals(Arrays.asList(1), indexes);
        assertTrue(resIds.isEmpty());

        // shown again with resource ids, the sheet answers through the new listener only
        dialog.showResIds(Arrays.asList(R.string.record_send, R.string.record_reset), resIds::add);
        click(list(dialog), 1);
        assertEquals(Arrays.asList(R.string.record_reset), resIds);
        assertEquals(Arrays.asList(1), indexes);
    }
}
