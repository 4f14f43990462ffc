/*
 * Models one saved mark and builds it from either a server JSON object or a local database cursor
 * row. Both paths fill the same public fields, and the content part is held in a MarkMedia whose
 * type selects text, image or link handling. The instance methods read that state: hasRing checks
 * for an attached calendar id, and changeToCalendarModel turns the media into a CalendarEvent
 * title. The static checkJumpUri sends a media link either to an in-app web page or to the
 * internal scheme router.
 */
package com.melvenix.android.domain;

import android.app.Activity;
import android.database.Cursor;
import android.text.TextUtils;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.util.SchemeRouter;
import com.melvenix.android.util.TextUtil;
import com.galvonex.web.ui.WebLauncher;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的标记
 * 1-文本 2-图片 3-链接
 */
public class MarkInfo implements Serializable {
    /**
     * These are the values of MarkMedia.type that changeToCalendarModel switches on; any value
     * other than 2 or 3, including 1, takes the text branch.
     */
    public static final int SHOW_TYPE_TEXT = 1;//文本
    public static final int SHOW_TYPE_IMAGE = 2;//图片
    public static final int SHOW_TYPE_MEDIA = 3;//链接

    public static final int MARK_TYPE_MSG = 1;
    public static final int MARK_TYPE_TODO = 2;

    public static final String BUNDLE_KEY_MARKINFO = "bundle_key_markinfo";

    public static final int PAGESIZE = 10;

    public String headUrl;
    public MarkMedia media;
    public String tagId;
    public String title;
    public String titleDesc;
    public long createTime;
    public long updateTime;
    /**
     * Raw text of the media JSON object, kept beside the parsed media. Only the JSON constructor
     * sets it, so marks read by fromCursor leave it null.
     */
    public String mediaJson;

    /**
     * An empty string means no calendar reminder is attached, and hasRing relies on this default.
     */
    public String calendarId = "";

    public MarkInfo() {
    }

    public MarkInfo(JSONObject jsonObject) {
        if (jsonObject != null) {
            tagId = jsonObject.optString("id");
            title = jsonObject.optString("title");
            titleDesc = jsonObject.optString("titleDesc");
            headUrl = jsonObject.optString("headUrl");
            // media and mediaJson stay null when the object has no media entry, so callers must
            // null-check media on marks built from JSON.
            JSONObject json = jsonObject.optJSONObject("media");
            if (json != null) {
                mediaJson = json.toString();
                media = new MarkMedia(json);
            }
            createTime = jsonObject.optLong("createTime");
            updateTime = jsonObject.optLong("updateTime");
            // updateTime can arrive either as a number or as an object holding a time field.
            // optLong yields 0 when the value is not numeric, so {"updateTime":{"time":1500}}
            // gives 0 here and then 1500 from the nested object.
            if (updateTime <= 0) {
                json = jsonObject.optJSONObject("updateTime");
                if (json != null) {
                    updateTime = json.optLong("time");
                }
            }
        }
    }

    /**
     * Reports an attached calendar reminder by testing calendarId with TextUtil.isEmpty.
     */
    public boolean hasRing() {
        return !TextUtil.isEmpty(calendarId);
    }

    /**
     * 检测跳转url
     *
     * @param activity
     * @param uri      （处理scheme协议，其他http://网址采用内部打开）
     */
    public static void checkJumpUri(Activity activity, String uri, String sendTime) {
        // A null or empty uri does nothing. A uri that SchemeRouter does not see as having a
        // scheme is also ignored, because both branches sit inside that check.
        if (TextUtils.isEmpty(uri)) {
            return;
        }
        String urlValue;
        if (SchemeRouter.hasUriScheme(uri)) {
            // Web addresses open in the in-app web page without the send time.
            if (uri.startsWith("http://") || uri.startsWith("https://")) {
                WebLauncher.openUrl(activity, uri);
            } else {
                //通过url拼接附加发送时间参数
                if (!TextUtils.isEmpty(sendTime)) {
                    if (uri.contains("?")) {
                        urlValue = "&scheme_todomsg_sendtime=" + sendTime;
                        uri = uri + urlValue;
                    } else {
                        urlValue = "?scheme_todomsg_sendtime=" + sendTime;
                        uri = uri + urlValue;
                    }
                }
                SchemeRouter.openInternalUrl(activity, uri, null);
            }
        }
    }


