/*
 * Runs the voice meeting screen, with a CallController created in onCreate taking over lifecycle
 * callbacks, back presses, activity results and permission outcomes. start() puts the group into
 * the "xcallgroup" extra, launches the screen and announces the meeting start to
 * MeetingCommonManager. onCreate claims audio focus, keeps the screen on, registers a home-key
 * receiver and an event-bus handler, and asks for the microphone; onDestroy undoes the
 * registrations. The event handler turns record-file and PPT share status events for this
 * meeting's channel into dialogs and share-state changes on the controller.
 */
package com.galvonex.meeting.audio.ui.voiceMeeting;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.squareup.otto.Subscribe;
import com.melvenix.android.util.EventBusHelper;
import com.melvenix.android.util.StringResUtils;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.audio.AudioFocusControllerFactory;
import com.galvonex.common.permission.check.SystemAlertHelper;
import com.galvonex.floatball.checker.FloatBallPermissionChecker;
import com.galvonex.meeting.audio.AudioResIds;
import com.galvonex.meeting.audio.event.PPTPageEvent;
import com.galvonex.meeting.audio.event.RecordFileEvent;
import com.galvonex.meeting.audio.floatwindow.VoiceFloatWindow;
import com.galvonex.meeting.audio.request.model.XVoiceGroup;
import com.galvonex.meeting.audio.unify.AudioMeetingStartEvent;
import com.galvonex.meeting.common.contact.ContactManager;
import com.galvonex.meeting.common.flow.AbsFlowActivity;
import com.galvonex.meeting.common.manager.MeetingCommonManager;
import com.galvonex.permission.PermissionDialogHelper;
import com.galvonex.permission.PermissionResultCallback;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;

import java.util.List;

public class AgoraVoiceActivity extends AbsFlowActivity implements PermissionResultCallback {

    private HomeKeyReceiver homeKeyReceiver;

    /**
     * Extra read from the close-system-dialogs broadcast and compared, ignoring case, with
     * homeKeyValue to tell a home press from other reasons for closing system dialogs.
     */
    private final String reasonExtraKey = "reason";

    private final String homeKeyValue = "homekey";

    /**
     * Created in onCreate; every callback below that uses it relies on onCreate having run first.
     */
    private CallController callController;

    public static void start(Context context, XVoiceGroup xVoiceGroup) {
        Intent intent = new Intent(context, AgoraVoiceActivity.class);
        intent.putExtra("xcallgroup", xVoiceGroup);
        // Starting an activity from a non-Activity context, such as a service or the application,
        // requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // The start event is sent as soon as startActivity returns, before this activity has been
        // created.
        MeetingCommonManager.getInstance().notifyMeetingStart(new AudioMeetingStartEvent(xVoiceGroup));
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        titleBar.setTitleBgColorAndStyle(AudioResIds.ColorRes2.titlebar_common_background, true, true);
        getTitleBar().setRightBtnTextColor(AudioResIds.ColorRes2.voicemeeting_organizer);
        getTitleBar().setLeftBtnText(getString(AudioResIds.StringRes2.voicemeeting_hide));
        getTitleBar().setLeftBtnTextColor(AudioResIds.ColorRes2.voicemeeting_organizer);
        getTitleBar().setTopTextColor(AudioResIds.ColorRes2.black);
    }

