package com.melvenix.android.ui.activity;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.jgxxjs.yzj.R;
import com.melvenix.android.data.prefs.PrefsManager;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.notification.NotifyChannelType;
import com.melvenix.android.ui.push.PushRegistrar;
import com.melvenix.android.ui.push.PushSettingActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.DeviceModelUtils;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.model.Me;
import com.squareup.otto.Subscribe;
import com.galvonex.common.util.DateUtils;
import com.galvonex.im.focusAttention.FocusAttentionManager;
import com.galvonex.im.focusAttention.FocusEvent;
import com.galvonex.im.focusAttention.NoDisturbDetailEvent;
import com.galvonex.navigatorlib.NavigatorGuide;
import com.galvonex.navigatorlib.permissionguide.PermissionPhoneBean;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.EcliteUserGetStatusRequest;
import com.galvonex.request.EcliteUserSetStatusRequest;
import com.galvonex.todonoticenew.data.TodoStrongReminderResult;
import com.galvonex.todonoticenew.request.TodoStrongReminderQueryRequest;
import com.galvonex.todonoticenew.request.TodoStrongReminderSaveRequest;
import com.galvonex.ui.common.CommonListItem;
import com.galvonex.utils.GuideUrls;
import com.galvonex.web.ui.WebLauncher;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class NewMsgNotifyActivity extends SwipeBackActivity {
    /**
     * Each switch row is looked up once in initViews; every other method assumes these fields are
     * non-null after that point.
     */
    private CommonListItem showDesktopIconItem, showPushDialogItem, interceptModeItem, importantOnlyItem, startTimeItem, endTimeItem, voiceItem, vibrationItem, receiveNewMsgItem, notificationChannelItem, permissionGuideItem, strongReminderItem, hidePushContentItem;
    private LinearLayout timeEditLayout;
    private TextView importantTipText;
    /**
     * Divider state shared across the recursive calls of updateItemsRecursively; true means the
     * next visible list item starts a new group.
     */
    private boolean first = true;
    /**
     * applyingServerSwitch is true only while a server reply is written into a switch. The two
     * *Changed flags are set on the first user toggle and are never cleared while the screen is
     * open.
     */
    private boolean applyingServerSwitch, strongReminderChanged, hidePushContentChanged;

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        // The right title bar button is hidden because nothing on this screen uses it.
        this.titleBar.setRightBtnStatus(View.INVISIBLE);
        this.titleBar.setTopTitle(R.string.ext_147);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes from the battery optimization row's startActivityForResult. The
        // label is re-read from PowerManager instead of being trusted from the result, so it shows
        // what the system actually granted.
        if (requestCode == 1 && resultCode == RESULT_OK && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            CommonListItem commonListItem = findViewById(R.id.line_battery_optimize);
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // A null PowerManager counts as "not ignoring", so the row shows the not-added text.
            boolean isIgnoring = powerManager != null && powerManager.isIgnoringBatteryOptimizations(getPackageName());
            commonListItem.getSingleHolder().setRightTextRes(isIgnoring ? R.string.battery_optimize_added : R.string.battery_optimize_not_added);
        }
    }

    public void onClickPushSetting(View v){
        ActivityIntentTools.openActivity(this,PushSettingActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering before initViews matters because initViews starts the FocusAttentionManager
        // requests whose answers arrive as bus events.
        BusProvider.register(this);
        setContentView(R.layout.act_newmsg_notify);
        initActionBar(this);
        initViews();
        // Listeners are bound after initViews has set each switch from prefs, so those initial
        // setSwitchCheck calls trigger no saves or network requests.
        bindSwitchListeners();
        // Starts the divider walk at the root settings group; the first field holds its state
        // across nested groups.
        updateItemsRecursively(findViewById(R.id.newmsg_viewgroup));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops bus events from reaching a destroyed activity. The handlers
        // also check isActivityGone for events delivered earlier.
        BusProvider.unregister(this);
    }

    private void bindSwitchListeners() {
        strongReminderItem.getSingleHolder().setOnSwitchChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                // Returns when the change comes from queryStrongReminder applying the server
                // value, so that value is not sent back to the server.
                if (applyingServerSwitch) return;
                // Marks the switch as user-edited so a query reply that arrives later does not
                // reset it.
                strongReminderChanged = true;
                TodoStrongReminderSaveRequest saveRequest = new TodoStrongReminderSaveRequest(isChecked ? "on" : "off", new Response.ResponseCallback<String>() {
                    @Override
                    protected void onSuccess(String result) {
                        // The cached pref is updated only when the server answers with the literal
                        // string "true". On any other answer or an error, the switch keeps the
                        // user's choice but the cache keeps its old value.
                        if (TextUtils.equals(result, "true")) {
                            PrefsManager.getUserPrefs().putString("biz_todo_strong_reminder", isChecked ? "on" : "off");
                        }
                    }

                    @Override
                    protected void onError(NetworkException error) {

                    }
                });
                NetworkManager.getInstance().enqueue(saveRequest);
            }
        });

        hidePushContentItem.getSingleHolder().setOnSwitchChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                if (applyingServerSwitch) return;
                hidePushContentChanged = true;
                // Builds a body such as {"name":"hidePushContent","value":true}. If put throws,
                // the body stays partial and is still sent.
                JSONObject extObj = new JSONObject();
                try {
                    extObj.put("name", "hidePushContent");
                    extObj.put("value", isChecked);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The success and error callbacks do nothing, so the switch is neither confirmed
                // nor rolled back.
                NetworkManager.getInstance().enqueue(new EcliteUserSetStatusRequest(extObj.toString(), new Response.ResponseCallback<JSONObject>() {

                    @Override
                    protected void onSuccess(JSONObject result) {
                        onHidePushStatus(result);
                    }

                    /**
                     * 当网络数据返回成功时触发
                     */
                    protected void onHidePushStatus(JSONObject obj) {
                    }

                    @Override
                    protected void onError(NetworkException error) {

                    }
                }));
            }
        });

        receiveNewMsgItem.getSingleHolder().setOnSwitchChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The pref is written first because onReceiveMsgChanged reads it back instead of
                // using isChecked.
                UserPrefs.setReceiveNewMsg(isChecked);
                onReceiveMsgChanged(isChecked);
            }
        });
        interceptModeItem.getSingleHolder().setOnSwitchChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                boolean interceptMode = UserPrefs.isInterceptMode();
                // Sends an update only when the switch differs from the stored mode. The stored
                // mode changes only after onDisallowDisturbEvent succeeds, so re-setting the
                // switch from prefs in refreshInterceptMode sends nothing.
                if (interceptMode != isChecked) {//checkbox和当前设置不相同
                    // Passes false for the hint flag on a plain on/off toggle; the time picker
                    // passes true.
                    updateFocusAttention(isChecked,false);
                }

            }
        });

        voiceItem.getSingleHolder().setOnSwitchChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UserPrefs.setNotifyVoice(isChecked);
                // Push is registered again after every voice change, with the new pref already
                // stored.
                PushRegistrar.registerPush(NewMsgNotifyActivity.this);
            }
        });

        vibrationItem.getSingleHolder().setOnSwitchChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UserPrefs.setNotifyVibration(isChecked);
                // Same pattern as voice: store the vibration pref, then register push again.
                PushRegistrar.registerPush(NewMsgNotifyActivity.this);
            }
        });

        showPushDialogItem.getSingleHolder().setOnSwitchChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UserPrefs.setShowPushDialog(isChecked);
                // Analytics reads the stored pref, so the pref must be written before this call.
                traceShowPushDialogEvent(isChecked);
            }
        });
        showDesktopIconItem.getSingleHolder().setOnSwitchChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UserPrefs.setShowDesktopIcon(isChecked);
                traceShowIconEvent(isChecked);
            }
        });
        importantOnlyItem.getSingleHolder().setOnSwitchChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //如果开关和设置内容一致不发起请求
                if (TeamPrefs.getBoolean("is_focus_attention") != isChecked) {
                    FocusAttentionManager.switchFocusAttention(isChecked);
                }
            }
        });

        interceptModeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row click flips the stored value, not the switch's visible state, and lets
                // the switch's change listener do the save and request.
                interceptModeItem.getSingleHolder().setSwitchCheck(!UserPrefs.isInterceptMode());
            }
        });

        receiveNewMsgItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the intercept row: set the switch to the opposite of the stored
                // pref and let the change listener save it.
                receiveNewMsgItem.getSingleHolder().setSwitchCheck(!UserPrefs.isReceiveNewMsg());
            }
        });
        showDesktopIconItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDesktopIconItem.getSingleHolder().setSwitchCheck(!UserPrefs.isShowDesktopIcon());
            }
        });
        showPushDialogItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPushDialogItem.getSingleHolder().setSwitchCheck(!UserPrefs.isShowPushDialog());
            }
        });

        startTimeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true edits the start of the do-not-disturb window; the end row passes false.
                showTimePicker(true);
            }
        });
        endTimeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(false);
            }
        });
        permissionGuideItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the push permission guide page in the in-app web view, titled with a
                // string resource.
                WebLauncher.openUrlTitled(NewMsgNotifyActivity.this, GuideUrls.pushPagesUrl, ResourceUtils.getString(R.string.ext_320));
            }
        });
        importantOnlyItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the manager directly with the opposite of the switch's current state. The
                // switch itself is redrawn from TeamPrefs when onFocusEvent arrives, so it can lag
                // the click until then.
                FocusAttentionManager.switchFocusAttention(!importantOnlyItem.getSingleHolder().isSwitchChecked());
            }
        });

        notificationChannelItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Notification channels exist only from Android O; on older versions the row click
                // does nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    try {
                        Intent intent;
                        // Opens the settings page for the COMMON channel where the device supports
                        // it, otherwise the app-wide notification settings.
                        if (DeviceModelUtils.isChannelSettingSupported()) {
                            intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                            intent.putExtra(Settings.EXTRA_CHANNEL_ID, NotifyChannelType.COMMON.getValue());
                            startActivity(intent);
                        } else {
                            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(NewMsgNotifyActivity.this, R.string.cannot_jump_to_app_notification_setting, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    private void refreshPermissionGuide() {
        PermissionPhoneBean bean = NavigatorGuide.getInstance().getPhoneBean();
        // The guide row is made visible only when the navigator library returns a phone bean;
        // otherwise the row keeps its layout visibility.
        if (bean != null) {
            Resources resources = getResources();
            String text = resources.getString(R.string.feature_setting_layout_permission_setting_guide_left_text);
            // Fills the phone name into the format placeholder of the left text.
            text = String.format(text, bean.phoneName);
            permissionGuideItem.getSingleHolder().setLeftText(text);
            permissionGuideItem.setVisibility(View.VISIBLE);
        }
    }


    private void refreshStrongReminder() {
        boolean strongReminderOpen;
        // A null cache means the value was never fetched, so a server query is sent. Otherwise the
        // cached value is used and no request is made.
        if (PrefsManager.getUserPrefs().getString("biz_todo_strong_reminder") == null) {
            //send request
            queryStrongReminder();
        } else {
            // Any cached value other than "on" reads as off; for example "off" or "" leaves the
            // switch unchecked.
            strongReminderOpen = TextUtils.equals("on", PrefsManager.getUserPrefs().getString("biz_todo_strong_reminder"));
            strongReminderItem.getSingleHolder().setSwitchCheck(strongReminderOpen);
        }
    }

    private void queryStrongReminder() {
        TodoStrongReminderQueryRequest request = new TodoStrongReminderQueryRequest("strongRemindSwitch", new Response.ResponseCallback<TodoStrongReminderResult>() {

            /**
             * 当网络数据返回成功时触发
             *
             * @param result T
             */
            @Override
            protected void onSuccess(TodoStrongReminderResult result) {
                onStrongReminderQueried(result);
            }

            /**
             * 查询是否设置待办强提醒回调
             *
             * @param reminder 返回on代表开启，off代表关闭
             */
            protected void onStrongReminderQueried(TodoStrongReminderResult reminder) {
                // If the user toggled the switch before this reply arrived, the user's choice wins
                // and the server value is dropped, including from the cache.
                if (strongReminderChanged) return;
                boolean strongReminderOpen = TextUtils.equals("on", reminder.getStrongRemindSwitch());
                // The flag surrounds setSwitchCheck so the change listener returns early instead
                // of saving the value straight back to the server.
                applyingServerSwitch = true;
                strongReminderItem.getSingleHolder().setSwitchCheck(strongReminderOpen);
                applyingServerSwitch = false;
                // Caches the raw server string so later visits read the pref and skip this query.
                PrefsManager.getUserPrefs().putString("biz_todo_strong_reminder", reminder.getStrongRemindSwitch());
            }

            @Override
            protected void onError(NetworkException error) {

            }
        });
        NetworkManager.getInstance().enqueue(request);
    }

    private void queryHidePushContent() {
        String status = "hidePushContent";
        // Sends the body {"name":"hidePushContent"}. Locale.US keeps the formatting independent of
        // the device locale.
        NetworkManager.getInstance().enqueue(new EcliteUserGetStatusRequest(String.format(Locale.US, "{\"name\":\"%s\"}", status), new Response.ResponseCallback<JSONObject>() {

            /**
             * 当网络数据返回成功时触发
             *
             * @param result T
             */
            @Override
            protected void onSuccess(JSONObject result) {
                onHidePushStatus(result);
            }

            /**
             * 当网络数据返回成功时触发
             */
            protected void onHidePushStatus(JSONObject obj) {
                // A user toggle made before the reply arrives takes priority, as with the strong
                // reminder.
                if (hidePushContentChanged) return;
                applyingServerSwitch = true;
                // optBoolean yields false when the key is missing or not a boolean, so an
                // unexpected reply shows the switch off.
                hidePushContentItem.getSingleHolder().setSwitchCheck(obj.optBoolean("hidePushContent"));
                applyingServerSwitch = false;
            }

            @Override
            protected void onError(NetworkException error) {

            }
        }));
    }

    /**
     * Both calls answer asynchronously, through NoDisturbDetailEvent and FocusEvent on the bus.
     */
    private void requestFocusAttentionData() {
        // 获取免打扰详情
        FocusAttentionManager.fetchNoDisturb();
        //获取消息重要性状态
        FocusAttentionManager.requestFocusAttention();
    }

    /**
     * Chooses one of three tip strings from the stored intercept mode and focus flag. For example,
     * with intercept mode on and focus true, tip1 is shown with the converted start and end times
     * filled in. tip3 is shown unformatted when intercept mode is off.
     */
    private void refreshFocusTipText() {
        String tip1 = ResourceUtils.getString(R.string.focus_push_timer_notify_tip1);
        String tip2 = ResourceUtils.getString(R.string.focus_push_timer_notify_tip2);
        String tip3 = ResourceUtils.getString(R.string.focus_push_timer_notify_tip3);
        String start = UserPrefs.getInterceptStartTime();
        String end = UserPrefs.getInterceptEndTime();
        String timezone = UserPrefs.getInterceptTimezone();
        // Stored times are converted with the stored timezone before display; the same conversion
        // is used in refreshInterceptMode.
        String notifyTipStart = DateUtils.convertTimeOfDay(start, timezone);
        String notifyTipEnd = DateUtils.convertTimeOfDay(end, timezone);
        tip1 = String.format(tip1, notifyTipStart, notifyTipEnd);
        tip2 = String.format(tip2, notifyTipStart, notifyTipEnd);
        boolean isFocus = TeamPrefs.getBoolean("is_focus_attention");
        //更新重要信息提醒文案
        if (!UserPrefs.isInterceptMode()) {
            //免打扰未开启
            importantTipText.setText(tip3);
        } else {
            //免打扰开启
            if (isFocus) {
                //只提醒重要消息
                importantTipText.setText(tip1);
            } else {
                //提醒全部消息
                importantTipText.setText(tip2);
            }
        }
    }

    //刷新页面内所有开关
    private void refreshAllSwitches() {
        // All three methods read only prefs, so callers must store server results before calling
        // this.
        refreshInterceptMode();
        refreshFocusSwitch();
        refreshFocusTipText();
    }

    private void refreshInterceptMode() {
        boolean interceptMode = UserPrefs.isInterceptMode();
        interceptModeItem.getSingleHolder().setSwitchCheck(interceptMode);
        // An analytics event carrying the on or off status label is sent on every refresh, not
        // only on user changes.
        String status = interceptMode ? "开启状态" : "关闭状态";
        AnalyticsUtils.traceEvent("settings_intermode", status);
        String start = UserPrefs.getInterceptStartTime();
        String end = UserPrefs.getInterceptEndTime();
        String timezone = UserPrefs.getInterceptTimezone();
        String notifyTipStart = DateUtils.convertTimeOfDay(start, timezone);
        String notifyTipEnd = DateUtils.convertTimeOfDay(end, timezone);
        // These labels are the values updateFocusAttention later sends, so they must hold the
        // stored window after each refresh.
        startTimeItem.getSingleHolder().setRightText(notifyTipStart);
        endTimeItem.getSingleHolder().setRightText(notifyTipEnd);
        // The time rows are shown only while intercept mode is on.
        timeEditLayout.setVisibility(interceptMode ? View.VISIBLE : View.GONE);
    }

    private void refreshFocusSwitch() {
        // Re-syncs the switch from TeamPrefs; the important-only listener compares against the
        // same pref, so no request follows.
        importantOnlyItem.getSingleHolder().setSwitchCheck(TeamPrefs.getBoolean("is_focus_attention"));
    }

    // 每组中第一个可见条目之外的条目显示分隔线
    private void updateItemsRecursively(ViewGroup view) {
        // Walks children in order. The first visible list item after a reset gets no divider and
        // every later list item gets one. Any child that is neither a list item nor a ViewGroup,
        // such as a header, resets the group.
        if (view == null) return;
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            // List items are checked before ViewGroup, so a list item is never walked into even if
            // it is a ViewGroup.
            if (child instanceof CommonListItem) {
                // A hidden item met while first is still true gets a divider and does not end the
                // group. Example: header, gone A, visible B, visible C gives A and C a divider and
                // leaves B without one.
                if (first && child.getVisibility() == View.VISIBLE) {
                    first = false;
                } else {
                    CommonListItem item = (CommonListItem) child;
                    if (item.getSingleHolder() != null) {
                        item.getSingleHolder().setDividerVisible(true);
                    }
                }
            } else if (child instanceof ViewGroup) {
                // The recursion shares the first field, so a group can continue across nested
                // containers.
                updateItemsRecursively((ViewGroup) child);
            } else {
                first = true;
            }
        }
    }

    private void traceShowIconEvent(boolean isChecked) {
        // The status comes from the stored pref and not the parameter, so it reflects what was
        // just written.
        boolean showIcon = UserPrefs.isShowDesktopIcon();
        String status = showIcon ? "开启状态" : "关闭状态";
        AnalyticsUtils.traceEvent("settings_showicon_ondesktop", status);
    }

    private void traceShowPushDialogEvent(boolean isChecked) {
        boolean showPushDialog = UserPrefs.isShowPushDialog();
        String status = showPushDialog ? "开启状态" : "关闭状态";
        AnalyticsUtils.traceEvent("settings_show_pushdialog", status);
    }

    private void onReceiveMsgChanged(boolean isChecked) {
        // Reads the pref written by the receive-messages listener and uses it to both trace and
        // register or unregister push.
        String status = UserPrefs.isReceiveNewMsg() ? "开启状态" : "关闭状态";
        AnalyticsUtils.traceEvent("settings_receive_msg", status);
        updatePushRegistration(UserPrefs.isReceiveNewMsg());
    }

    private void showTimePicker(final boolean isStart) {
        // The picker opens at the current clock time, not the stored window time, in 24-hour mode.
        int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int currentMinute = Calendar.getInstance().get(Calendar.MINUTE);
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // The formatted string goes into the row label, which is the value
                // updateFocusAttention sends.
                String timeString = FocusAttentionManager.formatTime(hourOfDay, minute);
                if (isStart) {
                    startTimeItem.getSingleHolder().setRightText(timeString);
                } else {
                    endTimeItem.getSingleHolder().setRightText(timeString);
                }
                //如果勿扰模式不是关闭状态，才去更新，否则只更新时间提示
                if (interceptModeItem.getSingleHolder().isSwitchChecked()) {
                    updateFocusAttention(true,true);
                }
            }
        }, currentHour, currentMinute, true) {
            // onStop is overridden with an empty body, so TimePickerDialog's own onStop does not
            // run.
            @Override
            protected void onStop() {
            }
        };
        timePickerDialog.show();
    }

    private void updateFocusAttention(boolean isCheck,boolean returnHintText) {
        // Sends the window as shown in the two row labels, so a picked time is sent exactly as
        // displayed, for example a start of 22:00.
        FocusAttentionManager.updateDoNotDisturb(isCheck
                , startTimeItem.getSingleHolder().getRightText()
                , endTimeItem.getSingleHolder().getRightText()
        ,returnHintText
        );

    }

    private void initViews() {
        receiveNewMsgItem = findViewById(R.id.layout_receive_newmsg);
        showPushDialogItem = findViewById(R.id.layout_newmsg_show_pushdialog);
        // The push dialog option is hidden from Lollipop on and shown only on older versions.
        showPushDialogItem.setVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? View.GONE : View.VISIBLE);
        showDesktopIconItem = findViewById(R.id.layout_newmsg_showdesktopicon);
        interceptModeItem = findViewById(R.id.layout_intercept_mode);
        importantOnlyItem = findViewById(R.id.layout_just_notify_important_msg);
        voiceItem = findViewById(R.id.layout_notify_voice);
        vibrationItem = findViewById(R.id.layout_notify_vibration);
        startTimeItem = findViewById(R.id.layout_newmsg_starttime);
        endTimeItem = findViewById(R.id.layout_newmsg_endtime);
        timeEditLayout = findViewById(R.id.layout_timeedit);
        permissionGuideItem = findViewById(R.id.layout_permission_setting_guide);
        importantTipText = findViewById(R.id.tv_just_notify_important_msg);
        notificationChannelItem = findViewById(R.id.v_goto_notification_channel_setting);
        strongReminderItem = findViewById(R.id.todo_message_strong_reminder_mode);
        hidePushContentItem = findViewById(R.id.notice_hide_mode);


        // Switches are set from prefs before any listener is attached, so none of these calls
        // causes a save.
        receiveNewMsgItem.getSingleHolder().setSwitchCheck(UserPrefs.isReceiveNewMsg());
        showDesktopIconItem.getSingleHolder().setSwitchCheck(UserPrefs.isShowDesktopIcon());
        showPushDialogItem.getSingleHolder().setSwitchCheck(UserPrefs.isShowPushDialog());
        voiceItem.getSingleHolder().setSwitchCheck(UserPrefs.isNotifyVoice());
        vibrationItem.getSingleHolder().setSwitchCheck(UserPrefs.isNotifyVibration());
        interceptModeItem.getSingleHolder().setSwitchCheck(UserPrefs.isInterceptMode());
        importantOnlyItem.getSingleHolder().setSwitchCheck(TeamPrefs.getBoolean("is_focus_attention"));

        // Draws from cached prefs first; server values replace them when the queries below answer.
        refreshAllSwitches();
        requestFocusAttentionData();
        refreshPermissionGuide();
        refreshStrongReminder();
        queryHidePushContent();

        // The push setting row is shown only when the current user's open_eid equals this fixed
        // value.
        if ("12001905".equals(Me.get().open_eid)){
            findViewById(R.id.layout_pushsetting).setVisibility(View.VISIBLE);
        }else {
            findViewById(R.id.layout_pushsetting).setVisibility(View.GONE);
        }

        View v1=findViewById(R.id.ll_voice_vib_pre_android_o);
        View v2=findViewById(R.id.ll_voice_vib_android_o);
        // From O on, the channel-based block replaces the older voice and vibration switches.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v2.setVisibility(View.VISIBLE);
            v1.setVisibility(View.GONE);
        }else {
            v2.setVisibility(View.GONE);
            v1.setVisibility(View.VISIBLE);
        }

        // Battery optimization exemption exists from M on, so the row is hidden on older versions.
        findViewById(R.id.ll_battery_optimize).setVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? View.VISIBLE : View.GONE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            CommonListItem commonListItem = findViewById(R.id.line_battery_optimize);
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            boolean isIgnoring = powerManager != null && powerManager.isIgnoringBatteryOptimizations(getPackageName());
            commonListItem.getSingleHolder().setRightTextRes(isIgnoring ? R.string.battery_optimize_added : R.string.battery_optimize_not_added);
            commonListItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                    boolean isIgnoring = powerManager != null && powerManager.isIgnoringBatteryOptimizations(getPackageName());
                    // Only a package that is not yet exempt gets the system prompt; result code 1
                    // brings control back to onActivityResult.
                    if (!isIgnoring) {
                        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, 1);
                    } else {
                        Toast.makeText(NewMsgNotifyActivity.this, R.string.battery_optimize_already_set, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    private void updatePushRegistration(Boolean isChecked) {
        // A Boolean argument is unboxed here; a null value would throw.
        if (isChecked) {
            PushRegistrar.registerPush(this);
        } else {
            PushRegistrar.unregisterPush(this);
        }
    }

    @Subscribe
    public void onDisallowDisturbEvent(NoDisturbDetailEvent event) {
        // Drops events that arrive after the activity has finished.
        if (ActivityUtils.isActivityGone(this)) return;
        if (!event.isSuccess()) {
            // On failure, the switches are redrawn from unchanged prefs, which reverts whatever
            // the user toggled.
            refreshAllSwitches();
            // The error toast is shown only for user-submitted updates with a non-empty message,
            // not for background fetches.
            if (event.isCommitUpdate()) {
                String errorMessage = event.getErrorMsg();
                if (!TextUtils.isEmpty(errorMessage))
                    ToastUtils2.showMessage(this, errorMessage);
            }
        } else {//数据请求成功
            //根据是否开启免打扰功能，更新当前页面展示UI
            UserPrefs.setInterceptMode(event.getEnable()==1);
            // Before this line, intercept mode is stored as on only when enable equals 1; any
            // other value is stored as off.
            UserPrefs.setInterceptTimezone(event.getTimezone());
            // The window is overwritten only when both ends are present, so a reply missing one
            // keeps the old window.
            if (!TextUtils.isEmpty(event.getFrom()) && !TextUtils.isEmpty(event.getTo())) {
                UserPrefs.setInterceptStartTime(event.getFrom());
                UserPrefs.setInterceptEndTime(event.getTo());
            }
            refreshAllSwitches();
            // After a successful commit that turned do-not-disturb on, the focus state is fetched
            // again so the important-only switch and tip follow.
            if (event.isCommitUpdate() && event.getEnable()==1) {
                FocusAttentionManager.requestFocusAttention();
            }
        }
    }

    @Subscribe
    public void onFocusEvent(FocusEvent event) {
        // Same guard and failure handling as the do-not-disturb handler.
        if (ActivityUtils.isActivityGone(this)) return;
        if (!event.isSuccess()) {//数据请求失败
            refreshAllSwitches();
            if (event.isCommitUpdate()) {
                String errorMessage = event.getErrorMsg();
                if (!TextUtils.isEmpty(errorMessage))
                    ToastUtils2.showMessage(this, errorMessage);
            }
        } else {//数据请求成功
            // The focus flag is cached in TeamPrefs before the redraw, because refreshFocusSwitch
            // and refreshFocusTipText read it from there.
            TeamPrefs.putBoolean("is_focus_attention", event.isFocus());
            refreshAllSwitches();
        }
    }
}
