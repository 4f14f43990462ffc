/*
 * Drives MessageQueue with explicit clock values instead of real time. enqueue takes a message and
 * its due time, and pollIfDue(now) returns the head only once it is due by now, and null
 * otherwise. The first test enqueues out of order and polls at rising times. The second enqueues
 * one message twice and expects the second attempt to throw AndroidRuntimeException.
 */
package com.dornemex.eas.eclite.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.util.AndroidRuntimeException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The send thread's queue: messages come out by due time, ties in arrival order, and nothing
 * comes out before it is due.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageQueueTest {

    /**
     * Builds a bare Message2 and tags it with its own what value.
     */
    private static Message2 message(int what) {
        Message2 msg = new Message2();
        msg.what = what;
        return msg;
    }

    @Test
    public void messagesLeaveByDueTimeAndTiesKeepArrivalOrder() {
        MessageQueue queue = new MessageQueue();
        Message2 late = message(1);
        Message2 firstAt100 = message(2);
        Message2 secondAt100 = message(3);
        Message2 immediate = message(4);
        // Enqueued out of due order on purpose: 300, 100, 100 and then 0.
        queue.enqueue(late, 300);
        queue.enqueue(firstAt100, 100);
        queue.enqueue(secondAt100, 100);
        queue.enqueue(immediate, 0);

        // At 50 only the message due at 0 is ready, and the two due at 100 stay queued, so the
        // next poll at 50 returns null.
        assertSame("a message due at 0 goes to the front", immediate, queue.pollIfDue(50));
        assertNull("nothing else is due yet", queue.pollIfDue(50));
        assertSame(firstAt100, queue.pollIfDue(100));
        assertSame(secondAt100, queue.pollIfDue(100));
        // At 299 the last message, due at 300, is still one tick early.
        assertNull(queue.pollIfDue(299));
        assertSame(late, queue.pollIfDue(300));
        // Once all four messages have left, even a late time finds nothing.
        assertNull(queue.pollIfDue(1000));
    }

    @Test
    public void aQueuedMessageCannotBeQueuedAgain() {
        MessageQueue queue = new MessageQueue();
        Message2 msg = message(6);
        queue.enqueue(msg, 10);
        try {
            queue.enqueue(msg, 20);
            fail("a message already in the queue must be refused");
        } catch (AndroidRuntimeException expected) {
            // size is read straight from the queue in the same package; the refused enqueue must
            // not have added a second entry.
            assertEquals(1, queue.size);
        }
    }
}
