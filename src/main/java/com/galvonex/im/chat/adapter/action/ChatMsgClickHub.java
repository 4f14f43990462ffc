/*
 * Dispatches clicks and long presses on chat message views. The constructor stores the activity,
 * adapter, chat context and list, builds the long-press menu, then creates one handler per message
 * kind. Most handlers get a back-reference to this hub, so they can read its activity and chatData
 * and call openLink or openMenuItem. openLink routes a URL either to ChatActivity's menu handling
 * or to SchemeRouter, then marks public-account reads and reports article clicks. onDestroy stops
 * the voice player's loading and cancels any video download.
 */
package com.galvonex.im.chat.adapter.action;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.dailog.MessageLongClickMenu;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.MessageReadUtil;
import com.melvenix.android.util.SchemeRouter;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.XtMenu;
import com.galvonex.im.chat.adapter.ChatAdapterWrapper;
import com.galvonex.im.chat.adapter.data.MsgViewContext;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.publicaccounts.PublicAccountTracker;
import com.galvonex.utils.dialog.DialogUtils;

/**
 * * 点击事件分发中心
 */
public class ChatMsgClickHub {

    public Activity mActivity;
    /**
     * 聊天上下文
     */
    public MsgViewContext chatData;
    public ChatAdapterWrapper adapter;
    //长按弹窗
    public MessageLongClickMenu dialog;

    /**
     * Each field holds the handler type declared beside it, not always the one its name suggests,
     * so check a field's type before wiring a message view to it; all are built once in
     * initHandlers.
     */
    public VoicePlayer pollHandler;
    public BusinessCardHandler contactClickHandler;
    public UrlClickHandler urlClickHandler;
    public TagClickHandler tagClickHandler;
    public SystemMsgClickHandler systemClickHandler;
    public TracelessMessageHelper cardClickHandler;
    public AppShareHandler adapterClickHandler;
    public RedPacketClickHandler redPacketClickHandler;
    public MergeMsgClickHandler mergeClickHandler;
    public VideoDownloader dataHandler;
    public ImageMsgClickHandler imageClickHandler;
    public FileMsgClickHandler fileClickHandler;
    public MessageActionHandler voiceClickHandler;
    public SmartDocClickHandler smartDocClickHandler;
    public JrmfRedPacketClickHandler jrmfClickHandler;
    public MiniProgramActionListener miniProgramClickHandler;
    public LowVersionHelper textClickHandler;
    public RecyclerView mRecyclerView;

    public ChatMsgClickHub(Activity activity, ChatAdapterWrapper adapter, MsgViewContext chatData, RecyclerView mRecyclerView) {
        this.mActivity = activity;
        this.chatData = chatData;
        this.adapter = adapter;
        this.mRecyclerView = mRecyclerView;
        // One menu is created here and reused for every long press; its group is seeded from
        // chatData and only filled later by showBubbleMenu if still null.
        dialog = new MessageLongClickMenu(activity);
        dialog.setGroup(chatData.group);
        // Runs last because handler constructors read mActivity from this hub, as
        // FileMsgClickHandler and MergeMsgClickHandler do.
        initHandlers();
    }

    private void initHandlers() {

        pollHandler = new VoicePlayer(chatData.publicId,
                chatData.group != null ? chatData.group.groupId : "", this);
        contactClickHandler = new BusinessCardHandler(this);
        urlClickHandler = new UrlClickHandler(this);
        tagClickHandler = new TagClickHandler(this);
        systemClickHandler = new SystemMsgClickHandler(this);
        cardClickHandler = new TracelessMessageHelper(this);
        adapterClickHandler = new AppShareHandler(this);
        redPacketClickHandler = new RedPacketClickHandler(this);
        mergeClickHandler = new MergeMsgClickHandler(this);
        dataHandler = new VideoDownloader(this);
        imageClickHandler = new ImageMsgClickHandler(this);
        fileClickHandler = new FileMsgClickHandler(this);
        voiceClickHandler = new MessageActionHandler(this);
        textClickHandler = new LowVersionHelper(this);
        smartDocClickHandler = new SmartDocClickHandler(this);
        jrmfClickHandler = new JrmfRedPacketClickHandler(this);
        miniProgramClickHandler = new MiniProgramActionListener();
    }

    /**
     * Only public-account groups are tracked; for other or null groups nothing is reported, and
     * the URL is passed as given, even if null.
     */
    private void reportArticleClick(String url, RecMessageItem rmi, Group g) {
        if (g != null && g.isPublicAccount()) {
            PublicAccountTracker.trackMessageEvent("list_article_click", rmi, url);
        }
    }

