/*
 * Binds a reply message that quotes an image: a label naming the quoted sender, a downscaled
 * preview of the quoted image, the reply's own text with smileys, marks and clickable spans, and
 * the translation area. Most click handlers read the bound entity back from view tags. Tapping the
 * image opens a full viewer, either by a server file id that extractFileId parses from the image
 * URL or by the raw URL. The jump view asks the listener to go to the quoted message, and the
 * sender label opens the subject's replies in ChatActivity.
 */
package com.galvonex.im.chat.adapter.viewholder.replyMsg;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.Transformation;
import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.activity.MultiImagesFrameActivity;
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

import java.util.ArrayList;
import java.util.List;

import ru.truba.touchgallery.bean.ImageInfo;

/**
 * 引用图片消息
 */

public class ReplyImageMsgHolder extends ContentHolder {
    /**
     * The sender-label click casts this to ChatActivity, so the holder must be created with one.
     */
    private Activity activity;
    /**
     * Target for span, double-click and jump actions; the span and jump handlers check it for null
     * first.
     */
    private MessageActionHandler.ContentActionListener replyListener;
    private ImageView replyImage;
    private YZJTextView replyContent;
    private TextView replySender;
    private View jumpView;
    private View translationDivider;
    private TextView translationText;
    private View translationDivider2;
    private TextView translationStatus;
    private View translationStatusContainer;
    private View translatingAnim;
    /**
     * The item root, used for its Context when measuring and as the anchor passed to showItemMenu.
     */
    private View view;

    public ReplyImageMsgHolder(Activity activity, View itemView,
                               MessageActionHandler.ContentActionListener replyListener) {
        super(itemView);
        this.activity = activity;
        this.replyListener = replyListener;
        this.view = itemView;
        replyImage = itemView.findViewById(R.id.reply_img);
        replyContent = itemView.findViewById(R.id.reply_content);
        replySender = itemView.findViewById(R.id.reply_sender);
        jumpView = itemView.findViewById(R.id.chatting_msg_item_iv_jump);
        translationDivider = itemView.findViewById(R.id.divider_translation);
        translationDivider2 = itemView.findViewById(R.id.divider_translation_2);
        translationText = itemView.findViewById(R.id.tv_translation);
        translationStatus = itemView.findViewById(R.id.tv_translation_status);
        translationStatusContainer = itemView.findViewById(R.id.ll_translation_status_container);
        translatingAnim = itemView.findViewById(R.id.lt_translating_anim);
    }
    /**
     * Tries three URL shapes in order and returns the first match, else null. A fileId query
     * parameter wins. Next comes /docrest/file/downloadfile/{id}, which needs at least four path
     * segments, then /microblog/filesvr/{id}, which needs at least three. For example, path
     * /docrest/file/downloadfile/abc with no fileId query yields abc, and /microblog/filesvr/xyz
     * yields xyz.
     */
    public static String extractFileId(String url) {
        Uri uri = Uri.parse(url);

        // 方式1: 优先检查 query parameter fileId
        String fileIdFromQuery = uri.getQueryParameter("fileId");
        if (!TextUtils.isEmpty(fileIdFromQuery)) {
            return fileIdFromQuery;
        }

        // 方式2: 检查路径 /docrest/file/downloadfile/{fileId}
        List<String> pathSegments = uri.getPathSegments();
        // Segment indexes start at the first path segment after the host, so any segments after
        // the id are ignored.
        if (pathSegments != null
            && pathSegments.size() > 3
            && "docrest".equals(pathSegments.get(0))
            && "file".equals(pathSegments.get(1))
            && "downloadfile".equals(pathSegments.get(2))) {
            return pathSegments.get(3);
        }

        // 方式3: 检查路径 /microblog/filesvr/{fileId}
        if (pathSegments != null
            && pathSegments.size() > 2
            && "microblog".equals(pathSegments.get(0))
            && "filesvr".equals(pathSegments.get(1))) {
            return pathSegments.get(2);
        }

        // 未匹配任何格式，返回 null
        return null;
    }

