/*
 * Builds the preview of forwarded messages shown in the content area of a forward dialog. initView
 * inflates the layout into the given container and must run before bindMessages. setGroupInfo and
 * setClickListener only store state that bindMessages reads later, so setGroupInfo has to come
 * before the bind to change which text is built. bindMessages picks the preview string from the
 * group flag, the item count and the first item's type, using buildMultiSummary or buildItemText.
 * It then hands that string to the ellipsizing text view on every layout change.
 */
package com.galvonex.im.forward.content;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.ui.view.EllipsizedMultilineTextView;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.galvonex.im.chat.entity.ChatMsgConstants;
import com.galvonex.im.forward.contract.ForwardClickListener;
import com.galvonex.im.forward.contract.ForwardContentContract;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description : 转发——文本消息内容区
 */

public class TextContentView implements ForwardContentContract {
    /**
     * Receives the preview text only through ellipsize in the layout listener; it is never given
     * text by setText here.
     */
    private EllipsizedMultilineTextView contentView;
    /**
     * Made visible only when a single msgType 2 item lays out to three or more lines.
     */
    private View arrowView;
    private View contentLayout;
    /**
     * May stay null; it is checked at click time before onBackClick is called.
     */
    private ForwardClickListener callback;
    /**
     * Set by setGroupInfo; the chat-record branch in bindMessages runs only when this flag is true
     * and groupId is non-empty.
     */
    private boolean isGroupForward;
    private String groupId;