    /**
     * Reads one row by column name into a new mark with a fresh MarkMedia. Any exception thrown
     * while reading stops filling at that point and is swallowed, so the returned mark may be only
     * partly set, and fields not reached keep their defaults (calendarId stays empty). mediaJson
     * and media.description are never read from the row.
     */
    public static MarkInfo fromCursor(Cursor cursor) {
        MarkInfo mark = new MarkInfo();
        try {
            mark.tagId = cursor.getString(cursor.getColumnIndex("tagId"));
            mark.title = cursor.getString(cursor.getColumnIndex("title"));
            mark.titleDesc = cursor.getString(cursor.getColumnIndex("titleDesc"));
            mark.headUrl = cursor.getString(cursor.getColumnIndex("headUrl"));
            mark.media = new MarkMedia();
            mark.media.type = cursor.getInt(cursor.getColumnIndex("type"));
            mark.media.text = cursor.getString(cursor.getColumnIndex("text"));
            mark.media.imgUrl = cursor.getString(cursor.getColumnIndex("imgUrl"));
            mark.media.icon = cursor.getString(cursor.getColumnIndex("icon"));
            mark.media.header = cursor.getString(cursor.getColumnIndex("header"));
            mark.media.uri = cursor.getString(cursor.getColumnIndex("uri"));
            mark.media.sendTime = cursor.getString(cursor.getColumnIndex("sendTime"));
            mark.createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
            mark.updateTime = cursor.getLong(cursor.getColumnIndex("updateTime"));
            mark.calendarId = cursor.getString(cursor.getColumnIndex("calendarId"));
        } catch (Exception e) {
        }
        return mark;
    }


    /**
     * Returns null, not an empty list, for a null or empty array. Each element becomes one mark,
     * and a non-object element yields a mark with every field at its default because the
     * constructor skips a null object.
     */
    public static List<MarkInfo> getTagList(JSONArray jsonArray) {
        if (jsonArray != null && jsonArray.length() > 0) {
            List<MarkInfo> marks = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                marks.add(new MarkInfo(jsonArray.optJSONObject(i)));
            }
            return marks;
        }
        return null;
    }


    /**
     * 改为日历提醒model
     *
     * @return
     */
    public CalendarEvent changeToCalendarModel() {
        // An event is always returned; when media is null its title is left unset.
        CalendarEvent calendarEvent = new CalendarEvent();
        if (media != null) {
            // default is listed first but only catches values with no case of their own, so type 1
            // lands there too and gets its title from text and its description from
            // media.description.
            switch (media.type) {
                default://文本显示标题
                    calendarEvent.title = media.text;
                    calendarEvent.description = media.description;
                    break;
                case SHOW_TYPE_IMAGE://图片显示"image"+title
                    // Image marks join the localized image label to the mark title, so label Image
                    // and title Notes give Image-Notes. No description is set.
                    calendarEvent.title = MelvenixApplication.getContext().getString(R.string.image) + "-" + title;
                    break;
                case SHOW_TYPE_MEDIA://链接显示标题
                    // For a link whose icon is empty or starts with http, the media text is tried
                    // first and kept if it is non-empty; otherwise, or when the icon holds any
                    // other value, header is used. For example, icon res_x with text Hello still
                    // gives the header.
                    if (TextUtils.isEmpty(media.icon) || media.icon.startsWith("http")) {
                        calendarEvent.title = media.text;
                        if (!TextUtils.isEmpty(calendarEvent.title)) {//如果title为空，则取header
                            break;
                        }
                    }
                    calendarEvent.title = media.header;
                    break;

            }
        }
        return calendarEvent;
    }
}
