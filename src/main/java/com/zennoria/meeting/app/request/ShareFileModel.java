/*
 * A file shared in a meeting, with its owner and sharer ids, a conversion status code, a list of
 * URLs and a flag for whether the current user shared it.
 */
package com.zennoria.meeting.app.request;

import com.galvonex.request.IProguardKeeper;

import java.io.Serializable;
import java.util.List;

public class ShareFileModel implements IProguardKeeper, Serializable {


    private String id;

    private String userId;

    private String shareUserId;

    private int status;

    private List<String> urlList;

    private boolean sharedByMe;

    public String getId() {
        return id;
    }

    public String getShareUserId() {
        return shareUserId;
    }

    /**
     * May return null; unlike the list models in this package, it has no empty-list fallback.
     */
    public List<String> getUrlList() {
        return urlList;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * 状态判断：转换中
     */
    public boolean isConverting() {
        // Status codes are 0 for converting, 1 for success and 3 for fail. Any other value, such
        // as 2, makes all three checks return false.
        return status == 0;
    }

    /**
     * 状态判断：失败
     */
    public boolean isFail() {
        return status == 3;
    }

    public boolean isSharedByMe() {
        return sharedByMe;
    }

    /**
     * 状态判断：成功
     */
    public boolean isSuccess() {
        return status == 1;
    }

    public void setShareUserId(String shareUserId) {
        this.shareUserId = shareUserId;
    }

}
