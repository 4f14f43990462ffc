/*
 * Turns raw chat messages into entities and keeps them in mMessages, sorted by send time. It draws
 * them through a ChatAdapter that picks a provider by entity class. Local pages arrive through
 * setMessages, server pages through onFetchSuccess, and single messages through addMessage or
 * replaceItem. Every path merges by msgId and ends in onListChanged, which re-sorts the list,
 * resets timeAnchor and redraws. Scrolling updates lastTimeShown and the new-message badge and, at
 * the top, asks for an older page, guarded by loadingMore. The MsgViewContext is shared with every
 * provider and carries the group, the multi-select mode and its chosen messages.
 */
package com.galvonex.im.chat.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dornemex.eas.eclite.cache.MsgCacheItem;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.helper.MessageUtils;
import com.galvonex.common.util.DateUtils;
import com.galvonex.im.chat.adapter.action.AudioController;
import com.galvonex.imsdk.util.IMExecutors;
import com.melvenix.android.dao.ReadMsgTaskManager;
import com.melvenix.android.data.StartupSettings;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.galvonex.im.chat.adapter.action.ChatMsgClickHub;
import com.galvonex.im.chat.adapter.data.MsgViewContext;
import com.galvonex.im.chat.adapter.provider.a.YZJCallMsgProvider;
import com.galvonex.im.chat.adapter.provider.msgtype.AdaptiveCardMsgProvider;
import com.galvonex.im.chat.adapter.provider.msgtype.AppShareMsgProvider;
import com.galvonex.im.chat.adapter.provider.CharExprMsgProvider;
import com.galvonex.im.chat.adapter.provider.msgtype.FileMsgProvider;
import com.galvonex.im.chat.adapter.provider.msgtype.ImageMsgProvider;
import com.galvonex.im.chat.adapter.provider.msgtype.ImageTextMsgProvider;
import com.galvonex.im.chat.adapter.provider.msgtype.JrmfRpMsgProvider;
import com.galvonex.im.chat.adapter.provider.msgtype.MergeMsgProvider;
import com.galvonex.im.chat.adapter.provider.msgtype.MiniProgramMsgProvider;
import com.galvonex.im.chat.adapter.provider.msgtype.MultiImageTextMsgProvider;
import com.galvonex.im.chat.adapter.provider.msgtype.RedPacketMsgProvider;
import com.galvonex.im.chat.adapter.provider.msgtype.SmartDocumentMsgProvider;
import com.galvonex.im.chat.adapter.provider.msgtype.SystemMsgProvider;
import com.galvonex.im.chat.adapter.provider.msgtype.TextLinkMsgProvider;
import com.galvonex.im.chat.adapter.provider.msgtype.TextMsgProvider;
import com.galvonex.im.chat.adapter.provider.msgtype.TracelessMsgProvider;
import com.galvonex.im.chat.adapter.provider.msgtype.UnKnowMsgProvider;
import com.galvonex.im.chat.adapter.provider.msgtype.VideoMsgProvider;
import com.galvonex.im.chat.adapter.provider.msgtype.card.BusinessCardMsgProvider;
import com.galvonex.im.chat.adapter.provider.msgtype.reply.ReplyImageMsgProvider;
import com.galvonex.im.chat.adapter.provider.msgtype.reply.ReplyLinkMsgProvider;
import com.galvonex.im.chat.adapter.provider.msgtype.voice.VoiceMsgProvider;
import com.galvonex.im.chat.entity.AdaptiveCardMsgEntity;
import com.galvonex.im.chat.entity.AppShareMsgEntity;
import com.galvonex.im.chat.entity.CharExprMsgEntity;
import com.galvonex.im.chat.entity.EventMsgEntity;
import com.galvonex.im.chat.entity.FileMsgEntity;
import com.galvonex.im.chat.entity.ImageMsgEntity;
import com.galvonex.im.chat.entity.ImageTextMsgEntity;
import com.galvonex.im.chat.entity.JrmfRpMsgEntity;
import com.galvonex.im.chat.entity.MergeMsgEntitiy;
import com.galvonex.im.chat.entity.MiniProgramMsgEntity;
import com.galvonex.im.chat.entity.MultiImageTextMsgEntitiy;
import com.galvonex.im.chat.entity.RedPacketMsgEntity;
import com.galvonex.im.chat.entity.SmartDocumentEntity;
import com.galvonex.im.chat.entity.SystemMsgEntity;
import com.galvonex.im.chat.entity.TextLinkMsgEntity;
import com.galvonex.im.chat.entity.TextMsgEntity;
import com.galvonex.im.chat.entity.TracelessMsgEntity;
import com.galvonex.im.chat.entity.UnKnowMsgEntitiy;
import com.galvonex.im.chat.entity.VideoMsgEntity;
import com.galvonex.im.chat.entity.YZJCallMsgEntity;
import com.galvonex.im.chat.entity.appShareMsg.BusinessCardMsgEntity;
import com.galvonex.im.chat.entity.replyMsg.ReplyImageMsgEntity;
import com.galvonex.im.chat.entity.replyMsg.ReplyLinkMsgEntity;
import com.galvonex.im.chat.entity.voice.VoiceMsgEntity;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.im.fetch.FetchMsgManager;
import com.jgxxjs.yzj.R;
import com.galvonex.domain.PersonBrief;
import com.melvenix.android.ui.view.LoadingHeader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The chat screen's message list: owns the RecyclerView, the ChatAdapter with one provider per
 * message entity, the click hub, the voice player and the shared MsgViewContext. Messages are kept
 * in send-time order as entities (MessageUtils.transMsg); pages fetched through the activity's
 * FetchMsgManager are merged in by msgId. It also keeps the multi-select choice, the send time of
 * the oldest loaded message (timeAnchor) and of the topmost shown one (lastTimeShown).
 */
