/*
 * Holds the result of a message-list fetch: the list payload from BaseResult, the number of
 * messages, the group they belong to, and whether more remain. The fields are public and can be
 * set directly or through the setters.
 */
package com.galvonex.imsdk.result;

import java.util.List;

public class MessageListResult<T> extends BaseResult<List<T>> {
    public int count;

    public String groupId;

    public boolean hasMore;

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setGroupId(String gid) {
        this.groupId = gid;
    }
}
