/*
 * Binds one text chat message to its row: an optional forwarded-message header or reply quote, the
 * message body with mark spans, a translation section and a minimum body width. The static
 * buildMarkedText adds spans to the body string. It puts clickable spans on "at" and "link" marks,
 * and on "image" marks it puts a FileImageSpan placeholder plus a click span. It then starts
 * loadRichImage, which fetches the picture with Glide and swaps in the loaded drawable. The
 * TextView tag is the shared state: image spans are reused, and async results are applied, only
 * while the tag still holds a message with the same msgId. bindMessage sets that tag only after
 * building the text.
 */
package com.galvonex.im.chat.adapter.viewholder;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.view.UrlClickableSpan;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.SchemeRouter;
import com.melvenix.android.util.StrUtils;
import com.dornemex.eas.eclite.cache.MsgCacheItem;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.galvonex.common.util.DateUtils;
import com.galvonex.im.MarkBlock;
import com.galvonex.im.MentionMarkHelper;
import com.galvonex.im.chat.MsgTranslationManager;
import com.galvonex.im.chat.adapter.action.MessageActionHandler;
import com.galvonex.im.chat.adapter.data.ContentHolder;
import com.galvonex.im.chat.adapter.data.MsgViewContext;
import com.galvonex.im.chat.entity.SystemMsgEntity;
import com.galvonex.im.chat.entity.TextMsgEntity;
import com.galvonex.im.chat.message.LinkTextParser;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.im.chat.view.GlideResourceDrawable;
import com.galvonex.im.chat.view.YZJTextView;
import com.galvonex.im.file.FileImageSpan;
import com.galvonex.log.Logger;
import com.galvonex.utils.ExprUtils;
import com.galvonex.utils.TimeFormatter;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;
import com.galvonex.utils.helper.YzjRemoteUrlAssembler;
import com.galvonex.web.ui.WebLauncher;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Holder for one text-message row; the constructor looks up every child view once, and bindMessage
 * refills them on each bind.
 */
public class TextMsgHolder extends ContentHolder {

