/*
 * Forwards one or more chat messages, plus an optional typed text, to one or more conversations,
 * then closes the picker screens and optionally opens the chat. A caller sets the messages,
 * targets, merge mode, context and open-chat flag, then may call buildPendingMessage, then calls
 * doForward. With several targets, each target gets a copy of one message; several messages are
 * first merged on the server into one. With one target, the messages are sent either as one merged
 * item or one by one, on a background subscription. Sends go to SendMsgQueue, or to FileSendQueue
 * when a file still needs uploading, and the pending text follows each target's messages.
 */
package com.galvonex.im.forward;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dailog.MessageLongClickMenu;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.MsgCacheItem;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.im.fetch.FileSendQueue;
import com.galvonex.im.fetch.SendMsgQueue;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.CreateMergeMsgRequest;
import com.galvonex.utils.RxThreads;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatForwarder {

    /**
     * Messages to forward. sendEachMessage sorts this list in place and rewrites msgType 4 to 8 on
     * its items, so the caller's list is changed.
     */
    private List<SendMessageItem> msgs;
    private List<ForwardTarget> targets;
    private Context mContext;
    private boolean openChat = false;
    private boolean mergeMode;
    /**
     * Extra text sent after the forwarded messages. It is null when no text was typed, and is
     * re-targeted and sent once per target.
     */
    private SendMessageItem pendingItem;
    private String groupId;//需要转发的msg的群id

    /**
     * Builds pendingItem as a text message (msgType 2) from the typed text. Empty text clears it.
     * Only when there is exactly one target, and it is a Group with groupType 2, does the item get
     * that groupId, the dialog's markBlocks and rebuilt params. If the dialog has already been
     * collected, markBlocks are skipped but the params are still rebuilt. Targets must be set
     * before this call for that branch to apply.
     */
    public void buildPendingMessage(String pendingContent, WeakReference<ForwardDialog> dialogRef) {
        if (TextUtils.isEmpty(pendingContent)) {
            pendingItem = null;
            return;
        }

        pendingItem = new SendMessageItem();
        pendingItem.msgType = 2;
        pendingItem.content = pendingContent;

        // 只有单个类型为2的群才附带markBlocks并重新构建参数，其余情况保留纯文本消息
        if (targets != null && targets.size() == 1
                && targets.get(0) instanceof Group
                && 2 == ((Group) targets.get(0)).groupType) {
            Group targetGroup = (Group) targets.get(0);
            pendingItem.groupId = targetGroup.groupId;
            if (dialogRef != null && dialogRef.get() != null) {
                pendingItem.markBlocks = dialogRef.get().getMarkBlocks();
                SendMessageItem.parseNotifyParamsByMarkBlocks(pendingItem, targetGroup.groupId);
            }
            pendingItem = SendMessageItem.buildSendMessageItemParam(pendingItem, false, true);
        }
    }

    public List<SendMessageItem> getMsgs() {
        return msgs;
    }

    /**
     * Does nothing when there are no messages or no targets. The sends run asynchronously, and
     * finishAndNavigate runs right after they are started, without waiting for them.
     */
    public void doForward() {
        if (msgs == null || msgs.size() == 0) {
            return;
        }
        if (targets == null || targets.size() == 0) {
            return;
        }

        // With several targets, the banned-group check below is skipped, and several messages are
        // always merged, whatever mergeMode is. Passing a null target to finishAndNavigate only
        // closes the screens and never opens a chat.
        if (targets.size() > 1) {
            sendToEachTarget();
            finishAndNavigate(null);
        } else {
            ForwardTarget target = targets.get(0);
            if (target == null) {
                return;
            }

            // A banned group blocks the forward unless the current user manages it, and nothing is
            // sent.
            if (target instanceof Group && ((Group) target).isGroupBanned() && !((Group) target).isGroupManagerIsMe()) {
                ToastUtils2.showMessage(MelvenixApplication.getContext(), ResourceUtils.getString2(R.string.ext_352));
                return;
            }

            //可合并 or 不可合并
            if (mergeMode && msgs.size() > 1 && (msgs.get(0) == null || msgs.get(0).forwardType != 100)) {
                sendMergedTo(target);
            } else {
                sendEachMessage(target);
            }
            finishAndNavigate(target);
        }
    }


    /**
     * Clears both ids first, so an item reused across targets keeps only the latest destination.
     * Groups and fake persons are addressed by groupId, and real persons by toUserId. Any other
     * target type leaves both ids empty.
     */
    private void applyTarget(SendMessageItem item, ForwardTarget target) {
        item.groupId = "";
        item.toUserId = "";

        if (target instanceof Group || (target instanceof PersonDetail && target.isFake())) {
            item.groupId = target.getTargetId();
        } else if (target instanceof PersonDetail) {
            item.toUserId = target.getTargetId();
        }
    }

    private void sendPendingTo(ForwardTarget target) {
        if (pendingItem == null) {
            return;
        }
        applyTarget(pendingItem, target);
        SendMsgQueue.getInstance().send(pendingItem);
    }

    /**
     * Several messages become one merged item through a blocking network request, made inside the
     * subscription. A null merged item (for example, an empty groupId) emits false and sends
     * nothing to any target.
     */
    private void sendToEachTarget() {
        RxThreads.subscribeAsyncIgnoreResult(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> observableEmitter) throws Exception {
                try {
                    if (msgs == null || msgs.size() == 0) {
                        observableEmitter.onNext(false);
                        observableEmitter.onComplete();
                        return;
                    }

                    SendMessageItem sendItem;
                    if (msgs.size() > 1) {
                        sendItem = createMergeItem();
                    } else {
                        sendItem = msgs.get(0);
                    }

                    if(sendItem == null){
                        observableEmitter.onNext(false);
                        observableEmitter.onComplete();
                        return;
                    }

                    for (ForwardTarget target : targets) {
                        try {
                            // Each target gets its own clone, so applyTarget on one target does
                            // not change the address of another target's copy.
                            SendMessageItem sendMsg = (SendMessageItem) sendItem.clone();

                            if (sendMsg.msgType == 4) {
                                sendMsg.msgType = 8;
                            }
                            applyTarget(sendMsg, target);
                            // A message goes to FileSendQueue only when it needs an upload, has a
                            // non-empty param, and that param has no "file_id" yet. Otherwise it
                            // goes to SendMsgQueue. A param that is not valid JSON throws, and the
                            // per-target catch below handles it.
                            if(!sendMsg.isNeedUpload()
                                    || TextUtils.isEmpty(sendMsg.param)
                                    || new JSONObject(sendMsg.param).has("file_id")){
                                SendMsgQueue.getInstance().send(sendMsg);
                            }else{
                                FileSendQueue.getInstance().send(sendMsg);
                            }
                            sendPendingTo(target);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    observableEmitter.onNext(true);
                    observableEmitter.onComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                    observableEmitter.onNext(false);
                    observableEmitter.onComplete();
                }
            }
        });

    }

    /**
     * Returns null when groupId is empty, as it is for the file shares built by ForwardHelper. Ids
     * are sent in the order of msgs, while the preview uses the time-sorted copy. A mergeId is
     * used only when the response succeeded and holds a non-empty one.
     */
    private SendMessageItem createMergeItem() {
        if (msgs == null || msgs.size() == 0) {
            return null;
        }
        //创建合并消息
        if (TextUtils.isEmpty(groupId)) {
            return null;
        }

        List<String> msgIds = new ArrayList<>();
        List<SendMessageItem> sortedMsgs = MessageLongClickMenu.sortBySendTime(msgs);
        for (int i = 0; i < msgs.size(); i++) {
            msgIds.add(msgs.get(i).msgId);
        }
        CreateMergeMsgRequest createRequest = new CreateMergeMsgRequest(null);
        createRequest.setParam(groupId, msgIds);
        Response response = NetworkManager.getInstance().performRequest(createRequest);
        if (response.isSuccess() && response.getResult() != null
                && !TextUtils.isEmpty(((CreateMergeMsgRequest.MergeMsgResult) response.getResult()).mergeId)) {
            return buildMergeMessage(((CreateMergeMsgRequest.MergeMsgResult) response.getResult()).mergeId, groupId, sortedMsgs);
        }
        return null;
    }

    private void sendEachMessage(final ForwardTarget target) {
        RxThreads.subscribeAsyncIgnoreResult(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> observableEmitter) throws Exception {
                // Sorts by sendTime as plain strings. Null items and empty times become "" and
                // sort first, e.g. ["b", "", "a"] → ["", "a", "b"].
                if (msgs.size() > 1) {
                    //依照消息中的sendTime升序排序
                    Collections.sort(msgs, new Comparator<SendMessageItem>() {
                        @Override
                        public int compare(SendMessageItem left, SendMessageItem right) {
                            return compareSendTime(left, right);
                        }

                        private int compareSendTime(SendMessageItem left, SendMessageItem right) {
                            //默认按时间从小到大排序
                            String sTime1 = left != null && !TextUtils.isEmpty(left.sendTime) ? left.sendTime : "";
                            String sTime2 = right != null && !TextUtils.isEmpty(right.sendTime) ? right.sendTime : "";
                            return sTime1.compareTo(sTime2);//sTime越大，则时间越晚
                        }
                    });
                }

                // Reloading happens only when mergeMode is set, there are several messages, and
                // the first message has forwardType 100. The same flag then applies to every
                // message in the list.
                boolean reloadByMerge = mergeMode && msgs.size() > 1 && msgs.get(0) != null && msgs.get(0).forwardType == 100;

                for (SendMessageItem msg : msgs) {
                    if (msg == null) {
                        continue;
                    }
                    if (msg.msgType == 4) {
                        msg.msgType = 8;
                    }
                    //需要重新构建msg进行转发
                    if (reloadByMerge) {
                        // Rebuilds the item from the cached message in its own group. If the cache
                        // yields nothing usable, the message is skipped by the null check below.
                        msg = SendMessageItem.fromRecMsgForShare(MsgCacheItem.loadMsg(msg.groupId, msg.msgId), 0);
                    }
                    if (msg == null) {
                        continue;
                    }

                    applyTarget(msg, target);
                    // Unlike sendToEachTarget, this loop has no catch around it. An invalid param
                    // throws out of subscribe, and the remaining messages and the pending text are
                    // not sent.
                    if(!msg.isNeedUpload()
                            || TextUtils.isEmpty(msg.param)
                            || new JSONObject(msg.param).has("file_id")){
                        SendMsgQueue.getInstance().send(msg);
                    }else{
                        FileSendQueue.getInstance().send(msg);
                    }
                    if (msgs.size() > 1) {
                        // Waits 150 ms after each message when there are several, including after
                        // the last one. This keeps the enqueue order spread out in time.
                        Thread.sleep(150);
                    }
                }
                sendPendingTo(target);
                observableEmitter.onNext(new Object());
                observableEmitter.onComplete();
            }
        });
    }

    /**
     * If no merge item can be built, nothing is sent, not even the pending text, but the emitter
     * still completes.
     */
    private void sendMergedTo(final ForwardTarget target) {
        RxThreads.subscribeAsyncIgnoreResult(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> observableEmitter) throws Exception {
                try {
                    SendMessageItem sendMsg = createMergeItem();
                    if (sendMsg != null) {
                        applyTarget(sendMsg, target);
                        SendMsgQueue.getInstance().send(sendMsg);
                        sendPendingTo(target);
                    }
                    observableEmitter.onNext(new Object());
                    observableEmitter.onComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns null when the source group is not cached. The preview takes at most the first three
     * messages. It fills an empty name with the current user's name and strips newlines from
     * content, and these changes are written back into the items. Example: ("Ann", "hi\nyou") →
     * "Ann: hiyou\n".
     */
    private SendMessageItem buildMergeMessage(String mergeId, String groupId, List<SendMessageItem> msgs) {
        if (TextUtils.isEmpty(mergeId)) {
            return null;
        }
        Group group = Cache.loadGroup(groupId);
        if (group == null) {
            return null;
        }
        SendMessageItem mergeItem = new SendMessageItem();
        mergeItem.msgType = 16;
        mergeItem.content = ResourceUtils.getString2(R.string.ext_345);
        try {
            JSONObject paramM = new JSONObject();
            paramM.put("mergeId", mergeId);
            String title;
            // A single chat's title is formatted with both the group name and the current user's
            // name, and other groups use the group name only.
            if (group.groupType == Group.SINGLE_GROUP) {
                title = String.format(ResourceUtils.getString2(R.string.ext_346), group.groupName, Me.get().name);
            } else {
                title = String.format(ResourceUtils.getString2(R.string.ext_348), group.groupName);
            }
            paramM.put("title", title);
            String content = "";
            for (int i = 0; i < msgs.size() && i < 3; i++) {
                if (TextUtils.isEmpty(msgs.get(i).name)) {
                    msgs.get(i).name = Me.get().name;
                }
                msgs.get(i).content = msgs.get(i).content == null ? "" : msgs.get(i).content.replace("\n", "");
                content += msgs.get(i).name + ": " + msgs.get(i).content + "\n";
            }
            paramM.put("content", content);
            mergeItem.param = paramM.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mergeItem;
    }

    /**
     * Both paths send the same two finish broadcasts. Opening the chat needs mContext to be set
     * and openChat to be true.
     */
    private void finishAndNavigate(ForwardTarget target) {
        if (target == null) {
            MelvenixApplication.getContext().sendBroadcast(new Intent("please_finish_yourself"));
            ResourceUtils.getContext().sendBroadcast(new Intent("finish_thirstIntent_to_personcontactivity"));
            return;
        }

        if (openChat) {
            Intent intent = new Intent();
            if (target instanceof Group) {
                Group header = (Group) target;
                intent.putExtra("groupId", header.groupId);
                intent.putExtra("header", header);
                intent.putExtra("title", header.groupName);
                // A group with exactly one participant also passes that participant's id as
                // userId.
                if (header.paticipant.size() == 1) {
                    intent.putExtra("userId", header.paticipant.get(0).id);
                }
            } else if (target instanceof PersonDetail) {
                PersonDetail personDetail = (PersonDetail) target;
                // A fake person is opened as a group conversation built from its id, name and
                // photo.
                if (personDetail.isFake) {
                    Group group = new Group();
                    group.groupId = personDetail.id;
                    group.groupName = personDetail.name;
                    group.photoUrl = personDetail.photoUrl;
                    intent.putExtra("groupId", group.groupId);
                    intent.putExtra("header", group);
                    intent.putExtra("title", group.groupName);
                } else {
                    intent.putExtra("userId", personDetail.id);
                    intent.putExtra("personDetail", personDetail);
                    intent.putExtra("title", personDetail.name);
                    intent.putExtra("hasOpened", personDetail.hasOpened());
                    intent.putExtra("defaultPhone", personDetail.defaultPhone);
                    intent.putExtra("menu", (Serializable) personDetail.menu);
                }
            }
            intent.setClass(mContext, ChatActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP reuses an existing ChatActivity in the task and removes the
            // activities above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mContext.startActivity(intent);
        }
        MelvenixApplication.getContext().sendBroadcast(new Intent("please_finish_yourself"));
        ResourceUtils.getContext().sendBroadcast(new Intent("finish_thirstIntent_to_personcontactivity"));
    }

    public void setTargets(List<ForwardTarget> targets) {
        this.targets = targets;
    }

    public List<ForwardTarget> getTargets() {
        return targets;
    }

    public void setOpenChat(boolean open) {
        openChat = open;
    }

    public void setMergeMode(boolean mergeMode) {
        this.mergeMode = mergeMode;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void setMessages(List<SendMessageItem> msgs, String groupId) {
        this.msgs = msgs;
        this.groupId = groupId;
    }
}
