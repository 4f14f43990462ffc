package com.melvenix.android.domain;

import android.app.Activity;
import android.text.TextUtils;

import com.melvenix.android.util.SchemeRouter;

import java.io.Serializable;

/**
 * One message inside a merged chat record (several messages forwarded as one): who sent it
 * ({@code title}, {@code headUrl}), when ({@code updateTime}) and what it was ({@link Media}).
 */
public class ChatRecord implements Serializable {
    private static final long serialVersionUID = 1L;

    public String id;
    /** Id of the original message. */
    public String sourceId;
    public String title;
    public String headUrl;
    /** Millis. */
    public long updateTime;
    public Media media;

    /**
     * The content of the message. {@code type}: 1 text, 2 picture, 3 link / app card, 4 voice.
     */
    public static class Media implements Serializable {
        private static final long serialVersionUID = 1L;

        public int type;
        public String msgId;
        public String text;
        public String imgUrl;
        /** Size of the picture in bytes, as text. */
        public String size;
        /** Title of a link card. */
        public String header;
        /** Icon of a link card: a URL, a server path or "drawable://" + resource id. */
        public String icon;
        /** Where a link card leads. */
        public String uri;
        public String sendTime;
        /** Length of a voice message in seconds. */
        public int length;
    }

    /** Opens where a link card leads (a web page or one of the app's own links). */
    public static void checkJumpUri(Activity activity, String uri, String sendTime) {
        if (activity == null || TextUtils.isEmpty(uri)) {
            return;
        }
        SchemeRouter.openMessageUrl(activity, uri, null, null, null);
    }
}
