/*
 * Describes the data sent when sharing a live meeting, and is read from JSON through the
 * SerializedName keys. The getters expose the fields as stored, except appName and
 * creatorPhotoUrl. When those two are null or empty, they fall back to the live meeting string and
 * to the current user's formatted photo URL. The integer constants at the end list the values of
 * the type field.
 */
package com.galvonex.meeting.live.request.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.melvenix.android.util.ImageUrlUtils;
import com.melvenix.android.util.StringResUtils;
import com.dornemex.eas.eclite.model.Me;
import com.galvonex.meeting.live.R;
import com.galvonex.request.IProguardKeeper;

import java.io.Serializable;

/**
 * 描述: 分享需要发送的数据
 *
 */
public class LiveShareCtoModel implements Serializable, IProguardKeeper {
    @SerializedName("yzjRoomId")
    private String yzjRoomId;
    /**
     * One of the channel constants declared at the end of the class.
     */
    @SerializedName("type")
    private int type;
    @SerializedName("webPageUrl")
    private String webPageUrl;
    @SerializedName("title")
    private String title;
    @SerializedName("content")
    private String content;
    @SerializedName("imgUrl")
    private String imgUrl;
    @SerializedName("path")
    private String path;
    @SerializedName("userName")
    private String userName;
    @SerializedName("appName")
    private String appName;
    @SerializedName("icon")
    private String icon;
    @SerializedName("miniWeChatType")
    private int miniWeChatType;
    @SerializedName("iconName")
    private String iconName;
    @SerializedName("creatorPhotoUrl")
    private String creatorPhotoUrl;

    /**
     * Returns the meeting_live string when appName is null or empty, so the caller always gets a
     * label.
     */
    public String getAppName() {
        if (TextUtils.isEmpty(appName)) {
            return StringResUtils.getString(R.string.meeting_live);
        }
        return appName;
    }

    public String getContent() {
        return content;
    }

    public String getCreatorPhotoUrl() {
        // Falls back to the signed-in user's photo, passed through ImageUrlUtils.formatPhotoUrl.
        if (TextUtils.isEmpty(creatorPhotoUrl)) {
            return ImageUrlUtils.formatPhotoUrl(Me.get().photoUrl);
        }
        return creatorPhotoUrl;
    }

    public String getIcon() {
        return icon;
    }

    public String getIconName() {
        return iconName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getMiniWeChatType() {
        return miniWeChatType;
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getUserName() {
        return userName;
    }

    public String getWebPageUrl() {
        return webPageUrl;
    }

    public String getYzjRoomId() {
        return yzjRoomId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setYzjRoomId(String yzjRoomId) {
        this.yzjRoomId = yzjRoomId;
    }

    /**
     * Values for the type field. FEED has no label.
     */
    public static final int APP = 0;//	App类型
    public static final int WECHAT = 1;//	微信好友
    public static final int WECHAT_MOMENT = 2;//	微信朋友圈
    public static final int QQ = 3;//	QQ
    public static final int WEIBO = 4;//	微博
    public static final int COPY = 5;//	复制链接
    public static final int FEED = 6;
}
