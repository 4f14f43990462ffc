/*
 * Base adapter provider for chat messages: it wraps each subclass's content view in a shared frame
 * holding avatar, sender row, status, time, reply prompt and quick-expression reactions.
 * RecyclerView calls come in through createViewHolder, bindViewHolder and bindPayload, which build
 * a FrameHolder, run the common frame binding and then hand the typed content to onBindContent or
 * onBindPayload. Direction -1, 1 and 0 select the left, right and centered frame layouts, and
 * centered rows skip most frame parts. After binding, a posted task may blink the bubble whose
 * message id matches the highlighted id held in the view context, through one animator shared by
 * the provider.
 */
package com.galvonex.im.chat.adapter.provider;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.ImageCaptureUtil;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.helper.MessageUtils;
import com.galvonex.app.context.IdCheckUtils;
import com.galvonex.log.Logger;
import com.galvonex.im.MarkBlock;
import com.galvonex.im.MessageChangeHelper;
import com.galvonex.im.QuickExprViews;
import com.galvonex.im.chat.adapter.ItemProvider;
import com.galvonex.im.chat.adapter.data.ContentHolder;
import com.galvonex.im.chat.adapter.data.MsgViewContext;
import com.galvonex.im.chat.adapter.viewholder.ChatMessageHolder;
import com.galvonex.im.chat.adapter.viewholder.CheckBoxHolder;
import com.galvonex.im.chat.adapter.viewholder.FileMsgFooterHolder;
import com.galvonex.im.chat.adapter.viewholder.ImageMsgHolder;
import com.galvonex.im.chat.adapter.viewholder.MessageViewHolder;
import com.galvonex.im.chat.adapter.viewholder.MsgTipsHolder;
import com.galvonex.im.chat.adapter.viewholder.TextMsgHolder;
import com.galvonex.im.chat.adapter.viewholder.VideoMsgHolder;
import com.galvonex.im.chat.adapter.viewholder.replyMsg.ReplyImageMsgHolder;
import com.galvonex.im.chat.adapter.viewholder.replyMsg.ReplyLinkMsgHolder;
import com.galvonex.im.chat.adapter.viewholder.voice.NewVoiceMsgHolder;
import com.galvonex.im.chat.entity.TextMsgEntity;
import com.galvonex.im.chat.message.MessageItemFactory;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.im.chat.view.ChatMsgBubbleView;
import com.galvonex.ui.view.FlowLayout1;

import java.util.List;

public abstract class MsgProvider<Content extends RecMessageItem, SubViewHolder extends ContentHolder> extends ItemProvider {
    public Activity activity;
    /**
     * At most one blink runs per provider; starting a new one ends the previous one.
     */
    private ObjectAnimator blinkAnimator = null;

    public MsgProvider(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int direction) {
        // Subclasses supply only the content view; the frame around it is always built here.
        return createFrameHolder(inflater, parent, direction);
    }