public class ChatAdapterWrapper implements AudioController.AudioHost {

    /**
     * Called after every change to the multi-select choice, with the live selection list.
     */
    public interface SelectionChangeListener {
        void onSelectionChanged(List<RecMessageItem> selectedMessages);
    }

    /**
     * Messages per local load.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Given to the ChatAdapter as its data, so a change here shows only after a notify call. It is
     * kept oldest first, with the newest message at the last index.
     */
    public final List<RecMessageItem> mMessages = new ArrayList<>();
    public RecyclerView recyclerView;
    /**
     * Send time of the oldest loaded message; null while nothing is loaded.
     */
    public String timeAnchor;
    /**
     * Send time of the topmost message on screen; null before the list is first shown.
     */
    public String lastTimeShown;
    /**
     * The voice player; voice rows get it as their listener and it reports back through the
     * AudioHost methods below.
     */
    public final AudioController messageEventBus = new AudioController();
    /**
     * True while an older page is being fetched. fetchJumpTarget sets it, and the BIZ_PREV_PAGE
     * reply in onFetchSuccess clears it.
     */
    public final AtomicBoolean loadingMore = new AtomicBoolean(false);
    /**
     * Integer.MIN_VALUE until the newest message has been shown; MsgProvider then sets it to 0
     * and calls onReachLatestMessage.
     */
    public int latestMessageState = Integer.MIN_VALUE;

    private final ChatActivity activity;
    /**
     * Not final, because setGroupId may replace it; the voice host and the read-position saving
     * use the current value.
     */
    private String groupId;
    private final String publicId;
    private final String extraSource;
    private final boolean isCreate;
    private boolean publicFlag;
    private final MsgViewContext viewContext;
    private final ChatAdapter adapter;
    private final ChatMsgClickHub clickHub;
    private final LinearLayoutManager layoutManager;
    private final ChatItemDecoration itemDecoration = new ChatItemDecoration();
    private final LoadingHeader loadingHeader;
    private SelectionChangeListener selectionListener;

