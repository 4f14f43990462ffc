/*
 * Binds a reply message that quotes a link. It shows one title line with the quoted sender, link
 * title and summary, the reply's own text with smileys, marks and clickable spans, and the
 * translation area. The bound entity is stored as a tag on the content and jump views, and their
 * handlers read it back. Span clicks, double-clicks and the jump go to the ContentActionListener,
 * while tapping the title line opens the subject's replies in ChatActivity.
 */
package com.galvonex.im.chat.adapter.viewholder.replyMsg;

import android.app.Activity;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.ui.view.UrlClickableSpan;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.ScreenUtils;
import com.melvenix.android.util.SchemeRouter;
import com.galvonex.im.chat.adapter.action.MessageActionHandler;
import com.galvonex.im.chat.adapter.data.ContentHolder;
import com.galvonex.im.chat.adapter.data.MsgViewContext;
import com.galvonex.im.chat.adapter.viewholder.TextMsgHolder;
import com.galvonex.im.chat.entity.TextMsgEntity;
import com.galvonex.im.chat.message.LinkTextParser;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.im.chat.view.YZJTextView;
import com.galvonex.utils.ExprUtils;

/**
 * 引用链接消息
 */

public class ReplyLinkMsgHolder extends ContentHolder {

    /**
     * Receives span, double-click and jump actions; the span and jump handlers check it for null
     * first.
     */
    private MessageActionHandler.ContentActionListener  replyListener;
    /**
     * The title click casts this to ChatActivity, so the holder must be created with one.
     */
    private Activity activity;

    private View replyLayout;
    private TextView replyTitle;
    private YZJTextView replyContent;
    private View jumpView;
    private View translationDivider;
    private TextView translationText;
    private View translationDivider2;
    private TextView translationStatus;
    private View translationStatusContainer;
    private View translatingAnim;
    /**
     * Item root, used for its Context when measuring and as the anchor passed to showItemMenu.
     */
    private View view;

    public ReplyLinkMsgHolder(Activity activity,
            View itemView, MessageActionHandler.ContentActionListener  replyListener) {
        super(itemView);
        this.replyListener =  replyListener;
        this.activity = activity;
        this.view = itemView;
        replyLayout = itemView.findViewById(R.id.reply_layout);
        replyTitle = itemView.findViewById(R.id.reply_title);
        replyContent = itemView.findViewById(R.id.reply_content);
        jumpView = itemView.findViewById(R.id.chatting_msg_item_iv_jump);
        translationDivider = itemView.findViewById(R.id.divider_translation);
        translationDivider2 = itemView.findViewById(R.id.divider_translation_2);
        translationText = itemView.findViewById(R.id.tv_translation);
        translationStatus = itemView.findViewById(R.id.tv_translation_status);
        translationStatusContainer = itemView.findViewById(R.id.ll_translation_status_container);
        translatingAnim = itemView.findViewById(R.id.lt_translating_anim);

    }

    /**
     * A null entity leaves the row unchanged; otherwise it is parsed before any reply field is
     * read.
     */
    public void bindEntity(final TextMsgEntity entity, MsgViewContext viewContext) {
        if (entity == null) {
            return;
        }
        entity.isLeftShow();
        entity.parseParam();

        replyContent.setTag(entity);

        // The title line is the sender name, " : ", the link title, a space, then the summary, for
        // example "Sender : Title Summary".
        String summary = entity.replyTitle + " " + entity.replySummary;
        SpannableString ss = new SpannableString(entity.replyPersonName + " : " + summary);
        replyTitle.setText(ss);
        if (!TextUtils.isEmpty(entity.content)) {
            SpannableString content = ExprUtils
                    .buildSmileyText(MelvenixApplication.getContext(), entity.content);
            // Bubble maximum less 12dp per side. On a density-3 screen 12dp is 36px, so a 900px
            // bubble leaves 900 - 72 = 828px for text.
            int maxWidth = getFrameHolder().bubbleMaxWidth - ScreenUtils.dip2px(view.getContext(), 12.0F) * 2;
            SpannableString spannableString = TextMsgHolder
                    .buildMarkedText(entity, content, R.color.fc32, replyContent, maxWidth,  replyListener);

            // True when the entity has no mark blocks; passed to applyHighlightsWithHandlers as
            // its noShowMarks argument.
            boolean noShowMarks=entity.markBlocks == null;


            // The five span listeners forward, in order, to onOpenApp, showItemMenu anchored on
            // the row, onOpenUrl, onShowConfirmDialog and SchemeRouter.openUrl. All except the
            // last skip when replyListener is null.
            ActivityUtils.applyHighlightsWithHandlers(activity, replyContent, spannableString,
                    new UrlClickableSpan.SpanClickListener() {
                        @Override
                        public void onClick(String phoneNumber) {
                            if ( replyListener != null) {
                                 replyListener.onOpenApp(phoneNumber);
                            }
                        }
                    },
                    ActivityUtils.timeFormat,
                    new UrlClickableSpan.SpanClickListener() {
                        @Override
                        public void onClick(String url) {
                            if ( replyListener != null) {
                                ( replyListener).showItemMenu(entity,view);
                            }
                        }
                    },
                    R.color.fc32, noShowMarks,new UrlClickableSpan.SpanClickListener() {
                        @Override
                        public void onClick(String url) {
                            if ( replyListener != null) {
                                 replyListener.onOpenUrl(url,null);
                            }
                        }
                    },
                    new UrlClickableSpan.SpanClickListener() {
                        @Override
                        public void onClick(String url) {
                            if ( replyListener != null) {
                                 replyListener.onShowConfirmDialog(url);
                            }
                        }
                    },
                    new UrlClickableSpan.SpanClickListener() {
                        @Override
                        public void onClick(String url) {
                            SchemeRouter.openUrl(activity, url, null);
                        }
                    });

            // The double-click handler reads this tag at click time and passes the content, with
            // link tags stripped, to onTextMessage.
            replyContent.setTag(entity);
            replyContent.setOnLongClickListener(viewContext.longClickListener);
            replyContent.setDoubleClickCallBack(new YZJTextView.DoubleClickListener() {
                @Override
                public void onDoubleClick(View view) {
                    TextMsgEntity entity = (TextMsgEntity) view.getTag();
                    replyListener.onTextMessage(LinkTextParser.stripLinkTags(entity.content));
                }
            });
        } else {
            // With no reply text of its own, any text left from an earlier bind is cleared.
            replyContent.setText("");
        }

        // Captures the bound entity directly instead of reading a tag, and needs the activity to
        // be a ChatActivity.
        replyTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ChatActivity) activity).openSubjectReplies(
                        entity.groupId, entity.replyRootMsgId);
            }
        });

        jumpView.setTag(entity);
        // Re-parses the tagged entity and goes to the quoted message through onReplyText with
        // false, only when replyMsgId is set.
        jumpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( replyListener != null) {
                    TextMsgEntity entity = (TextMsgEntity) v.getTag();
                    entity.parseParam();

                    if (TextUtils.isEmpty(entity.replyMsgId)) {
                        return;
                    }
                    replyListener.onReplyText(entity.replyMsgId, false);
                }
            }
        });
        // Runs on every bind, including when there is no reply text, so the translation views
        // always match this entity.
        TextMsgHolder.updateTranslationState(entity, translationText,
                translationStatus, translationStatusContainer,
                translatingAnim, translationDivider, translationDivider2);
    }
}