    /**
     * Reads the message id from the clicked view's tag, which bindMessage sets to replyMsgId. The
     * flag is true only when the clicked view is the reply text; bindMessage attaches this
     * listener only to replyJumpIcon, so there it passes false.
     */
    private final View.OnClickListener replyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String msgId = (String) v.getTag();
            actionListener.onReplyText(msgId, v.getId() == R.id.chatting_msg_item_tv_reply);
        }
    };
    /**
     * Root row view; supplies the Context for text building and is the anchor passed to
     * showItemMenu.
     */
    private View view;
    protected YZJTextView contentText;
    /**
     * Also cast to ChatActivity when the reply text is clicked.
     */
    protected Activity activity;
    /**
     * May be null; most callbacks below check it before use, but the double-click callback does
     * not.
     */
    private MessageActionHandler.ContentActionListener actionListener;
    private TextView replyText;
    private ImageView replyJumpIcon;
    private View replyLine;
    private View headerView;
    private View topContainer;

    private TextView forwardPersonText;
    private TextView forwardGroupText;
    private TextView forwardTimeText;

    private View translationDivider;
    private View translationDivider2;
    private TextView translationText;
    private TextView translationStatusText;
    private View translationStatusContainer;
    private View translatingAnim;

    public TextMsgHolder(Activity activity, View view, MessageActionHandler.ContentActionListener listener) {
        super(view);
        this.view = view;
        contentText = view.findViewById(R.id.chatting_msg_item_tv_content);
        replyText = view.findViewById(R.id.chatting_msg_item_tv_reply);
        replyJumpIcon = view.findViewById(R.id.chatting_msg_item_iv_jump);
        replyLine = view.findViewById(R.id.chatting_msg_item_reply_line);
        headerView = view.findViewById(R.id.text_msg_header);
        topContainer = view.findViewById(R.id.rl_top);
        forwardPersonText = view.findViewById(R.id.forward_person);
        forwardGroupText = view.findViewById(R.id.forward_group_name);
        forwardTimeText = view.findViewById(R.id.forward_time);
        translationDivider = view.findViewById(R.id.divider_translation);
        translationDivider2 = view.findViewById(R.id.divider_translation_2);
        translationText = view.findViewById(R.id.tv_translation);
        translationStatusText = view.findViewById(R.id.tv_translation_status);
        translationStatusContainer = view.findViewById(R.id.ll_translation_status_container);
        translatingAnim = view.findViewById(R.id.lt_translating_anim);

        this.actionListener = listener;
        this.activity = activity;
        // The defaults are static, so each construction overwrites them with 4dp and 10dp in
        // pixels for that activity's density.
        insetTop = DensityUtils.dip2px(activity, 4);
        insetBottom = DensityUtils.dip2px(activity, 10);
    }

    /**
     * Default top and bottom insets that applyInsets uses when it is given a negative value.
     */
    private static int insetTop;
    private static int insetBottom;

    /**
     * Wraps the drawable with vertical padding only, and sizes the bounds to include that padding.
     * For example, height 200, top -1 with a 12px default, and bottom 0 give bounds of width by
     * 212.
     */
    private static Drawable applyInsets(Drawable drawable, int width, int height, int top, int bottom) {
        if (top < 0) {
            top = insetTop;
        }
        if (bottom < 0) {
            bottom = insetBottom;
        }
        InsetDrawable drawableInset = new InsetDrawable(drawable, 0, top, 0, bottom);
        drawableInset.setBounds(0, 0, width, height + top + bottom);
        return drawableInset;
    }

    /**
     * Adds spans to the given text in place and returns it, or returns a new string with a reply
     * prefix in front. Entities that are neither TextMsgEntity nor SystemMsgEntity come back
     * unchanged and without spans.
     */
    public static SpannableString buildMarkedText(final RecMessageItem entity, SpannableString text, final int textColorResId,
                                                  TextView tv, int imageMaxWidth, final MessageActionHandler.ContentActionListener listener,
                                                  boolean showReplyIfAvailable) {
        final Context context = tv.getContext();
        Resources res = context.getResources();

        // A negative width is clamped to 0, which makes any image span 0 wide.
        imageMaxWidth = Math.max(imageMaxWidth, 0);

        // A null mark list skips all span work, but the reply prefix can still be added.
        List<MarkBlock> markBlocks = null;
        boolean hasForwardPerson = false;
        if (entity instanceof TextMsgEntity) {
            TextMsgEntity textEntity = (TextMsgEntity) entity;
            markBlocks = textEntity.markBlocks;
            // True when the message was forwarded; passed along with every at/link click.
            hasForwardPerson = !TextUtils.isEmpty(textEntity.forwardPersonName);
        } else if (entity instanceof SystemMsgEntity) {
            markBlocks = ((SystemMsgEntity) entity).markBlocks;
        } else {
            return text;
        }

        if (markBlocks != null) {
            for (int mi = 0; mi < markBlocks.size(); mi++) {
                final MarkBlock mb = markBlocks.get(mi);
                if (mb == null) {
                    continue;
                }

                // Lookahead used by image marks to tell whether another image follows right after
                // this one.
                MarkBlock nextMb = null;
                if (mi < markBlocks.size() - 1) {
                    nextMb = markBlocks.get(mi + 1);
                }

                boolean isAt = "at".equals(mb.getType());
                boolean isLink = "link".equals(mb.getType());

                // At and link marks get the same colored clickable span. A click reports the
                // block's type and data, not the url argument.
                if (isAt || isLink) {
                    final MarkBlock mbClicked = mb;
                    final boolean hfp = hasForwardPerson;
                    setSpanSafely(
                            text,
                            new UrlClickableSpan(
                                    null,
                                    res.getColor(textColorResId),
                                    url -> notifyMarkClick(listener, mbClicked, hfp, url),
                                    false
                            ),
                            mb.getStart(),
                            mb.getStart() + mb.getLength(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    );
                    continue;
                }

                // Image marks are skipped for system messages.
                if ("image".equals(mb.getType()) && !(entity instanceof SystemMsgEntity)) {
                    // 先尝试查找已存在的富图 FileImageSpan，查不到再设置默认占位图并异步加载图片
                    FileImageSpan richOldImage = null;
                    // The tag holds the message the TextView currently shows. Only when it is this
                    // same message can spans in its text belong to it. Type 1 is the type given to
                    // spans that carry a loaded drawable, and 0 is the type for the placeholder.
                    RecMessageItem taggedEntity = (RecMessageItem) tv.getTag();
                    if (taggedEntity != null && TextUtils.equals(taggedEntity.msgId, entity.msgId)) {
                        richOldImage = findRichImageSpan(tv, mb.getData(), 1, null);
                    }

                    // The height defaults to square. With known dimensions it is scaled: width
                    // 600, w=1000 and h=500 give ratio 0.5, so the height is 300.
                    int imageHeight = imageMaxWidth;
                    if (mb.getW() > 0 && mb.getH() > 0) {
                        imageHeight = scaleImageHeight(imageMaxWidth, (float) mb.getH() / mb.getW());
                    }
                    final int fimageMaxWidth = imageMaxWidth;
                    final int fimageHeight = imageHeight;
                    final int start = mb.getStart();
                    final int end = mb.getStart() + mb.getLength();
                    // True when the character right after the image is a newline. When the image
                    // ends the text, charAt throws, the exception is caught, and the value stays
                    // false.
                    boolean hasBreak = false;
                    try {
                        hasBreak = text.charAt(end) == '\n';
                    } catch (Exception e) {
                    }
                    boolean prevImage = false;
                    // True when the next image starts exactly at this image's end, or one
                    // character later across that newline. For example, an image at 0..1, a
                    // newline at 1 and the next image at 2 gives true.
                    if (nextMb != null && "image".equals(nextMb.getType()) && (nextMb.getStart() == end || nextMb.getStart() == (end + 1) && hasBreak)) {
                        prevImage = true;
                    }
                    // A value of -1 asks applyInsets for the default inset; 0 removes it.
                    int top = (start == 0 || hasBreak) ? 0 : -1; // 单独一行，开头可以没有top边距
                    // No bottom inset when the image ends the text or another image follows
                    // directly.
                    int bottom = (end == text.length() || prevImage) ? 0 : -1; // 单独一行，末尾可以没有bottom边距
                    FileImageSpan fis;
                    if (richOldImage != null) {
                        // Expects the old span's drawable to be the InsetDrawable built by
                        // applyInsets. It unwraps it and insets the loaded image again for the
                        // current size and position.
                        InsetDrawable drawableOld = (InsetDrawable) richOldImage.getDrawable();
                        Drawable drawable = drawableOld.getDrawable();
                        fis = new FileImageSpan(applyInsets(drawable, fimageMaxWidth, fimageHeight, top, bottom), mb.getData(), 1);
                    } else {
                        // A placeholder drawable with type 0 marks the image as not loaded yet.
                        Drawable drawable = ResourcesCompat.getDrawable(res, R.drawable.layer_list_img_placeho, null);
                        fis = new FileImageSpan(applyInsets(drawable, fimageMaxWidth, fimageHeight, top, bottom), mb.getData(), 0);
                    }

                    setSpanSafely(
                            text,
                            fis,
                            start,
                            end,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    );

                    // URL for the large version of the image whose id is the mark data.
                    String url = YzjRemoteUrlAssembler.getDownloadUrl(
                            mb.getData(),
                            YzjRemoteUrlAssembler.DownloadType.BIG,
                            "xuntong"
                    );

                    // A second span on the same range makes the image clickable; the click reports
                    // the entity and the image id.
                    setSpanSafely(
                            text,
                            new ClickableSpan() {
                                @Override
                                public void onClick(View view) {
                                    if (listener != null) {
                                        listener.onItemAction(entity, mb.getData());
                                    }
                                }
                            },
                            start,
                            end,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    );

                    // 如果有旧的img，复用即可
                    if (richOldImage == null)
                        loadRichImage(context, url, mb, tv, entity, fimageMaxWidth, fimageHeight, text, hasBreak, prevImage);
                }
            }
        }

        // The reply prefix is built only when requested and only for text messages; non-reply
        // messages get an empty prefix.
        if (showReplyIfAvailable && entity instanceof TextMsgEntity) {
            TextMsgEntity textMsgEntity = (TextMsgEntity) entity;
            SpannableString replyText = null;
            if (textMsgEntity.isReplyMsg()) {
                String left = res.getString(R.string.reply);
                String name = "@" + textMsgEntity.getReplyPersonName();
                // The prefix is the reply label, then "@name", then " : ". The click span covers
                // only the "@name" part.
                String reply = left + name + " : ";
                replyText = new SpannableString(reply);
                // The name becomes clickable only when the entity has a mark list, even an empty
                // one.
                if (textMsgEntity.markBlocks != null) {
                    // With a reply person id, the span's url is that id and the click is reported
                    // as a special link. Without one, the url is the "@name" text and goes to
                    // onOpenApp.
                    if (!TextUtils.isEmpty(textMsgEntity.replyPersonId)) {
                        replyText.setSpan(
                                new UrlClickableSpan(
                                        textMsgEntity.replyPersonId,
                                        res.getColor(textColorResId),
                                        url -> notifyReplyClick(listener, textMsgEntity, url),
                                        false
                                ),
                                left.length(),
                                left.length() + name.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        );
                    } else {
                        replyText.setSpan(
                                new UrlClickableSpan(
                                        name,
                                        res.getColor(textColorResId),
                                        url -> notifyReplyPersonClick(listener, url),
                                        false
                                ),
                                left.length(),
                                left.length() + name.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        );
                    }
                }
            }

            // Prepending shifts every span of text by the prefix length in the returned string.
            // Offsets taken from mark blocks therefore match text, not the result.
            SpannableStringBuilder r = new SpannableStringBuilder(replyText == null ? "" : replyText);
            r.append(text);
            return new SpannableString(r);
        }
        return text;
    }

    /**
     * Convenience overload that always adds the reply prefix when the message is a reply.
     */
    public static SpannableString buildMarkedText(final TextMsgEntity entity, SpannableString text, final int textColorResId,
                                                  TextView tv, int imageMaxWidth, final MessageActionHandler.ContentActionListener listener) {
        return buildMarkedText(entity, text, textColorResId, tv, imageMaxWidth, listener, true);
    }

    /**
     * Copies the TextView's current text and returns the first FileImageSpan with a matching file
     * id and type; an id below 0 accepts any type. If the text is not a SpannedString, the cast
     * throws and null is returned. When newSp is non-empty, the copy is handed back in newSp[0] so
     * the caller can edit it and set it again.
     */
    private static FileImageSpan findRichImageSpan(TextView textView, String guid, int id, Object[] newSp) {
        SpannableString sp = null;
        FileImageSpan[] richs = null;
        FileImageSpan richOldImage = null;
        try {
            SpannedString oldSs = (SpannedString) textView.getText();
            sp = new SpannableString(oldSs);
            if (newSp != null && newSp.length > 0) {
                newSp[0] = sp;
            }
        } catch (Exception e) {

        }

        if (sp != null) {
            richs = sp.getSpans(0, sp.length(), FileImageSpan.class);
            Logger.debug("tmh-debug", "TMH findRichImageSpan, richs count = " + richs.length);
            if (richs != null) {
                for (FileImageSpan rich : richs) {
                    if (TextUtils.equals(guid, rich.getFileId())) {
                        if (id < 0 || id == rich.getType()) {
                            richOldImage = rich;
                            break;
                        }
                    }
                }
            }
        }
        return richOldImage;
    }

    /**
     * Loads the image and places it on the matching span once it arrives. The display size is
     * imageWidth by imageHeight, while the Glide target size is only used for decoding.
     */
    private static void loadRichImage(Context context,
                                      String url, final MarkBlock mb, TextView textView, final RecMessageItem entity,
                                      int imageWidth, int imageHeight, SpannableString text, boolean breakLine, boolean prevImage) {
        Logger.debug("tmh-debug", "TMH loadImageIntoRichImageSpan, mbdata = " + mb.getData());

        // The requested size is fixed at 260px wide, with the height taken from the display ratio.
        // For example, 600x300 gives ratio 0.5 and a 260x130 request.
        int showImageWidth = 260;
        int showImageHeight = showImageWidth;
        if (imageWidth > 0 && imageHeight > 0) {
            float ratio = (float) imageHeight / imageWidth;
            showImageHeight = scaleImageHeight(showImageWidth, ratio);
        }
        final int fheight = showImageHeight;
        final int fwidth = showImageWidth;

        // Both listener callbacks return true, which tells Glide the result is handled, so the
        // empty target below receives nothing. It only supplies the requested size.
        Glide.with(context)
                .load(url).diskCacheStrategy(DiskCacheStrategy.ALL)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        Logger.debug("tmh-debug", "TMH loadImageIntoRichImageSpan onResourceReady, isFromMem = " + isFromMemoryCache);
                        // On a memory-cache hit, the loaded image is also set directly on text,
                        // the string passed in, at the mark's own offsets with type 1.
                        if (isFromMemoryCache) {
                            final int start = mb.getStart();
                            final int end = mb.getStart() + mb.getLength();
                            final int topLocal = (start == 0 || breakLine) ? 0 : -1;
                            final int bottomLocal = (end == text.length() || prevImage) ? 0 : -1;
                            FileImageSpan fis = new FileImageSpan(
                                    applyInsets(new GlideResourceDrawable(resource), imageWidth, imageHeight, topLocal, bottomLocal),
                                    mb.getData(),
                                    1);
                            setSpanSafely(
                                    text,
                                    fis,
                                    start,
                                    end,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            );

                        }
                        // Skips the update when the row has since been rebound to a different
                        // message.
                        RecMessageItem taggedEntity = (RecMessageItem) textView.getTag();
                        if (taggedEntity != null && TextUtils.equals(taggedEntity.msgId, entity.msgId)) {
                            // 异步置image，查换占位图
                            Object[] newSp = new Object[1];
                            // Type -1 matches either the placeholder or a loaded span. Offsets are
                            // read from the displayed text, so a reply prefix is taken into
                            // account.
                            FileImageSpan rich = findRichImageSpan(textView, mb.getData(), -1, newSp);
                            if (rich != null) {
                                SpannableString sp = (SpannableString) newSp[0];
                                final int start = sp.getSpanStart(rich);
                                final int end = sp.getSpanEnd(rich);
                                final int topLocal = (start == 0 || breakLine) ? 0 : -1;
                                // Same inset rules as in buildMarkedText, but measured against the
                                // displayed text.
                                final int bottomLocal = (end == sp.length() || prevImage) ? 0 : -1;
                                FileImageSpan fis = new FileImageSpan(
                                        applyInsets(new GlideResourceDrawable(resource), imageWidth, imageHeight, topLocal, bottomLocal),
                                        mb.getData(),
                                        1);
                                setSpanSafely(
                                        sp,
                                        fis,
                                        start,
                                        end,
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                                );

                                // The span was changed on a copy, so the copy must be set on the
                                // TextView to show.
                                textView.setText(sp);
                            }
                        }
                        return true;
                    }
                })
                .into(new SimpleTarget<GlideDrawable>(fwidth, fheight) {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {

                    }


                });
    }

    /**
     * setSpan throws for offsets outside the text. The error is logged and the span is retried
     * through MentionMarkHelper.safeSetSpan.
     */
    private static void setSpanSafely(SpannableString text, Object span, int start, int end, int flags) {
        try {
            text.setSpan(span, start, end, flags);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.write("yzj-im", Log.getStackTraceString(e), true);
            MentionMarkHelper.safeSetSpan(text, span, start, end, flags);
        }
    }

    /**
     * Reports the reply-name click under the fixed type "__android_local_reply", with the person
     * id as data and whether the message was forwarded.
     */
    private static void notifyReplyClick(MessageActionHandler.ContentActionListener listener, TextMsgEntity textMsgEntity, String url) {
        if (listener != null) {
            listener.onSpecialLink(
                    "__android_local_reply",
                    url,
                    !TextUtils.isEmpty(textMsgEntity.forwardPersonName)
            );
        }
    }

    /**
     * Passes the block's own type and data; the span's url argument is not forwarded.
     */
    private static void notifyMarkClick(MessageActionHandler.ContentActionListener listener, MarkBlock mba, boolean hfp, String url) {
        if (listener != null) {
            listener.onSpecialLink(mba.getType(), mba.getData(), hfp);
        }
    }

    private static void notifyReplyPersonClick(MessageActionHandler.ContentActionListener listener, String url) {
        if (listener != null) {
            listener.onOpenApp(url);
        }
    }


    public static void updateTranslationState(final TextMsgEntity entity, TextView translationText, TextView translationStatusText, View translationStatusContainer, View translatingAnim, View translationDivider, View translationDivider2) {
        // First syncs the state with the translation manager. If the manager is translating this
        // message, the state becomes 1. If the state is 1 but no translation is running, it
        // becomes 3 and that value is saved on the manager's executor, off the calling thread.
        if (entity.translationState != 1 && MsgTranslationManager.getInstance().isTranslating(entity.msgId)) {
            entity.translationState = 1;
        }

        if (entity.translationState == 1 && !MsgTranslationManager.getInstance().isTranslating(entity.msgId)) {
            entity.translationState = 3;
            MsgTranslationManager.getInstance().getExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    MsgCacheItem.updateMsgTranslationState(entity.groupId, entity.msgId, 3);
                }
            });
        }

        // States 0, 3 and 4 hide the whole section. State 1 shows the in-progress label and
        // animation. State 2 shows the translated text and its label. Any other value leaves
        // visibilities as they were.
        switch (entity.translationState) {
            case 0:
            case 3:
            case 4: {
                translationDivider.setVisibility(View.GONE);
                translationText.setVisibility(View.GONE);
                translationDivider2.setVisibility(View.GONE);
                translationStatusText.setVisibility(View.GONE);
                translationStatusContainer.setVisibility(View.GONE);
                translatingAnim.setVisibility(View.GONE);
                break;
            }
            case 1: {
                translationDivider2.setVisibility(View.VISIBLE);
                translationStatusText.setVisibility(View.VISIBLE);
                translationStatusText.setText(R.string.xiaoyun_translation_ing);
                translationStatusContainer.setVisibility(View.VISIBLE);
                translatingAnim.setVisibility(View.VISIBLE);
                translationDivider.setVisibility(View.GONE);
                translationText.setVisibility(View.GONE);
                break;
            }
            case 2: {
                translationDivider.setVisibility(View.VISIBLE);
                translationText.setVisibility(View.VISIBLE);
                translationDivider2.setVisibility(View.VISIBLE);
                translationStatusText.setVisibility(View.VISIBLE);
                // The translation is rendered with smileys, like the message body.
                translationText.setText(ExprUtils.buildSmileyText(translationText.getContext(), entity.translation));
                translationStatusText.setText(R.string.xiaoyun_translation);
                translationStatusContainer.setVisibility(View.VISIBLE);
                translatingAnim.setVisibility(View.GONE);
                break;
            }
        }
    }

    /**
     * The ratio is floored at 0.15 and the result is truncated. For example, width 600 with ratio
     * 0.05 gives 600 × 0.15 = 90.
     */
    private static int scaleImageHeight(int imageWidth, float ratio) {
        if (ratio < 0.15) {
            ratio = 0.15f;
        }
        return (int) (imageWidth * ratio);
    }

    /**
     * Picks one of three header modes, where forwarded takes precedence over reply, then builds
     * the body, translation and minimum width.
     */
    public void bindMessage(final TextMsgEntity entity, MsgViewContext viewContext) {
        entity.parseParam();
        entity.isLeftShow();
        if (!TextUtils.isEmpty(entity.forwardPersonName)) {
            topContainer.setVisibility(View.VISIBLE);
            headerView.setVisibility(View.VISIBLE);
            forwardPersonText.setVisibility(View.VISIBLE);
            forwardGroupText.setVisibility(View.VISIBLE);
            forwardTimeText.setVisibility(View.VISIBLE);
            replyText.setVisibility(View.GONE);
            replyJumpIcon.setVisibility(View.GONE);
            replyLine.setVisibility(View.VISIBLE);
            forwardPersonText.setText(entity.forwardPersonName);
            Date date = null;
            // A positive timestamp is preferred. Otherwise the string is normalized and parsed
            // with a date-time-with-seconds format. A failed parse leaves date null, so the raw
            // string is shown.
            if (entity.forwardSendTimestamp > 0) {
                date = new Date(entity.forwardSendTimestamp);
            } else {
                String sendTime = DateUtils.normalizeToGmt8(entity.forwardSendTime);
                if (!TextUtils.isEmpty(sendTime)) {
                    SimpleDateFormat formatter = TimeFormatter.getDateTimeSecondFormat();
                    try {
                        date = formatter.parse(sendTime);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // If formatting throws, the raw forward time is shown instead.
            if (date != null) {
                try {
                    SimpleDateFormat dateFormat = TimeFormatter.getPrettyFormatShort();
                    String time = dateFormat.format(date);
                    forwardTimeText.setText(time.trim());
                } catch (Exception e) {
                    e.printStackTrace();
                    forwardTimeText.setText(entity.forwardSendTime);
                }
            } else {
                forwardTimeText.setText(entity.forwardSendTime);
            }
            forwardGroupText.setText(TextUtils.isEmpty(entity.forwardGroupName) ? "" : entity.forwardGroupName);
        } else if (entity.isReplyMsg()) {
            topContainer.setVisibility(View.VISIBLE);
            headerView.setVisibility(View.VISIBLE);
            replyText.setVisibility(View.VISIBLE);
            replyJumpIcon.setVisibility(View.VISIBLE);
            replyLine.setVisibility(View.VISIBLE);
            forwardPersonText.setVisibility(View.GONE);
            forwardGroupText.setVisibility(View.GONE);
            forwardTimeText.setVisibility(View.GONE);
            // These tags carry replyMsgId for replyClickListener.
            replyText.setTag(entity.replyMsgId);
            replyJumpIcon.setTag(entity.replyMsgId);
            replyText.setOnLongClickListener(viewContext.longClickListener);
            replyJumpIcon.setOnLongClickListener(viewContext.longClickListener);
            // Opens the reply thread by its root message id; the holder's activity must be a
            // ChatActivity, or the cast throws.
            replyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ChatActivity)activity).openSubjectReplies(entity.groupId,entity.replyRootMsgId);
                }
            });
            replyJumpIcon.setOnClickListener(replyClickListener);
            // The quoted reply gets smileys and link spans in the same color as the body marks.
            SpannableString replyText = ExprUtils.buildSmileyText(view.getContext(), entity.getMsgReplyForShowing());
            SpannableStringBuilder sb = new SpannableStringBuilder(replyText);
            LinkTextParser.applyLinkSpans(activity, sb, replyText, R.color.fc32, null);
            // "this." is needed because the local replyText above hides the field.
            this.replyText.setText(sb);
        } else {
            topContainer.setVisibility(View.GONE);
            headerView.setVisibility(View.GONE);
            replyText.setVisibility(View.GONE);
            replyJumpIcon.setVisibility(View.GONE);
            replyLine.setVisibility(View.GONE);
        }
        SpannableString contentString = ExprUtils.buildSmileyText(view.getContext(), entity.content);
        // Body panel width is the bubble's max width minus 12dp on each side. For example, 800px
        // at density 3 gives 800 − 2 × 36 = 728.
        int borderWidth = DensityUtils.dip2px(view.getContext(), 12);
        int panelWidth = getFrameHolder().bubbleMaxWidth - 2 * borderWidth;
        // contentText's tag still holds the previously bound entity here, because setTag comes
        // later. Old image spans are reused only when the row is rebound to the same message.
        SpannableString spanMarked = TextMsgHolder.buildMarkedText(entity, contentString, R.color.fc32, contentText, panelWidth, actionListener);
        // True only for a missing mark list; an empty list counts as having marks.
        final boolean noMarkBlocks = entity.markBlocks == null;
        // The handlers are positional. Each forwards to actionListener when it is set, except the
        // last one. That one resolves the URL and opens appId at once when StrUtils.isSafeUrl
        // accepts it, otherwise only after a confirmation dialog.
        ActivityUtils.applyHighlightsWithHandlers(
                activity,
                contentText,
                spanMarked,
                new UrlClickableSpan.SpanClickListener() {
                    @Override
                    public void onClick(String url) {
                        if (actionListener != null) {
                            actionListener.onOpenApp(url);
                        }
                    }
                },
                ActivityUtils.DEFAULT_SPAN_MODE,
                new UrlClickableSpan.SpanClickListener() {
                    @Override
                    public void onClick(String url) {
                        if (actionListener != null) {
                            actionListener.showItemMenu(entity, view);
                        }
                    }
                },
                R.color.fc32,
                noMarkBlocks,
                new UrlClickableSpan.SpanClickListener() {
                    @Override
                    public void onClick(String url) {
                        if (actionListener != null) {
                            actionListener.onOpenUrl(url, null);
                        }
                    }
                },
                new UrlClickableSpan.SpanClickListener() {
                    @Override
                    public void onClick(String url) {
                        if (actionListener != null) {
                            actionListener.onShowConfirmDialog(url);
                        }
                    }
                },
                new UrlClickableSpan.SpanClickListener() {
                    @Override
                    public void onClick(final String url) {
                        SchemeRouter
                                .resolve(
                                        activity,
                                        url,
                                        new SchemeRouter.UriCallback() {
                                            @Override
                                            public void onCallBack(String appId, String appUrl, String pcUrl) {
                                                if (StrUtils.isSafeUrl(appId)) {
                                                    WebLauncher.openUrl(activity, appId);
                                                } else {
                                                    DialogUtils.showConfirmDialog(
                                                            activity,
                                                            appId,
                                                            activity.getString(R.string.open_outter_url_tips),
                                                            activity.getString(R.string.cancel),
                                                            null,
                                                            activity.getString(R.string.sure),
                                                            new MyDialogBase.ButtonClickListener() {
                                                                @Override
                                                                public void onBtnClick(View v) {
                                                                    WebLauncher.openUrl(activity, appId);
                                                                }
                                                            }
                                                    );
                                                }
                                            }
                                        }
                                );
                    }
                }
        );
        // The tag is set after the text is built. Later binds and pending image loads compare
        // against it, and the double-click callback reads the entity from it.
        contentText.setTag(entity);
        contentText.setOnLongClickListener(viewContext.longClickListener);
        contentText.setDoubleClickCallBack(new YZJTextView.DoubleClickListener() {
            @Override
            public void onDoubleClick(View view) {
                TextMsgEntity entity = (TextMsgEntity) view.getTag();
                // Hands over the raw content with link tags stripped.
                actionListener.onTextMessage(LinkTextParser.stripLinkTags(entity.content));
            }
        });
        updateTranslationState(entity, translationText, translationStatusText, translationStatusContainer, translatingAnim, translationDivider, translationDivider2);
        // The minimum width is the measured content width minus 24dp; for example, 500 − 72 gives
        // 428 at density 3. Otherwise it is reset to 0, so a recycled row does not keep an old
        // minimum.
        int minW = 0;

        final int maxMinW = getFrameHolder().measureContentWidth();
        if (maxMinW > 0) {
            final int minTextWidth = DensityUtils.dip2px(activity, 24);
            if (maxMinW > minTextWidth) {
                minW = maxMinW - minTextWidth;
                contentText.setMinWidth(minW);
            } else {
                contentText.setMinWidth(0);
            }
        } else {
            contentText.setMinWidth(0);
        }
    }
}
