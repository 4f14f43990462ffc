/*
 * Turns meeting push messages and extended commands into either an incoming-call prompt or the
 * dismissal of one. There are two entry points: actionPush goes through action and parseExtCmd
 * goes through notify. Both funnel into process, which registers the room with
 * MeetingCreatorFactory. It then either asks the subclass for room info or, on the main thread,
 * finishes the pending room and cancels its notification. Room info comes back through
 * RoomInfoCallback into checkAndPushRoomInfo, which loads the caller's details. It then opens the
 * calling screen in the foreground or posts a ringing notification in the background. Subclasses
 * choose which modes, commands and events count, through MeetingPushSupport and the overridable
 * hooks.
 */
package com.galvonex.meeting.common.push;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.melvenix.android.domain.PushMessage;
import com.melvenix.android.ui.notification.NotifyManager;
import com.melvenix.android.ui.notification.NotifyChannelType;
import com.melvenix.android.ui.notification.MeetingRingConfig;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.android.service.base.ServiceLocator;
import com.galvonex.app.context.AppContextHolder;
import com.galvonex.delegate.IExtCmdDelegate;
import com.galvonex.delegate.IPushDelegate;
import com.galvonex.log.Logger;
import com.galvonex.meeting.common.MeetingResources;
import com.galvonex.meeting.common.call.IMeetingCalling;
import com.galvonex.meeting.common.call.MeetingCallingActivity;
import com.galvonex.meeting.common.appstate.AppStateUtil;
import com.galvonex.meeting.common.session.BannerManager;
import com.galvonex.meeting.common.session.MeetingCreatorFactory;
import com.galvonex.service.IPersonService;

import com.melvenix.android.util.ResourceUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import org.json.JSONObject;

public abstract class AbsMeetingPushImpl implements IExtCmdDelegate, IPushDelegate, MeetingPushSupport {

    public static final String TAG = AbsMeetingPushImpl.class.getSimpleName();

    private static final String FROM = "from";
    private static final String MUTE_RING = "muteRing";
    private static final String EVENT = "event";
    /**
     * Legacy modes that parsePush claims even when isSupportPush rejects them; actionPush still
     * ignores them unless they are supported.
     */
    private static final int OLD_LIVE = 5;
    private static final int OLD_AUDIO = 3;

    /**
     * Looked up once in the constructor under the "person" key and used by checkAndPushRoomInfo to
     * load caller details.
     */
    IPersonService iPersonService;

    public AbsMeetingPushImpl() {
        iPersonService = (IPersonService) ServiceLocator.getInstance().getService("person");
    }

    /**
     * Derives one id per room so the call notification, its scheduled task and a later
     * cancellation all use the same number. The modulo changes almost nothing: Integer.MAX_VALUE
     * becomes 0, Integer.MIN_VALUE becomes -1, and other negative hashes stay negative.
     */
    public static int getNotificationId(String roomId) {
        return roomId.hashCode() % Integer.MAX_VALUE;
    }