    @Override
    protected void bindPayload(RecyclerView.ViewHolder holder, Object item, int position, Object payload) {
        // Partial rebinds with a payload skip all frame work and reach only the subclass's
        // onBindPayload.
        bindFrameSub((FrameHolder) holder, (RecMessageItem) item, position, payload);
    }

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder holder, Object item, MsgViewContext viewContext) {
        bindFrame((FrameHolder) holder, (RecMessageItem) item, viewContext);
    }

    /**
     * 外部继承
     */
    protected void onBindPayload(SubViewHolder holder, Content item, int position, Object payload) {
    }

    protected abstract void onBindContent(SubViewHolder holder, Content item, MsgViewContext viewContext, int position);

    protected abstract ContentHolder onCreateContentHolder(LayoutInflater inflater, ViewGroup parent, int direction);

    /**
     * The casts rely on onCreateContentHolder returning a SubViewHolder and on the item being a Content.
     */
    protected void bindFrameSub(FrameHolder frameHolder, RecMessageItem item, int position, Object payload) {
        onBindPayload((SubViewHolder) frameHolder.contentHolder, (Content) item, position, payload);
    }

    /**
     * The order matters. measureBubbleWidth runs after the author, info, head and status holders
     * are bound, and it sets bubbleMaxWidth, which bindQuickExprs needs. bindReplyLayout runs
     * before bindQuickExprs, which reads the reply layout's visibility. onBindContent runs after
     * bindQuickExprs, so content can query hasQuickExprs.
     */
    protected void bindFrame(FrameHolder holder, RecMessageItem item, MsgViewContext viewContext) {
        // 绑定 头像昵称（0 为居中消息）
        if (direction != 0) {
            // Reset on every bind because adjustReplyWidth may have raised this minimum for a
            // previously bound item of this recycled holder.
            holder.authorHolder.replyAndUnreadContainer.setMinimumWidth(0);
            holder.authorHolder.bind(item, viewContext);
            holder.infoHolder.bind(item, viewContext);
            holder.headHolder.bind(item, viewContext);
            holder.statusHolder.bind(item, viewContext);
            // Must follow the bindings above, since it measures the whole row as those holders
            // have just laid it out.
            holder.measureBubbleWidth();
            // 右侧消息：发送失败时显示错误提示
            if (direction == 1) {

                // Status 5 with a non-empty error text shows the send-failure line; any other case
                // hides it so a recycled row does not keep an old error.
                if (item.status == 5 && !TextUtils.isEmpty(item.sendFailErrorMsg)) {
                    holder.showSystemMsg(item.sendFailErrorMsg);
                } else {
                    holder.hideSystemMsg();
                }
            } else {
                // Only non-right rows can show the reply prompt; right rows use that slot for the
                // failure line instead.
                holder.bindReplyLayout(item, viewContext);
            }

            holder.bindQuickExprs(item, viewContext);
        }

        // The adapter position is shifted down by one, and the item just before it is fetched, so
        // the time holder gets both neighbours and the total count.
        int realPosition = positionOf(holder) - 1;
        holder.timeHolder.bind(item, getAdapter().getMessageItem(realPosition - 1), viewContext, realPosition, getAdapter().getItemCount());


        // Type 9 stops here, so it gets time binding only: no bubble mode, content, click
        // listeners or blink.
        if (item.msgType == 9)
            return;

        holder.bubbleView.setIsMergeMode(viewContext.selected);

        // 类型 23 的气泡最小宽度设置为最大值
        if (item.msgType == 23) {
            // Stretches type 23 bubbles to the widest width the layout allows instead of wrapping
            // their content.
            holder.bubbleView.setMinimumWidth(99999);
        } else {
            holder.bubbleView.setMinimumWidth(0);
        }
        // 绑定内容
        onBindContent((SubViewHolder) holder.contentHolder, (Content) item, viewContext, realPosition);

        // Runs after content binding so the bubble is measured with its final content.
        holder.adjustReplyWidth(item);

        holder.bubbleView.setTag(item);
        holder.bubbleView.setOnClickListener(viewContext.clickListener);
        // Long click is off for types 14 and 0 and for any type IdCheckUtils rejects; the same
        // test gates blinking in runJumpBlink.
        boolean longClick = !(item.msgType == 14 || item.msgType == 0 || !IdCheckUtils.isValidChatType(item.msgType));
        if (longClick && viewContext.longClickListener != null) {
            holder.bubbleView.setTag(item);
            holder.bubbleView.setOnLongClickListener(viewContext.longClickListener);
            // The content view gets the item and listener too, because a content view that
            // consumes touches would otherwise swallow the long press before the bubble sees it.
            holder.contentHolder.itemView.setTag(item);
            holder.contentHolder.itemView.setOnLongClickListener(viewContext.longClickListener);
        } else {
            // Cleared explicitly because the holder may have been recycled from an item that had
            // long click enabled.
            holder.bubbleView.setOnLongClickListener(null);
            holder.contentHolder.itemView.setOnLongClickListener(null);
        }
        postJumpBlink(holder, item, viewContext);
        if (activity instanceof ChatActivity) {
            ChatActivity chatActivity = (ChatActivity) activity;
            // Integer.MIN_VALUE marks that the latest message has not been reached yet; setting 0
            // first makes onReachLatestMessage fire only once per reset, when the newest item is
            // bound.
            if (chatActivity.messageAdapter != null && chatActivity.messageAdapter.latestMessageState == Integer.MIN_VALUE) {
                RecMessageItem lastItem = chatActivity.messageAdapter.getLatestMessage(false);
                if (lastItem != null && TextUtils.equals(lastItem.msgId, item.msgId)) {
                    chatActivity.messageAdapter.latestMessageState = 0;
                    chatActivity.messageAdapter.onReachLatestMessage("接近底部最新消息");
                }
            }
        }

    }

    /**
     * Calls onCreateContentHolder before inflating the frame and then links the content back to
     * the frame, so content code can later ask the frame for quick-expression and width data.
     */
    protected FrameHolder createFrameHolder(LayoutInflater inflater, ViewGroup parent, int direction) {
        // 0 居中，1 右侧，-1 左侧
        int stubId = R.layout.message_middle_frame;
        if (direction == 1)
            stubId = R.layout.message_right_frame;
        else if (direction == -1)
            stubId = R.layout.message_left_frame;

        ContentHolder contentHolder = onCreateContentHolder(inflater, parent, direction);
        FrameHolder frameHolder = new FrameHolder(activity, inflater.inflate(stubId, parent, false), contentHolder, direction);
        contentHolder.setFrameHolder(frameHolder);
        return frameHolder;
    }

    private void postJumpBlink(FrameHolder holder, RecMessageItem item, MsgViewContext viewContext) {
        Logger.debug("edmund", "MsgProvider jumpMsgBlink, content = " + item.content + ", msgid = " + item.msgId + ", highlightId = " + viewContext.displayName + ", holder = " + holder);
        if (holder.bubbleView.getTag() == null) {
            return;
        }
        // Posting defers the check until after the current layout pass, and the item is re-read
        // from the tag at run time, so a holder rebound in between blinks for its newest item.
        holder.bubbleView.post(() -> runJumpBlink(holder, viewContext));
    }

    /**
     * Blinks the bubble only when its message id equals viewContext.displayName, which is used
     * here as the highlighted message id.
     */
    private void runJumpBlink(FrameHolder holder, MsgViewContext viewContext) {
        RecMessageItem recMessageItem = (RecMessageItem) holder.bubbleView.getTag();
        if (recMessageItem == null) {
            return;
        }
        Logger.debug("edmund", "MsgProvider jumpMsgBlink postrun, msgid = " + recMessageItem.msgId + ", highId = " + viewContext.displayName + ", holder = " + holder);
        if (!TextUtils.equals(viewContext.displayName, recMessageItem.msgId)) {
            // When this holder now shows a different message, a blink still running on its bubble
            // is ended; end() fires onAnimationEnd, which clears the highlighted id.
            if (blinkAnimator != null && blinkAnimator.isRunning() && blinkAnimator.getTarget() == holder.bubbleView) {
                blinkAnimator.end();
            }
            return;
        }
        if (recMessageItem.msgType == 14 || recMessageItem.msgType == 0 || !IdCheckUtils.isValidChatType(recMessageItem.msgType)) {
            return;
        }
        Logger.debug("edmund", "MsgProvider jumpMsgBlink postrun, 111 ");
        if (blinkAnimator != null && blinkAnimator.isRunning()) {
            // Listeners are removed before ending the old blink so its end callback cannot clear
            // the highlighted id this new blink still needs.
            blinkAnimator.removeAllListeners();
            blinkAnimator.end();
        }
        blinkAnimator = startBlinkAnimator(holder.bubbleView, viewContext);
    }

    /**
     * Fades alpha from 1.0 to 0.3 and back: repeat count 5 gives 6 passes of 300 ms, about 1.8 s
     * in total, and the even number of reversing passes leaves alpha back at 1.0.
     */
    private ObjectAnimator startBlinkAnimator(View targetView, MsgViewContext viewCtx) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(targetView, "alpha", 1.0f, 0.3f);
        objectAnimator.setRepeatMode(ValueAnimator.REVERSE);
        objectAnimator.setRepeatCount(5);
        objectAnimator.setDuration(300);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.i("edmund", "MsgProvider blinkAnimator onEnd, set hiId to null");

                // Clearing the highlighted id stops later rebinds of the same message from
                // blinking again.
                viewCtx.displayName = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        objectAnimator.start();

        return objectAnimator;
    }

    /**
     * Holds every part of one message row; the sub-holders are built from the same inflated view,
     * and the content view is placed inside the bubble. Centered rows (direction 0) get no
     * quick-expression or padding layouts, so those fields stay null for them.
     */
    public static class FrameHolder extends RecyclerView.ViewHolder {
        private final int bubblePadding;
        private final int bubbleSpacing;
        /**
         * Widest width the bubble can take in this row, in pixels; set by measureBubbleWidth and
         * read for the expression row limit and by measureContentWidth.
         */
        public int bubbleMaxWidth;
        public View itemView;
        private int direction;
        private Activity activity;
        private ChatMessageHolder headHolder;
        private MessageViewHolder authorHolder;
        private FileMsgFooterHolder infoHolder;
        private MsgTipsHolder timeHolder;
        private CheckBoxHolder statusHolder;
        private ChatMsgBubbleView bubbleView;
        private ContentHolder contentHolder;
        private FrameLayout replyLayout;
        private View replyText;
        private View receiptLayout;

        private FlowLayout1 quickExprLayout;
        private FrameLayout bubblePaddingLayout;

        private View systemMsgLayout;
        private TextView systemMsgText;

        FrameHolder(Activity activity, View itemView, ContentHolder contentHolder, int direction) {
            super(itemView);
            bubblePadding = DensityUtils.dip2px(activity, 12);
            bubbleSpacing = DensityUtils.dip2px(activity, 9);

            this.activity = activity;
            this.itemView = itemView;
            this.direction = direction;
            headHolder = new ChatMessageHolder(activity, itemView);
            authorHolder = new MessageViewHolder(activity, itemView);
            infoHolder = new FileMsgFooterHolder(activity, itemView);
            timeHolder = new MsgTipsHolder(activity, itemView);
            statusHolder = new CheckBoxHolder(itemView);
            bubbleView = itemView.findViewById(R.id.message_content);
            // Centered frames put the content straight into the bubble; side frames put it in an
            // inner container so the padding layout and expression row can sit around it.
            if (direction == 0) {
                bubbleView.addView(contentHolder.itemView);
            } else {
                FrameLayout mainContainer = bubbleView.findViewById(R.id.fl_chat_bubble_real_container);
                mainContainer.addView(contentHolder.itemView);

                quickExprLayout = bubbleView.findViewById(R.id.flow_quick_expr);
                bubblePaddingLayout = bubbleView.findViewById(R.id.fl_chat_bubble_padding);
            }
            replyLayout = itemView.findViewById(R.id.fl_reply);

            replyText = itemView.findViewById(R.id.tv_reply);
            receiptLayout = itemView.findViewById(R.id.ll_shoudao);

            this.contentHolder = contentHolder;

            systemMsgLayout = itemView.findViewById(R.id.ll_system_msg);

            // Rows without a system-message area leave systemMsgText null; showSystemMsg and
            // hideSystemMsg check for that.
            if (systemMsgLayout != null) {
                View extraText = systemMsgLayout.findViewById(R.id.extra_text);
                extraText.setVisibility(View.GONE);
                systemMsgText = systemMsgLayout.findViewById(R.id.chatting_msg_item_tv_systemmsg);
            }
        }

        /**
         * Sets the bubble background, the padding around the content and the reaction row from the
         * item's quick expressions. Everything is reset to the no-reaction state first, so a
         * recycled holder keeps nothing from its previous item.
         */
        private void bindQuickExprs(RecMessageItem item, MsgViewContext viewContext) {
            // Centered rows have no expression layouts, so they just drop the bubble background.
            if (quickExprLayout == null || bubblePaddingLayout == null) {
                bubbleView.setBackgroundResource(0);
                return;
            }
            // Keeps the left bubble when bindReplyLayout has just shown the reply prompt, since
            // that prompt sits inside the bubble background.
            if (replyLayout != null && replyLayout.getVisibility() == View.VISIBLE) {
                bubbleView.setBackgroundResource(R.drawable.message_bubble_left);
            } else {
                bubbleView.setBackgroundResource(0);
            }
            if (direction == 1) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) bubblePaddingLayout.getLayoutParams();
                layoutParams.gravity = Gravity.RIGHT;
                bubblePaddingLayout.setLayoutParams(layoutParams);
            }
            bubblePaddingLayout.setPadding(0, 0, 0, 0);
            quickExprLayout.setVisibility(View.GONE);
            quickExprLayout.removeAllViews();

            // With no reactions, or none left after grouping, the reset state above stays in
            // place.
            if (item.quickExprs == null || item.quickExprs.size() <= 0) {
                return;
            }
            // Needs the activity to be a ChatActivity, whose person map is used to group reactions
            // with their people.
            List<Pair<String, List<PersonDetail>>> quickExprGroups = QuickExprViews.groupQuickExprs(item.quickExprs, ((ChatActivity) activity).personDetailMap);

            if (quickExprGroups == null || quickExprGroups.size() <= 0) {
                return;
            }
            if (direction == -1) {
                bubbleView.setBackgroundResource(R.drawable.message_bubble_left);
            } else {
                bubbleView.setBackgroundResource(R.drawable.message_bubble_right);
            }
            // Text and reply content get no outer padding; other content gets 12 dp on all sides
            // inside the bubble.
            if (contentHolder instanceof TextMsgHolder || contentHolder instanceof ReplyLinkMsgHolder || contentHolder instanceof ReplyImageMsgHolder) {
                bubblePaddingLayout.setPadding(0, 0, 0, 0);
            } else {
                bubblePaddingLayout.setPadding(bubblePadding, bubblePadding, bubblePadding, bubblePadding);
            }
            if (direction == 1) {
                if (contentHolder instanceof ImageMsgHolder || contentHolder instanceof VideoMsgHolder || contentHolder instanceof TextMsgHolder || contentHolder instanceof NewVoiceMsgHolder) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) bubblePaddingLayout.getLayoutParams();
                    layoutParams.gravity = Gravity.LEFT;
                    bubblePaddingLayout.setLayoutParams(layoutParams);
                }
            }
            quickExprLayout.setVisibility(View.VISIBLE);
            // The row is limited to the bubble width less 9 dp on each side; for example a 600 px
            // bubble at density 2 allows 600 - 18 - 18 = 564 px.
            quickExprLayout.setLimitMeasureMaxWidth(bubbleMaxWidth - bubbleSpacing - bubbleSpacing);
            quickExprLayout.removeAllViews();

            // Appends a trailing entry keyed "_add_" with no people, so one more view is built
            // after the real groups.
            quickExprGroups.add(new Pair("_add_", null));
            for (int i = 0; i < quickExprGroups.size(); i++) {
                Pair<String, List<PersonDetail>> quickExprGroup = quickExprGroups.get(i);
                View exprView = QuickExprViews.buildExprItem(activity, quickExprLayout, direction, i, quickExprGroup, item, quickExprGroups, viewContext.longClickListener);
                quickExprLayout.addView(exprView);
            }
        }

        /**
         * Briefly forces the bubble to its widest, measures the whole row at screen size, keeps
         * the bubble's measured width as bubbleMaxWidth, then restores a minimum width of 0 so
         * normal layout is unaffected.
         */
        private void measureBubbleWidth() {
            // 临时撑到最大宽度，测出气泡可用的最大宽度
            bubbleView.setMinimumWidth(99999);
            int[] measureSpecs = MessageItemFactory.getScreenMeasureSpecs(activity, View.MeasureSpec.EXACTLY);
            itemView.measure(measureSpecs[0], measureSpecs[1]);
            int maxWidth = itemView.getMeasuredWidth();
            int measuredWidth = bubbleView.getMeasuredWidth();
            Logger.debug("edmund", "MsgProvider FrameHolder measureMessageBubbleMaxWidth, itemView.getMeasuredWidth = " + maxWidth + ", chatbubble.getMeasuredWidth = " + measuredWidth);
            bubbleMaxWidth = measuredWidth;
            bubbleView.setMinimumWidth(0);
        }

        /**
         * Shows the reply prompt on left rows only for types 2, 21 and 23 when TeamPrefs allows
         * it, the message carries a notify description and replying is supported. Otherwise the
         * prompt stays hidden and the bubble loses its background.
         */
        private void bindReplyLayout(final RecMessageItem item, MsgViewContext viewContext) {
            bubbleView.setBackgroundResource(0);

            if (null == replyLayout) {
                return;
            }

            replyLayout.setVisibility(View.GONE);
            boolean quote = item.msgType == 2
                    || item.msgType == 21 || item.msgType == 23;

            if (!TeamPrefs.isDefaultEnabled() || !quote) {
                return;
            }
            final TextMsgEntity entity = new TextMsgEntity(item);
            entity.parseParam();

            boolean show = !TextUtils.isEmpty(entity.notifyDesc);
            // A notification not sent to everyone must mention the current user: a mark block of
            // type "at" holding the user id, or, with no mark blocks, the text "@" plus the user's
            // name or user name followed by a space; for a name of Ann the content must contain
            // "@Ann ".
            if (show && !entity.notifyToAll) {
                if (entity.markBlocks != null) {
                    Object find = ImageCaptureUtil.find(entity.markBlocks, new ImageCaptureUtil.Matcher() {

                        @Override
                        public boolean matches(Object o) {
                            return isAtMe((MarkBlock) o);
                        }

                        public boolean isAtMe(MarkBlock markBlock) {//通知我
                            if (markBlock == null) return false;

                            if (!"at".equals(markBlock.getType())) return false;

                            if (!TextUtils.equals(markBlock.getData(), Me.get().getUserId()))
                                return false;

                            return true;
                        }
                    });

                    if (find == null) {
                        show = false;
                    }
                } else {
                    final String nameEnd = "@" + Me.get().name + " ";
                    final String userNameEnd = "@" + Me.get().userName + " ";
                    if (entity.content == null || !(entity.content.contains(nameEnd) || entity.content.contains(userNameEnd))) {
                        show = false;
                    }
                }
            }


            if (TextUtils.isEmpty(entity.notifyDesc) || !show || !MessageUtils.isSupportReply(activity, viewContext.group, item)) {
                return;
            }

            bubbleView.setBackgroundResource(R.drawable.message_bubble_left);
            replyLayout.setVisibility(View.VISIBLE);

            receiptLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the receipt toggles the quick expression named by that string
                    // resource on the message.
                    String code = activity.getString(R.string.emj_108_shoudao);
                    MessageChangeHelper.toggleQuickExpr(item, code);
                }
            });
            replyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity != null && !activity.isFinishing()) {
                        ((ChatActivity) activity).onMessageAdded(entity);
                    }
                }
            });

            // Messages from bots get no receipt button or divider, leaving only the reply action.
            boolean visible = !IdCheckUtils.isBotId(item.fromUserId);
            receiptLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
            replyLayout.findViewById(R.id.reply_shoudao_divider).setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        void hideSystemMsg() {
            if (systemMsgLayout == null) {
                return;
            }
            systemMsgLayout.setVisibility(View.GONE);
        }

        public boolean hasQuickExprs() {
            return quickExprLayout != null && quickExprLayout.getVisibility() == View.VISIBLE;
        }

        public boolean hasReplyLayout() {
            return replyLayout != null && replyLayout.getVisibility() == View.VISIBLE;
        }

        /**
         * Returns the minimum width the content must take so the bubble covers its neighbours: the
         * largest of the sender indicator row, bubbleMaxWidth when the reply prompt is visible,
         * and the expression row plus its side margins. For example 120, 0 and 200 + 16 give 216.
         */
        public int measureContentWidth() {
            int bubblePaddingHorizontal = 0;
            int exprMeasuredWidth = 0;
            int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
            int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;

            bubblePaddingHorizontal = hasReplyLayout() ? bubbleMaxWidth : 0;

            if (hasQuickExprs()) {
                // Measured against the screen width with AT_MOST so the row reports its natural
                // width, capped by the screen.
                int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST);
                int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.UNSPECIFIED);
                quickExprLayout.measure(widthMeasureSpec, heightMeasureSpec);
                exprMeasuredWidth = quickExprLayout.getMeasuredWidth();

                ViewGroup.LayoutParams layoutParams = quickExprLayout.getLayoutParams();
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                    exprMeasuredWidth += marginLayoutParams.leftMargin + marginLayoutParams.rightMargin;
                }
            }

            int nameAndTimeWidth = 0;
            if (authorHolder.isIndicatorVisible()) {
                int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST);
                int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.UNSPECIFIED);
                authorHolder.replyAndUnreadContainer.measure(widthMeasureSpec, heightMeasureSpec);
                nameAndTimeWidth = authorHolder.replyAndUnreadContainer.getMeasuredWidth();
            }
            int contentWidth = Math.max(nameAndTimeWidth, bubblePaddingHorizontal);
            contentWidth = Math.max(contentWidth, exprMeasuredWidth);
            return contentWidth;

        }

        /**
         * Draws a borderless bubble when reactions are shown, since the frame bubble then
         * surrounds content and reactions together; otherwise it picks the bordered left or right
         * bubble by the item's side.
         */
        public void setBubbleBackground(View contentView, RecMessageItem item) {
            int backgroundResId = hasQuickExprs()
                    ? R.drawable.message_bubble_no_border
                    : (item.isLeftShow() ? R.drawable.message_bubble_left_with_border : R.drawable.message_bubble_right_with_border);
            contentView.setBackgroundResource(backgroundResId);
        }

        /**
         * 右侧消息有回复数时，让回复区最小宽度与气泡宽度一致
         */
        public void adjustReplyWidth(RecMessageItem item) {
            // Re-measures the whole row at screen size because the bubble width is only known
            // after the content has been bound.
            if (direction == 1 && item.replyCount > 0) {
                int[] measureSpecs = MessageItemFactory.getScreenMeasureSpecs(activity, View.MeasureSpec.EXACTLY);
                itemView.measure(measureSpecs[0], measureSpecs[1]);

                int measuredWidth = bubbleView.getMeasuredWidth();
                authorHolder.replyAndUnreadContainer.setMinimumWidth(measuredWidth);
            }
        }

        /**
         * Does nothing on rows without a system-message area.
         */
        void showSystemMsg(String msg) {
            if (systemMsgLayout == null || systemMsgText == null) {
                return;
            }
            systemMsgLayout.setVisibility(View.VISIBLE);
            systemMsgText.setText(msg);
        }
    }
}
