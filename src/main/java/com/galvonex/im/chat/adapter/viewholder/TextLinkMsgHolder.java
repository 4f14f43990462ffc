/*
 * Binds a text message that may carry up to two link views. With no attachments, the whole content
 * is shown with smileys, and the title, both dividers and both links are hidden. With attachments,
 * the first line of the content becomes a title and the rest becomes the body, and the first one
 * or two attachments fill link1 and link2. A tap on a link goes through the shared clickListener
 * to the listener, which receives the tapped view.
 */
package com.galvonex.im.chat.adapter.viewholder;

import android.app.Activity;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.StatusBarUtils;
import com.galvonex.im.chat.adapter.action.TagClickHandler;
import com.galvonex.im.chat.adapter.data.ContentHolder;
import com.galvonex.im.chat.entity.TextLinkMsgEntity;
import com.galvonex.utils.ExprUtils;

public class TextLinkMsgHolder extends ContentHolder {
    private Activity activity;
    private TagClickHandler.TextLinkActionListener listener;

    public View linkView;
    public TextView linkTitleView;
    public TextView linkContentView;
    public TextView link1View;
    public View divider1View;
    public View dividerView;
    public TextView link2View;

    public TextLinkMsgHolder(Activity activity, View itemView, TagClickHandler.TextLinkActionListener listener) {
        super(itemView);
        this.activity = activity;
        this.listener = listener;

        linkView = itemView.findViewById(R.id.chatting_msg_item_linkview);
        linkTitleView = itemView.findViewById(R.id.chatting_msg_item_link_title);
        linkContentView = itemView.findViewById(R.id.chatting_msg_item_link_content);
        link1View = itemView.findViewById(R.id.chatting_msg_item_link_link1);
        divider1View = itemView.findViewById(R.id.chatting_msg_item_link_divider_1);
        dividerView = itemView.findViewById(R.id.chatting_msg_item_link_divider);
        link2View = itemView.findViewById(R.id.chatting_msg_item_link_link2);
    }

    public void bindTextLink(final TextLinkMsgEntity item) {
        if (item == null) {
            return;
        }

        if (linkView != null && item != null) {
            linkView.setVisibility(View.VISIBLE);
            if (item.msgAttaches == null || item.msgAttaches.size() == 0) {
                SpannableString ss = ExprUtils.buildSmileyText(activity, item.content);

                linkTitleView.setVisibility(View.GONE);
                linkContentView.setVisibility(View.VISIBLE);
                linkContentView.setText(ss);
                divider1View.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);

                link1View.setVisibility(View.GONE);
                link2View.setVisibility(View.GONE);
            } else {
                String linkTitle = "";
                String linkContent = item.content;
                // A title is split off only when a newline appears after position 0. "Notice\nMeet
                // at 3" gives the title "Notice" and the body "Meet at 3". "Notice\n" gives the
                // title "Notice" and an empty body, because 7 is not less than the length 7. In
                // "\nBody" the newline is at 0, so there is no title and the body keeps its
                // leading newline.
                int posTitle = linkContent.indexOf("\n");
                if (posTitle > 0) {
                    linkTitle = linkContent.substring(0,
                            linkContent.indexOf("\n"));
                    if (linkContent.indexOf("\n") + 1 < linkContent.length()) {
                        linkContent = linkContent
                                .substring(
                                        linkContent.indexOf("\n") + 1,
                                        linkContent.length());

                    } else {
                        linkContent = "";
                    }
                }
                SpannableString ss = ExprUtils.buildSmileyText(activity, linkContent);
                if (!TextUtils.isEmpty(linkTitle)) {
                    linkTitleView.setVisibility(View.VISIBLE);
                    linkTitleView.setText(linkTitle);
                } else {
                    linkTitleView.setVisibility(View.GONE);
                }
                linkContentView.setVisibility(View.VISIBLE);
                linkContentView.setText(ss);
                // One attachment shows only link1 and its divider. Two or more show both links and
                // both dividers, and attachments after the second are not shown.
                if (item.msgAttaches.size() == 1) {
                    divider1View.setVisibility(View.VISIBLE);
                    dividerView.setVisibility(View.GONE);
                    link1View.setVisibility(View.VISIBLE);
                    link2View.setVisibility(View.GONE);
                    link1View.setText(item.msgAttaches.get(0).name);
                    // Each link view carries three tags: the plain tag holds the attachment value,
                    // the key equal to the view's id holds the appid, and the key one above it
                    // holds the entity.
                    link1View.setTag(item.msgAttaches.get(0).value);
                    link1View.setTag(link1View.getId(),
                            item.msgAttaches.get(0).appid);
                    link1View.setTag(link1View.getId() + 1, item);

                } else if (item.msgAttaches.size() >= 2) {
                    divider1View.setVisibility(View.VISIBLE);
                    dividerView.setVisibility(View.VISIBLE);
                    link1View.setVisibility(View.VISIBLE);
                    link2View.setVisibility(View.VISIBLE);
                    link1View.setText(item.msgAttaches.get(0).name);
                    link1View.setTag(item.msgAttaches.get(0).value);
                    link1View.setTag(link1View.getId(),
                            item.msgAttaches.get(0).appid);
                    link1View.setTag(link1View.getId() + 1, item);

                    link2View.setText(item.msgAttaches.get(1).name);
                    link2View.setTag(item.msgAttaches.get(1).value);
                    link2View.setTag(link2View.getId(),
                            item.msgAttaches.get(1).appid);
                    link2View.setTag(link2View.getId() + 1, item);
                }
                // Both links get the shared listener even when link2 is hidden; a view set to GONE
                // receives no clicks.
                link1View.setOnClickListener(clickListener);
                link2View.setOnClickListener(clickListener);
            }
        }
    }

    /**
     * One listener serves both link views. A tap for which StatusBarUtils.isDuplicateClick returns
     * true returns early, so the listener is not called for it.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (StatusBarUtils.isDuplicateClick()) {
                return;
            }
            if (listener != null) {
                listener.onClick(v);
            }
        }
    };
}