    /**
     * Loads the shared menu with the pressed message and its index, then picks one of three
     * layouts: the work-plan menu when requested, the full menu when no delete-only index is
     * needed and the message type is not 13, otherwise the delete menu. Example: needDeleteIndex
     * false and msgType 13 gives the delete menu. A null item returns before any tracking.
     */
    public void showBubbleMenu(RecMessageItem item, Group group, boolean isShowWorkPlan,
                               boolean needDeleteIndex, int index, View view) {
        if (item == null) {
            return;
        }
        if (dialog != null) {
            dialog.setRecMsg(item);
            dialog.setIndex(index);
            if (dialog != null && dialog.getGroup() == null) {
                dialog.setGroup(group);
            }
        }
        AnalyticsUtils.trackEvent("bubble_long_press");
        if (isShowWorkPlan) {
            dialog.showWorkPlanMenu(view);
        } else if (!needDeleteIndex && item.msgType != 13) {
            dialog.showFullMenu(view);
        } else {
            dialog.showDeleteMenu(view);
        }
    }

    /**
     * An http or https URL with empty link text goes to openMenuItem, with the group name as menu
     * name and the empty text as app id; every other case, including a null URL, goes to
     * SchemeRouter with the caller's callback. Marking read and reporting run only after routing,
     * so both are skipped if routing throws.
     */
    public void openLink(String url, final String urlText, RecMessageItem raw, SchemeRouter.UriCallback uriCallback, final int menuPosition) {
        try {
            if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                if (TextUtils.isEmpty(urlText)) {
                    openMenuItem(url, chatData.group != null ? chatData.group.groupName : "", urlText, raw, chatData.group, menuPosition);
                } else {
                    SchemeRouter.handleUrl(mActivity, url, urlText, null, chatData.group != null ? chatData.group.groupName : "", raw, uriCallback
                            , chatData.userId, chatData.personDetail);
                }
            } else {
                SchemeRouter.handleUrl(mActivity, url, urlText, null, chatData.group != null ? chatData.group.groupName : "", raw, uriCallback
                        , chatData.userId, chatData.personDetail);
            }

            MessageReadUtil.markPublicAccountRead(chatData.userId, chatData.personDetail, raw);

            reportArticleClick(url, raw, chatData.group);
        } catch (ActivityNotFoundException e) {
            DialogUtils.showConfirmDialog(mActivity, mActivity.getString(R.string.info_tips_im),
                    mActivity.getString(R.string.cannot_find_app_im), mActivity.getString(R.string.sure), null);
        } catch (Exception e) {
            // Any other failure is logged with the URL and swallowed.
            Log.e("ChatMsgClickHub", "openLink failed: " + url, e);
        }
    }

    //处理菜单
    public void openMenuItem(String url, String groupName, String entry, RecMessageItem recMsgItem, Group group, int menuPosition) {
        // Wraps the URL, group name and entry as a menu item so ChatActivity can treat a link like
        // a menu tap; in any other activity nothing happens.
        XtMenu xtMenu = new XtMenu();
        xtMenu.setUrl(url);
        xtMenu.setName(groupName);
        xtMenu.setAppid(entry);

        if (mActivity instanceof ChatActivity) {
            ((ChatActivity) mActivity).handleMenuItem(xtMenu, recMsgItem, menuPosition, group);
        }
    }

    public void onDestroy() {
        if (pollHandler != null) {
            pollHandler.dismissLoading();
        }
        if (dataHandler != null) {
            dataHandler.cancelDownload();
        }
    }

    /**
     * True only when the index lies in the inclusive range from chatData.itemType up to
     * chatData.sendStatus; with itemType 2 and sendStatus 5, indexes 2 through 5 pass. Without
     * chat data it returns false.
     */
    public boolean isIndexInRange(int recMessageItemIndex) {
        if (chatData == null) {
            return false;
        }
        return recMessageItemIndex <= chatData.sendStatus &&
                recMessageItemIndex >= chatData.itemType;
    }

    /**
     * Generic view-plus-entity callback; the red-packet and mini-program handlers implement it raw
     * and cast both arguments, so callers must pass a View and the matching entity or a
     * ClassCastException follows.
     */
    public interface JrmfRpActionListener<V, E> {
        void dispatch(V view, E entity);
    }
}
