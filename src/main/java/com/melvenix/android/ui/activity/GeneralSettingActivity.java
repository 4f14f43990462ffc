/*
 * Builds the general settings screen, a list of switch and link rows for language, call reminders,
 * desktop icon, custom camera, screenshot upload, cache, voice-to-text and two group-folding
 * options. onCreate creates the CallRecognitionManager; initViews sets rows from saved values and
 * hides IM rows when the feature config disables them. Next, initListeners wires the switch and
 * row clicks, and initView loads the remaining switch states. Switch listeners write UserPrefs or
 * GroupFoldPrefs or start the call-log permission flow. Row clicks flip a switch, call the same
 * toggle as the listener, or open another screen.
 */
package com.melvenix.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.jgxxjs.yzj.R;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.data.prefs.group.GroupFoldPrefs;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.config.FeatureConfigsManager;
import com.galvonex.domain.LabEntry;
import com.galvonex.filemanager.StorageNavigator;
import com.galvonex.language.ChangeLanguageActivity;
import com.galvonex.mediapicker.capture.CaptureHelper;
import com.galvonex.telephone_rec.CallRecognitionManager;
import com.galvonex.telephone_rec.CallRecognitionManager.PermissionResultCallback;
import com.galvonex.ui.common.CommonListItem;

/**
 * 设置-->通用设置
 * 
 */
public class GeneralSettingActivity extends SwipeBackActivity implements OnClickListener {
	private CommonListItem changeLanguageItem;
	private CommonListItem callRemindItem;
	private CommonListItem showDesktopIconItem;
    private CommonListItem customCameraItem;//自定义相机
    private CommonListItem screenshotItem;
	private CommonListItem clearCacheItem;
	private CommonListItem noDisturbFoldItem;
    private CommonListItem externalFoldItem;

	/**
	 * Created in onCreate before initView, which reads isEnable from it; also used for the
	 * call-log permission request.
	 */
	private CallRecognitionManager telephoneRecorder;

	/**
	 * 初始化界面
	 */
	private void initViews() {
		changeLanguageItem = findViewById(R.id.layout_change_language);
		callRemindItem = findViewById(R.id.layout_call_remind);
		showDesktopIconItem = findViewById(R.id.layout_showdesktopicon);
        customCameraItem = findViewById(R.id.layout_custom_camera);
		screenshotItem= findViewById(R.id.layout_screenshot);
		clearCacheItem = findViewById(R.id.layout_clear_cache);
		noDisturbFoldItem = findViewById(R.id.layout_no_disturb_group_folding);
        externalFoldItem = findViewById(R.id.layout_external_group_folding);
        // The camera and fold switches start from stored values; the other three switches are set
        // later in initView.
        updateCustomCamera(CaptureHelper.useCustomCamera());
		noDisturbFoldItem.getSingleHolder().setSwitchCheck(GroupFoldPrefs.isFoldDoNotDisturbGroupsEnabled());
        externalFoldItem.getSingleHolder().setSwitchCheck(GroupFoldPrefs.isFoldExternalGroupsEnabled());
		// disableFeatures is one string tested with contains, so any value that holds the
		// substring imSetting hides the four IM-related rows.
		String userName = FeatureConfigsManager.getInstance().getString("disableFeatures", "");
		if (userName.contains("imSetting")) {
			noDisturbFoldItem.setVisibility(View.GONE);
            externalFoldItem.setVisibility(View.GONE);
            callRemindItem.setVisibility(View.GONE);
            findViewById(R.id.layout_voice_auto_to_text).setVisibility(View.GONE);
		}
        // Dividers are recomputed after rows are hidden, because the pass reads their visibility.
        updateGroupDividers(findViewById(R.id.general_set_itemgroup2));
        // These two explicit hides must come after updateGroupDividers, which would otherwise have
        // turned their index lines on if they are not the first visible row.
        callRemindItem.getSingleHolder().setIndexLineVisible(false);
        customCameraItem.getSingleHolder().setIndexLineVisible(false);
	}

