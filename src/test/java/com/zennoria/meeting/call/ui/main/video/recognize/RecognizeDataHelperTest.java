/*
 * Feeds captions to RecognizeDataHelper and collects each list it publishes in a blocking queue,
 * because the callback may run on another thread. Three captions go in; the test discards the
 * first publication, then checks the merged one-speaker list and finally the two-speaker list.
 */
package com.zennoria.meeting.call.ui.main.video.recognize;

import static org.junit.Assert.assertEquals;

import com.zennoria.meeting.call.recognize.RecognizeMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RecognizeDataHelperTest {

    private static RecognizeMessage.RecognizeData caption(String userId, String text) {
        // The caption text and the userId are each passed in two argument positions; the other
        // arguments are fixed.
        return new RecognizeMessage.RecognizeData("r", text, 0L, 0L, 0, text, userId, null, userId);
    }

    /** Subtitles: a speaker's next caption joins their line; another speaker starts a new line. */
    @Test
    public void captionsOfOneSpeakerAreMerged() throws Exception {
        final LinkedBlockingQueue<List<RecognizeModel>> shown = new LinkedBlockingQueue<>();
        RecognizeDataHelper helper = new RecognizeDataHelper(list -> {
            shown.add(list);
            return kotlin.Unit.INSTANCE;
        });
        helper.handleRecognize(caption("u1", "hello "));
        helper.handleRecognize(caption("u1", "world"));
        helper.handleRecognize(caption("u2", "hi"));
        // The first publication is discarded. Each poll waits up to five seconds and returns null
        // on timeout, which would make the next size check throw.
        shown.poll(5, TimeUnit.SECONDS);
        List<RecognizeModel> merged = shown.poll(5, TimeUnit.SECONDS);
        assertEquals(1, merged.size());
        assertEquals("hello world", merged.get(0).getShowText());
        List<RecognizeModel> last = shown.poll(5, TimeUnit.SECONDS);
        assertEquals(2, last.size());
        assertEquals("hi", last.get(1).getShowText());
        helper.release();
    }
}
