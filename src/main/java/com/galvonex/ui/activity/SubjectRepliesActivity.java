/*
 * Displays one message thread as a list: the root message at position 0, a reply-count row at
 * position 1, and the replies, sorted by send time, from position 2. When the enter animation
 * ends, the group, participants, root and cached replies are loaded on the database executor. The
 * UI thread then renders them and asks the network for further pages, using the last reply's id as
 * the cursor while the response reports more. EventBus handlers merge new replies, send acks,
 * withdrawals and quick-expression changes into the same rootMsg and replies fields the adapter
 * reads. A multi-select mode marks messages for collection or forwarding, and the input box sends
 * text replies that point at the root.
 */
package com.galvonex.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Layout;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.util.Pair;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dailog.MessageLongClickMenu;
import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.activity.MultiImagesFrameActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StrUtils;
import com.melvenix.android.util.ToastUtils2;
import com.melvenix.android.util.UrlOpenHelper;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.GroupNicknameStore;
import com.dornemex.eas.eclite.cache.MsgCacheItem;
import com.dornemex.eas.eclite.cache.ReplyMsgStore;
import com.dornemex.eas.eclite.message.SendAck;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.MsgQuickExpr;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.model.helper.MessageUtils;
import com.dornemex.eas.eclite.ui.widget.DoubleClickListener;
import com.galvonex.group.at.AtMemberActivity;
import com.galvonex.im.MarkBlock;
import com.galvonex.im.MentionMarkHelper;
import com.galvonex.im.MultiForwardModeDialog;
import com.galvonex.im.PopupInsetsCallback;
import com.galvonex.im.QuickExprViews;
import com.galvonex.im.chat.adapter.ChatAdapterWrapper;
import com.galvonex.im.chat.adapter.action.AppShareHandler;
import com.galvonex.im.chat.adapter.action.AudioController;
import com.galvonex.im.chat.adapter.action.FileMsgClickHandler;
import com.galvonex.im.chat.adapter.action.MergeMsgClickHandler;
import com.galvonex.im.chat.adapter.action.MessageActionHandler;
import com.galvonex.im.chat.adapter.data.ContentHolder;
import com.galvonex.im.chat.adapter.viewholder.AppShareMsgHolder;
import com.galvonex.im.chat.adapter.viewholder.FileMsgHolder;
import com.galvonex.im.chat.adapter.viewholder.MergeMsgHolder;
import com.galvonex.im.chat.adapter.viewholder.MsgTipsHolder;
import com.galvonex.im.chat.adapter.viewholder.TextMsgHolder;
import com.galvonex.im.chat.adapter.viewholder.voice.NewVoiceMsgHolder;
import com.galvonex.im.chat.entity.AppShareMsgEntity;
import com.galvonex.im.chat.entity.FileMsgEntity;
import com.galvonex.im.chat.entity.ImageMsgEntity;
import com.galvonex.im.chat.entity.MergeMsgEntitiy;
import com.galvonex.im.chat.entity.SystemMsgEntity;
import com.galvonex.im.chat.entity.TextMsgEntity;
import com.galvonex.im.chat.entity.voice.VoiceMsgEntity;
import com.galvonex.im.chat.message.MessageItemFactory;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.im.chat.update.MessageWrapper;
import com.galvonex.im.chat.view.ChatMsgBubbleView;
import com.galvonex.im.client.SendMsgConverter;
import com.galvonex.im.event.CompensateWholeMsgChgEvent;
import com.galvonex.im.event.RecMessageListEvent;
import com.galvonex.im.event.ReceiveQuickExprEvent;
import com.galvonex.im.event.SystemMsgEvent;
import com.galvonex.im.fetch.FavoriteHelper;
import com.galvonex.im.fetch.SendMsgManager;
import com.galvonex.imsdk.entity.MessageChangeInfo;
import com.galvonex.imsdk.util.IMExecutors;
import com.galvonex.log.Logger;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.MsgReplyListRequest;
import com.galvonex.ui.view.FlowLayout1;
import com.galvonex.utils.ExprUtils;
import com.galvonex.utils.WaterMarkUtil;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.helper.YzjRemoteUrlAssembler;
import com.galvonex.web.ui.WebLauncher;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import ru.truba.touchgallery.bean.ImageInfo;

/**
 * Shows a message thread: the root message followed by its replies.
 */
