/*
 * Feeds two successive lists of shared files into FileDiffHelper and checks the DiffResult
 * delivered for the second list against the first. Results arrive through the consumer given to
 * setConsumer, so awaitResults polls the collected list while idling the main Looper until the
 * expected count is reached. release is called at the end of the test.
 */
package com.zennoria.meeting.call.ui.file;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.ListUpdateCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileDiffHelperTest {

    private static ShareFileCtoModel file(String id, int status) {
        // Only the id and the status vary. The remaining constructor arguments are fixed, so the
        // two submitted lists differ in nothing else.
        return new ShareFileCtoModel(id, status, "", "", "", null, false, null, null, null, null, null);
    }

    /** The shared-file list: a converted file is a change of its row, a new file an insert after it. */
    @Test
    public void secondListIsDiffedAgainstTheFirst() throws Exception {
        FileDiffHelper helper = new FileDiffHelper();
        List<FileDiffHelper.Entity> results = new ArrayList<>();
        helper.setConsumer(results::add);
        helper.submitModels(Collections.singletonList(file("a", ShareFileCtoModel.STATUS_CONVERTING)));
        awaitResults(results, 1);
        helper.submitModels(Arrays.asList(file("a", ShareFileCtoModel.STATUS_SUCCESS), file("b", ShareFileCtoModel.STATUS_CONVERTING)));
        awaitResults(results, 2);

        final List<String> updates = new ArrayList<>();
        results.get(1).getDiffResult().dispatchUpdatesTo(new ListUpdateCallback() {
            public void onInserted(int position, int count) { updates.add("insert " + position); }
            public void onRemoved(int position, int count) { updates.add("remove " + position); }
            public void onMoved(int from, int to) { updates.add("move " + from); }
            public void onChanged(int position, int count, Object payload) { updates.add("change " + position); }
        });
        // DiffUtil dispatches from the end of the list backwards, so the new row b inserted at
        // position 1 is reported before the change at 0. That change is row a, whose status went
        // from converting to success.
        assertEquals(Arrays.asList("insert 1", "change 0"), updates);
        assertEquals(2, results.get(1).getShareFileCtoModels().size());
        helper.release();
    }

    private static void awaitResults(List<?> results, int count) throws InterruptedException {
        // Waits up to 200 rounds of 10 ms, about two seconds, idling the main Looper each round so
        // results posted there get delivered. The assertion after the loop fails if the count was
        // never reached.
        for (int i = 0; i < 200 && results.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, results.size());
    }
}