	/**
	 * 设置Listener
	 */
	private void initListeners() {
		callRemindItem.getSingleHolder().setOnSwitchCheckedListener(
				new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Passing false sends the change through the permission check or the
						// preference write first; the recursive call then sets the visible switch.
						toggleCallRemind(false, isChecked);
					}
				});

		showDesktopIconItem.getSingleHolder().setOnSwitchCheckedListener(
				new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						// Stores the new state before updateShowDesktopIcon, whose analytics label
						// reads it back from UserPrefs.
						UserPrefs.setEnableShowIconDesktop(isChecked);
						updateShowDesktopIcon(isChecked);
					}
				});

        customCameraItem.getSingleHolder().setOnSwitchCheckedListener(
                new OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // isChecked is ignored: the new value is the inverse of the stored one, so
                        // each change flips the preference whatever state the switch shows.
                        boolean useCustomCamera = CaptureHelper.useCustomCamera();
                        UserPrefs.setEnableCustomCamera(!useCustomCamera);
                        updateCustomCamera(!useCustomCamera);
                    }
                });

		noDisturbFoldItem.getSingleHolder().setOnSwitchCheckedListener(
				new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Writes the preference, then sets the switch to the same value.
						GroupFoldPrefs.setFoldDoNotDisturbGroupsEnabled(isChecked); 
						noDisturbFoldItem.getSingleHolder().setSwitchCheck(isChecked);
					}
				});

        externalFoldItem.getSingleHolder().setOnSwitchCheckedListener(
                new OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        GroupFoldPrefs.setFoldExternalGroupsEnabled(isChecked);
                        externalFoldItem.getSingleHolder().setSwitchCheck(isChecked);
                    }
                });
		// Each row also reacts to clicks on its whole area through onClick below.
		changeLanguageItem.setOnClickListener(this);
		callRemindItem.setOnClickListener(this);
		showDesktopIconItem.setOnClickListener(this);
        customCameraItem.setOnClickListener(this);
		screenshotItem.setOnClickListener(this);
		clearCacheItem.setOnClickListener(this);
		findViewById(R.id.layout_voice_auto_to_text).setOnClickListener(this);
		noDisturbFoldItem.setOnClickListener(this);
        externalFoldItem.setOnClickListener(this);
	}

    /**
     * 更新分组中分割线显隐
     */
    private void updateGroupDividers(ViewGroup group) {
        // A null group, for example when the layout lacks that id, is ignored.
        if(group == null) {
            return;
        }
        // Turns the index line on for every CommonListItem except the first visible one, which
        // keeps its state; hidden items before it also get the line. For example, [hidden A,
        // visible B, visible C] leaves B unchanged and turns the line on for A and C. Other child
        // types are skipped.
        boolean isFirst = true;
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if(v instanceof CommonListItem){
                if(!isFirst || v.getVisibility() != View.VISIBLE) {
                    CommonListItem listItem = (CommonListItem)v;
                    if(listItem.getSingleHolder() != null) {
                        listItem.getSingleHolder().setIndexLineVisible(true);
                    }
                } else {
                    isFirst = false;
                }
            }
        }
    }

    private void updateShowDesktopIcon(boolean isChecked) {
        showDesktopIconItem.getSingleHolder().setSwitchCheck(isChecked);
        // The on/off label is read back from UserPrefs, so callers must save the new value first.
        AnalyticsUtils.traceEvent("settings_showicon_ondesktop",UserPrefs.isEnableShowIconDesktop() ? "开启状态" : "关闭状态");
    }
    /**
     * Only moves the switch and saves nothing.
     */
    private void updateCustomCamera(boolean useCustomCamera){
        customCameraItem.getSingleHolder().setSwitchCheck(useCustomCamera);
    }
	@Override
	protected void onPreCreateLayout() {
		super.onPreCreateLayout();

		titleBar.setTopTitle(getString(R.string.general_setting));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_general_setting);
		initActionBar(this);

		telephoneRecorder = new CallRecognitionManager(this);
		// initViews must run before initListeners, which uses the bound rows.
		initViews();
		initListeners();
		initView();

	}

	private void initView() {
		// The call reminder switch reflects the manager's enabled state rather than a preference
		// read here.
		callRemindItem.getSingleHolder().setSwitchCheck(
				telephoneRecorder.isEnable());
		showDesktopIconItem.getSingleHolder().setSwitchCheck(
				UserPrefs.isEnableShowIconDesktop());
        screenshotItem.getSingleHolder().setSwitchCheck(UserPrefs.isEnableAutoUploadScreenshot());

				}

	/**
	 * Two-stage toggle. With enableRealSwitch false, it decides what to do: it requests permission
	 * when turning on and writes the preference when turning off. It then calls itself with true,
	 * which only sets the visible switch and, when turning on, shows showMiuiPermissionDialog. For
	 * example, a tap while off requests call-log permission; onSuccess saves true and calls again
	 * with (true, true).
	 */
	private void toggleCallRemind(boolean enableRealSwitch, boolean turnOn) {
		if (enableRealSwitch) {
			// 需要真正操作开关，假如turnOn为true，那么要看看是不是miui系统，从而要求用户开启权限
			callRemindItem.getSingleHolder().setSwitchCheck(turnOn);
			if (turnOn) {
				CallRecognitionManager.showMiuiPermissionDialog(this);
			}
		} else {
			if (turnOn) {
				// 再次尝试撸通话记录，看看有没有，做到实时检查
				telephoneRecorder
						.requestCallLogPermission(new PermissionResultCallback() {

							@Override
							public void onDenied() {
								// A denial saves false and forces the switch back off.
								UserPrefs.setEnablePhoneReceiver(false);
								toggleCallRemind(true, false);
							}

							@Override
							public void onSuccess() {
								UserPrefs.setEnablePhoneReceiver(true);
								toggleCallRemind(true, true);
							}
						});
			} else {
				// 关闭开关表示关闭权限
				UserPrefs.setEnablePhoneReceiver(false);
				toggleCallRemind(true, false);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Every result's request code is passed to telephoneRecorder; resultCode and data are not
		// read here.
		telephoneRecorder.setDisplayMode(requestCode);
	}

	@Override
	public void onClick(View v) {
		LabEntry entry;
		switch (v.getId()) {
		case R.id.layout_change_language:{
			AnalyticsUtils.logEvent("settings_language_button_click");
			ChangeLanguageActivity.start(this);
			break;
		}
		case R.id.layout_call_remind:
			// Same path as the switch listener, with the target being the opposite of the shown
			// switch state.
			toggleCallRemind(false, !callRemindItem.getSingleHolder().isSwitchChecked());
			break;
        case R.id.layout_showdesktopicon:
            // The stored value, not the switch, decides the new state.
            boolean isChecked = UserPrefs.isEnableShowIconDesktop();

            UserPrefs.setEnableShowIconDesktop(!isChecked);
            updateShowDesktopIcon(!isChecked);
            break;

        case R.id.layout_custom_camera:
            // The row click only flips the switch; the stored camera setting is written in the
            // checked-change listener set in initListeners.
            updateCustomCamera(!customCameraItem.getSingleHolder().isSwitchChecked());
            break;
		case R.id.layout_screenshot:
			// The screenshot and voice rows both open SwitchSettingActivity, configured by a
			// LabEntry built from a key, three strings and a drawable.
			entry = new LabEntry(
					LabEntry.AUTO_UPLOAD_SCREENSHOT,
					getString(R.string.feature_setting_layout_screenshot_left_text),
					getString(R.string.feature_setting_layout_screenshot_left_text),
					getString(R.string.setting_screenshot_auto_upload),
					R.drawable.setting_screenshot_auto_upload);
			SwitchSettingActivity.launch(this, entry);
			break;
		case R.id.layout_clear_cache:
			StorageNavigator.openFileStoreManage(this);
			AnalyticsUtils.logEvent("settings_wipecache");
			break;
		case R.id.layout_voice_auto_to_text:
			entry = new LabEntry(LabEntry.VOICE_TRANSFER,
					ResourceUtils.getString2(R.string.voice_auto_to_text),
					ResourceUtils.getString2(R.string.voice_auto_switch_tip),
					ResourceUtils.getString2(R.string.voice_auto_switch_info),
					R.drawable.lab_voice_big);
			SwitchSettingActivity.launch(this, entry);
			break;
		case R.id.layout_no_disturb_group_folding:
            // As with the camera row, the click only flips the switch; GroupFoldPrefs is written
            // by the switch listener.
            noDisturbFoldItem.getSingleHolder()
                    .setSwitchCheck(!noDisturbFoldItem.getSingleHolder().isSwitchChecked());
            break;
        case R.id.layout_external_group_folding:
            externalFoldItem.getSingleHolder()
                    .setSwitchCheck(!externalFoldItem.getSingleHolder().isSwitchChecked());
            break;
		default:
			return;
		}
	}
}
