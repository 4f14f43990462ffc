/*
 * Renders the sender part of one chat message row: the avatar, name, department, work-status
 * emoji, special-attention icon and a robot marker. bind is the entry point, and it branches on
 * whether the sender id is a bot. For a person, bind resolves the PersonDetail and then calls
 * bindName (left-side messages only), bindAvatar and updateStatus in turn. Senders whose details
 * are missing are queued on the shared PendingUserLoader, which batches them on the main looper
 * and loads persons, external persons or robots in the background. A robot load posts
 * PersonChangedEvent once its robots are saved.
 */
package com.galvonex.im.chat.adapter.viewholder;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GestureDetectorCompat;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.GroupRobotCache;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.view.BadgeView;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.TextUtil;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.galvonex.app.context.IdCheckUtils;
import com.galvonex.contact.helper.PersonLoader;
import com.galvonex.contact.status.domain.StatusInfo;
import com.galvonex.im.ConcernPersonApi;
import com.galvonex.im.chat.adapter.data.MsgViewContext;
import com.galvonex.im.chat.entity.ChatMsgConstants;
import com.galvonex.im.chat.message.MessageItemFactory;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.im.group.event.PersonChangedEvent;
import com.galvonex.imsdk.util.IMExecutors;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.robot.request.RobotConfigRequest;
import com.galvonex.robot.request.bean.RobotCtoModel;
import com.galvonex.search.route.SearchRouter;
import com.galvonex.ui.common.BaseHolder;
import com.galvonex.utils.ExprUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChatMessageHolder {

    private TextView nameView;
    private TextView deptView;
    private ImageView avatarView;

    private ImageView statusIcon;

    private Activity activity;
    public BadgeView badgeView;

    private View robotView;
    private View attentionView;

    /**
     * The badge is attached to the avatar view. statusIcon, robotView and deptView are
     * null-checked in some places, while avatarView and attentionView are used without checks.
     */
    public ChatMessageHolder(Activity activity, View root) {
        this.activity  = activity;
        avatarView = root.findViewById(R.id.person_chat_avatar);
        badgeView = new BadgeView(activity, avatarView);
        nameView = root.findViewById(R.id.chatting_msg_item_username);
        deptView= root.findViewById(R.id.chatting_msg_item_userdept);
        statusIcon = root.findViewById(R.id.chatting_msg_item_status_icon);
        robotView = root.findViewById(R.id.chatting_msg_item_robot);
        attentionView=root.findViewById(R.id.iv_attention_icon);
    }

    /**
     * Shows a status emoji only when the person's workStatusJson has both an emoji and a type and
     * the type is not "custom".
     */
    private void updateStatus(PersonDetail person) {
        if (statusIcon == null) {
            return;
        }
        // clean status icon
        statusIcon.setVisibility(View.GONE);

        if (person == null) {
            return;
        }

        // 没有状态值直接返回
        if (TextUtils.isEmpty(person.workStatusJson)) {
            return;
        }

        // 从详细信息 json 解析状态
        StatusInfo info = new StatusInfo(person.workStatusJson);

        // 状态信息不全或者时自定义状态不显示
        if (TextUtils.isEmpty(info.getEmoji()) || TextUtils.isEmpty(info.getType())
                || TextUtils.equals(info.getType(), "custom")) {
            return;
        }
        // The icon appears only when the emoji maps to a non-negative drawable id; an unknown
        // emoji leaves it hidden.
        Integer drawableId = ExprUtils.compactEmojiCodeMap.get(info.getEmoji());
        if (drawableId != null && drawableId >= 0) {
            statusIcon.setVisibility(View.VISIBLE);
            statusIcon.setImageResource(drawableId);
        }

    }

    /**
     * Resets the badge, placeholder image and all avatar listeners, then installs either a plain
     * click (for a nameless person) or a gesture detector. The image, listeners and badge from a
     * previous bind of this row would otherwise remain.
     */
    private void bindAvatar(final PersonDetail person, final MsgViewContext viewContext, final RecMessageItem item) {
        badgeView.hide();

        avatarView.setImageResource(R.drawable.common_img_people);
        avatarView.setOnTouchListener(null);
        avatarView.setOnClickListener(null);
        avatarView.setOnLongClickListener(null);

        // With no usable person, a tap still opens the chat header, using Me when the sender is
        // the current user and otherwise the cached detail.
        if (person == null || TextUtils.isEmpty(person.name)) {
            // 没有头像信息
            avatarView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (activity instanceof ChatActivity) {
                        ((ChatActivity) activity).startChatWithHeader(item.fromUserId, Me.get().isCurrentMe(item.fromUserId) ? Me.get() : Cache.getPersonDetail(item.fromUserId));
                    }
                }
            });
        } else {

            //是否加密头像
            final boolean encrypt = (person.hasOpened >= 0) && (1 == ((person.hasOpened >> 2) & 1));
            // Bit 2 of hasOpened picks the URL. For example, hasOpened = 5 gives (5>>2)&1 = 1, so
            // the raw photoUrl is kept. hasOpened = 3 gives 0, so the URL gets the 180 size spec.
            // Any negative value counts as not set.
            String url = ImageLoaderUtils.appendSpecParam(person.photoUrl, 180);
            if (encrypt) {
                url = person.photoUrl;
            }

            // The inactive badge goes on an avatar whose person is not activated; the name test
            // always passes here because the else branch already requires a name.
            if (!person.isAcitived() && !StringUtils2.isNullOrEmpty(person.name)) {
                BaseHolder.showInactiveBadge(badgeView, true, (int) MelvenixApplication.getContext().getResources().getDimension(R.dimen.app_main_item_head_height));
            }
            ImageLoaderUtils.displayDefaultPeopleImage(MelvenixApplication.getContext(), url, avatarView);

            // A new detector is built per bind, so lastClickTime is shared by the double-tap,
            // single-tap and long-press handlers of this binding only.
            final GestureDetectorCompat gd = new GestureDetectorCompat(activity, new GestureDetector.SimpleOnGestureListener() {
                long lastClickTime;

                @Override
                public boolean onDown(MotionEvent e) {
                    // Returning true from onDown lets the detector keep receiving the rest of the
                    // gesture; without it taps and long presses would not be recognised.
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    long time = SystemClock.elapsedRealtime();
                    // This is a one-second guard shared by all three gestures. For example, a
                    // single tap at 5000 ms sets lastClickTime, so a double tap at 5600 ms (600 ms
                    // later) is ignored. The first gesture always passes because lastClickTime
                    // starts at 0.
                    if (time > lastClickTime && time - lastClickTime > 1000) {
                        lastClickTime = time;

                        String groupId = viewContext.groupId;
                        String personId = person.id;
                        String name = person.name;
                        boolean isGroupManager = viewContext.group != null
                                && viewContext.group.isGroupManagerIsMe();
                        if (activity != null) {
                            SearchRouter.openGroupSearch(activity,groupId, personId, name,
                                    isGroupManager, true);
                            activity.overridePendingTransition(R.anim.activity_in_from_right,R.anim.hold);
                        }
                    }
                    return true;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    long time = SystemClock.elapsedRealtime();
                    if (time > lastClickTime && time - lastClickTime > 1000) {
                        lastClickTime = time;
                        if (activity instanceof ChatActivity)
                            ((ChatActivity) activity).startChatWithHeader(item.fromUserId, Me.get().isCurrentMe(item.fromUserId) ? Me.get() : Cache.getPersonDetail(item.fromUserId));
                    }
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    long time = SystemClock.elapsedRealtime();
                    if (time > lastClickTime && time - lastClickTime > 1000) {
                        lastClickTime = time;

                        // Long press mentions the sender only on left-shown messages with a
                        // non-blank name inside ChatActivity.
                        if (item.isLeftShow()
                                && !StringUtils2.isBlank(person.name)
                                && activity instanceof ChatActivity) {
                            ((ChatActivity) activity).mentionUser(person.name,
                                    person.wbUserId);

                        }

                    }
                }
            });

            // The touch result of the detector is returned, so the detector decides whether the
            // avatar consumes each event.
            avatarView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gd.onTouchEvent(event);
                }
            });
        }
    }

    /**
     * Clears both labels, decides name visibility from the group type, then sets the name text, an
     * external-member label or the department. The name text is set even when the view stays
     * hidden.
     */
    private void bindName(RecMessageItem msg, MsgViewContext viewContext,
                          PersonDetail person, String name) {

        if (msg == null) {
            return;
        }
        nameView.setVisibility(View.GONE);
        deptView.setVisibility(View.GONE);
        nameView.setText("");
        deptView.setText("");

        // Only multi, public multi and message notice groups always show the name. Other group
        // types, a null viewContext, or no person and no nickname leave it hidden.
        boolean showName = false;
        if (viewContext == null || (person == null && StringUtils2.isBlank(msg.nickname))) {
            showName = false;
        } else if (viewContext.groupType == Group.MULTI_GROUP
                || viewContext.groupType == Group.PUBLIC_MULTI_GROUP
                || viewContext.groupType == Group.MESSAGE_NOTICE_GROUP) {
            showName = true;
        } else if (viewContext.groupType == Group.PUBLIC_GROUP) {
            // In a public group the name is hidden for the default message direction, an unknown
            // person, or ids starting with "XT-" or "EXT_".
            if (ChatMsgConstants.isDefaultMsgType(msg.direction) || person == null || person.id.startsWith("XT-")
                    || person.id.startsWith("EXT_")) {
                showName = false;
            } else {
                showName = true;
            }
        }

        if (showName) {
            nameView.setVisibility(View.VISIBLE);
        }

        // The resolved name is written back into the message item's nickname, so later uses of the
        // item see it.
        if (person != null) {
            msg.nickname = person.name;
        }
        // The name passed in takes priority; person.name is used only when that is empty.
        if (TextUtils.isEmpty(name)) {
            if (person != null) {
                name = person.name;
            } else {
                name = null;
            }
        }
        setTextOrEmpty(nameView, name);

        // An external person who is not in the group's member data gets a start label. The company
        // name is shown only when the name itself is visible.
        if (person != null && person.isExtPerson() && viewContext != null && viewContext.isPersonMissing(person.wbUserId)) {
            // 加成员需要增加前缀label
            ActivityUtils.setStartDrawable(nameView, R.drawable.contact_tip_wai_label);
            if (nameView.getVisibility() == View.VISIBLE) {
                deptView.setVisibility(View.VISIBLE);
                setTextOrEmpty(deptView,person.company_name);
            }
        } else {
            ActivityUtils.clearDrawables(nameView);
            // For a person present in the group data, the department is replaced with the group's
            // copy of that person's department.
            if (person != null && viewContext != null && !viewContext.isPersonMissing(person.wbUserId)) {
                if(viewContext != null && viewContext.getPerson(person.wbUserId) != null)
                    person.department = viewContext.getPerson(person.wbUserId).department;
            }
        }
        //依部门来显示
        if (person != null && viewContext != null) {
            // The department appears for group members whenever it is non-empty, even when the
            // name stays hidden.
            if (viewContext.isGroupMember() && !TextUtil.isEmpty(person.department)) {
                deptView.setVisibility(View.VISIBLE);
                deptView.setText(person.department);
            }
        }
    }

    /**
     * A null name becomes an empty string, so no stale text remains on a reused view.
     */
    private void setTextOrEmpty(TextView view,String name){
        view.setText(name == null?"":name);
    }

    /**
     * A null message leaves the row untouched.
     */
    public void bind(final RecMessageItem msgItem, final MsgViewContext viewContext) {
        if (msgItem == null) {
            return;
        }

        // Listeners are cleared up front because each branch sets only the ones it needs. Bot ids
        // other than "BOT-11000" go to the robot branch; every other id, "BOT-11000" included,
        // takes the person branch.
        avatarView.setOnTouchListener(null);
        avatarView.setOnClickListener(null);
        avatarView.setOnLongClickListener(null);
        //机器人。
        if (IdCheckUtils.isBotId(msgItem.fromUserId) && !"BOT-11000".equals(msgItem.fromUserId)) {
            if (nameView != null) {
                ActivityUtils.clearDrawables(nameView);
            }
            badgeView.hide();
            if(null != robotView) {
                robotView.setVisibility(View.VISIBLE);
            }
            if(null != deptView) {
                deptView.setVisibility(View.GONE);
            }
            if(null != statusIcon) {
                statusIcon.setVisibility(View.GONE);
            }
            attentionView.setVisibility(View.GONE);
            // The robot is looked up in the cache for this group, so the same bot id can resolve
            // differently in different groups.
            final RobotCtoModel robot = GroupRobotCache.queryRobot(viewContext.groupId, msgItem.fromUserId);
            if (robot != null) {
                ImageLoaderUtils.displayDefaultPeopleImage(MelvenixApplication.getContext(), RobotCtoModel.formatRealImgUrl(robot.robotImg), avatarView);
                avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ChatActivity.openRobotDetail(activity, robot, viewContext.groupId, viewContext.group);
                    }
                });
                avatarView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Long press mentions the robot only when reply is 1 and it has a
                        // non-blank name.
                        if (robot.reply == 1 && !StringUtils2.isBlank(robot.getRobotName())
                                && activity instanceof ChatActivity) {
                            ((ChatActivity) activity).mentionUser(robot.getRobotName(),
                                    robot.getRobotId());
                        }
                        return true;
                    }
                });
                if (nameView != null) {
                    nameView.setVisibility(View.VISIBLE);
                    nameView.setText(robot.robotName);
                }
                // A softDel value of 1 shows the removed-robot badge on the avatar.
                if (robot.softDel == 1) {
                    BaseHolder.showBadgeText(badgeView, true, R.string.group_robot_removed, (int) MelvenixApplication.getContext().getResources().getDimension(R.dimen.app_main_item_head_height));
                }
            } else {
                // 没有机器人信息
                avatarView.setImageResource(R.drawable.common_img_people);
                avatarView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ChatActivity.openRobotDetailById(activity, msgItem.fromUserId, viewContext.groupId, viewContext.group);
                    }
                });
                if (nameView != null) {
                    nameView.setVisibility(View.GONE);
                    nameView.setText(null);
                }
                // groupId is a single field on the shared loader, so the batch uses whichever
                // group id was set last before it runs.
                PendingUserLoader.getInstance().setGroupId(viewContext.groupId);
                PendingUserLoader.getInstance().enqueue(msgItem.fromUserId);
            }
        } else {
            if(null != robotView) {
                robotView.setVisibility(View.GONE);
            }
            // name[0] starts as null and is what bindName receives as the preferred display name.
            String name[] = new String[1];
            PersonDetail person = MessageItemFactory.resolvePersonDetail(msgItem.fromUserId,
                    viewContext.getPersonCache(), viewContext.getExtraMap(), name);
            // A person who is missing or has no name is queued for loading, while the row is still
            // drawn with whatever was resolved.
            if (person == null || TextUtils.isEmpty(person.name)) {
                PendingUserLoader.getInstance().enqueue(msgItem.fromUserId);
            }

            // Right-side messages skip bindName, so their name and department views keep their
            // current state.
            if (msgItem.isLeftShow()) {
                bindName(msgItem, viewContext, person, name[0]);
            }
            bindAvatar(person, viewContext, msgItem);

            updateStatus(person);

            if (person != null) {
                // The attention icon shows only when the team preference is on and the person id
                // is an external concern person.
                if (TeamPrefs.hasSpecialAttention()) {
                    attentionView.setVisibility(ConcernPersonApi.isExtConcernPerson(person.id) ? View.VISIBLE : View.GONE);
                } else {
                    attentionView.setVisibility(View.GONE);
                }
            } else {
                attentionView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * 合并短时间内缺失的用户和机器人 id，延迟后批量加载
     */
    private static class PendingUserLoader {
        /**
         * Read when a batch runs and captured for its robot request.
         */
        private String groupId;

        private static PendingUserLoader instance;

        /**
         * A single lazily created instance serves all holders; bind calls it only from the
         * row-binding code.
         */
        static PendingUserLoader getInstance() {
            if (instance == null) {
                instance = new PendingUserLoader();
            }
            return instance;
        }

        /**
         * A set, so repeated enqueues of the same id in one window are loaded once. Only the
         * main-looper handler touches it.
         */
        private Set<String> pendingIds = new HashSet<>();

        /**
         * All state changes go through this main-looper handler. Message 0 adds an id, and message
         * 1 drains and dispatches the batch.
         */
        private Handler handler = new Handler(Looper.getMainLooper(),
                new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        switch (msg.what) {
                            case 0: // enqueue
                                String id = (String) msg.obj;
                                pendingIds.add(id);
                                // This is a trailing debounce. Ids enqueued at 0, 50 and 120 ms
                                // each reschedule the run, so it fires once at about 220 ms with
                                // all three.
                                handler.removeMessages(1);
                                handler.sendEmptyMessageDelayed(1, 100); // 100 ms
                                break;
                            case 1: // run
                                List<String> ids = new ArrayList<>();
                                final List<String> extIds = new ArrayList<>();
                                List<String> robotIds = new ArrayList<>();
                                for (String s : pendingIds) {
                                    if (!TextUtils.isEmpty(s)) {
                                        // Each id goes into at most one list, checked in order:
                                        // bot, external suffix, then non-"XT-". Empty ids and
                                        // "XT-" ids that match neither earlier test are dropped.
                                        if (IdCheckUtils.isBotId(s) && !"BOT-11000".equals(s)) {
                                            robotIds.add(s);
                                        } else if (s.endsWith(AppConfig.extSuffix)) {
                                            extIds.add(s);
                                        } else if (!s.startsWith("XT-")) {
                                            ids.add(s);
                                        }
                                    }
                                }
                                // Clearing before dispatch lets ids enqueued during the loads
                                // start a new batch.
                                pendingIds.clear();

                                if (ids.size() > 0) {
                                    PersonLoader.getInstance().loadPersons(ids);
                                }
                                if (extIds.size() > 0) {
                                    // External persons are fetched on the general executor.
                                    IMExecutors.getGeneralExecutor().submit(new Runnable() {
                                        @Override
                                        public void run() {
                                            ActivityIntentTools.fetchPersonsByIds(extIds);
                                        }
                                    });
                                }
                                if (robotIds.size() > 0) {
                                    final String batchGroupId = groupId;
                                    // A failed robot request does nothing, and the ids are not
                                    // re-queued unless a later bind enqueues them again.
                                    RobotConfigRequest.getRobotsByIds(robotIds, new Response.ResponseCallback() {
                                        @Override
                                        protected void onFail(NetworkException exception) {

                                        }

                                        @Override
                                        protected void onSuccess(Object robotList) {
                                            final List<RobotCtoModel> rlist = (List<RobotCtoModel>) robotList;
                                            if (rlist != null && rlist.size() > 0) {
                                                // Saving runs on the database executor. The change
                                                // event is posted to the main thread afterwards, so
                                                // listeners can read the saved robots.
                                                IMExecutors.getDbExecutor().submit(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Robots are stored under the group id captured
                                                        // when this batch's request was sent.
                                                        GroupRobotCache.saveRobots(batchGroupId, rlist);
                                                        BusProvider.postOnMain(new PersonChangedEvent());
                                                    }
                                                });
                                            }
                                        }
                                    });
                                }
                                break;
                        }
                        return true;
                    }
                });

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        /**
         * This may be called many times per frame; each call only posts a message, and the loading
         * happens in the delayed batch.
         */
        void enqueue(String userId) {
            Message msg = Message.obtain();
            msg.obj = userId;
            msg.what = 0;
            handler.sendMessage(msg);
        }
    }
}
