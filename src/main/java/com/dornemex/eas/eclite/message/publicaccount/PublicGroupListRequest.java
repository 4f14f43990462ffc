/*
 * Requests one page of a public account's conversation groups as name-value parameters: account
 * id, last update time, offset, page size and a fixed useMS flag.
 */
package com.dornemex.eas.eclite.message.publicaccount;

import com.dornemex.eas.eclite.support.net.NameValuePair;
import com.dornemex.eas.eclite.support.net.NetRequest;

public class PublicGroupListRequest extends NetRequest {

    private String publicId;
    private String lastUpdateTime;
    private int offset = 0;
    /**
     * The page size is 200 and has no setter; getCount only exposes it.
     */
    private int count = 200;

    @Override
    public NameValuePair[] getParams() {
        return NameValuePair.of("publicId", this.publicId)
            .of("lastUpdateTime", this.lastUpdateTime)
            .ofInt("offset", this.offset)
            .ofInt("count", this.count)
            .ofBoolean("useMS", true).toArray();
    }

    @Override
    public void initRequest() {
        setTypeAndPath(1, "ecLite/convers/public/groupList.action");
    }

    public int getCount() {
        return this.count;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setPublicId(String publicId) {
        this.publicId = publicId;
    }
}
