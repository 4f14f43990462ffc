package com.melvenix.android.ui.model;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.jgxxjs.yzj.R;
import com.melvenix.android.dao.MarkInfoDao;
import com.melvenix.android.domain.MarkInfo;
import com.melvenix.android.domain.MarkMedia;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.galvonex.app.context.AppContextHolder;

import java.util.Collections;

/**
 * The user's marks ("tags") on chat messages, kept in the local mark store: a mark keeps the
 * message's text and a link back to it in its chat.
 */
public class TagViewModel {

    /**
     * Marks a message. fromTodo marks it from the to-do list rather than from the chat.
     */
    public static MarkInfo addToTag(Context context, RecMessageItem msg, boolean fromTodo) {
        if (msg == null || TextUtils.isEmpty(msg.msgId)) {
            return null;
        }
        long now = System.currentTimeMillis();
        MarkInfo info = new MarkInfo();
        info.tagId = msg.msgId;
        info.title = msg.nickname;
        info.createTime = now;
        info.updateTime = now;
        MarkMedia media = new MarkMedia();
        media.type = MarkInfo.SHOW_TYPE_TEXT;
        media.text = msg.content;
        media.sendTime = msg.sendTime;
        media.uri = buildJumpUri(msg);
        info.media = media;
        new MarkInfoDao(context, "").bulkInsert(Collections.singletonList(info));
        if (!fromTodo) {
            ToastUtils2.showToast(context, context.getString(R.string.mark_added));
        }
        return info;
    }

    static String buildJumpUri(RecMessageItem msg) {
        Uri.Builder builder = Uri.parse("cloudhub://chat").buildUpon();
        if (!TextUtils.isEmpty(msg.groupId)) {
            builder.appendQueryParameter("groupId", msg.groupId);
        } else if (!TextUtils.isEmpty(msg.fromUserId)) {
            builder.appendQueryParameter("userId", msg.fromUserId);
        }
        return builder.appendQueryParameter("msgId", msg.msgId).build().toString();
    }

    public void removeMark(MarkInfo markInfo) {
        if (markInfo != null) {
            new MarkInfoDao(AppContextHolder.getContext(), "").deleteMark(markInfo);
        }
    }
}