    @Override
    public void initView(Context context, FrameLayout container) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.forward_text_content, container, true);
        contentView = inflate.findViewById(R.id.forward_content_item);
        arrowView = inflate.findViewById(R.id.arrow);
        contentLayout = inflate.findViewById(R.id.content_text_layout);
    }

    @Override
    public void setClickListener(ForwardClickListener callback) {
        this.callback = callback;
    }

    @Override
    public void bindMessages(List<SendMessageItem> items) {
        // A null or empty list leaves the view untouched. Otherwise the first item decides the
        // type-based text, and the list size decides between one item's text and a summary.
        if (items == null || items.size() == 0) {
            return;
        }
        SendMessageItem sendItem = items.get(0);
        String showtext = "";
        // Chat-record mode ignores the item types and builds its text from forwardType and the
        // cached group instead.
        if (isGroupForward && !TextUtils.isEmpty(groupId)) {
            contentView.setMaxLines(1);
            // forwardType 100 gives a bracketed label plus a count, e.g. 4 items give the label
            // followed by total_x_msgs formatted with 4.
            if (sendItem.forwardType == 100) {
                String oneByoneTemp = "[" + contentView.getContext().getString(R.string.one_by_one_forward) + "]";
                showtext = oneByoneTemp + contentView.getContext().getString(R.string.total_x_msgs, items.size());
            } else {
                // Without a cached group the text is just the record prefix. A SINGLE_GROUP
                // appends the group name and the current user's name through
                // forward_from_single_chat; other group types append only the group name.
                showtext = ChatMsgConstants.CHAT_RECORD_CONTENT;
                Group group = Cache.loadGroup(groupId);
                if (group != null) {
                    if (group.groupType == Group.SINGLE_GROUP) {
                        showtext = showtext + String.format(MelvenixApplication.getContext().getString(R.string.forward_from_single_chat), group.groupName, Me.get().name);
                    } else {
                        showtext = showtext + group.groupName;
                    }
                }
            }
        } else {
            if (items.size() > 1) {
                showtext = buildMultiSummary(items);
            } else {
                showtext = buildItemText(sendItem);
            }
        }
        // buildItemText returns null on malformed param JSON, so that case also stops here with
        // nothing shown.
        if (TextUtils.isEmpty(showtext)) {
            return;
        }
        // Summaries and every type other than 2 are capped at one line. A single type 2 item is
        // checked for wrapping after it is laid out.
        if (items.size() > 1 || sendItem.msgType != 2) {
            contentView.setMaxLines(1);
        } else {
            // Posted so that getLineCount is read after the text has been laid out. With fewer
            // than 3 lines the arrow is left as it is and no click handler is added.
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    if (contentView.getLineCount() < 3) {
                        return;
                    }
                    arrowView.setVisibility(View.VISIBLE);
                    contentLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (callback != null) {
                                callback.onBackClick();
                            }
                        }
                    });
                }
            });
        }
        // Copied into a final local so the anonymous listener can capture it.
        final String text = showtext;
        // The width is only known after layout, so the text is ellipsized again against the
        // current width on every layout change of the view.
        contentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                contentView.ellipsize(text, contentView.getWidth());
                contentView.setEllipsize(TextUtils.TruncateAt.END);
            }
        });
    }

    /**
     * Example: three items, two of them msgType 8 with param {"ftype":0,"name":"a.doc"} and
     * {"ftype":0,"name":"b.pdf"}, give forward_multi_alone formatted with 3, followed directly by
     * a.doc,b.pdf.
     */
    private String buildMultiSummary(List<SendMessageItem> sendItems) {
        if (sendItems == null || sendItems.size() == 0) {
            return "";
        }
        String temp = ResourceUtils.getString2(R.string.forward_multi_alone);
        String text = String.format(temp, sendItems.size());

        int count = 0;
        for (SendMessageItem info : sendItems) {
            // 只统计文件消息
            if (info.msgType != 8) {
                continue;
            }
            // A msgType 8 item with an empty param ends the scan, so no file names after it are
            // added.
            if (TextUtils.isEmpty(info.param)) {
                break;
            }
            // An unparseable param skips only that item. Entries whose ftype isn't 0 or whose name
            // is empty are skipped too.
            try {
                JSONObject obj = new JSONObject(info.param);
                int ftype = obj.optInt("ftype");
                String name = obj.optString("name");
                if (ftype == 0 && !TextUtils.isEmpty(name)) {
                    if (count == 0) {
                        text = text + name;
                    } else {
                        text = text + "," + name;
                    }
                    count++;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return text;
    }

    /**
     * Returns null when param is present but isn't valid JSON. An empty param, or the literal
     * string "null", is replaced by an empty object, so optString then yields empty strings.
     */
    private String buildItemText(SendMessageItem itemInfo) {
        String text = null;
        try {
            JSONObject obj = null;
            if (TextUtils.isEmpty(itemInfo.param) || TextUtils.equals("null", itemInfo.param)) {
                obj = new JSONObject();
            } else {
                obj = new JSONObject(itemInfo.param);
            }
            switch (itemInfo.msgType) {
                // 文件消息
                case 8:
                    text = ChatMsgConstants.FILE_NORMAL_CONTENT + obj.optString("name");
                    // An image extension replaces the whole file text, name included, with
                    // GIF_CONTENT.
                    if (ImageUitls.isImageFileName(obj.optString("ext"))) {
                        text = ChatMsgConstants.GIF_CONTENT;
                    }
                    break;
                // 链接消息
                case 7:
                    String title;
                    if (TextUtils.isEmpty(obj.optString("appName"))) {
                        title = ResourceUtils.getString2(R.string.forward_link);
                    } else {
                        title = obj.optString("appName");
                    }
                    // When the title equals the personal-card string, localPath is shown after it
                    // instead of content.
                    if (TextUtils.equals(title, ResourceUtils.getString2(R.string.user_info_personal_card))) {
                        text = "[" + title + "]" + itemInfo.localPath;
                    } else {
                        text = "[" + title + "]" + itemInfo.content;
                    }
                    break;
                case 16:
                    text = itemInfo.content + obj.optString("title");
                    break;
                default:
                    // Any other type shows content, prefixed with "name:" when forwardPersonName
                    // is set.
                    if (TextUtils.isEmpty(itemInfo.forwardPersonName)) {
                        text = itemInfo.content;
                    } else {
                        text = itemInfo.forwardPersonName + ":" + itemInfo.content;
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * Only stores the values; it must be called before bindMessages, which reads them.
     */
    @Override
    public void setGroupInfo(boolean isGroupForward, String groupId) {
        this.isGroupForward = isGroupForward;
        this.groupId = groupId;
    }
}
