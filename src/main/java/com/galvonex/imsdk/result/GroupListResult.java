/*
 * Holds one page of a group-list response: the list payload from BaseResult, plus the eid and
 * member ids it applies to. It also keeps the server update time and paging state (count, offset,
 * hasMore), which a caller can use to decide whether to ask for more.
 */
package com.galvonex.imsdk.result;

import java.util.List;

public class GroupListResult<T> extends BaseResult<List<T>> {

    private String eid;

    /**
     * Only a setter exists for this list here, so it can be written from this class's API but not
     * read back through it.
     */
    private List<String> memberIds;

    private String updateTime;//本次获取的群列表的 修改时间

    private int count;//本次请求分页个数

    private int offset;//本次请求分页偏移

    private boolean hasMore;//是否还有更多群


    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }


    public void setEid(String eid) {
        this.eid = eid;
    }

    public void setMemberIds(List<String> ids) {
        this.memberIds = ids;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getEid() {
        return eid;
    }

    public String getUpdateTime() {
        return updateTime;
    }
}
