package com.melvenix.android.domain;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.RecMessageItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * What one share action sends: the text, link, picture and the target it goes to.
 *
 * <p>shareType: 1 text, 2 local image, 3 webpage, 4 image (bitmap or file).<br>
 * shareTarget: 1 QQ, 2 WeChat, 3 Weibo, 4 SMS, 5 message/colleague, 6 light app,
 * 7 WeChat Timeline.
 */
public class ShareData implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final int SHARE_TYPE_TEXT = 1;
    public static final int SHARE_TYPE_IMAGE = 2;
    public static final int SHARE_TYPE_WEBPAGE = 3;
    public static final int SHARE_TYPE_BITMAP = 4;

    public int shareType = SHARE_TYPE_WEBPAGE;
    public int shareTarget;
    public String shareTitle;
    public String shareContent;
    public String shareUrl;
    public String shareIconUrl;
    public String sharePhotoUrl;
    /** Thumbnail bytes (JPEG/PNG) for WeChat and similar targets. */
    public byte[] thumbData;
    /** The thumbnail as the web page sent it (base64), if it came that way. */
    public String thumbDataBase64;
    public transient Bitmap bitmap;
    public boolean isShareToFriendCircle;
    /** WeChat request transaction; empty lets the sender generate one. */
    public String transaction;
    public String shareStatisticsTraceTag;
    public int shareStatisticsType;
    public String shareMsgTitle;
    public String shareAppName;
    /** Custom card style for light-app shares; negative means none. */
    public int shareCustomStyle = -1;
    /** The chat message being shared, when the share starts from a message. */
    public RecMessageItem shareMsg;

    public ShareData() {
    }

    /**
     * The content followed by the link, for targets that only take text. The link is left out
     * when it is empty or already in the content; a null data gives "".
     */
    public static String getContentWithUrl(ShareData data) {
        if (data == null) {
            return "";
        }
        String content = data.shareContent == null ? "" : data.shareContent;
        String url = data.shareUrl;
        if (TextUtils.isEmpty(url) || content.contains(url)) {
            return content;
        }
        if (content.length() == 0) {
            return url;
        }
        return content + " " + url;
    }

    /** A webpage share of the given link. */
    public static ShareData genMediaMsgFromWeb(String url, String title, String content,
                                               String iconUrl, String appName) {
        ShareData data = new ShareData();
        data.shareType = SHARE_TYPE_WEBPAGE;
        data.shareUrl = url;
        data.shareTitle = title;
        data.shareContent = content;
        data.shareIconUrl = iconUrl;
        data.shareAppName = appName;
        data.shareMsgTitle = title;
        return data;
    }

    /**
     * A webpage share built from a received chat message. News messages carry a "list" of
     * articles in paramJson; {@code index} picks one (out of range picks the first). Other
     * messages use the top-level title/content/url/thumbUrl of paramJson, and fall back to the
     * message text. The message itself is kept in {@link #shareMsg}.
     */
    public static ShareData getMediaMsgFromRecMsg(RecMessageItem msg, int index, Group group) {
        ShareData data = new ShareData();
        data.shareType = SHARE_TYPE_WEBPAGE;
        data.shareMsg = msg;
        if (msg == null) {
            return data;
        }
        JSONObject source = null;
        if (!TextUtils.isEmpty(msg.paramJson)) {
            try {
                JSONObject param = new JSONObject(msg.paramJson);
                JSONArray list = param.optJSONArray("list");
                if (list != null && list.length() > 0) {
                    int i = index >= 0 && index < list.length() ? index : 0;
                    source = list.optJSONObject(i);
                }
                if (source == null) {
                    source = param;
                }
                data.shareAppName = param.optString("appName", null);
            } catch (Exception ignored) {
                source = null;
            }
        }
        if (source != null) {
            data.shareTitle = firstNonEmpty(source, "title", "name");
            data.shareContent = firstNonEmpty(source, "text", "content");
            data.shareUrl = firstNonEmpty(source, "url", "webpageUrl");
            data.shareIconUrl = firstNonEmpty(source, "thumbUrl", "imgUrl");
        }
        if (TextUtils.isEmpty(data.shareContent)) {
            data.shareContent = msg.content;
        }
        data.shareMsgTitle = data.shareTitle;
        return data;
    }

    private static String firstNonEmpty(JSONObject json, String... keys) {
        for (String key : keys) {
            if (key == null || json.isNull(key)) {
                continue;
            }
            String value = json.optString(key, null);
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return null;
    }
}