    @Override
    public void onFlowPermissionGranted() {
        callController.onFlowPermissionGranted();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Any granted request, whatever its code, is taken as the microphone grant asked for in
        // onCreate.
        callController.onMicPermissionGranted();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Without the microphone the meeting cannot go on, so the dialog's button closes the
        // screen.
        PermissionDialogHelper.showPermissionDeniedDialog(AgoraVoiceActivity.this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }, StringResUtils.getString(AudioResIds.StringRes2.no_mic_permission));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super is not called, so the result goes only to the controller.
        callController.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        callController.onAttachedToWindow();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not finish the screen unless the controller does so.
        callController.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AudioResIds.LayoutRes.xt_agora_voice_layout);
        AudioFocusControllerFactory.createController().requestFocus();
        // Keeps the screen on for as long as this window is shown during the call.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Volume keys adjust the music stream while this screen is in front; onDestroy sets it
        // back to the system stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        initActionBar(this);
        // The controller must exist before the receiver, the permission request and the event
        // handler below, which all call into it.
        callController = new CallController(this);
        callController.onCreate();
        homeKeyReceiver = new HomeKeyReceiver();
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        // Request code 1000; the outcome arrives in onPermissionsGranted or onPermissionsDenied.
        requestPermission(1000, AgoraVoiceActivity.this, Manifest.permission.RECORD_AUDIO);

        EventBusHelper.register(meetingEventHandler);
    }

    /**
     * Field initializers run when the object is constructed, so the handler exists before onCreate
     * registers it.
     */
    private MeetingEventHandler meetingEventHandler = new MeetingEventHandler();

    /**
     * Receives bus events between onCreate and onDestroy; its PPT handler reads the controller, so
     * it relies on onCreate having run.
     */
    private class MeetingEventHandler {

        @Subscribe
        public void onNewRecordFileEvent(RecordFileEvent mRecordFileEvent) {
            // Tells the user a new recording file exists, with a single confirm button and no
            // listener.
            DialogUtils.showConfirmDialog(AgoraVoiceActivity.this, "",
                    StringResUtils.getString(AudioResIds.StringRes2.meeting_audio_record_new),
                    StringResUtils.getString(AudioResIds.StringRes2.meeting_audio_record_new_submit),
                    null, true, true);
        }

        @Subscribe
        public void onPPTShareEvent(final PPTPageEvent event) {
            // Share events for other channels are ignored.
            if (!callController.getChannelId().equals(event.getChannelId())) {
                return;
            }
            // Offers to start sharing; share state is set to 2 at once, whatever the user then
            // picks in the dialog.
            if (event.getStatus() == 2) {//开始共屏
                DialogUtils.showTwoButtonDialog(AgoraVoiceActivity.this, "",
                        StringResUtils.getString(AudioResIds.StringRes2.ppt_start_share_file),
                        StringResUtils.getString(AudioResIds.StringRes2.ppt_later), null,
                        StringResUtils.getString(AudioResIds.StringRes2.ppt_share_now),
                        new MyDialogBase.ButtonClickListener() {
                            @Override
                            public void onBtnClick(View view) {
                                callController.startShareFile();
                            }
                        }, false, false
                );
                callController.setShareState(2);
            } else if (event.getStatus() == 6) {
                //转换文件失败
                DialogUtils.showConfirmDialog(AgoraVoiceActivity.this, "",
                        TextUtils.isEmpty(event.getErrorMessage()) ? StringResUtils.getString(AudioResIds.StringRes2.ppt_convert_faild) : event.getErrorMessage(),
                        StringResUtils.getString(AudioResIds.StringRes2.ppt_ok),
                        null, false, false
                );
                // After the failure dialog, whose text is the event's message or a default when
                // that message is empty, share state returns to 0.
                callController.setShareState(0);
            } else if (event.getStatus() == 3) {
                final String userId = event.getShareUserId();
                // Default name kept when the contact cache has no entry for the sharer or the
                // entry's name is empty.
                String userName = StringResUtils.getString(AudioResIds.StringRes2.ext_56);
                PersonDetail detail = ContactManager.getInstance().getPersonCache().getPersonById(userId);
                if (detail != null && !TextUtils.isEmpty(detail.name)) {
                    userName = detail.name;
                }
                DialogUtils.showTwoButtonDialog(AgoraVoiceActivity.this, "",
                        StringResUtils.getFormatString(AudioResIds.StringRes2.ppt_share_success, userName),
                        StringResUtils.getString(AudioResIds.StringRes2.ppt_later),
                        null,
                        StringResUtils.getString(AudioResIds.StringRes2.ppt_show_now),
                        new MyDialogBase.ButtonClickListener() {
                            @Override
                            public void onBtnClick(View view) {
                                callController.showSharedFile(false);
                            }
                        }, false, false
                );
                // The sharer's id is stored on the controller before the state moves to 4 with the
                // resolved name.
                callController.shareUserId = userId;
                callController.setShareStateWithUser(4, userName);
            } else if (event.getStatus() == 5) {

                // Status 5 only resets share state to 0, with no dialog.
                callController.setShareState(0);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered first so no bus event reaches the handler while the controller is torn down
        // below.
        EventBusHelper.unregister(meetingEventHandler);
        super.onDestroy();
        setVolumeControlStream(AudioManager.STREAM_SYSTEM);
        callController.onDestroyView();
        unregisterReceiver(homeKeyReceiver);
    }

    class HomeKeyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a broadcast whose reason is the home key counts; null intents and other reasons
            // are ignored.
            if (intent != null && homeKeyValue.equalsIgnoreCase(intent.getStringExtra(reasonExtraKey))) {
                // The controller hears of the home press only when the floating-window permission
                // is held; otherwise nothing happens.
                if (SystemAlertHelper.hasPermission(AgoraVoiceActivity.this, new FloatBallPermissionChecker())) {
                    callController.onHomeKeyPressed();
                }
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        callController.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The controller resumes first; then the floating ball window is hidden because the call
        // is on screen.
        callController.onResume();
        //正在通话，隐藏window的球
        VoiceFloatWindow.getInstance().hide();
    }


}
