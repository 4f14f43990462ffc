/*
 * Builds and shows the long-press action menu for one chat message. A caller sets the message,
 * group and index through the setters, then calls one of the show methods. Each show method clears
 * the shared itemList, adds items built by createMenuItem according to the message and group
 * state, and opens a MessageLongClickPopup with that list. Each item's listener reads mAct,
 * recMsg, group and index when it is clicked, then routes the action to the host activity
 * (ChatActivity or SubjectRepliesActivity) or to static helpers. findAncestorById and snapshotView
 * support the relay action, which captures a card message as an image before forwarding it.
 */
package com.melvenix.android.dailog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewParent;
import android.widget.TextView;
import android.widget.Toast;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig;
import com.melvenix.android.dailog.ShareOtherDialog.ShareItem;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.ui.model.EmotionEditModel;
import com.melvenix.android.ui.model.TagViewModel;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.analytics.EventTracker;
import com.dornemex.eas.eclite.VoicePlayer;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.model.helper.MessageUtils;
import com.dornemex.eas.eclite.ui.utils.FileShareUtils;
import com.galvonex.camera.ui.activity.CompleteVideoActivity;
import com.galvonex.im.chat.TranslateManager;
import com.galvonex.im.chat.entity.CharExprMsgEntity;
import com.galvonex.im.chat.entity.FileMsgEntity;
import com.galvonex.im.chat.entity.VideoMsgEntity;
import com.galvonex.im.chat.entity.voice.VoiceMsgEntity;
import com.galvonex.im.chat.message.LinkTextParser;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.im.fetch.FavoriteHelper;
import com.galvonex.ui.activity.DebugShowLongTextActivity;
import com.galvonex.ui.activity.SubjectRepliesActivity;
import com.galvonex.ui.fragment.MessageToScheduleDialogFragment;
import com.galvonex.utils.PathUtils;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;
import com.galvonex.utils.helper.YzjRemoteUrlAssembler;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageLongClickMenu {
    /**
     * Host activity. It supplies the Context for toasts, the clipboard, dialogs and intents, and
     * its runtime type decides what a click does; under hosts other than ChatActivity or
     * SubjectRepliesActivity many items do nothing when clicked.
     */
    private Activity mAct;
    /**
     * May be null, and most menu conditions check for that before reading it.
     */
    private Group group;
    /**
     * Each show method returns without showing anything while this is null. Listeners read this
     * field when clicked, not when built, so calling setRecMsg between showing and clicking
     * changes which message the action uses.
     */
    private RecMessageItem recMsg;
    /**
     * Only the relay action reads this; it passes the value on to forwardRecordWithFlag.
     */
    private int index;

    /**
     * Shared by all show methods: each one clears it, refills it, then hands this same list object
     * to the popup.
     */
    protected List<ShareItem> itemList = new ArrayList<>();

    public MessageLongClickMenu(Activity act) {
        mAct = act;
    }

    //按发送时间排序
    public static List<SendMessageItem> sortBySendTime(List<SendMessageItem> toSendList) {
        // Sorts the caller's list in place by ascending sendTime and returns that same list. A
        // null or empty list gives null, not an empty list, so callers must null-check the result.
        List<SendMessageItem> items = null;
        if (toSendList != null && toSendList.size() > 0) {
            Collections.sort(toSendList, new Comparator() {
                public int compare(Object arg0, Object arg1) {
                    SendMessageItem item0 = (SendMessageItem) arg0;
                    SendMessageItem item1 = (SendMessageItem) arg1;
                    // Collections.sort is stable, so items with equal sendTime keep their original
                    // relative order.
                    return item0.sendTime.compareTo(item1.sendTime);
                }
            });
            items = toSendList;
        }
        return items;
    }

    /**
     * Checks the view itself first, then walks up one parent at a time. It returns null once the
     * parent is no longer a View, which is where the hierarchy ends without a match. For example,
     * a text view nested inside message_frame_root yields that root frame.
     */
    public static View findAncestorById(View view, int id) {
        if (view.getId() == id) {
            return view;
        }
        ViewParent parent = view.getParent();
        if (!(parent instanceof View)) {
            return null;
        }
        return findAncestorById((View) parent, id);
    }

    /**
     * Returns a ShareItem whose icon and action depend on the string resource id. An id not listed
     * here gives an item with only its text set and no click listener.
     */
    private ShareItem createMenuItem(int text, final View itemView) {
        // labelRes always holds the id passed in, even for ids the switch does not handle.
        ShareItem item = new ShareItem();
        item.labelRes = text;

        // This runs for every item built, so a menu of five items calls VoicePlayer.stopPlaying()
        // five times. The chat list is refreshed only when it returns true and the host is a
        // ChatActivity.
        if (VoicePlayer.stopPlaying() && mAct instanceof ChatActivity) {
            ((ChatActivity) mAct).notifyDataSetChanged();
        }
        // Listeners capture itemView from this call, but they read mAct, recMsg, group and index
        // from the fields at click time.
        switch (text) {
            case R.string.longclick_menu_shareto:
                item.iconRes = R.drawable.chat_msg_long_click_share;
                item.clickListener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                };

                break;
            case R.string.longclick_menu_more:
                // This event is tracked when the item is built, not when it is clicked.
                AnalyticsUtils.trackClick("msg_more");
                item.iconRes = R.drawable.chat_msg_long_click_select;
                item.clickListener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Under any other host this item does nothing.
                        if (mAct instanceof ChatActivity) {
                            ((ChatActivity) mAct).selectMessage(recMsg);
                        } else if (mAct instanceof SubjectRepliesActivity) {
                            ((SubjectRepliesActivity) mAct).selectMessage(recMsg);
                        }
                    }
                };

                break;
            case R.string.longclick_menu_relay:
                item.iconRes = R.drawable.chat_msg_long_click_forward;
                item.clickListener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean isSuccess = false;

                        // Copy-forwarding is allowed only for a known group that is not external;
                        // a null group gives false.
                        boolean ifCanForwardCopy = group != null && !group.isExtGroup();

                        // For msgType 21, the forward uses a PNG snapshot of the card, cached per
                        // msgId in the image cache dir. A second forward of the same message finds
                        // the file and reuses it.
                        if (recMsg.msgType == 21) {
                            final String cardPath = PathUtils.getImageCacheDir() + "adapcard_shot_" + recMsg.msgId + ".png";
                            File file = new File(cardPath);
                            if (file.exists()) {
                                recMsg.localPath = cardPath;
                            } else {
                                // Finds the message row from the long-pressed view, then the card
                                // frame inside it. If either lookup fails, isSuccess stays false
                                // and the message is forwarded below without localPath being set
                                // here.
                                View messageView = findAncestorById(itemView, R.id.message_frame_root);
                                if (messageView != null) {
                                    final View cardView = messageView.findViewById(R.id.fl_adaptive_card_outer_frame);
                                    if (cardView != null) {
                                        // 截图完成后再转发
                                        isSuccess = true;
                                        // Clears the selected state before capture, so the saved
                                        // image shows the card unselected.
                                        cardView.setSelected(false);
                                        // Posting moves the capture to a later turn of the UI
                                        // thread, after the current click handling, so the
                                        // deselection can be applied before drawing.
                                        cardView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // localPath is set and forwarding starts only after
                                                // saveBitmap returns.
                                                ImageUtils.saveBitmap(snapshotView(cardView), Bitmap.CompressFormat.PNG, cardPath, 0);
                                                recMsg.localPath = cardPath;
                                                ActivityIntentTools.forwardRecordWithFlag(mAct, recMsg, index, group, ifCanForwardCopy);
                                                AnalyticsUtils.trackClick("msg_forward");
                                            }
                                        });
                                    }
                                }
                            }
                        }
                        // Reached for every message that is not a card, for a card whose cached
                        // image exists, and for a card whose views could not be found.
                        if (!isSuccess) {
                            ActivityIntentTools.forwardRecordWithFlag(mAct, recMsg, index, group, ifCanForwardCopy);
                            AnalyticsUtils.trackClick("msg_forward");
                        }
                    }
                };
                break;
            case R.string.longclick_menu_back_to_msg:
                item.iconRes = R.drawable.chat_msg_long_click_back_to_msg;
                item.clickListener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mAct instanceof SubjectRepliesActivity) {
                            ((SubjectRepliesActivity) mAct).locateMessage(recMsg);
                        }
                    }
                };
                break;
            case R.string.longclick_menu_cloud_disk:
                item.iconRes = R.drawable.chat_msg_long_click_cloud_disk;
                item.clickListener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Builds a KdFileInfo from the message's file id, name, extension and size
                        // for the cloud-disk save.
                        FileMsgEntity fileEntity = new FileMsgEntity(recMsg);

                        KdFileInfo item = new KdFileInfo();
                        item.setFileId(fileEntity.fileId);
                        item.setFileName(fileEntity.name);
                        item.setFileExt(fileEntity.ext);
                        try {
                            // An empty size gives length 0. A size that fails to parse throws, and
                            // the empty catch leaves the length unset.
                            item.setFileLength(!TextUtils.isEmpty(fileEntity.size) ? Long.parseLong(fileEntity.size) : 0);
                        } catch (Exception ex) {
                        }

                        FileShareUtils.saveToCloudDiskWithToast(item);
                    }
                };

                break;
            case R.string.longclick_menu_collection:
                item.iconRes = R.drawable.chat_msg_long_click_favor;
                item.clickListener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The collect event is traced before the favorite request starts, so it is
                        // recorded whatever the outcome.
                        EventTracker.traceMessageCollect(recMsg);
                        FavoriteHelper.favoriteMessage(mAct, recMsg, new FavoriteHelper.FavoriteCallback() {
                            @Override
                            public void favoriteMsgSucc() {
                                // Only the success callback is handled: a ChatActivity refreshes
                                // itself, and other hosts show a toast.
                                if (mAct instanceof ChatActivity) {
                                    ((ChatActivity) mAct).refreshAfterFavorite();
                                } else {
                                    Toast.makeText(mAct, R.string.collection_succ, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                };
                break;
            case R.string.longclick_menu_delete:
                item.iconRes = R.drawable.chat_msg_long_click_delete;
                item.clickListener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mAct instanceof ChatActivity) {
                            ((ChatActivity) mAct).deleteMessage(recMsg);
                        }
                    }
                };
                break;
            case R.string.longclick_menu_copy:
                item.iconRes = R.drawable.chat_msg_long_click_copy;
                item.clickListener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CharSequence contentText = null;
                        // For msgType 2 and 23, text comes from MessageUtils in a chat, or from
                        // the row's tv_content view in a replies screen. Copyable voice messages
                        // use their recognized text. Every other case leaves contentText null.
                        if (recMsg.msgType == 2 || recMsg.msgType == 23) {
                            if (mAct instanceof ChatActivity) {
                                contentText = MessageUtils.getMsgContentForShowing(recMsg);
                            } else if (mAct instanceof SubjectRepliesActivity) {

                                TextView contentTV = (TextView) itemView.findViewById(R.id.tv_content);
                                if (contentTV != null) {
                                    contentText = contentTV.getText();
                                }
                            }
                        } else if (MessageUtils.isVoiceCanCopy(recMsg)) {
                            VoiceMsgEntity entity = new VoiceMsgEntity(recMsg);
                            contentText = entity.recognizedText;
                        }

                        if (!TextUtils.isEmpty(contentText)) {
                            // Link tags are stripped only from non-empty text before it goes to
                            // the clipboard.
                            contentText = LinkTextParser.stripLinkTags(contentText);
                        }

                        ClipboardManager cm = (ClipboardManager) mAct.getSystemService(Context.CLIPBOARD_SERVICE);
                        cm.setText(contentText);
                        AnalyticsUtils.trackClick("msg_copy");
                    }
                };
                break;
            case R.string.longclick_menu_sharetostatus:
                item.iconRes = R.drawable.chat_msg_long_click_share;
                item.clickListener = new OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Returns early if the message field has been cleared since the menu was
                        // shown.
                        if (recMsg == null) {
                            return;
                        }
                        ActivityIntentTools.shareRecordMessage(mAct, recMsg, 0, group);
                    }
                };
                break;

            case R.string.longclick_menu_mark:
                item.iconRes = R.drawable.chat_msg_long_click_later;
                item.clickListener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mAct instanceof ChatActivity) {
                            ((ChatActivity) mAct).markLater();
                        } else {
                            Toast.makeText(mAct, R.string.todo_later_tips1, Toast.LENGTH_SHORT).show();
                        }

                        // Fills a missing groupId from the current group before tagging, so
                        // addToTag receives one; with no group, the id stays empty.
                        if (TextUtils.isEmpty(recMsg.groupId)) {
                            if (group != null) {
                                recMsg.groupId = group.groupId;
                            }
                        }
                        TagViewModel.addToTag(mAct, recMsg, false);
                        AnalyticsUtils.traceEvent("mark_longpress", "msg");
                    }
                };
                break;
            case R.string.longclick_menu_move_file:
                item.iconRes = R.drawable.chat_msg_long_click_archive;
                item.clickListener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mAct instanceof ChatActivity) {
                            ((ChatActivity) mAct).moveFileToArchive(recMsg);
                        }
                    }
                };
                break;
            case R.string.longclick_menu_resend:
                item.iconRes = R.drawable.chat_msg_long_click_reply;
                item.clickListener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mAct instanceof ChatActivity) {
                            ((ChatActivity) mAct).resendMessage(recMsg);
                        }
                    }
                };
                break;
            case R.string.longclick_menu_reply:
                item.iconRes = R.drawable.chat_msg_long_click_reply;
                item.clickListener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mAct instanceof ChatActivity) {
                            ((ChatActivity) mAct).replyMessage(recMsg);
                        }
                    }
                };
                break;
            case R.string.longclick_menu_withdraw:
                item.iconRes = R.drawable.chat_msg_long_click_withdraw;
                item.clickListener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When isLeftShow() is true, a confirmation dialog comes first and the
                        // withdrawal runs only from its confirm button; otherwise the message is
                        // withdrawn at once. Both paths call withdrawMessage with false.
                        if (recMsg.isLeftShow()) {
                            DialogUtils.showConfirmDialog(mAct, null, mAct.getString(R.string.msg_withdraw_by_manager_tip), mAct.getString(android.R.string.cancel), null, mAct.getString(R.string.longclick_menu_withdraw), new MyDialogBase.ButtonClickListener() {
                                @Override
                                public void onBtnClick(View view) {
                                    if (mAct instanceof ChatActivity) {
                                        ((ChatActivity) mAct).withdrawMessage(recMsg, false);
                                    }
                                }
                            });
                        } else {
                            if (mAct instanceof ChatActivity) {
                                ((ChatActivity) mAct).withdrawMessage(recMsg, false);
                            }
                        }
                    }
                };
                break;
            case R.string.longclick_close_sound_play:
                item.iconRes = R.drawable.chat_msg_long_click_mute_play;
                item.clickListener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Builds the file info the same way as the cloud-disk item, but from the
                        // video entity. The preview then starts with sound, and msgLen is passed
                        // as a string.
                        VideoMsgEntity entity = new VideoMsgEntity(recMsg);
                        KdFileInfo item = new KdFileInfo();
                        item.setFileId(entity.fileId);
                        item.setFileName(entity.name);
                        item.setFileExt(entity.ext);
                        try {
                            item.setFileLength(!TextUtils.isEmpty(entity.size) ? Long.parseLong(entity.size) : 0);
                        } catch (Exception ex) {
                        }

                        CompleteVideoActivity.startPreviewWithSound(mAct, item, entity.msgLen + "", entity.size,
                                YzjRemoteUrlAssembler.getDownloadUrl(entity.fileId, YzjRemoteUrlAssembler.DownloadType.W280, "xuntong"), true);
                    }
                };
                break;
            case R.string.voice_trans_text:
                item.iconRes = R.drawable.chat_msg_long_click_to_text;
                item.clickListener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VoiceMsgEntity entity = new VoiceMsgEntity(recMsg);
                        // Opens the voice-to-text screen with the message id and any text already
                        // recognized.
                        ActivityIntentTools.openVoiceChangeText(mAct, recMsg.msgId, entity.recognizedText);
                    }
                };
                break;
            case R.string.longclick_menu_translate:
                item.iconRes = R.drawable.chat_msg_long_click_translate;
                item.clickListener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mAct instanceof ChatActivity) {
                            // Translation is keyed by group id and message id; under hosts other
                            // than ChatActivity the click does nothing.
                            TranslateManager.getInstance().translateMessage(recMsg.groupId, recMsg.msgId, recMsg.content);
                        }
                    }
                };
                break;
            case R.string.longclick_menu_hide_translate:
                item.iconRes = R.drawable.chat_msg_long_click_original;
                item.clickListener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mAct instanceof ChatActivity) {
                            TranslateManager.getInstance().hideTranslation(recMsg.groupId, recMsg.msgId);
                        }
                    }
                };
                break;
            case R.string.longclick_menu_work_plan:
                item.iconRes = R.drawable.chat_msg_long_click_schedule;
                item.clickListener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, String> param = new HashMap<>();
                        param.put("source", "长按消息");
                        AnalyticsUtils.trackWithParams("msg_totask", param);
                        if (mAct instanceof ChatActivity) {
                            // group must be set here, because its groupId is read without a null
                            // check.
                            MessageToScheduleDialogFragment messageToScheduleDialogFragment = MessageToScheduleDialogFragment.newInstance(group.groupId, recMsg.msgId);
                            messageToScheduleDialogFragment.show(((ChatActivity) mAct).getSupportFragmentManager(), null);
                        }
                    }
                };
                break;
            case R.string.longclick_menu_show_source_code:
                item.iconRes = R.drawable.chat_msg_long_click_copy;
                item.clickListener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Shows the message's full toString() text in a separate screen.
                        String string = recMsg.toString();
                        Intent intent = DebugShowLongTextActivity.createIntent(mAct, string);
                        mAct.startActivity(intent);
                    }
                };
                break;
            case R.string.longclick_menu_collect_emotion:
                item.iconRes = R.drawable.chat_msg_long_click_sticker;
                item.clickListener = new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mAct instanceof ChatActivity) {
                            ((ChatActivity) mAct).collectEmotion(recMsg);
                        }
                    }
                };
                break;
        }

        return item;
    }

    // Draws the view into a bitmap, filling with white when the view has no background
    private static Bitmap snapshotView(View view) {
        // The bitmap matches the view's current laid-out width and height, in ARGB_8888.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable background = view.getBackground();
        // Without a background, the canvas is filled white first, so transparent parts of the card
        // come out white in the saved PNG.
        if (background != null) {
            background.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return bitmap;
    }

    /**
     * 获取 group
     */
    public Group getGroup() {
        return group;
    }

    /**
     * 设置消息所属的 group
     */
    public void setGroup(Group group) {
        this.group = group;
    }

    /**
     * 设置 item 所对应的消息
     */
    public void setRecMsg(RecMessageItem recMsg) {
        this.recMsg = recMsg;
    }

    /**
     * 显示转任务菜单
     */
    public void showWorkPlanMenu(View itemView) {
        // Shows a one-item menu holding only the work-plan action, in popup style 0.
        if (recMsg == null) {
            return;
        }

        itemList.clear();

        ShareItem workMenuItem = createMenuItem(R.string.longclick_menu_work_plan, itemView);
        itemList.add(workMenuItem);

        new MessageLongClickPopup(mAct, 0, itemView, recMsg, itemList).show();
    }

    /**
     * 显示删除菜单
     */
    public void showDeleteMenu(View itemView) {
        if (recMsg == null) {
            return;
        }
        // Same flow as showWorkPlanMenu, but the only item is delete.
        itemList.clear();
        ShareItem deleteItem = createMenuItem(R.string.longclick_menu_delete, itemView);
        itemList.add(deleteItem);
        new MessageLongClickPopup(mAct, 0, itemView, recMsg, itemList).show();
    }

    /**
     * 显示基本菜单
     */
    public void showBasicMenu(View itemView) {
        if (recMsg == null) {
            return;
        }
        itemList.clear();

        // Items appear in the order they are added: copy, mark, relay, more, collection, then
        // back-to-message. Unlike showFullMenu, relay here does not consult the host's
        // canForwardMessage, and style 1 is always used.
        if (recMsg.msgType == 2 || recMsg.msgType == 23 || MessageUtils.isVoiceCanCopy(recMsg)) {
            ShareItem copyItem = createMenuItem(R.string.longclick_menu_copy, itemView);
            itemList.add(copyItem);
        }

        if (recMsg.ifCanMark()) {
            ShareItem markItem = createMenuItem(R.string.longclick_menu_mark, itemView);
            itemList.add(markItem);
        }
        if (MessageUtils.ifCanRelay(recMsg)) {
            ShareItem forwardItem = createMenuItem(R.string.longclick_menu_relay, itemView);
            itemList.add(forwardItem);
        }

        if (group != null && recMsg.isCanMerge(group.groupType)) {
            ShareItem forwardItem = createMenuItem(R.string.longclick_menu_more, itemView);
            itemList.add(forwardItem);
        }
        if (group != null && MessageUtils.isCanCollection(recMsg)) {
            ShareItem collectItem = createMenuItem(R.string.longclick_menu_collection, itemView);
            itemList.add(collectItem);
        }
        // Back-to-message is added every time, but its click only acts under a
        // SubjectRepliesActivity.
        ShareItem backMsgItem = createMenuItem(R.string.longclick_menu_back_to_msg, itemView);
        itemList.add(backMsgItem);

        new MessageLongClickPopup(mAct, 1, itemView, recMsg, itemList).show();
    }

    private boolean isQuickExprEnabled() {
        // All three conditions must hold: the team default setting, a known group, and
        // quick-expression support for this message in that group type. A null group
        // short-circuits before group.groupType is read.
        return TeamPrefs.isDefaultEnabled()
                && group != null
                && MessageUtils.isSupportQuickExpr(recMsg, group.groupType);
    }

    /**
     * 显示完整的菜单列表
     */
    public void showFullMenu(View itemView) {
        if (recMsg == null) {
            return;
        }
        itemList.clear();
        // A message with direction 1 and status 5 gets a menu holding only delete; every other
        // message goes through the ordered checks below.
        boolean isLeft = false;
        if (recMsg.direction == 1 && recMsg.status == 5) {
            isLeft = true;
        }

        if (isLeft) {
            ShareItem deleteItem = createMenuItem(R.string.longclick_menu_delete, itemView);
            itemList.add(deleteItem);
        } else {
            if (recMsg.isVideoMsg()) {
                ShareItem videoItem = createMenuItem(R.string.longclick_close_sound_play, itemView);
                itemList.add(videoItem);
            }
            if (MessageUtils.isShowVoiceTrans(recMsg)) {
                ShareItem videoItem = createMenuItem(R.string.voice_trans_text, itemView);
                itemList.add(videoItem);
            }
            if (recMsg.msgType == 2 || recMsg.msgType == 23 || MessageUtils.isVoiceCanCopy(recMsg)) {
                ShareItem copyItem = createMenuItem(R.string.longclick_menu_copy, itemView);
                itemList.add(copyItem);
            }

            // Collect-emotion appears only in a normal ChatActivity, for an original emoji that is
            // not yet collected and whose size is at most 10485760 (10 × 1024 × 1024).
            if (mAct instanceof ChatActivity &&
                    ((ChatActivity) mAct).isChatNormal() &&
                    MessageUtils.isOriginalEmoji(recMsg)) {
                EmotionEditModel emotionEditModel = new EmotionEditModel();
                FileMsgEntity e = new FileMsgEntity(recMsg);
                long length = 0;
                try {
                    // A size that fails to parse leaves length at 0, which passes the size limit
                    // below.
                    length = Long.parseLong(e.size);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // For example, size "2048" with an uncollected fileId adds the item, while size
                // "20000000" does not.
                if (!emotionEditModel.isEmotionExists(e.fileId) && length <= 10485760L) {
                    ShareItem collectEmotionItem = createMenuItem(R.string.longclick_menu_collect_emotion, itemView);
                    itemList.add(collectEmotionItem);
                }
            }

            if (MessageUtils.isSupportReply(mAct, group, recMsg)) {
                ShareItem replyItem = createMenuItem(R.string.longclick_menu_reply, itemView);
                itemList.add(replyItem);
            }

            recMsg.isLeftShow();
            if (recMsg.ifCanMark()) {
                ShareItem markItem = createMenuItem(R.string.longclick_menu_mark, itemView);
                itemList.add(markItem);
            }
            // Relay needs both the host's canForwardMessage and MessageUtils.ifCanRelay.
            if (mAct instanceof ChatActivity &&
                    ((ChatActivity) mAct).canForwardMessage(recMsg) &&
                    MessageUtils.ifCanRelay(recMsg)) {
                ShareItem forwardItem = createMenuItem(R.string.longclick_menu_relay, itemView);
                itemList.add(forwardItem);
            }

            recMsg.isLeftShow();
            // Archiving needs a group that is not a public account, a movable file, and either
            // group management or isLeftShow() being false.
            if (group != null && !group.isPublicAccount() && MessageUtils.isCanMoveFile(recMsg)) {
                //如果是群主或消息属于自己的可以显示转存档功能
                if (group.isGroupManagerIsMe() || !recMsg.isLeftShow()) {
                    ShareItem archiveItem = createMenuItem(R.string.longclick_menu_move_file, itemView);
                    itemList.add(archiveItem);
                }
            }

            if (MessageUtils.isShowWorkPlan(recMsg)) {
                ShareItem workMenuItem = createMenuItem(R.string.longclick_menu_work_plan, itemView);
                itemList.add(workMenuItem);
            }

            // Withdraw needs a normal chat, either isLeftShow() false or group management, and
            // ifMsgCanWithdraw for the current user.
            if (mAct instanceof ChatActivity && ((ChatActivity) mAct).isChatNormal() &&
                    ((!recMsg.isLeftShow() || (group != null && group.isGroupManagerIsMe())) &&
                            MessageUtils.ifMsgCanWithdraw(recMsg, AppConfig.getCurrentUserId()))) {//群信息正常//群主能撤回别人的消息
                //禁言状态如果是群主才可以撤回消息
                if (group == null || !group.isGroupBanned() || group.isGroupBanned() && group.isGroupManagerIsMe()) {
                    ShareItem withdrawItem = createMenuItem(R.string.longclick_menu_withdraw, itemView);
                    itemList.add(withdrawItem);
                }
            }

            // This check and the next one split on translationState 2, so at most one of translate
            // and hide-translation is added. Both require translation to be enabled, msgType 2 or
            // 23, and a message that is not a CharExprMsgEntity.
            if (TeamPrefs.isTranslationEnabled() &&
                    ((recMsg.msgType == 2 || recMsg.msgType == 23) && !(recMsg instanceof CharExprMsgEntity) && (recMsg.translationState != 2))) {
                ShareItem translateItem = createMenuItem(R.string.longclick_menu_translate, itemView);
                itemList.add(translateItem);
            }

            if (TeamPrefs.isTranslationEnabled() &&
                    ((recMsg.msgType == 2 || recMsg.msgType == 23) && !(recMsg instanceof CharExprMsgEntity) && (recMsg.translationState == 2))) {
                ShareItem hideTranslateItem = createMenuItem(R.string.longclick_menu_hide_translate, itemView);
                itemList.add(hideTranslateItem);
            }

            if (group != null && MessageUtils.isCanCollection(recMsg)) {
                ShareItem collectItem = createMenuItem(R.string.longclick_menu_collection, itemView);
                itemList.add(collectItem);
            }

            if (mAct instanceof ChatActivity &&
                    ((ChatActivity) mAct).canShareToStatus("") &&
                    MessageUtils.ifCanShare(recMsg)) {
                ShareItem shareItem = createMenuItem(R.string.longclick_menu_sharetostatus, itemView);
                itemList.add(shareItem);
            }

            // Delete is added for every message that reaches this branch, placed just before the
            // merge-forward item.
            ShareItem deleteItem = createMenuItem(R.string.longclick_menu_delete, itemView);
            itemList.add(deleteItem);

            //合并转发
            if (group != null && recMsg.isCanMerge(group.groupType)) {
                ShareItem forwardItem = createMenuItem(R.string.longclick_menu_more, itemView);
                itemList.add(forwardItem);
            }
        }
        // Style becomes 1 only when quick expressions are enabled. This check runs for both
        // branches, including the delete-only menu.
        int style = 0;
        if (isQuickExprEnabled()) {
            style = 1;
        }

        new MessageLongClickPopup(mAct, style, itemView, recMsg, itemList).show();
    }

    /**
     * The value is read only by the relay listener, at click time.
     */
    public void setIndex(int index) {
        this.index = index;
    }
}