    /**
     * Acts only when addMeeting returns true; when it returns false nothing else happens, not even
     * the banner refresh.
     */
    private void process(final String roomId, boolean needTip, final boolean muteRing, long time, final String from) {
        Logger.d(TAG, "action: " + roomId + " | " + needTip + " | " + muteRing + " | " + time);
        if (MeetingCreatorFactory.getInstance().addMeeting(roomId, time)) {
            BannerManager.getInstance().refresh();
            // A prompt needs both a wanted tip and an unmuted ring; any other combination takes
            // the dismissal branch.
            if (!muteRing && needTip) {
                // Checked before requesting room info and again in checkAndPushRoomInfo, because
                // the room info arrives later through the callback.
                if (!MeetingCreatorFactory.getInstance().shouldShowPrompt()) {
                    return;
                }
                requestRoomInfo(roomId, new RoomInfoCallback() {
                    @Override
                    public void onRoomInfo(String callerId, int callType, RoomInfoToken token) {
                        checkAndPushRoomInfo(roomId, callerId, callType, token);
                    }
                });
            } else {
                // Switches to the main thread before finishing the pending room and cancelling its
                // notification and scheduled push task.
                Observable.just(roomId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String roomId) throws Exception {
                                MeetingCreatorFactory.getInstance().finishPendingRoom(roomId, from);
                                removeNotify(roomId);
                            }
                        });
            }
        }
    }

    /**
     * The prompt appears only if the implementation later calls callback.onRoomInfo, which
     * re-enters checkAndPushRoomInfo.
     */
    protected abstract void requestRoomInfo(String yzjDroupId, RoomInfoCallback callback);

    /**
     * Calls started by the current user never prompt. Otherwise the caller's details load
     * asynchronously, and the prompt check is repeated inside the callback before anything is
     * shown.
     */
    public void checkAndPushRoomInfo(String roomId, String callerId, int callType, RoomInfoToken token) {
        if (MeetingCreatorFactory.getInstance().shouldShowPrompt()) {
            if (Me.get().isCurrentMe(callerId)) {
                return;
            }
            iPersonService.enqueueDetail(callerId, personDetail -> {
                if (!MeetingCreatorFactory.getInstance().shouldShowPrompt()) {
                    return null;
                }
                IMeetingCalling calling = getMeetingCallingImpl(personDetail, roomId, token);
                // Starting an activity from the application context requires
                // FLAG_ACTIVITY_NEW_TASK.
                if (AppStateUtil.isForeground()) {
                    Intent intent = getOpenIntent(AppContextHolder.getApplication(), calling);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AppContextHolder.getApplication().startActivity(intent);
                } else {
                    // callType is used as a string resource id for the notification subtitle.
                    pushCallNotification(roomId, calling, ResourceUtils.getString(callType));
                }
                return null;
            });
        }
    }

    /**
     * Key under which notify reads the room id from the command extras.
     */
    protected abstract String getYzjRoomIdKey();

    protected abstract IMeetingCalling getMeetingCallingImpl(PersonDetail personDetail, String roomId);

    /**
     * Token-aware hook; by default the token from requestRoomInfo is dropped and the two-argument
     * form is called.
     */
    protected IMeetingCalling getMeetingCallingImpl(PersonDetail personDetail, String roomId, RoomInfoToken token) {
        return getMeetingCallingImpl(personDetail, roomId);
    }

    protected Intent getOpenIntent(Context context, IMeetingCalling calling) {
        return MeetingCallingActivity.createIntent(context,calling);
    }

    /**
     * The default false sends every supported event down the dismissal branch of process;
     * subclasses return true for events that should ring.
     */
    protected boolean wantToTip(String event) {
        return false;
    }

    /**
     * Posts a ringing, high-priority call notification keyed by the room, then schedules a
     * follow-up task under the same id.
     */
    private void pushCallNotification(String roomId, IMeetingCalling calling, String subTitle) {

        Application context = AppContextHolder.getApplication();
        String contentText = ResourceUtils.formatString(MeetingResources.String.meeting_notification_call_content, calling.getName(), subTitle);

        int callingNotifyId = getNotificationId(roomId);
        Intent intent = getOpenIntent(context, calling);
        NotifyChannelType channelType = NotifyChannelType.MEETING_RING;
        // The sound must be set on the shared MEETING_RING constant before building, because
        // buildCallNotification reads it from the channel type.
        channelType.setSoundUri(MeetingRingConfig.INSTANCE.getSoundUri());
        NotificationCompat.Builder notificationBuilder = NotifyTimeoutTask.buildCallNotification(context, callingNotifyId, intent, contentText, channelType);
        notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
        notificationBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
        Notification notification = notificationBuilder.build();
        // FLAG_INSISTENT repeats the sound until the notification is cancelled or the notification
        // shade is opened.
        notification.flags |= Notification.FLAG_INSISTENT;
        NotifyManager.getInstance().show(channelType, callingNotifyId, notification);

        // Either task is registered under the notification id, so removeNotify cancels it together
        // with the notification. Auto-closing calls become a timeout notice after 60,000 ms; other
        // calls run a MeetingPushTask after 70,000 ms.
        if (calling.autoClose()) {
            String timeoutContent = ResourceUtils.formatString(MeetingResources.String.meeting_notification_timeout_content, calling.getName(), subTitle);
            MeetingCreatorFactory.getInstance().schedulePushTask(callingNotifyId, new NotifyTimeoutTask(callingNotifyId, timeoutContent, intent), 1 * 60 * 1000);
        }else {
            MeetingCreatorFactory.getInstance().schedulePushTask(callingNotifyId, new MeetingPushTask(intent, callingNotifyId), 70 * 1000);
        }
    }

    /**
     * The default false makes notify ignore every event unless a subclass overrides this.
     */
    protected boolean isEventSupported(String event, JSONObject extras) {
        return false;
    }

    @Override
    public boolean actionPush(PushMessage pushMessage) {
        if (isSupportPush(pushMessage.mode)) {
            action(pushMessage.yzjRoomId, pushMessage.muteRing);
            return true;
        }
        return false;
    }

    @Override
    public boolean parsePush(PushMessage pushMessage) {
        if (pushMessage.mode == OLD_LIVE || pushMessage.mode == OLD_AUDIO) {
            return true;
        }
        return isSupportPush(pushMessage.mode);
    }

    /**
     * Push entry point: it always wants a tip, passes time 0 and ignores an empty room id.
     */
    public void action(String roomId, boolean muteRing) {
        Logger.d(TAG, "push push: " + roomId + "|" + muteRing);
        if (!TextUtils.isEmpty(roomId)) {
            process(roomId, true, muteRing, 0, "_ActionPush");
        }
    }

    @Override
    public boolean parseExtCmd(String yzjGroupId, long time, JSONObject extras) {
        if (isSupportCmd(yzjGroupId)) {
            notify(extras, time);
            return true;
        }
        return false;
    }

    /**
     * Final, so every subclass shares this parsing and filters events only through
     * isEventSupported.
     */
    public final void notify(JSONObject extras, long receivedTime) {
        Logger.d(TAG, "push Object: " + extras + "|" + receivedTime);
        long timestamp = extras.optLong("timestamp");
        // A positive payload timestamp wins; a missing or zero one falls back to the receipt time.
        // For example, no timestamp and receivedTime 1000 gives 1000.
        long time = timestamp > 0 ? timestamp : receivedTime;
        String event = extras.optString(EVENT);
        if (isEventSupported(event, extras)) {
            boolean muteRing = extras.optBoolean(MUTE_RING);
            String yzjGroupId = extras.optString(getYzjRoomIdKey());
            String from = extras.optString(FROM);
            process(yzjGroupId, wantToTip(event), muteRing, time, from);
        }
    }


    /**
     * Cancels both the scheduled task and the shown notification, using the id getNotificationId
     * gives for this room.
     */
    private void removeNotify(String yzjGroupId) {
        Logger.d(TAG, "removeNotify: ");
        int notificationId = getNotificationId(yzjGroupId);
        MeetingCreatorFactory.getInstance().cancelPushTask(notificationId);
        NotifyManager.getInstance().cancel(notificationId);
    }

    /**
     * Delivers the caller id, call type and an opaque token from requestRoomInfo back into the
     * prompt flow.
     */
    public interface RoomInfoCallback {
        void onRoomInfo(String callerId, int callType, RoomInfoToken token);
    }

    /**
     * Opaque marker passed from requestRoomInfo to getMeetingCallingImpl; this class never
     * inspects it.
     */
    public interface RoomInfoToken {
    }

}