    /**
     * A null entity leaves the row unchanged; otherwise the entity is parsed before any reply
     * field is read.
     */
    public void bindEntity(final TextMsgEntity entity, MsgViewContext viewContext) {
        if (entity == null) {
            return;
        }
        entity.parseParam();

        replyContent.setTag(entity);
        entity.isLeftShow();

        replyImage.setOnLongClickListener(viewContext.longClickListener);
        replyImage.setPadding(0, 0, 0, 0);
        // The label is the quoted person's name followed by the reply_send_pic string.
        replySender.setText(entity.replyPersonName + activity.getString(R.string.reply_send_pic));
        Uri uri = Uri.parse(entity.replyImgUrl);
        // Only the preview URL gets the extra w360 query flag; the image click below opens
        // entity.replyImgUrl unchanged.
        String picUrl = uri.buildUpon().appendQueryParameter("w360", "true").build().toString();
        ImageLoaderUtils.displayImageWithTransforms((Context) activity, picUrl, replyImage, 0, (Transformation[]) null);
        if (!TextUtils.isEmpty(entity.content)) {
            SpannableString content = ExprUtils.buildSmileyText(MelvenixApplication.getContext(),
                    entity.content);

            replyContent.setOnLongClickListener(viewContext.longClickListener);
            // Text width is the bubble maximum less 12dp on each side. With bubbleMaxWidth 800px
            // on a density-2 screen, 12dp is 24px, so maxWidth is 800 - 48 = 752.
            int maxWidth = getFrameHolder().bubbleMaxWidth - ScreenUtils.dip2px(view.getContext(), 12.0F) * 2;
            SpannableString spannableString = TextMsgHolder.buildMarkedText(entity,
                    content, R.color.fc32, replyContent, maxWidth, replyListener);

            // True when the entity has no mark blocks; passed to applyHighlightsWithHandlers as
            // its noShowMarks argument.
            boolean noShowMarks = entity.markBlocks == null;

            // The five span listeners forward, in order, to onOpenApp, showItemMenu anchored on
            // the row, onOpenUrl, onShowConfirmDialog and SchemeRouter.openUrl. All except the
            // last do nothing when replyListener is null.
            ActivityUtils.applyHighlightsWithHandlers(activity, replyContent, spannableString,
                    new UrlClickableSpan.SpanClickListener() {
                        @Override
                        public void onClick(String phoneNumber) {
                            if (replyListener != null) {
                                replyListener.onOpenApp(phoneNumber);
                            }
                        }
                    },
                    ActivityUtils.timeFormat,
                    new UrlClickableSpan.SpanClickListener() {
                        @Override
                        public void onClick(String url) {
                            if (replyListener != null) {
                                replyListener.showItemMenu(entity, view);
                            }
                        }
                    },
                    R.color.fc32,
                    noShowMarks, new UrlClickableSpan.SpanClickListener() {
                        @Override
                        public void onClick(String url) {
                            if (replyListener != null) {
                                replyListener.onOpenUrl(url, null);
                            }
                        }
                    },
                    new UrlClickableSpan.SpanClickListener() {
                        @Override
                        public void onClick(String url) {
                            if (replyListener != null) {
                                replyListener.onShowConfirmDialog(url);
                            }
                        }
                    }, new UrlClickableSpan.SpanClickListener() {
                        @Override
                        public void onClick(String url) {
                            SchemeRouter.openUrl(activity, url, null);
                        }
                    });

            replyContent.setTag(entity);
            // Reads the entity from the tag at click time and hands its content, with link tags
            // stripped, to onTextMessage.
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
        replyImage.setTag(entity);
        replyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextMsgEntity entity = (TextMsgEntity) v.getTag();
                entity.parseParam();

                // The image opens only when the entity quotes a message id.
                if (TextUtils.isEmpty(entity.replyMsgId)) {
                    return;
                }
                // 引用消息点击查看大图
                String fileId = extractFileId(entity.replyImgUrl);
                // 能解析出文件 id 时按服务端图片打开
                if (!TextUtils.isEmpty(fileId)) {
                    // A single-item list marked as a server image with the extracted id, opened at
                    // index 0.
                    ArrayList<ImageInfo> imageInfos = new ArrayList<ImageInfo>();
                    ImageInfo img = new ImageInfo();
                    img.fromServer = 1;
                    img.idOnServer = fileId;
                    imageInfos.add(img);
                    MultiImagesFrameActivity.launchWithGroupAndColleagueButton(activity,
                            null, imageInfos, 0, false, null, false);
                } else {
                    // 否则直接按原链接查看
                    MultiImagesFrameActivity.launchOriginalPicture(activity,
                            entity.replyImgUrl,
                            true);
                }
            }
        });

        jumpView.setTag(entity);
        // Goes to the quoted message through onReplyText with false, and only when replyMsgId is
        // set after re-parsing.
        jumpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (replyListener != null) {
                    TextMsgEntity entity = (TextMsgEntity) v.getTag();
                    entity.parseParam();

                    if (TextUtils.isEmpty(entity.replyMsgId)) {
                        return;
                    }
                    replyListener.onReplyText(entity.replyMsgId, false);
                }
            }
        });
        // Uses the entity captured at bind time rather than a tag, and requires the activity to be
        // a ChatActivity.
        replySender.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ((ChatActivity) activity).openSubjectReplies(
                        entity.groupId, entity.replyRootMsgId);

            }
        });
        // Runs on every bind, including when there is no reply text, so the translation views
        // always reflect this entity.
        TextMsgHolder.updateTranslationState(entity, translationText,
                translationStatus, translationStatusContainer,
                translatingAnim, translationDivider, translationDivider2);
    }
}