    public ChatAdapterWrapper(ChatActivity activity, String groupId, String publicId, String userId,
                              PersonDetail personDetail, Group group, boolean isCreate, String extraSource) {
        this.activity = activity;
        this.groupId = groupId;
        this.publicId = publicId;
        this.isCreate = isCreate;
        this.extraSource = extraSource;
        // A chat counts as a public account's whenever a publicId is given; setPublicFlag can
        // change this later.
        this.publicFlag = !TextUtils.isEmpty(publicId);
        viewContext = new MsgViewContext(groupId, group, publicId, userId, personDetail);
        // Starts empty; it holds the multi-select choice.
        viewContext.messageList = new ArrayList<>();
        loadingHeader = new LoadingHeader(activity);

        recyclerView = activity.findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(itemDecoration);
        // The adapter gets mMessages itself, not a copy, so later edits to the list reach it.
        adapter = new ChatAdapter(mMessages);
        adapter.setDataSource(viewContext);
        // The click hub must exist before registerProviders, which reads the listeners of its
        // handlers.
        clickHub = new ChatMsgClickHub(activity, this, viewContext, recyclerView);
        registerProviders();
        viewContext.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                // Only in multi-select mode, and only for views tagged with a message, does a tap
                // toggle the choice; otherwise the tap is ignored here.
                if (viewContext.selected && tag instanceof RecMessageItem) {
                    toggleSelection((RecMessageItem) tag);
                }
            }
        };
        viewContext.longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Object tag = v.getTag();
                // Returning false in multi-select mode, or for a view with no message tag, leaves
                // the long press unhandled, so no bubble menu appears.
                if (viewContext.selected || !(tag instanceof RecMessageItem)) {
                    return false;
                }
                RecMessageItem item = (RecMessageItem) tag;
                clickHub.showBubbleMenu(item, viewContext.group, false, false,
                        mMessages.indexOf(item), v);
                return true;
            }
        };
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                // dy is negative while the list scrolls toward older messages.
                onVisibleRangeChanged(dy);
            }
        });
        // Lets the audio controller call back into this wrapper for the activity, the ids, the
        // list and the playback updates.
        messageEventBus.setHost(this);
    }

    /**
     * Registers one provider per entity class, and the adapter chooses among them by the class of
     * the entity MessageUtils.transMsg produced. Most providers get a listener from one of the
     * click hub's handlers, while voice rows get the audio controller.
     */
    private void registerProviders() {
        Activity a = activity;
        adapter.registerProvider(SystemMsgEntity.class, new SystemMsgProvider(a, clickHub.systemClickHandler.clickListener));
        adapter.registerProvider(YZJCallMsgEntity.class, new YZJCallMsgProvider(a, clickHub.voiceClickHandler.actionListener));
        adapter.registerProvider(ReplyLinkMsgEntity.class, new ReplyLinkMsgProvider(a, clickHub.voiceClickHandler.actionListener));
        adapter.registerProvider(ReplyImageMsgEntity.class, new ReplyImageMsgProvider(a, clickHub.voiceClickHandler.actionListener));
        adapter.registerProvider(CharExprMsgEntity.class, new CharExprMsgProvider(a));
        adapter.registerProvider(AdaptiveCardMsgEntity.class, new AdaptiveCardMsgProvider(a, clickHub.voiceClickHandler.actionListener));
        adapter.registerProvider(TextMsgEntity.class, new TextMsgProvider(a, clickHub.voiceClickHandler.actionListener));
        adapter.registerProvider(VoiceMsgEntity.class, new VoiceMsgProvider(a, messageEventBus));
        adapter.registerProvider(VideoMsgEntity.class, new VideoMsgProvider(a, clickHub.dataHandler.clickListener));
        adapter.registerProvider(ImageMsgEntity.class, new ImageMsgProvider(a, clickHub.imageClickHandler.clickListener));
        adapter.registerProvider(FileMsgEntity.class, new FileMsgProvider(a, clickHub.fileClickHandler.clickListener));
        adapter.registerProvider(TextLinkMsgEntity.class, new TextLinkMsgProvider(a, clickHub.tagClickHandler.clickListener));
        adapter.registerProvider(MultiImageTextMsgEntitiy.class, new MultiImageTextMsgProvider(a, clickHub.urlClickHandler.clickListener));
        adapter.registerProvider(ImageTextMsgEntity.class, new ImageTextMsgProvider(a, clickHub.urlClickHandler.clickListener));
        adapter.registerProvider(BusinessCardMsgEntity.class, new BusinessCardMsgProvider(a, clickHub.contactClickHandler.listener));
        adapter.registerProvider(AppShareMsgEntity.class, new AppShareMsgProvider(a, clickHub.adapterClickHandler.listener));
        adapter.registerProvider(MergeMsgEntitiy.class, new MergeMsgProvider(a, clickHub.mergeClickHandler.clickListener));
        adapter.registerProvider(RedPacketMsgEntity.class, new RedPacketMsgProvider(a, clickHub.redPacketClickHandler.clickListener));
        adapter.registerProvider(JrmfRpMsgEntity.class, new JrmfRpMsgProvider(a, clickHub.jrmfClickHandler));
        adapter.registerProvider(TracelessMsgEntity.class, new TracelessMsgProvider(a, clickHub.cardClickHandler.touchListener));
        adapter.registerProvider(SmartDocumentEntity.class, new SmartDocumentMsgProvider(a, clickHub.smartDocClickHandler.clickListener));
        adapter.registerProvider(MiniProgramMsgEntity.class, new MiniProgramMsgProvider(a, clickHub.miniProgramClickHandler));
        adapter.registerProvider(UnKnowMsgEntitiy.class, new UnKnowMsgProvider(a, clickHub.textClickHandler.clickListener));
        // Event messages (type 9) show only their time row, which any centred provider draws.
        adapter.registerProvider(EventMsgEntity.class, new UnKnowMsgProvider(a, clickHub.textClickHandler.clickListener));
    }

    // ---------------------------------------------------------------- list content

    private static RecMessageItem toEntity(RecMessageItem item) {
        // Every stored message passes through here, so mMessages holds entity subclasses that the
        // registered providers can match.
        return MessageUtils.transMsg(item);
    }

    /**
     * Compares send times as text, which follows time order for timestamps written in one
     * fixed-width format. A null time counts as the empty string and sorts first. Collections.sort
     * is stable, so messages with equal times keep their order.
     */
    private static final Comparator<RecMessageItem> BY_SEND_TIME = new Comparator<RecMessageItem>() {
        @Override
        public int compare(RecMessageItem l, RecMessageItem r) {
            String a = l.sendTime == null ? "" : l.sendTime;
            String b = r.sendTime == null ? "" : r.sendTime;
            return a.compareTo(b);
        }
    };

    /**
     * Merges incoming messages into target by msgId: a message already there is replaced in place,
     * the others are appended (direction 0) or put in front (any other direction) in their own
     * order. Null messages are skipped.
     */
    public static void mergeMessages(List<RecMessageItem> target, List<RecMessageItem> incoming, int direction) {
        // If either list is null, target is left unchanged.
        if (target == null || incoming == null) {
            return;
        }
        List<RecMessageItem> added = new ArrayList<>();
        for (RecMessageItem item : incoming) {
            if (item == null) {
                continue;
            }
            // The lookup searches target only; a message with an empty msgId never matches and is
            // always added.
            int index = indexOf(target, item.msgId);
            if (index >= 0) {
                target.set(index, item);
            } else {
                added.add(item);
            }
        }
        // Example: target [A, B] and incoming [B2, C, D], where B2 has B's id. B2 replaces B, then
        // direction 0 gives [A, B2, C, D] and direction 1 gives [C, D, A, B2].
        if (direction == 0) {
            target.addAll(added);
        } else {
            target.addAll(0, added);
        }
    }

    /**
     * Linear search by msgId; an empty id gives -1 without scanning.
     */
    private static int indexOf(List<RecMessageItem> list, String msgId) {
        if (TextUtils.isEmpty(msgId)) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) != null && TextUtils.equals(list.get(i).msgId, msgId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Drops nulls and converts each message to its entity, returning a new list even for null
     * input.
     */
    private List<RecMessageItem> toEntities(List<RecMessageItem> items) {
        List<RecMessageItem> entities = new ArrayList<>();
        if (items != null) {
            for (RecMessageItem item : items) {
                if (item != null) {
                    entities.add(toEntity(item));
                }
            }
        }
        return entities;
    }

    /**
     * Every list change ends here. It restores send-time order, which appending or prepending may
     * break, and recomputes timeAnchor from the oldest message.
     */
    private void onListChanged() {
        Collections.sort(mMessages, BY_SEND_TIME);
        timeAnchor = mMessages.isEmpty() ? null : mMessages.get(0).sendTime;
        // Shared files from a background task are merged on the UI thread; the rows are redrawn there too.
        activity.runOnUiThread(adapter::notifyDataSetChanged);
    }

    /**
     * The newest local page of the group, newest first (the chat takes the first synced one as the read position);
     * empty without a group id.
     */
    public List<RecMessageItem> loadLocalMessages(String groupId, String lastMsgSendTime) {
        if (TextUtils.isEmpty(groupId)) {
            return new ArrayList<>();
        }
        // The page holds at most PAGE_SIZE (20) messages, and the cache's order is reversed before
        // it is returned.
        List<RecMessageItem> messages = MsgCacheItem.loadGroupLatestMsgs(groupId, PAGE_SIZE);
        Collections.reverse(messages);
        return messages;
    }

    /** The messages newest first, as loadLocalMessages gives them. */
    public void setMessages(List<RecMessageItem> messages) {
        // The list is rebuilt rather than merged, then reversed back to oldest first before
        // onListChanged sorts it.
        mMessages.clear();
        mMessages.addAll(toEntities(messages));
        Collections.reverse(mMessages);
        // Unread counts are read again for the fresh list before it is drawn.
        viewContext.reloadUnreadCounts();
        viewContext.loaded = true;
        // Reset to the not-yet-shown value, so the provider reports reaching the newest message
        // again for this list.
        latestMessageState = Integer.MIN_VALUE;
        onListChanged();
        scrollToBottom();
    }

    /**
     * silent adds the message without moving the list; otherwise the list scrolls to it.
     */
    public void addMessage(final RecMessageItem item, final boolean silent) {
        if (item == null) {
            return;
        }
        // Posted to the UI thread because callers may run in background work, so the list and the
        // adapter change on one thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<RecMessageItem> one = new ArrayList<>();
                one.add(toEntity(item));
                // Merged, so an already loaded message with the same id is replaced rather than
                // doubled.
                mergeMessages(mMessages, one, 0);
                onListChanged();
                if (!silent) {
                    scrollToBottom();
                }
            }
        });
    }

    public void replaceItem(RecMessageItem oldItem, RecMessageItem newItem) {
        // Looked up by object first, then by msgId; when neither finds the message, the new one is
        // added silently, without scrolling.
        int index = mMessages.indexOf(oldItem);
        if (index < 0 && oldItem != null) {
            index = indexOf(mMessages, oldItem.msgId);
        }
        if (index >= 0) {
            // The replacement is converted to an entity like every other stored message.
            mMessages.set(index, toEntity(newItem));
            onListChanged();
        } else {
            addMessage(newItem, true);
        }
    }

    public void removeMessage(RecMessageItem item) {
        if (item == null) {
            return;
        }
        // remove(Object) fails when the caller holds a different object from the loaded entity, so
        // the msgId lookup is tried next.
        if (!mMessages.remove(item)) {
            int index = indexOf(mMessages, item.msgId);
            if (index >= 0) {
                mMessages.remove(index);
            }
        }
        // Also dropped from the multi-select choice, so a removed message cannot stay chosen.
        viewContext.messageList.remove(item);
        onListChanged();
    }

    public void removeAll(Collection<RecMessageItem> items) {
        if (items == null) {
            return;
        }
        // Items that are not loaded are ignored; unlike removeMessage, this leaves the selection
        // untouched.
        mMessages.removeAll(new ArrayList<>(items));
        onListChanged();
    }

    /**
     * The index of the message with this id, or -1; found[0] receives the message (null when
     * it is not loaded).
     */
    public int findMessageIndex(String msgId, RecMessageItem[] found) {
        // found is an out-parameter, and a null or empty array skips filling it.
        int index = indexOf(mMessages, msgId);
        if (found != null && found.length > 0) {
            found[0] = index >= 0 ? mMessages.get(index) : null;
        }
        return index;
    }

    public RecMessageItem getLastMessage() {
        // The newest message of any type, since the list is oldest first.
        return mMessages.isEmpty() ? null : mMessages.get(mMessages.size() - 1);
    }

    /**
     * The newest message; event messages (type 9) count only with includeEvents.
     */
    public RecMessageItem getLatestMessage(boolean includeEvents) {
        // Scans from the newest end. With includeEvents false, type-9 messages are stepped over,
        // so a list ending [text, event] returns the text message.
        for (int i = mMessages.size() - 1; i >= 0; i--) {
            RecMessageItem item = mMessages.get(i);
            if (includeEvents || item.msgType != 9) {
                return item;
            }
        }
        return null;
    }

    public String getLatestMsgId() {
        // Messages with an empty msgId are skipped.
        for (int i = mMessages.size() - 1; i >= 0; i--) {
            if (!TextUtils.isEmpty(mMessages.get(i).msgId)) {
                return mMessages.get(i).msgId;
            }
        }
        return null;
    }

    /**
     * The newest message the server has acknowledged (syncFlag 1).
     */
    public String getLastSyncedMsgId() {
        for (int i = mMessages.size() - 1; i >= 0; i--) {
            RecMessageItem item = mMessages.get(i);
            if (item.syncFlag == 1 && !TextUtils.isEmpty(item.msgId)) {
                return item.msgId;
            }
        }
        return null;
    }

    /**
     * A send time after every loaded message and not before now, so a new message sorts last.
     */
    public Date getNextSendTime() {
        long now = System.currentTimeMillis();
        RecMessageItem last = getLastMessage();
        if (last != null && !TextUtils.isEmpty(last.sendTime)) {
            long lastMillis = DateUtils.parseTimeWithOffset(last.sendTime, 0, 0);
            // Example: with now at 10:00:00 and the last message at 10:00:05, the result is
            // 10:00:06; with the last message at 09:59:00, the result is now.
            if (lastMillis >= now) {
                return new Date(lastMillis + 1000);
            }
        }
        return new Date(now);
    }

    public int getCount() {
        return mMessages.size();
    }

    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    public void notifyItemChanged(int position) {
        // Positions outside the list are ignored.
        if (position >= 0 && position < mMessages.size()) {
            adapter.notifyItemChanged(position);
        }
    }

    // ---------------------------------------------------------------- fetching

    /**
     * Loads the page before the oldest loaded message. Only one such load runs at a time.
     */
    public void fetchJumpTarget(String cacheKey, int count, int direction) {
        // An empty list gives nothing to anchor on. compareAndSet tests and claims loadingMore in
        // one step, so a second call while a load runs returns here.
        if (mMessages.isEmpty() || activity.messageSyncer == null || !loadingMore.compareAndSet(false, true)) {
            return;
        }
        setHeaderState(LoadingHeader.State.Loading);
        // The oldest loaded message is the anchor and "old" asks for the page before it; the reply
        // comes back through onFetchSuccess with BIZ_PREV_PAGE.
        activity.messageSyncer.requestMsgList(mMessages.get(0).msgId, "old", FetchMsgManager.BIZ_PREV_PAGE);
    }

    /**
     * Shows a message by id: scrolled to and highlighted when loaded, otherwise the page around it
     * is fetched and shown in place of the current list.
     */
    public void jumpToMessage(String msgId) {
        if (TextUtils.isEmpty(msgId)) {
            return;
        }
        // displayName holds the target id; onFetchSuccess looks it up to know where to scroll
        // after a jump page.
        viewContext.displayName = msgId;
        int index = indexOf(mMessages, msgId);
        if (index >= 0) {
            // Offset 0 puts the target row at the top, and the row is then redrawn.
            layoutManager.scrollToPositionWithOffset(index, 0);
            adapter.notifyItemChanged(index);
        } else if (activity.messageSyncer != null) {
            // The message is not loaded, so the page around it is requested with "middle"; that
            // page replaces the list when it arrives.
            activity.messageSyncer.requestMsgList(msgId, "middle", FetchMsgManager.BIZ_JUMP);
        }
    }

    /**
     * The chat was opened at a message: the page around it is fetched.
     */
    public void locateMessage(String anchorMsgId) {
        // Stored before the request, so the reply can be scrolled to the anchor.
        viewContext.displayName = anchorMsgId;
        if (activity.messageSyncer != null) {
            activity.messageSyncer.requestMsgList(anchorMsgId, "middle", FetchMsgManager.BIZ_JUMP_ENTER);
        }
    }

    /**
     * Unread history loaded ahead of the list goes in front, and the list shows its first one.
     */
    public void handleJumpData(List<RecMessageItem> historyMessages) {
        if (historyMessages == null || historyMessages.isEmpty()) {
            return;
        }
        mergeMessages(mMessages, toEntities(historyMessages), 1);
        onListChanged();
        // The first history message's id is taken from the raw list, so it must carry a msgId for
        // the jump to find it.
        jumpToMessage(historyMessages.get(0).msgId);
    }

    /**
     * A page from FetchMsgManager. Jump pages replace the list; older pages go in front; new pages
     * are merged and the list follows them when it was at the bottom. The last page of the first
     * fetch lets the activity finish its start-up.
     */
    public void onFetchSuccess(List<RecMessageItem> messages, String flag, int bizCode, boolean autoload, int direction) {
        // Taken before merging, because isAtBottom compares against a list size that the merge
        // changes.
        boolean atBottom = isAtBottom();
        List<RecMessageItem> entities = toEntities(messages);
        if (bizCode == FetchMsgManager.BIZ_JUMP || bizCode == FetchMsgManager.BIZ_JUMP_ENTER
                || bizCode == FetchMsgManager.BIZ_JUMP_ENTER_GET_OLD || bizCode == FetchMsgManager.BIZ_JUMP_ENTER_GET_LATEST
                || bizCode == FetchMsgManager.BIZ_JUMP_ENTER_MIDDLE_OLD_NEW) {
            // Jump pages replace the whole list, so timeAnchor moves to the oldest message of the
            // new page.
            mMessages.clear();
            mMessages.addAll(entities);
            onListChanged();
            // Scrolls to the id that jumpToMessage or locateMessage stored; if that message is not
            // in the page, the list stays where it is.
            int index = indexOf(mMessages, viewContext.displayName);
            if (index >= 0) {
                layoutManager.scrollToPositionWithOffset(index, 0);
            }
        } else if (bizCode == FetchMsgManager.BIZ_PREV_PAGE) {
            int before = mMessages.size();
            mergeMessages(mMessages, entities, 1);
            onListChanged();
            // Keeps the view steady: with 20 loaded and 15 new older messages, index 15 is the
            // message that was on top before. Duplicates replaced in place are not counted as
            // added.
            layoutManager.scrollToPositionWithOffset(Math.max(0, mMessages.size() - before), 0);
            // Cleared so the next scroll to the top can fetch again; an empty page sets the header
            // to TheEnd.
            loadingMore.set(false);
            setHeaderState(entities.isEmpty() ? LoadingHeader.State.TheEnd : LoadingHeader.State.Idle);
        } else {
            int before = mMessages.size();
            mergeMessages(mMessages, entities, 0);
            onListChanged();
            int added = mMessages.size() - before;
            // The list follows new messages when the user was at the bottom or the list was empty;
            // otherwise the badge shows how many arrived.
            if (atBottom || before == 0) {
                scrollToBottom();
            } else if (added > 0) {
                activity.setNewMsgBadge(added, true);
            }
            if (!autoload && (bizCode == FetchMsgManager.BIZ_INIT_LATEST_PAGE || bizCode == FetchMsgManager.BIZ_INIT_LOOP_GET_ALL)) {
                activity.loadMoreHistory(true);
            }
        }
    }

    public void setHeaderState(LoadingHeader.State state) {
        loadingHeader.setState(state);
    }

    // ---------------------------------------------------------------- scrolling

    public void scrollToBottom() {
        if (mMessages.isEmpty()) {
            return;
        }
        // Posted so the scroll runs after the adapter has laid out the new rows. Emptiness is
        // checked again because the list may have been cleared by then.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (!mMessages.isEmpty()) {
                    recyclerView.scrollToPosition(mMessages.size() - 1);
                }
            }
        });
    }

    public int getLastVisiblePosition() {
        // An adapter position, or RecyclerView.NO_POSITION when no row is laid out.
        return layoutManager.findLastVisibleItemPosition();
    }

    private boolean isAtBottom() {
        // The last or second-to-last row being visible counts as the bottom. With 30 messages, a
        // last visible position of 28 or 29 qualifies; an empty list is always at the bottom.
        return mMessages.isEmpty() || getLastVisiblePosition() >= mMessages.size() - 2;
    }

    private void onVisibleRangeChanged(int dy) {
        int first = layoutManager.findFirstVisibleItemPosition();
        if (first >= 0 && first < mMessages.size()) {
            // lastTimeShown follows the topmost visible row on every scroll.
            lastTimeShown = mMessages.get(first).sendTime;
        }
        activity.onVisibleWindowChange();
        // At the bottom the badge is cleared; scrolling up away from it shows the badge with no
        // count.
        if (isAtBottom()) {
            activity.setNewMsgBadge(0, false);
        } else if (dy < 0) {
            activity.setNewMsgBadge(0, true);
        }
        // Scrolling up with the first row visible asks for the older page; fetchJumpTarget ignores
        // repeats while one is loading.
        if (first == 0 && dy < 0) {
            fetchJumpTarget(null, PAGE_SIZE, 1);
        }
    }

    /**
     * The newest message has been shown: the new-message badge goes away.
     */
    public void onReachLatestMessage(String reason) {
        activity.setNewMsgBadge(0, false);
        // The newest message shown, also on a chat's first page fetched from the server, is its read position, as the chat
        // takes the first synced one of its local page
        final RecMessageItem latest = getLatestMessage(false);
        // Saved only when both settings are on and the newest non-event message is acknowledged by
        // the server and has an id.
        if (TeamPrefs.isFeatureAlwaysOn() && StartupSettings.isFeatureReady() && latest != null && latest.syncFlag == 1 && !TextUtils.isEmpty(latest.msgId)) {
            // Written on the database executor, off the UI thread; the new and the last read id
            // both get the same message.
            IMExecutors.getDbExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    ReadMsgTaskManager.saveNewReadMsgId(groupId, latest.msgId);
                    ReadMsgTaskManager.saveLastReadMsgId(groupId, latest.msgId);
                }
            });
        }
    }

    /**
     * The list has no floating title of its own, so there is nothing to hide.
     */
    public void hideTitleBar() {
    }

    public void refreshItemDecoration() {
        recyclerView.invalidateItemDecorations();
    }

    public void stopViewHelper() {
        recyclerView.stopScroll();
    }

    public void onDestroy() {
        // Removes the scroll listener so no scroll event reaches the activity after it is
        // destroyed.
        recyclerView.clearOnScrollListeners();
    }

    // ---------------------------------------------------------------- selection

    public void setSelectionListener(SelectionChangeListener listener) {
        this.selectionListener = listener;
    }

    /**
     * Turns the multi-select mode on or off; the anchor message starts the choice when it can be
     * chosen.
     */
    public void setSelectMode(boolean selectMode, RecMessageItem anchorMessage) {
        // Entering or leaving the mode clears any earlier choice; the anchor is added only if it
        // would show a checkbox.
        viewContext.selected = selectMode;
        viewContext.messageList.clear();
        if (selectMode && anchorMessage != null && MessageUtils.showCheckboxInMultiSelMode(anchorMessage)) {
            viewContext.messageList.add(anchorMessage);
        }
        // Every row is redrawn so checkboxes appear or disappear together.
        adapter.notifyDataSetChanged();
        notifySelection();
    }

    private void toggleSelection(RecMessageItem item) {
        // Messages that show no checkbox cannot be chosen.
        if (!MessageUtils.showCheckboxInMultiSelMode(item)) {
            return;
        }
        // remove returns false when the message was not chosen, so this one call both unchooses
        // and chooses.
        if (!viewContext.messageList.remove(item)) {
            viewContext.messageList.add(item);
        }
        adapter.notifyItemChanged(mMessages.indexOf(item));
        notifySelection();
    }

    private void notifySelection() {
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(getSelectedMessages());
        }
    }

    public List<RecMessageItem> getSelectedMessages() {
        // Returns the live list held by the view context, not a copy, so it changes with later
        // choices.
        return viewContext.messageList;
    }

    /**
     * The chosen messages that can be merged into one forwarded record.
     */
    public List<RecMessageItem> getFirstFilteredSelection() {
        // A new list in the choice's order, holding only the messages MessageUtils lets be
        // relayed.
        List<RecMessageItem> result = new ArrayList<>();
        for (RecMessageItem item : viewContext.messageList) {
            if (MessageUtils.ifCanRelay(item)) {
                result.add(item);
            }
        }
        return result;
    }

    public boolean isFirstFilterPartial() {
        // True when some chosen messages cannot be relayed: 5 chosen with 3 relayable gives true,
        // and an empty choice gives false.
        return getFirstFilteredSelection().size() < viewContext.messageList.size();
    }

    /**
     * The chosen messages that can be collected.
     */
    public List<RecMessageItem> getSecondFilteredSelection() {
        // Same as the first filter, but keeps only the messages that can be collected.
        List<RecMessageItem> result = new ArrayList<>();
        for (RecMessageItem item : viewContext.messageList) {
            if (MessageUtils.isCanCollection(item)) {
                result.add(item);
            }
        }
        return result;
    }

    public boolean isSecondFilterPartial() {
        // True when some chosen messages cannot be collected.
        return getSecondFilteredSelection().size() < viewContext.messageList.size();
    }

    // ---------------------------------------------------------------- chat state

    public void setGroup(Group group) {
        viewContext.group = group;
        // A null group is stored, but the type, header and status copied earlier stay as they
        // were.
        if (group != null) {
            viewContext.groupType = group.groupType;
            viewContext.headerUrl = group.headerUrl;
            viewContext.status = group.status;
        }
        adapter.notifyDataSetChanged();
    }

    public void refreshGroup(Group group) {
        setGroup(group);
    }

    public void setGroupId(String groupId) {
        // An empty id is ignored and the old one is kept.
        if (!TextUtils.isEmpty(groupId)) {
            this.groupId = groupId;
            viewContext.groupId = groupId;
        }
    }

    /**
     * Unread counts of sent messages are read again, as after the unread-users screen.
     */
    public void refreshGroupState() {
        // Reloaded in the view context, then every row is redrawn to show the new counts.
        viewContext.reloadUnreadCounts();
        adapter.notifyDataSetChanged();
    }

    /**
     * Whether the chat is a public account's.
     */
    public void setPublicFlag(boolean publicFlag) {
        this.publicFlag = publicFlag;
    }

    /**
     * Every received message not yet read (status 0) is marked read.
     */
    public void markPendingMessages() {
        for (RecMessageItem item : mMessages) {
            // Only messages shown on the left with status 0 change; they are edited in place and
            // then redrawn.
            if (item.isLeftShow() && item.status == 0) {
                item.status = 1;
            }
        }
        adapter.notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    public void setMemberBriefs(HashMap briefs) {
        // The raw map is cast unchecked, so it must hold PersonBrief values under String keys.
        viewContext.setPersonCache((HashMap<String, PersonBrief>) briefs);
    }

    @SuppressWarnings("unchecked")
    public void setGroupNicknames(HashMap nicknames) {
        viewContext.setExtraMap((HashMap<String, String>) nicknames);
    }

    /**
     * The people of the chat known so far, by id.
     */
    public HashMap<String, PersonBrief> getSelectedUsers() {
        // Returns the view context's cache of people.
        return viewContext.getPersonCache();
    }

    // ---------------------------------------------------------------- sending progress

    public void updateCompressProgress(int progress, boolean compressing, String msgId) {
        int index = indexOf(mMessages, msgId);
        // Only a video entity takes compression progress; other kinds of message and unloaded ids
        // are ignored.
        if (index >= 0 && mMessages.get(index) instanceof VideoMsgEntity) {
            VideoMsgEntity video = (VideoMsgEntity) mMessages.get(index);
            video.bCompressing = compressing;
            video.percent = progress;
            adapter.notifyItemChanged(index);
        }
    }

    public void updateFileProgress(int progress, String msgId) {
        int index = indexOf(mMessages, msgId);
        // Only a file entity takes upload progress.
        if (index >= 0 && mMessages.get(index) instanceof FileMsgEntity) {
            ((FileMsgEntity) mMessages.get(index)).percent = progress;
            adapter.notifyItemChanged(index);
        }
    }

    // ---------------------------------------------------------------- voice playback host

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public String getPublicId() {
        return publicId;
    }

    @Override
    public String getGroupId() {
        return groupId;
    }

    @Override
    public List<RecMessageItem> getMessages() {
        // The same live list the adapter draws from.
        return mMessages;
    }

    @Override
    public void onVoicePlayStart() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Progress of the playing voice message, redrawn through the provider's payload bind.
     */
    @Override
    public void updatePlayback(int playState, long position, long duration, String msgId) {
        int index = indexOf(mMessages, msgId);
        if (index >= 0 && mMessages.get(index) instanceof VoiceMsgEntity) {
            VoiceMsgEntity voice = (VoiceMsgEntity) mMessages.get(index);
            // Position, duration and state are written onto the entity before the notify, because
            // the bind reads them from there.
            voice.curPositionTime = position;
            voice.durationTime = duration;
            voice.status = playState;
            adapter.notifyItemChanged(index, "play_state");
        }
    }

    @Override
    public void updateMessageState(int playState, String msgId) {
        int index = indexOf(mMessages, msgId);
        if (index >= 0) {
            // Any kind of message takes the state here, unlike updatePlayback, which changes only
            // voice entities.
            mMessages.get(index).status = playState;
            adapter.notifyItemChanged(index, "play_state");
        }
    }
}
