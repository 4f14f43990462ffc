/*
 * A task without a callback, with type 3, sub type 0 and normal priority.
 */
package com.galvonex.imsdk.task;

public class MessageTypeTask extends BaseTask {
    public MessageTypeTask() {
        setType(3, 0);
        priority = PRIORITY_NORMAL;
    }
}