public class SubjectRepliesActivity extends ChatSlideUpDownActivity implements
        PopupInsetsCallback, AudioController.AudioHost, MentionMarkHelper.MarkBlockDataProvider {
    /**
     * Request code for the member picker that onTextChanged opens when "@" is typed in a multi
     * group; onActivityResult inserts the picked contacts for this code.
     */
    private static final int REQ_CODE_AT = 1;
    /**
     * Passed to forwardMergedRecords when checked messages are forwarded as one merged record.
     */
    private static final int REQ_CODE_MERGE_MSG = 101;

    // filters for getCheckedMsgs
    private static final int CHECKED_ALL = 0;
    /**
     * getCheckedMsgs keeps a message under this filter only if isDisplayableMessage(msg, false)
     * accepts it.
     */
    private static final int CHECKED_MERGEABLE = 1;
    /**
     * This filter needs both isCanCollection and isDisplayableMessage(msg, true); any other filter
     * value drops every message.
     */
    private static final int CHECKED_COLLECTABLE = 2;

    /**
     * Reads the outer rootMsg, replies, checkedMsgIds and multiSelectMode fields directly, so
     * every change to them must be followed by a notify call for the rows to match. The row layout
     * is fixed: root, count row, then one row per reply.
     */
    class ReplyListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_ROOT = 0;
        private static final int TYPE_REPLY = 1;
        /**
         * View type values do not equal positions: the count row has type 2 but always sits at
         * position 1.
         */
        private static final int TYPE_COUNT = 2;

        /**
         * The two extra rows exist even while rootMsg is null, so the root and count holders must
         * handle a missing root. Example: 3 replies give 5 rows, and the last reply is at position
         * 4.
         */
        @Override
        public int getItemCount() {
            // +2: root and count item
            return replies.size() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Position alone decides the type, so each holder's position-to-item mapping (0 is
            // root, n is replies[n - 2]) must stay in step with this method.
            if (position == 0) {
                return TYPE_ROOT;
            } else if (position == 1) {
                return TYPE_COUNT;
            } else {
                return TYPE_REPLY;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int type = getItemViewType(position);
            if (type == TYPE_ROOT) {
                ((RootViewHolder) holder).bindItem(rootMsg, position);
            } else if (type == TYPE_REPLY) {
                // Example: position 2 binds replies[0], and position 5 binds replies[3].
                int replyIndex = position - 2;
                ((ReplyViewHolder) holder).bindItem(replies.get(replyIndex), position);
            } else {
                ((CountViewHolder) holder).bindCount();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each type gets its own layout and holder class; the casts in onBindViewHolder rely
            // on this exact pairing.
            if (viewType == TYPE_ROOT) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.msg_reply_item_root, parent, false);
                return new RootViewHolder(view);
            } else if (viewType == TYPE_REPLY) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.msg_reply_item_reply, parent, false);
                return new ReplyViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.msg_reply_item_count, parent, false);
                return new CountViewHolder(view);
            }
        }

        /**
         * Shared by root and reply rows: it binds the selection checkbox, send time, text, sender
         * and quick-expression chips. Its click handlers find their message from the layout
         * position, using the same 0 / position - 2 rule as the adapter.
         */
        class BaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
            ImageView avatarView;
            TextView nameView;
            TextView timeView;
            TextView deptView;
            TextView contentView;
            FlowLayout1 quickExprLayout;
            ImageView checkboxView;
            ChatMsgBubbleView bubbleView;

            public BaseViewHolder(View itemView) {
                super(itemView);
                avatarView = itemView.findViewById(R.id.iv_head);
                nameView = itemView.findViewById(R.id.tv_name);
                timeView = itemView.findViewById(R.id.tv_time);
                deptView = itemView.findViewById(R.id.tv_dept);
                contentView = itemView.findViewById(R.id.tv_content);
                quickExprLayout = itemView.findViewById(R.id.flow_quick_expr);
                checkboxView = itemView.findViewById(R.id.iv_checkbox);
                bubbleView = itemView.findViewById(R.id.message_content);

                // Long presses on the bubble or the text open the message menu. A click on the
                // bubble or the row only matters in multi-select mode, where it toggles the check.
                bubbleView.setOnLongClickListener(this);
                bubbleView.setOnClickListener(this);
                itemView.setOnClickListener(this);
                contentView.setOnLongClickListener(this);
                avatarView.setOnClickListener(v -> onAvatarClick(v));
                avatarView.setOnLongClickListener(v -> onAvatarLongClick(v));
            }

            /**
             * Returns at once for anything other than TextMsgEntity, so rich root types keep
             * whatever contentView already holds. The text is built in three passes: smiley spans,
             * then mark-block formatting, then click handlers for highlighted spans.
             */
            private void bindText(RecMessageItem item) {
                if (!(item instanceof TextMsgEntity)) {
                    return;
                }
                TextMsgEntity msgEntity = (TextMsgEntity) item;
                contentView.setTag(msgEntity);
                // A new handler is made on each bind; its listener receives every span click
                // routed from the lambdas below.
                MessageActionHandler actionHandler = new MessageActionHandler(
                        activity, mGroupId, group);
                MessageActionHandler.ContentActionListener actionListener = actionHandler.actionListener;
                String content = msgEntity.content;
                SpannableString text = ExprUtils.buildSmileyText(MelvenixApplication.getContext(), content);
                // True when replyMsgId and replyRootMsgId differ, meaning the item answers a
                // message other than the thread root. The flag is passed to buildMarkedText.
                boolean showMerge = !TextUtils.equals(item.replyMsgId, item.replyRootMsgId);
                int maxWidth = 0;
                // For type 23, the row is first measured at screen width so that contentView's
                // measured width can cap the width of marked content. Every other type passes 0.
                if (item.msgType == 23) {
                    int[] specs = MessageItemFactory.getScreenMeasureSpecs(activity, View.MeasureSpec.EXACTLY);
                    itemView.measure(specs[0], specs[1]);
                    Logger.debug("jordan", "SubjectRepliesActivity BaseVH bindText, itemView measuredWidth="
                            + itemView.getMeasuredWidth() + ", tvContent measuredWidth=" + contentView.getMeasuredWidth());
                    maxWidth = contentView.getMeasuredWidth();
                }
                text = TextMsgHolder.buildMarkedText(msgEntity, text, R.color.fc32, contentView, maxWidth, actionListener, showMerge);
                // When the entity has no mark blocks, the highlighter is asked for simple
                // linkification of the plain text.
                boolean linkifySimple = msgEntity.markBlocks == null;
                // Handlers, in order: emoji span calls onOpenApp, mention opens the item menu, tag
                // calls onOpenUrl, topic asks for confirmation, and plain links go through
                // linkifyText.
                ActivityUtils.applyHighlightsWithHandlers(
                        activity, contentView, text,
                        s -> onEmojiClick(actionListener, s),
                        "",
                        s -> onMentionClick(actionListener, msgEntity, s),
                        R.color.fc32, linkifySimple,
                        s -> onTagClick(actionListener, s),
                        s -> onTopicClick(actionListener, s),
                        s -> linkifyText(s));
            }

            /**
             * A null person resets the name and department and cancels any pending Glide load
             * before the placeholder is set, so a recycled row cannot later show a previous
             * sender's avatar. The literal string "null" in a name or department is treated as
             * absent.
             */
            private void bindPerson(PersonDetail person) {
                if (person == null) {
                    nameView.setText(null);
                    deptView.setText(null);
                    Glide.clear(avatarView);
                    avatarView.setImageResource(R.drawable.common_img_people);
                } else {
                    if (!"null".equals(person.name)) {
                        nameView.setText(person.name);
                    } else {
                        nameView.setText(null);
                    }
                    if (!"null".equals(person.department)) {
                        deptView.setText(person.department);
                    } else {
                        deptView.setText(null);
                    }
                    // The photo URL gets a size parameter of 180 before loading, with the default
                    // people image used by the loader.
                    ImageLoaderUtils.displayDefaultPeopleImage(avatarView.getContext(),
                            ImageLoaderUtils.appendSpecParam(person.photoUrl, 180), avatarView);
                }
            }

            private boolean onAvatarLongClick(View v) {
                if (!isSpecialGroup()) {
                    return false;
                }
                int position = getLayoutPosition();
                RecMessageItem item;
                if (position == 0) {
                    item = rootMsg;
                } else {
                    item = replies.get(position - 2);
                }
                // A null item is possible only at position 0 while the root is missing; the press
                // is consumed without any action.
                if (item == null) {
                    return true;
                }
                if (Me.get().isCurrentMe(item.fromUserId)) {
                    return false;
                }
                PersonDetail detail = personDetailMap.get(item.fromUserId);
                if (detail == null) {
                    return false;
                }
                mentionPerson(detail.name, detail.wbUserId);
                return true;
            }

            /**
             * Opens the sender's profile. openChat does nothing until the group has been loaded
             * from the database.
             */
            private void onAvatarClick(View v) {
                int position = getLayoutPosition();
                RecMessageItem item;
                if (position == 0) {
                    item = rootMsg;
                } else {
                    item = replies.get(position - 2);
                }
                if (item == null) {
                    return;
                }
                String userId = item.fromUserId;
                SubjectRepliesActivity.this.openChat(userId, (PersonDetail) null);
            }

            /**
             * A click on a mention span does not open that person; it shows the message's item
             * menu anchored on contentView.
             */
            private void onMentionClick(MessageActionHandler.ContentActionListener actionListener, TextMsgEntity msgEntity, String clickedText) {
                if (actionListener != null) {
                    actionListener.showItemMenu(msgEntity, contentView);
                }
            }

            private static void onTopicClick(MessageActionHandler.ContentActionListener actionListener, String clickedText) {
                if (actionListener != null) {
                    actionListener.onShowConfirmDialog(clickedText);
                }
            }

            private static void onTagClick(MessageActionHandler.ContentActionListener actionListener, String clickedText) {
                if (actionListener != null) {
                    actionListener.onOpenUrl(clickedText, null);
                }
            }

            private static void onEmojiClick(MessageActionHandler.ContentActionListener actionListener, String clickedText) {
                if (actionListener != null) {
                    actionListener.onOpenApp(clickedText);
                }
            }

            /**
             * Used by the confirm dialog in showLinkConfirm; it opens the raw clicked text, not
             * the resolved URL.
             */
            private void openLink(String url, View v) {
                WebLauncher.openUrl(activity, url);
            }

            /**
             * http(s) URLs open straight away. Anything else first shows a dialog whose title is
             * the resolved URL; on confirm, openLink opens rawText.
             */
            private void showLinkConfirm(String rawText, String url, String title,
                                         String category) {
                if (StrUtils.isHttpUrl(url)) {
                    WebLauncher.openUrl(activity, url);
                } else {
                    String dialogTitle = url;
                    String msg = activity.getString(R.string.open_outter_url_tips);
                    String cancel = activity.getString(R.string.cancel);
                    String confirm = activity.getString(R.string.sure);
                    DialogUtils.showConfirmDialog(activity, dialogTitle, msg, cancel,
                            null, confirm, v -> openLink(rawText, v));
                }
            }

            /**
             * UrlOpenHelper resolves the clicked text and calls back with url, title and category;
             * only the url affects the choice in showLinkConfirm.
             */
            private void linkifyText(String text) {
                UrlOpenHelper.openUri(activity, text, (url, title, category) ->
                        showLinkConfirm(text, url, title, category));
            }

            /**
             * Holders are recycled, so every view is reset here rather than only the ones that
             * changed. In multi-select mode the checkbox is VISIBLE for selectable items and
             * INVISIBLE for the rest, which keeps the rows aligned; outside that mode it is GONE.
             */
            public void bindItem(RecMessageItem item, int position) {
                if (item == null) {
                    return;
                }
                boolean needCheckBox = MessageUtils.showCheckboxInMultiSelMode(item);
                if (SubjectRepliesActivity.this.multiSelectMode) {
                    checkboxView.setVisibility(needCheckBox ? View.VISIBLE : View.INVISIBLE);
                } else {
                    checkboxView.setVisibility(View.GONE);
                }
                // The check image is updated even while the box is hidden, so it is already
                // correct when the mode switches on through notifyDataSetChanged.
                checkboxView.setImageResource(checkedMsgIds.contains(item.msgId) ? R.drawable.common_select_check : R.drawable.common_select_uncheck);
                bubbleView.setIsMergeMode(multiSelectMode);
                MsgTipsHolder.formatSendTime(timeView, item.sendTime);
                bindText(item);
                // Participants loaded in loadDataFromDb come first; senders not in that map fall
                // back to a detail resolved from the group nicknames.
                PersonDetail p = personDetailMap.get(item.fromUserId);
                if (p == null) {
                    p = MessageItemFactory.resolvePersonDetail(item.fromUserId, null, nicknames, null);
                }
                bindPerson(p);
                // The chips are always cleared and hidden first, so a recycled row never keeps
                // another message's reactions.
                quickExprLayout.removeAllViews();
                quickExprLayout.setVisibility(View.GONE);
                if (item.quickExprs != null && item.quickExprs.size() > 0) {
                    // The raw Pair list from groupQuickExprs is extended in place below; an empty
                    // result leaves the layout hidden.
                    List exprAndPersonIds = QuickExprViews.groupQuickExprs(item.quickExprs, personDetailMap);
                    if (exprAndPersonIds != null && exprAndPersonIds.size() > 0) {
                        int[] specs = MessageItemFactory.getScreenMeasureSpecs(activity, View.MeasureSpec.EXACTLY);
                        quickExprLayout.setVisibility(View.VISIBLE);
                        // The row is measured at screen width before any chip is added, so the
                        // flow layout knows its width limit when it wraps the chips.
                        itemView.measure(specs[0], specs[1]);
                        quickExprLayout.setLimitMeasureMaxWidth(quickExprLayout.getMeasuredWidth());
                        // The "_add_" pair is appended after grouping so the last chip built is
                        // the add entry. Example: two grouped reactions give three chips.
                        exprAndPersonIds.add(new Pair("_add_", null));
                        for (int i = 0; i < exprAndPersonIds.size(); ++i) {
                            Pair pair = (Pair) exprAndPersonIds.get(i);
                            View v = QuickExprViews.buildExprItem(
                                    activity, quickExprLayout, 3, i, pair,
                                    item, exprAndPersonIds, null);
                            quickExprLayout.addView(v);
                        }
                        // A second measure after adding the chips lets the flow layout size itself
                        // to the chips it now holds.
                        quickExprLayout.measure(specs[0], specs[1]);
                    }
                }
            }

            /**
             * Only multi-select mode acts on a click. Items that cannot show a checkbox are
             * ignored, and the others flip their id in checkedMsgIds. Only that row is rebound;
             * the selection bar is not refreshed here.
             */
            @Override
            public void onClick(View v) {
                if (!multiSelectMode) {
                    return;
                }
                int position = getLayoutPosition();
                RecMessageItem item;
                if (position == 0) {
                    item = rootMsg;
                } else {
                    item = replies.get(position - 2);
                }
                if (!MessageUtils.showCheckboxInMultiSelMode(item)) {
                    return;
                }
                if (checkedMsgIds.contains(item.msgId)) {
                    checkedMsgIds.remove(item.msgId);
                } else {
                    checkedMsgIds.add(item.msgId);
                }
                SubjectRepliesActivity.this.notifyItemChanged(position);
            }

            /**
             * Returns false, leaving the event unconsumed, in multi-select mode, on a deleted root
             * and on system messages such as withdrawals. Otherwise it builds a basic menu for the
             * message, anchors it on the pressed view and consumes the press.
             */
            @Override
            public boolean onLongClick(View v) {
                if (multiSelectMode) {
                    return false;
                }
                if (this instanceof RootViewHolder && rootDeleted) {
                    // disable longClick
                    return false;
                }
                int position = getLayoutPosition();
                RecMessageItem item;
                if (position == 0) {
                    item = rootMsg;
                } else {
                    item = replies.get(position - 2);
                }
                if (item instanceof SystemMsgEntity) {
                    return false;
                }
                MessageLongClickMenu menu = new MessageLongClickMenu(activity);
                menu.setGroup(group);
                menu.setRecMsg(item);
                menu.showBasicMenu(v);
                return true;
            }
        }

        /**
         * Adds a divider below each reply except the last row. Example: with 5 rows, position 4
         * hides its divider.
         */
        class ReplyViewHolder extends BaseViewHolder {
            View dividerView;

            public ReplyViewHolder(View itemView) {
                super(itemView);
                dividerView = itemView.findViewById(R.id.divider);
            }

            @Override
            public void bindItem(RecMessageItem item, int position) {
                super.bindItem(item, position);
                if (position == getItemCount() - 1) {
                    dividerView.setVisibility(View.GONE);
                } else {
                    dividerView.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * The root row can hold a rich body (image, file, app share, voice or merged record)
         * inflated once into richContainer. Long text is collapsed to maxContentHeight behind an
         * expand button, and the expanded state of type 23 content survives rebinds through
         * richExpanded.
         */
        class RootViewHolder extends BaseViewHolder {
            final int maxContentHeight;
            FrameLayout richContainer;
            ContentHolder contentHolder;
            View expandView;
            ConstraintLayout contentContainer;
            View glowView;
            boolean richExpanded;
            ViewTreeObserver.OnPreDrawListener preDrawListener;

            public RootViewHolder(View itemView) {
                super(itemView);
                // 150dp in pixels; it caps the content container's height until the user expands
                // it.
                maxContentHeight = DensityUtils.dip2px(itemView.getContext(), 150.0F);
                richContainer = itemView.findViewById(R.id.fl_rich_type_container);
                expandView = itemView.findViewById(R.id.tv_expand);
                contentContainer = itemView.findViewById(R.id.content_tv_container);
                contentContainer.setMaxHeight(maxContentHeight);
                glowView = itemView.findViewById(R.id.content_tv_bottom_glow);
                expandView.setOnClickListener(v -> onExpandClick(v));
                // Registered for type 2 roots only. Once contentView has a Layout, the listener
                // removes itself, so the check runs on a single laid-out frame per registration.
                // getEllipsisCount is wrapped in try/catch because a missing line index throws;
                // the count then stays 0. Only n3, the ellipsis count of line index 3, can reveal
                // the expand button; n0 and n1 are only logged.
                preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        boolean remove = false;
                        Layout layout = contentView.getLayout();
                        if (layout != null) {
                            int n0 = 0;
                            int n1 = 0;
                            int n3 = 0;
                            try {
                                n0 = layout.getEllipsisCount(0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                n1 = layout.getEllipsisCount(1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                n3 = layout.getEllipsisCount(3);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Logger.debug("jordan", "SubjectRepliesActivity RootVH, onPreDrawListener.onPreDraw"
                                    + ", n0=" + n0
                                    + ", n1=" + n1
                                    + ", n3=" + n3);
                            if (n3 > 0) {
                                expandView.setVisibility(View.VISIBLE);
                                remove = true;
                            }
                            ViewTreeObserver observer = contentView.getViewTreeObserver();
                            observer.removeOnPreDrawListener(this);
                        }
                        // Returning false cancels this frame when the button has just been shown,
                        // so the next frame already includes it.
                        return !remove;
                    }
                };
            }

            /**
             * Lifts both the line cap and the height cap and hides the expand button and the glow.
             * For type 23 the expanded state is remembered, because bindItem would otherwise
             * collapse the content again.
             */
            private void onExpandClick(View v) {
                contentView.setMaxLines(Integer.MAX_VALUE);
                contentContainer.setMaxHeight(Integer.MAX_VALUE);
                expandView.setVisibility(View.GONE);
                glowView.setVisibility(View.GONE);
                if (rootMsg != null && rootMsg.msgType == 23) {
                    richExpanded = true;
                }
            }

            /**
             * Creates the holder lazily, once per RootViewHolder. When a holder exists, the plain
             * text is cleared and the rich container shown again, since bindItem hides it before
             * branching.
             */
            private void ensureContentHolder() {
                if (contentHolder == null) {
                    createContentHolder();
                }
                if (contentHolder != null) {
                    contentView.setText(null);
                    richContainer.setVisibility(View.VISIBLE);
                }
            }

            /**
             * Picks the layout from rootMsg's runtime class, not from the item passed to bindItem.
             * For a root of any other class, contentHolder stays null and the callers in bindItem
             * return early. Each branch routes long presses on the inflated view to this holder's
             * onLongClick so the message menu still works.
             */
            private void createContentHolder() {
                if (rootMsg instanceof ImageMsgEntity) {
                    LayoutInflater.from(itemView.getContext())
                            .inflate(R.layout.msg_reply_item_root_image, richContainer, true);
                    contentHolder = new ContentHolder(richContainer);
                } else if (rootMsg instanceof FileMsgEntity) {
                    LayoutInflater.from(itemView.getContext())
                            .inflate(R.layout.message_left_file_item, richContainer, true);
                    View view = richContainer.getChildAt(0);
                    // Gives the file bubble a bordered background and sends its long presses to
                    // the message menu.
                    view.setBackgroundResource(R.drawable.message_bubble_with_border);
                    view.setOnLongClickListener(this);
                    FileMsgClickHandler.FileActionListener fileActionListener = new FileMsgClickHandler(
                            activity, mGroupId).clickListener;
                    contentHolder = new FileMsgHolder(richContainer, fileActionListener);
                } else if (rootMsg instanceof AppShareMsgEntity) {
                    LayoutInflater.from(itemView.getContext())
                            .inflate(R.layout.message_share_msg_item, richContainer, true);
                    // Gives the share card a bordered background; long presses on the share layout
                    // open the message menu.
                    richContainer.findViewById(R.id.chatcontent_share_app)
                            .setBackgroundResource(R.drawable.message_bubble_with_border);
                    richContainer.findViewById(R.id.share_msg_layout)
                            .setOnLongClickListener(this);
                    AppShareHandler.AppShareActionListener appShareActionListener = new AppShareHandler(
                            activity, group).listener;
                    contentHolder = new AppShareMsgHolder(activity, richContainer, appShareActionListener);
                } else if (rootMsg instanceof VoiceMsgEntity) {
                    LayoutInflater.from(itemView.getContext())
                            .inflate(R.layout.message_left_voice_with_progress, richContainer, true);
                    // The voice holder shares the activity's voicePlayer, so playback progress
                    // reaches the root row through updatePlayback.
                    contentHolder = new NewVoiceMsgHolder(activity, richContainer, voicePlayer);
                } else if (rootMsg instanceof MergeMsgEntitiy) {
                    LayoutInflater.from(itemView.getContext())
                            .inflate(R.layout.message_left_merge_item, richContainer, true);
                    View view = richContainer.findViewById(R.id.fag_chatting_msg_item_mergemsg);
                    view.setOnLongClickListener(this);
                    view.setBackgroundResource(R.drawable.message_bubble_with_border);
                    MergeMsgClickHandler.MergeActionListener mergeActionListener = new MergeMsgClickHandler(activity).clickListener;
                    contentHolder = new MergeMsgHolder(activity, richContainer, mergeActionListener);
                }
            }

            /**
             * Opens the viewer for the root's single server image at index 0; an empty file id
             * does nothing.
             */
            private void openImageAt(String fileId, View v) {
                if (TextUtils.isEmpty(fileId)) {
                    return;
                }
                // show single image
                ArrayList<ImageInfo> imageList = new ArrayList<>();
                ImageInfo imageItem = new ImageInfo();
                imageItem.fromServer = 1;
                imageItem.idOnServer = fileId;
                imageList.add(imageItem);
                MultiImagesFrameActivity.launchWithGroupAndColleagueButton(
                        activity, null, imageList, 0,
                        false, null, false);
            }

            /**
             * A null root shows the deleted notice and hides the other sections only when the
             * server reported the root as deleted. While the root is still loading, the row is
             * left as it is.
             */
            @Override
            public void bindItem(RecMessageItem item, int position) {
                if (item == null) {
                    if (rootDeleted) {
                        itemView.findViewById(R.id.tv_msg_deleted).setVisibility(View.VISIBLE);
                        quickExprLayout.setVisibility(View.GONE);
                        itemView.findViewById(R.id.content_container).setVisibility(View.GONE);
                        itemView.findViewById(R.id.person_info_container).setVisibility(View.GONE);
                        itemView.findViewById(R.id.bottom_margin).setVisibility(View.GONE);
                    }
                    return;
                }
                // Type 2 text registers the ellipsis check before binding, so it runs on the first
                // draw after the new text is laid out.
                if (item.msgType == 2) {
                    contentView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
                }
                // Type 23 is never capped by line count; its collapse comes from the
                // container-height check below.
                if (item.msgType == 23) {
                    contentView.setMaxLines(Integer.MAX_VALUE);
                }
                super.bindItem(item, position);
                // Type 23 is measured without a cap and capped again only if it is too tall.
                // Example: content measured at 200dp is taller than 150dp, so the container is
                // capped at 150dp and the expand button and glow appear.
                if (item.msgType == 23 && !richExpanded) {
                    contentContainer.setMaxHeight(Integer.MAX_VALUE);
                    int[] specs = MessageItemFactory.getScreenMeasureSpecs(activity, View.MeasureSpec.EXACTLY);
                    itemView.measure(specs[0], specs[1]);
                    int contentTvMH = contentContainer.getMeasuredHeight();
                    Logger.debug("jordan", "SubjectRepliesActivity RootVH onBind, contentTvMH = " + contentTvMH);
                    if (contentTvMH > maxContentHeight) {
                        contentContainer.setMaxHeight(maxContentHeight);
                        expandView.setVisibility(View.VISIBLE);
                        glowView.setVisibility(View.VISIBLE);
                        // The glow is shifted 3px down, over the lower edge of the capped content.
                        glowView.setTranslationY(3.0F);
                    }
                }
                // The rich container is hidden before branching; ensureContentHolder shows it
                // again only for the rich types that get a holder.
                richContainer.setVisibility(View.GONE);
                if (item instanceof ImageMsgEntity) {
                    ensureContentHolder();
                    if (contentHolder == null) {
                        return;
                    }
                    ImageMsgEntity msgEntity = (ImageMsgEntity) item;
                    ImageView ivImage = richContainer.findViewById(R.id.iv_image);
                    // The image is loaded through a download URL of type W280 built from the file
                    // id; a tap opens the full viewer.
                    String fileId = msgEntity.fileId;
                    String remoteUrl = YzjRemoteUrlAssembler.getDownloadUrl(fileId,
                            YzjRemoteUrlAssembler.DownloadType.W280, "xuntong");
                    Glide.with(itemView.getContext()).load(remoteUrl).into(ivImage);
                    ivImage.setOnClickListener(v -> openImageAt(fileId, v));
                    ivImage.setOnLongClickListener(this);
                } else if (item instanceof FileMsgEntity) {
                    ensureContentHolder();
                    if (contentHolder == null) {
                        return;
                    }
                    FileMsgEntity msgEntity = (FileMsgEntity) item;
                    FileMsgHolder holder = (FileMsgHolder) contentHolder;
                    holder.bind(msgEntity);
                } else if (item instanceof AppShareMsgEntity) {
                    ensureContentHolder();
                    if (contentHolder == null) {
                        return;
                    }
                    AppShareMsgEntity msgEntity = (AppShareMsgEntity) item;
                    AppShareMsgHolder holder = (AppShareMsgHolder) contentHolder;
                    holder.bind(msgEntity);
                } else if (item instanceof VoiceMsgEntity) {
                    ensureContentHolder();
                    if (contentHolder == null) {
                        return;
                    }
                    VoiceMsgEntity msgEntity = (VoiceMsgEntity) item;
                    NewVoiceMsgHolder holder = (NewVoiceMsgHolder) contentHolder;
                    holder.bindVoiceMessage(msgEntity, null);
                    View view = richContainer.findViewById(R.id.chatting_msg_item_voice);
                    view.setBackgroundResource(R.drawable.roundrect_corner12_fc22);
                    view.setOnLongClickListener(this);
                    view.findViewById(R.id.transfer_content).setOnLongClickListener(this);
                } else if (item instanceof SystemMsgEntity) {
                    if ("withdrawMsg".equals(((SystemMsgEntity) item).sysType)) {
                        contentView.setText(R.string.message_has_been_withdrawn);
                        contentView.setTextColor(activity.getResources().getColor(R.color.fc3));
                        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                activity.getResources().getDimension(R.dimen.common_font_fs5));
                        quickExprLayout.setVisibility(View.GONE);
                    }
                } else if (item instanceof MergeMsgEntitiy) {
                    ensureContentHolder();
                    if (contentHolder == null) {
                        return;
                    }
                    MergeMsgEntitiy msgEntity = (MergeMsgEntitiy) item;
                    MergeMsgHolder holder = (MergeMsgHolder) contentHolder;
                    holder.bindEntity(msgEntity);
                }
            }
        }

        /**
         * Shows the server's replyCount while the root exists. If the root was deleted, it counts
         * the locally loaded replies instead, for example 4 replies give a count of 4. While the
         * root is still unknown, it shows nothing.
         */
        class CountViewHolder extends RecyclerView.ViewHolder {
            TextView countView;

            public CountViewHolder(View itemView) {
                super(itemView);
                countView = itemView.findViewById(R.id.tv_reply_count);
            }

            public void bindCount() {
                if (rootMsg == null) {
                    if (rootDeleted) {
                        int count = replies == null ? 0 : replies.size();
                        countView.setText(getString(R.string.msg_reply_count_2, count));
                    } else {
                        countView.setText(null);
                    }
                } else {
                    countView.setText(getString(R.string.msg_reply_count_2, rootMsg.replyCount));
                }
            }
        }
    }

    /**
     * Set in onCreate to this activity; handlers and dialogs use it as their Context.
     */
    private Activity activity;
    private View watermarkView;
    private RecyclerView recyclerView;
    private boolean multiSelectMode;
    private View multiSelectBar;
    private View inputBoxContainer;
    private TextView titleView;
    private PopupWindow popupWindow;
    /**
     * Replies only, kept sorted by send time through addReplies; the adapter shows replies[i] at
     * position i + 2.
     */
    private final List<RecMessageItem> replies = new ArrayList<>();
    /**
     * Filled by collectPersons in loadDataFromDb; maps user id to participant detail for names,
     * avatars and avatar mentions.
     */
    private final Map<String, PersonDetail> personDetailMap = new HashMap<>();
    /**
     * Ids of checked messages. It is cleared when selectMessage starts a new selection and is left
     * as it is when the mode is exited.
     */
    private final Set<String> checkedMsgIds = new HashSet<>();
    private HashMap<String, String> nicknames;
    private Group group;
    private String mGroupId;
    private String replyRootMsgId;
    /**
     * Null until it is loaded from the cache or the network. It stays null if the server reports
     * the root as deleted, and becomes a SystemMsgEntity when the root is withdrawn.
     */
    private RecMessageItem rootMsg;
    /**
     * Mark blocks for the text being typed, set through the MarkBlockDataProvider callbacks and
     * attached to each sent reply.
     */
    private List<MarkBlock> markBlocks;
    private List<PersonDetail> personDetails;
    private Map<String, String> mentionNames;
    /**
     * Set only when the reply-list response has a rootMsg key whose value is JSON null.
     */
    private boolean rootDeleted;
    private AudioController voicePlayer;
    /**
     * Sensor helper for voice playback; it is registered when playback starts and unregistered in
     * onPause.
     */
    private AudioController.AudioSensorManager replyAdapterHelper;
    private int topMarginPx;
    private int systemWindowInsetTop;

    /**
     * Shares one message. Message tracing is offered only when the group is known and not
     * external. Multi-select mode is then exited.
     */
    private void forwardSingle(RecMessageItem msg) {
        boolean showMsgTrace = group != null && !group.isExtGroup();
        ActivityIntentTools.shareRecordMessageExt(this, msg, 0, group, showMsgTrace);
        multiSelectMode = false;
        refreshMultiSelectMode();
    }

    /**
     * The extras carry the group id and the root message id; onCreate reads them under the same
     * keys.
     */
    public static Intent newIntent(Context context, String groupId, String msgId) {
        Intent intent = new Intent(context, SubjectRepliesActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("replyRootMsgId", msgId);
        return intent;
    }

    /**
     * The top inset is stored for getSystemWindowInsetTop and added to 8dp of margin. Example: a
     * 24px status bar with topMarginPx of 21 gives the drag layout a top margin of 45px.
     */
    private WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
        systemWindowInsetTop = insets.getSystemWindowInsetTop();
        int topMargin = insets.getSystemWindowInsetTop() + topMarginPx;
        dragLayout.setTopMargin(topMargin);
        return insets;
    }

    /**
     * The watermark and data load wait for the enter animation, so list updates do not run during
     * it.
     */
    @Override
    protected void onEnterAnimationEnd() {
        WaterMarkUtil.setDefaultWatermark(this, watermarkView);
        loadInBackground();
    }

    @Override
    public void onCloseRequested() {
        super.onCloseRequested();
    }

    /**
     * Unregisters the sensor only; pausing the player is done in onPause.
     */
    private void stopPlayback() {
        replyAdapterHelper.unregisterSensor();
    }

    private void loadInBackground() {
        IMExecutors.getDbExecutor().execute(() -> loadDataFromDb());
    }

    /**
     * Runs on the database executor, and every view update is posted to the UI thread. Group,
     * nicknames and participants are loaded before the root, so rows bind with names. A root
     * missing from the cache sends the thread to the network from the start. Otherwise the root is
     * shown first, then cached reply ids are looked up; moreOut[0] receives the cursor for the
     * network request that continues after them.
     */
    private void loadDataFromDb() {
        group = XTMessageDataHelper.findGroup(mGroupId, null, false);
        nicknames = GroupNicknameStore.getNicknamesByGroupId(mGroupId);
        List<PersonDetail> persons = XTMessageDataHelper.loadPaticipant(mGroupId);
        mentionNames = MentionMarkHelper.collectPersons(mGroupId, persons, personDetailMap);

        rootMsg = MsgCacheItem.loadMsg(mGroupId, replyRootMsgId, true);
        // The input box depends on rootMsg, so its visibility is set only after the root lookup.
        runOnUiThread(() -> updateInputBoxVisibility());
        Logger.debug("jordan", "get rootReplyMsg from db done, isNull ? " + (rootMsg == null));
        if (rootMsg == null) {
            runOnUiThread(() -> fetchAllReplies());
        } else {
            runOnUiThread(this::notifyDataSetChanged);
            String[] moreOut = new String[1];
            List<String> msgIds = ReplyMsgStore.getMsgIdsByReplyRootMsgId(mGroupId, replyRootMsgId, moreOut);
            List<RecMessageItem> replies = MsgCacheItem.loadMsg(mGroupId, msgIds, true);
            Logger.debug("jordan", "get replyMsgs from db done, count = " + (replies == null ? 0 : replies.size()));
            runOnUiThread(() -> onRepliesLoaded(replies, moreOut));
        }
    }

    private void updateInputBoxVisibility() {
        int vis;
        if (rootMsg == null) {
            vis = View.GONE;
        } else if (rootMsg instanceof SystemMsgEntity && "withdrawMsg".equals(((SystemMsgEntity) rootMsg).sysType)) {
            vis = View.GONE;
        } else {
            vis = View.VISIBLE;
        }
        inputBoxContainer.setVisibility(vis);
    }

    /**
     * Cached replies are merged first and the network request follows; an empty cursor asks from
     * the beginning.
     */
    private void onRepliesLoaded(List<RecMessageItem> replies, String[] moreOut) {
        if (replies != null && replies.size() > 0) {
            addReplies(replies);
            notifyDataSetChanged();
        }
        fetchReplies(TextUtils.isEmpty(moreOut[0]) ? "" : moreOut[0]);
    }

    private void fetchAllReplies() {
        fetchReplies("");
    }

    @Override
    public void notifyDataSetChanged() {
        // Both notify helpers do nothing while the adapter is unset, which protects calls that run
        // before onCreate has attached it.
        if (recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    private void notifyItemChanged(int position) {
        if (recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyItemChanged(position);
        }
    }

    /**
     * True only when a group id is present and the loaded group is a multi group; this gates
     * avatar long-press mentions.
     */
    private boolean isSpecialGroup() {
        return !TextUtils.isEmpty(mGroupId) && group != null && group.groupType == Group.MULTI_GROUP;
    }

    /**
     * Targets the last row, which is the count row when there are no replies.
     */
    private void scrollToBottom() {
        if (recyclerView.getAdapter() != null) {
            recyclerView.scrollToPosition(recyclerView.getAdapter().getItemCount() - 1);
        }
    }

    private void scrollToTop() {
        recyclerView.smoothScrollToPosition(0);
        hideKeyboard();
    }

    /**
     * Only the root row tracks status here; ids of replies are ignored.
     */
    @Override
    public void updateMessageState(int status, String msgId) {
        if (rootMsg != null && TextUtils.equals(rootMsg.msgId, msgId)) {
            rootMsg.status = status;
            notifyItemChanged(0);
        }
    }

    /**
     * Copies voice playback state into the root so the voice holder shows progress on rebind.
     * Replies never host a voice holder, so other ids are ignored.
     */
    @Override
    public void updatePlayback(int voicePlayState, long voicePlayPos, long voiceDuration,
                               String msgId) {
        if (rootMsg != null && TextUtils.equals(rootMsg.msgId, msgId)) {
            rootMsg.status = voicePlayState;
            rootMsg.curPositionTime = voicePlayPos;
            rootMsg.durationTime = voiceDuration;
            notifyItemChanged(0);
        }
    }

    /**
     * Requests the replies after lastMsgId; "" asks for the first page. The response is parsed
     * twice: once into a message list and once as JSON for rootMsg, groupId and more. Pages are
     * cached on the database executor while the UI updates here. A failure only shows a toast and
     * stops paging.
     */
    private void fetchReplies(String lastMsgId) {
        NetworkManager.getInstance().send(new MsgReplyListRequest(mGroupId, replyRootMsgId, lastMsgId,
                new Response.ResponseCallback() {
                    @Override
                    protected void onFailure(NetworkException exception) {
                        Toast.makeText(activity, exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    protected void onSuccess(Object obj) {
                        handleSuccess((String) obj);
                    }

                    private void handleSuccess(String obj) {
                        List<RecMessageItem> msgs = SendMsgConverter.buildResponse(obj, false)
                                .getResult().messageList;
                        Logger.debug("jordan", "get reply msgs from network done"
                                + ", count = " + (msgs == null ? 0 : msgs.size()));
                        if (msgs != null && msgs.size() > 0) {
                            IMExecutors.getDbExecutor().execute(() -> cacheReplyList(msgs));
                        }
                        JSONObject reply = null;
                        boolean more = false;
                        if (obj != null) {
                            try {
                                reply = new JSONObject(obj);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Three cases: a rootMsg object replaces the root and caches it, a JSON
                        // null marks the root as deleted, and a missing key leaves both unchanged.
                        if (reply != null) {
                            JSONObject rootMsgObj = reply.optJSONObject("rootMsg");
                            String groupId = reply.optString("groupId");
                            more = reply.optBoolean("more");
                            if (rootMsgObj != null) {
                                RecMessageItem rootReplyMsg = SendMsgConverter.parseRecMessage(rootMsgObj);
                                if (rootReplyMsg != null) {
                                    // The root is stamped with the response's group id.
                                    rootReplyMsg.groupId = groupId;
                                    Logger.debug("jordan", "retrieve root msg from network done "
                                    );
                                    rootMsg = rootReplyMsg;
                                    IMExecutors.getDbExecutor().execute(() -> cacheSingleReply(rootReplyMsg));
                                }
                            } else if (reply.has("rootMsg") && reply.isNull("rootMsg")) {
                                rootDeleted = true;
                            }
                        }
                        if (msgs != null && msgs.size() > 0) {
                            addReplies(msgs);
                        }
                        // The input box is re-evaluated because a fetched root can make it appear
                        // and a deleted one keeps it hidden.
                        updateInputBoxVisibility();
                        notifyDataSetChanged();
                        // Paging: with more=true and a page ending in message X, the next request
                        // uses lastMsgId X. An empty page or a last message without an id ends the
                        // chain even if more is true.
                        if (more && msgs != null && msgs.size() > 0) {
                            RecMessageItem last = msgs.get(msgs.size() - 1);
                            if (last != null && !TextUtils.isEmpty(last.msgId)) {
                                fetchReplies(last.msgId);
                            }
                        }
                    }

                    private void cacheReplyList(List<RecMessageItem> msgs) {
                        Cache.cacheMessages(mGroupId, "", "", msgs,
                                "reply_msg_list");
                    }

                    private void cacheSingleReply(RecMessageItem rootReplyMsg) {
                        List<RecMessageItem> msgs = new ArrayList<>(1);
                        msgs.add(rootReplyMsg);
                        Cache.cacheMessages(mGroupId, "", "", msgs,
                                "reply_msg_list");
                    }
                }
        ));
    }

    /**
     * Hands the message id back to the caller as RESULT_OK data, then closes through the normal
     * cancel path.
     */
    public void locateMessage(RecMessageItem msg) {
        Intent intent = new Intent();
        intent.putExtra("go_back_to_msg_id", msg.msgId);
        setResult(Activity.RESULT_OK, intent);
        onClickCancel(null);
    }

    /**
     * Starts multi-select with only this item checked, if it can show a checkbox, and hides the
     * keyboard so the selection bar is visible.
     */
    public void selectMessage(RecMessageItem item) {
        multiSelectMode = true;
        checkedMsgIds.clear();
        if (MessageUtils.showCheckboxInMultiSelMode(item)) {
            checkedMsgIds.add(item.msgId);
        }
        refreshMultiSelectMode();
        if (keyboardVisible) {
            hideKeyboard();
        }
    }

    /**
     * Rebinding every row shows or hides the checkboxes; the bottom bar and the title follow the
     * mode.
     */
    private void refreshMultiSelectMode() {
        notifyDataSetChanged();
        multiSelectBar.setVisibility(multiSelectMode ? View.VISIBLE : View.GONE);
        titleView.setText(multiSelectMode ?
                R.string.chat_subject_multi_sel_mode : R.string.chat_subject);
    }

    /**
     * In multi-select mode it leaves that mode. With the keyboard open, it hides the keyboard and
     * finishes 100ms later. Otherwise it animates out at once.
     */
    public void onClickCancel(View v) {
        if (multiSelectMode) {
            multiSelectMode = false;
            refreshMultiSelectMode();
        } else if (keyboardVisible) {
            hideKeyboard();
            new Handler().postDelayed(this::animateOutAndFinish, 100);
        } else {
            animateOutAndFinish();
        }
    }

    /**
     * Guards: empty input, more than 2000 characters (which shows a toast) and a missing root all
     * send nothing. The reply is built from the root as type 2 text with the current mark blocks.
     * parseNotifyParamsByMarkBlocks resolves mention targets and then calls sendMessage.
     */
    private void onClickSend(View v) {
        if (TextUtils.isEmpty(inputEditText.getText())) {
            return;
        }
        CharSequence editable = inputEditText.getText();
        if (editable.length() > 2000) {
            Toast.makeText(this, R.string.single_text_cannot_exceed_2000_chars, Toast.LENGTH_SHORT).show();
            return;
        }
        if (rootMsg == null) {
            return;
        }
        SendMessageItem message = MessageItemFactory.createReplyItem(rootMsg, null);
        message.groupId = mGroupId;
        message.content = editable.toString();
        message.msgType = 2;
        message.markBlocks = markBlocks;
        SendMessageItem.parseNotifyParamsByMarkBlocks(message, mGroupId, false,
                this::sendMessage);
    }

    /**
     * The input is cleared and a loading dialog shown; onSendMsgEvent dismisses the dialog when
     * the ack for this group arrives.
     */
    private void sendMessage(SendMessageItem message) {
        SendMessageItem item = SendMessageItem.buildSendMessageItemParam(message, false, true);
        SendMsgManager.getInstance().sendMessage(item);
        inputEditText.setText("");
        LoadingDialogHelper.getInstance().showLoadingDelayed(activity, null, true, true);
    }

    /**
     * No collectable message gives a toast. If every checked id is collectable, they are saved
     * directly. Otherwise a confirm dialog offers to save only the collectable subset. Example: 3
     * checked with 2 collectable asks before saving 2.
     */
    private void onCollectionClick(View v) {
        List<RecMessageItem> collectionMsgs = getCheckedMsgs(CHECKED_COLLECTABLE);
        if (collectionMsgs.size() == 0) {
            Toast.makeText(activity, R.string.all_msg_cannot_collection, Toast.LENGTH_SHORT).show();
        } else if (collectionMsgs.size() == checkedMsgIds.size()) {
            saveToCollection(collectionMsgs);
            multiSelectMode = false;
            refreshMultiSelectMode();
        } else {
            DialogUtils.showConfirmDialog(activity,
                    "",
                    getString(R.string.part_of_merge_msg_cannot_collection),
                    ResourceUtils.getString2(R.string.cancel),
                    SubjectRepliesActivity::ignoreCollectionCancel,
                    getString(R.string.ext_577),
                    v1 -> onCollectionConfirmed(collectionMsgs, v1));
        }
    }

    /**
     * Cancel of the partial-collection dialog has nothing to undo.
     */
    private static void ignoreCollectionCancel(View v) {

    }

    private void onCollectionConfirmed(List<RecMessageItem> collectionMsgs, View v) {
        saveToCollection(collectionMsgs);
        multiSelectMode = false;
        refreshMultiSelectMode();
    }

    private void onCollectionSuccess() {
        Toast.makeText(activity, R.string.collection_succ, Toast.LENGTH_SHORT).show();
    }

    private void onCollectionSuccessSingle() {
        Toast.makeText(activity, R.string.collection_succ, Toast.LENGTH_SHORT).show();
    }

    /**
     * One message uses the single favourite call. Several are saved with the group's id, header
     * URL and name, and empty strings when the group is not loaded.
     */
    private void saveToCollection(List<RecMessageItem> msgs) {
        if (msgs.size() == 1) {
            FavoriteHelper.favoriteMessage(this,
                    msgs.get(0), SubjectRepliesActivity.this::onCollectionSuccessSingle);
        } else {
            String groupId = mGroupId;
            String groupUrl = group == null ? "" : group.headerUrl;
            String groupName = group == null ? "" : group.groupName;
            FavoriteHelper.favoriteMessages(this, msgs, groupId, groupUrl, groupName, SubjectRepliesActivity.this::onCollectionSuccess);
        }
    }

    /**
     * Nothing checked does nothing, and one message is shared directly. Two or more open the
     * forward-mode dialog with the list and the group; multi-select is not exited in this branch.
     */
    private void onForwardClick(View v) {
        List<RecMessageItem> checkedMsgs = getCheckedMsgs(CHECKED_ALL);
        if (checkedMsgs.size() == 0) {
            return;
        } else if (checkedMsgs.size() == 1) {
            forwardSingle(checkedMsgs.get(0));
        } else {
            MultiForwardModeDialog multiForward = new MultiForwardModeDialog();
            Bundle params = new Bundle();
            params.putSerializable("msgs", (Serializable) checkedMsgs);
            params.putSerializable("group", group);
            multiForward.setArguments(params);
            multiForward.show(getSupportFragmentManager(), "multi_forward_mode_df");
        }
    }

    private static void ignoreMergeCancel(View v) {

    }

    /**
     * Runs after the partial-merge confirmation. Zero mergeable messages give a toast, one is
     * forwarded alone, and several become a merged record.
     */
    private void mergeListMsgs(List<RecMessageItem> mergeMsgs, View v) {
        if (mergeMsgs.size() == 0) {
            ToastUtils2.showToast(this, getString(R.string.all_msg_cannot_merge));
        } else if (mergeMsgs.size() == 1) {
            forwardSingle(mergeMsgs.get(0));
        } else {
            ActivityIntentTools.forwardMergedRecords(activity, mergeMsgs, group, REQ_CODE_MERGE_MSG);
        }
    }

    /**
     * When some checked messages cannot merge, the user confirms before only the mergeable ones
     * are used; otherwise all of them are forwarded as one merged record.
     */
    public void mergeForward() {
        List<RecMessageItem> checkedMsgs = getCheckedMsgs(CHECKED_ALL);
        List<RecMessageItem> mergeMsgs = getCheckedMsgs(CHECKED_MERGEABLE);
        if (mergeMsgs.size() < checkedMsgs.size()) {
            DialogUtils.showConfirmDialog(activity,
                    "",
                    getString(R.string.part_of_merge_msg_cannot_merge),
                    ResourceUtils.getString2(R.string.cancel),
                    SubjectRepliesActivity::ignoreMergeCancel,
                    getString(R.string.ext_498),
                    v1 -> mergeListMsgs(mergeMsgs, v1));
        } else {
            ActivityIntentTools.forwardMergedRecords(activity, mergeMsgs, group, REQ_CODE_MERGE_MSG);
        }
    }

    /**
     * Walks the root and then the replies in display order and keeps checked messages that pass
     * the filter, so results follow list order rather than the order of checking.
     */
    private List<RecMessageItem> getCheckedMsgs(int filter) {
        List<RecMessageItem> msgs = new ArrayList<>();
        List<RecMessageItem> temp = new ArrayList<>();
        if (rootMsg != null) {
            temp.add(rootMsg);
        }
        if (replies != null) {
            temp.addAll(replies);
        }
        for (int i = 0; i < temp.size(); ++i) {
            RecMessageItem msg = temp.get(i);
            if (msg == null) {
                continue;
            }
            if (!checkedMsgIds.contains(msg.msgId)) {
                continue;
            }
            if (filter == CHECKED_COLLECTABLE) {
                if (!MessageUtils.isCanCollection(msg)
                        || !MessageItemFactory.isDisplayableMessage(msg, true)) {
                    continue;
                }
            } else if (filter == CHECKED_ALL) {
                // nothing
            } else if (filter == CHECKED_MERGEABLE) {
                if (!MessageItemFactory.isDisplayableMessage(msg, false)) {
                    continue;
                }
            } else {
                continue;
            }
            msgs.add(msg);
        }
        return msgs;
    }

    /**
     * New messages are merged into replies and the whole list is re-sorted, so replies from the
     * cache, the network, events and send acks end up in one order.
     */
    private void addReplies(List<RecMessageItem> msgs) {
        ChatAdapterWrapper.mergeMessages(replies, msgs, 0);
        Collections.sort(replies, SubjectRepliesActivity::compareBySendTime);
    }

    /**
     * Back closes an open popup first, then leaves multi-select mode, and only then exits.
     */
    @Override
    public void onBackPressed() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else if (multiSelectMode) {
            multiSelectMode = false;
            refreshMultiSelectMode();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Compares sendTime as strings. A null message or a null time counts as "" and sorts first.
     */
    private static int compareBySendTime(RecMessageItem o1, RecMessageItem o2) {
        String t1 = o1 == null || o1.sendTime == null ? "" : o1.sendTime;
        String t2 = o2 == null || o2.sendTime == null ? "" : o2.sendTime;
        return t1.compareTo(t2);
    }

    /**
     * Hides the keyboard on any list touch and returns false so the list still scrolls.
     */
    private boolean onListTouch(View v, MotionEvent e) {
        hideKeyboard();
        return false;
    }

    /**
     * The popup is kept so that back can dismiss it before doing anything else.
     */
    @Override
    public void onPopupShown(PopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

    /**
     * Only type 23 messages are handled. Their image mark blocks become a gallery in order, and
     * the index of the tapped file id is the start page. Example: blocks [text, image A, image B]
     * with fileId B give two images starting at index 1. An unmatched or null id starts at 0.
     */
    public void openImageViewer(RecMessageItem msg, String fileId) {
        if (msg.msgType == 23) {
            TextMsgEntity msgEntity = new TextMsgEntity(msg);
            if (msgEntity.markBlocks == null) {
                return;
            }
            ArrayList<ImageInfo> imageList = new ArrayList<>();
            int index = 0;
            for (int i = 0; i < msgEntity.markBlocks.size(); ++i) {
                MarkBlock markBlock = msgEntity.markBlocks.get(i);
                if ("image".equals(markBlock.getType())) {
                    ImageInfo imageItem = new ImageInfo();
                    imageItem.idOnServer = markBlock.getData();
                    imageItem.fileId = markBlock.getData();
                    imageItem.ext = "jpg";
                    imageItem.setGroupId(mGroupId);
                    imageItem.fromServer = 1;
                    imageList.add(imageItem);
                    if (fileId != null) {
                        // getData is the fileId...
                        if (fileId.equals(markBlock.getData())) {
                            index = imageList.size() - 1;
                        }
                    }
                }
            }
            boolean showColleagueButton = group != null && !group.isExtGroup();
            MultiImagesFrameActivity.launchWithGroup(
                    activity, "", imageList, index,
                    showColleagueButton, mGroupId);
        }
    }

    /**
     * Wraps the name and id in a one-element contact list so the shared helper can insert the
     * mention at the cursor.
     */
    private void mentionPerson(String name, String wbUserId) {
        PersonDetail p = new PersonDetail();
        p.wbUserId = wbUserId;
        p.name = name;
        List<PersonDetail> atContacts = new ArrayList<>(1);
        atContacts.add(p);
        MentionMarkHelper.insertAtContacts(inputEditText,
                this, atContacts);
    }

    /**
     * Requires the loaded group, whose type and link-space flag shape the profile screen.
     */
    public void openChat(String userId, PersonDetail person) {
        if (group != null) {
            ChatActivity.openUserInfo(this, userId, person,
                    group.groupType, group.isLinkSpaceGroup());
        }
    }

    /**
     * Keeps the newest reply in view above the keyboard.
     */
    @Override
    protected void onKeyboardShown() {
        super.onKeyboardShown();
        if (recyclerView.getAdapter() != null) {
            recyclerView.scrollToPosition(recyclerView.getAdapter().getItemCount() - 1);
        }
    }

    /**
     * Always an empty list; the helper gets this thread's messages from nowhere here.
     */
    @Override
    public List<RecMessageItem> getMessages() {
        return new ArrayList<>(0);
    }

    @Override
    public List<PersonDetail> getAtContacts() {
        return personDetails;
    }

    @Override
    public void setAtContacts(List<PersonDetail> selectEdPerson) {
        personDetails = selectEdPerson;
    }

    @Override
    public List<MarkBlock> getMarkBlocks() {
        return markBlocks;
    }

    @Override
    public void setMarkBlocks(List<MarkBlock> markBlocks) {
        this.markBlocks = markBlocks;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public String getGroupId() {
        return mGroupId;
    }

    @Override
    public String getPublicId() {
        // Always null here.
        return null;
    }

    @Override
    public boolean isAtAllEnabled() {
        // @all is allowed when the user manages the group or the group does not restrict it to
        // managers; unknown groups disallow it.
        return group != null && (group.isGroupManagerIsMe() || !group.isOnlyManagerCanAtAll());
    }

    @Override
    public Map<String, String> getNameToUserIdMap() {
        return mentionNames;
    }

    @Override
    public int getSystemWindowInsetTop() {
        return systemWindowInsetTop;
    }

    @Override
    public Resources getResources() {
        return super.getResources();
    }

    /**
     * The sensor is registered only while voice plays; onPause unregisters it.
     */
    @Override
    public void onVoicePlayStart() {
        replyAdapterHelper.registerSensor();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_subject_replies;
    }

    @Override
    protected int getScrollViewId() {
        return R.id.recycler_view;
    }

    @Override
    public void dismissWithAnimation() {
        super.dismissWithAnimation();
    }

    @Override
    protected void onPrepareExit() {
        hideKeyboard();
    }

    /**
     * After the member picker returns, the contacts are inserted on RESULT_OK with data. The
     * keyboard is reopened 50ms later even if the picker was cancelled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CODE_AT) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                MentionMarkHelper.insertReplyAtContacts(inputEditText, this, data);
            }
            inputEditText.postDelayed(this::showKeyboard, 50);
        }
    }

    /**
     * Views and listeners are set up here, but data loading waits for onEnterAnimationEnd; the
     * intent extras are read at the end, before any load can start.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        topMarginPx = DensityUtils.dip2px(this, 8.0F);
        voicePlayer = new AudioController();
        voicePlayer.setHost(this);
        replyAdapterHelper = new AudioController.AudioSensorManager(activity, voicePlayer);
        replyAdapterHelper.init();
        // Insets drive the drag layout's top margin and feed getSystemWindowInsetTop.
        ViewCompat.setOnApplyWindowInsetsListener(dragLayout, this::applyWindowInsets);

        findViewById(R.id.chat_bottom_ll_tab).setVisibility(View.GONE);
        findViewById(R.id.delete_msg).setVisibility(View.GONE);
        inputEditText = findViewById(R.id.chat_bottom_edit_input);
        expressionButton = findViewById(R.id.chat_bottom_btn_face_2);
        recyclerView = findViewById(R.id.recycler_view);
        multiSelectBar = findViewById(R.id.msg_more_bottom);
        View collectionBtn = findViewById(R.id.collection_msg);
        View mergeBtn = findViewById(R.id.merge_msg);
        View sendBtn = findViewById(R.id.chat_bottom_btn_send);
        inputBoxContainer = findViewById(R.id.input_box_container);
        watermarkView = findViewById(R.id.ll_watermark);
        View titleBar = findViewById(R.id.fl_title_bar);
        titleView = findViewById(R.id.tv_title);

        expressionButton.setOnClickListener(this::onClickExpr);
        collectionBtn.setOnClickListener(v -> onCollectionClick(v));
        mergeBtn.setOnClickListener(v -> onForwardClick(v));
        sendBtn.setOnClickListener(v -> onClickSend(v));
        DoubleClickListener doubleClickListener = new DoubleClickListener();
        doubleClickListener.setDoubleClickCallback(() -> scrollToTop());
        titleBar.setOnTouchListener(doubleClickListener);

        expressionButton.setVisibility(View.VISIBLE);
        findViewById(R.id.chat_bottom_btn_face_2_divider).setVisibility(View.VISIBLE);
        View enterBigInput = findViewById(R.id.fl_enter_big_input);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) enterBigInput.getLayoutParams();
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        enterBigInput.setLayoutParams(lp);

        // drag
        dragLayout.addTouchExcludeView(inputEditText);
        dragLayout.addTouchExcludeView(sendBtn);

        // list
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(new ReplyListAdapter());
        recyclerView.setOnTouchListener(this::onListTouch);

        // input
        inputEditText.setHint(R.string.enter_reply_content);
        // Keeps markBlocks in step with edits to the input.
        MentionMarkHelper.bindMarkBlockWatcher(inputEditText, this);
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                sendBtn.setEnabled(s.length() > 0);
                // Checks that a single character was added and that it is "@" at the insert point.
                // Example: typing "@" after "hi " gives start 3 and count 1, which opens the
                // picker. Only multi groups open it.
                if (count == 1 && s.toString().substring(start).startsWith("@")) {
                    if (SubjectRepliesActivity.this.group != null
                            && SubjectRepliesActivity.this.group.groupType == Group.MULTI_GROUP) {
                        Intent intent = AtMemberActivity.createIntent(activity, mGroupId);
                        intent.putExtra("isEnterAtByHand", true);
                        startActivityForResult(intent, REQ_CODE_AT);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Converts smiley codes in the edited text to images.
                ExprUtils.addSmileys(activity, s, null);
            }
        });

        // Unregistered in onDestroy; the subscribers below all run on the main thread.
        EventBus.getDefault().register(this);

        Intent intent = getIntent();
        mGroupId = intent.getStringExtra("groupId");
        replyRootMsgId = intent.getStringExtra("replyRootMsgId");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        voicePlayer.release();
    }

    /**
     * Applies a single reaction change to a message shown in this thread. Events for other groups
     * or unknown ids are dropped. "add" inserts the reaction only if an equal one is not already
     * present, "del" removes one equal entry, and a "replyCount" key updates the count. Only the
     * changed row is rebound.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageChangeDirectPushEvent(ReceiveQuickExprEvent event) {
        Logger.info("yzj-im", "SubjectRepliesActivity onMessageChangeDirectPushEvent, event = " + event);
        if (event.quickExpr == null) {
            return;
        }
        MessageChangeInfo change = event.quickExpr;
        if (TextUtils.isEmpty(change.msgId)) {
            return;
        }
        boolean changeForCurGroup = change.groupId != null && change.groupId.equals(mGroupId);
        if (!changeForCurGroup) {
            return;
        }
        int[] outPosition = new int[1];
        RecMessageItem msg = findMsgById(change.msgId, outPosition);
        if (msg == null) {
            return;
        }
        if ("quickExpr".equals(change.dataKey) && change.quickExpr != null) {
            if (msg.quickExprs == null) {
                msg.quickExprs = new ArrayList<>();
            }
            MsgQuickExpr opItem = new MsgQuickExpr(change.quickExpr.expr, change.quickExpr.personId);
            if ("add".equals(change.quickExpr.action)) {
                if (!msg.quickExprs.contains(opItem)) {
                    msg.quickExprs.add(opItem);
                }
            } else if ("del".equals(change.quickExpr.action)) {
                msg.quickExprs.remove(opItem);
            }
        } else if ("replyCount".equals(change.dataKey)) {
            msg.replyCount = change.replyCount;
        }
        notifyItemChanged(outPosition[0]);
    }

    /**
     * Returns the message with that id and writes its row through outPosition: 0 for the root, i +
     * 2 for replies[i], or -1 with a null result when it is not found.
     */
    private RecMessageItem findMsgById(String msgId, int[] outPosition) {
        RecMessageItem msg = null;
        int position = -1;
        if (rootMsg != null && msgId.equals(rootMsg.msgId)) {
            msg = rootMsg;
            position = 0;
        } else {
            if (replies != null) {
                for (int i = 0; i < replies.size(); ++i) {
                    RecMessageItem reply = replies.get(i);
                    if (reply != null && msgId.equals(reply.msgId)) {
                        msg = reply;
                        position = 2 + i;
                        break;
                    }
                }
            }
        }
        if (outPosition != null && outPosition.length > 0) {
            outPosition[0] = position;
        }
        return msg;
    }

    /**
     * Replaces a message's reactions and reply count as a whole, instead of applying one change,
     * then rebinds that row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCompensateWholeMsgChgEvent(CompensateWholeMsgChgEvent event) {
        Logger.info("yzj-im", "SubjectRepliesActivity onCompensateWholeMsgChgEvent, event = " + event);
        if (TextUtils.isEmpty(event.msgId)) {
            return;
        }
        boolean changeForCurGroup = event.groupId != null && event.groupId.equals(mGroupId);
        if (!changeForCurGroup) {
            return;
        }
        int[] outPosition = new int[1];
        RecMessageItem msg = findMsgById(event.msgId, outPosition);
        if (msg == null) {
            return;
        }
        if (msg.quickExprs == null) {
            msg.quickExprs = new ArrayList<>();
        }
        msg.quickExprs.clear();
        msg.quickExprs.addAll(event.msgQuickExprs);
        msg.replyCount = event.replyCount;
        notifyItemChanged(outPosition[0]);
    }

    /**
     * A withdrawn root is replaced by its system message, which shows the withdrawn notice and
     * hides the input box. A withdrawn reply is removed by equality and the whole list redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgWithdrawnEvent(SystemMsgEvent event) {
        if (event.systemMsg == null || event.systemMsg.msgId == null) {
            return;
        }
        if (rootMsg != null && event.systemMsg.msgId.equals(rootMsg.msgId)) {
            rootMsg = event.systemMsg;
            notifyItemChanged(0);
            updateInputBoxVisibility();
        } else if (replies.remove(event.systemMsg)) {
            notifyDataSetChanged();
        }
    }

    /**
     * Keeps only messages whose replyRootMsgId is this thread's root.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewMsgEvent(RecMessageListEvent event) {
        Logger.verbose("yzj-im", "SubjectRepliesActivity onNewMsgEvent");
        if (replyRootMsgId == null || event.recMessages == null) {
            Logger.verbose("yzj-im", "SubjectRepliesActivity onNewMsgEvent, return 1");
            return;
        }
        List<RecMessageItem> hits = new ArrayList<>();
        for (RecMessageItem msg : event.recMessages) {
            if (msg != null && replyRootMsgId.equals(msg.replyRootMsgId)) {
                hits.add(msg);
            }
        }
        Logger.verbose("yzj-im", "SubjectRepliesActivity onNewMsgEvent, hits.size = " + hits.size());
        if (hits.size() > 0) {
            addReplies(hits);
            // Whether the list was at the bottom is read before notifying. The scroll is posted so
            // it runs after the new rows are laid out, and it happens only if the user was already
            // at the bottom.
            boolean atBottom = !recyclerView.canScrollVertically(1);
            notifyDataSetChanged();
            if (atBottom) {
                recyclerView.post(() -> scrollToBottom());
            }
        }
    }

    /**
     * Handles acks for this group only. The loading dialog is dismissed and a failed send shows
     * its error. A successful reply is converted, added when it belongs to this thread, and
     * scrolled into view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSendMsgEvent(MessageWrapper messageWrapper) {
        Logger.verbose("yzj-im", "SubjectRepliesActivity onSendMsgEvent");
        if (messageWrapper.getMessage() == null) {
            return;
        }
        SendAck ack = messageWrapper.getMessage();
        SendMessageItem item = ack.getSendMessageItem();
        if (!TextUtils.equals(item.groupId, mGroupId)) {
            return;
        }
        LoadingDialogHelper.getInstance().dismissLoading();
        if (!ack.isOk()) {
            Toast.makeText(activity, ack.getError(), Toast.LENGTH_SHORT).show();
            return;
        }
        RecMessageItem replyItem = item.changeToRec(ack);
        if (replyItem != null && replyRootMsgId.equals(replyItem.replyRootMsgId)) {
            addReply(replyItem);
            notifyDataSetChanged();
            if (recyclerView.getAdapter() != null) {
                recyclerView.scrollToPosition(recyclerView.getAdapter().getItemCount() - 1);
            }
        }
    }

    /**
     * Wraps one reply so it takes the same merge-and-sort path as a batch.
     */
    private void addReply(RecMessageItem replyItem) {
        List<RecMessageItem> msgs = new ArrayList<>(1);
        msgs.add(replyItem);
        addReplies(msgs);
    }

    /**
     * Pauses voice that is playing and unregisters the sensor, so playback and proximity handling
     * do not continue in the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (voicePlayer.isPlaying()) {
            voicePlayer.onPause();
        }
        stopPlayback();
    }
}
