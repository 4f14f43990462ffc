/*
 * Shows one group robot's settings and edits them, starting from the robot in the "CTO_MODEL"
 * extra. That robot and the "groupId" extra go into the view model before anything is bound, and
 * then the view model reloads the robot. The screen observes the view model's template, webhook
 * visibility, config type and config value. Enable toggles and removal go straight to
 * RobotConfigRequest. Name and description edits open their own screens with the view model's
 * robot, and finish builds the result from the removed flag or that robot.
 */
package com.galvonex.robot.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.lifecycle.Observer;

import com.galvonex.meeting.common.request.ShareFileErrorCallback;
import com.galvonex.robot.abs.AbsRobotActivity;
import com.galvonex.robot.abs.AbsRobotViewModel;
import com.galvonex.robot.edit.EditDescActivity;
import com.galvonex.robot.edit.EditNameActivity;
import com.galvonex.robot.request.RobotConfigRequest;
import com.galvonex.robot.request.bean.RobotCtoModel;
import com.galvonex.robot.request.bean.RobotTemplate;
import com.galvonex.robot.widget.WebHookView;
import com.jgxxjs.yzj.R;

/**
 * A group robot's settings: its avatar, name and description as its template allows, its config
 * value or webhook, whether it is enabled, and removing it from the group. The result carries
 * "REMOVE" when it was removed, else the robot as edited under "CTO_MODEL".
 */
public class RobotSettingActivity extends AbsRobotActivity {

    /**
     * Taken in onCreate before the intent is checked, so finish can still read it when the screen
     * closes at once for want of a robot; finish also checks it for null.
     */
    private RobotTemplateSettingViewModel viewModel;
    /**
     * Set only after the server confirms the removal; it makes finish report "REMOVE" instead of
     * the robot.
     */
    private boolean removed;

    public static void start(Activity activity, RobotCtoModel robot, String groupId) {
        activity.startActivity(newIntent(activity, robot, groupId));
    }

    /**
     * Use this form when the caller needs the result that finish sets; start launches the same
     * intent but drops the result.
     */
    public static void startForResult(Activity activity, RobotCtoModel robot, String groupId, int requestCode) {
        activity.startActivityForResult(newIntent(activity, robot, groupId), requestCode);
    }

    /**
     * onCreate reads both extras back, the robot with getSerializableExtra and the group id as a
     * string.
     */
    private static Intent newIntent(Activity activity, RobotCtoModel robot, String groupId) {
        Intent intent = new Intent(activity, RobotSettingActivity.class);
        intent.putExtra("CTO_MODEL", robot);
        intent.putExtra("groupId", groupId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_group_robot_setting);
        initActionBar(this);
        viewModel = RobotTemplateSettingViewModel.getInstance(this);
        init();
        RobotCtoModel robot = (RobotCtoModel) getIntent().getSerializableExtra("CTO_MODEL");
        // Without a robot there is nothing to show, so the screen closes before any view is bound
        // or request is sent.
        if (robot == null) {
            finish();
            return;
        }
        // This has to come before bindSettings, because the removal and edit handlers read the
        // group id from the view model.
        viewModel.setModelAndGroup(robot, getIntent().getStringExtra("groupId"));
        bindSettings(robot);
        // The server's copy arrives later; until then the screen shows the robot from the intent.
        viewModel.refresh();
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setTopTitle(R.string.im_robot_setting_title);
    }

    private void bindSettings(final RobotCtoModel robot) {
        final TextView configView = findViewById(R.id.tv_robot_setting_config);
        final WebHookView webHookView = findViewById(R.id.robot_setting_webhook);
        SwitchCompat enableSwitch = findViewById(R.id.switch_robot_enable);
        // The webhook text is set once from the intent's robot; only its visibility follows the
        // view model.
        webHookView.setWebHook(robot.fullWebhook);

        viewModel.getTemplateLiveData().observe(this, new Observer<RobotTemplate>() {
            @Override
            public void onChanged(RobotTemplate template) {
                if (template != null) {
                    applyTemplate(template);
                }
            }
        });
        viewModel.getWebhookVisibleLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean visible) {
                // Null counts as hidden, because only Boolean.TRUE makes the view visible.
                webHookView.setVisibility(Boolean.TRUE.equals(visible) ? View.VISIBLE : View.GONE);
            }
        });
        viewModel.getConfigTypeLiveData().observe(this, new Observer<ConfigType>() {
            @Override
            public void onChanged(ConfigType type) {
                // The config text is shown only for TEMPLATE; both GONE and CUSTOM hide it.
                configView.setVisibility(type == ConfigType.TEMPLATE ? View.VISIBLE : View.GONE);
            }
        });
        viewModel.getConfigLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String value) {
                configView.setText(value);
            }
        });

        // The switch is checked before the listener is attached, so its starting state sends no
        // request.
        enableSwitch.setChecked(robot.isEnable());
        enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton button, final boolean checked) {
                // Kept so that the listener can be attached again after a failed request is
                // undone.
                final CompoundButton.OnCheckedChangeListener self = this;
                // The switch shows the new state at once; the request runs afterwards, and only a
                // failure undoes the change.
                RobotConfigRequest.enableRobot(robot.getRobotId(), checked, new ShareFileErrorCallback() {
                    @Override
                    protected void onFail(com.galvonex.networksdk.exception.NetworkException e) {
                        super.onFail(e);
                        // The switch goes back to the state the server still holds.
                        button.setOnCheckedChangeListener(null);
                        // The listener was detached on the line above, so this revert sends no
                        // second request; it is attached again right after.
                        button.setChecked(!checked);
                        button.setOnCheckedChangeListener(self);
                    }
                });
            }
        });

        findViewById(R.id.tv_robot_setting_remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal uses the robot id from the intent and the group id held by the view
                // model. Only onSuccess marks the robot removed and closes the screen, so a failed
                // request leaves the screen open.
                RobotConfigRequest.deleteGroupRobot(robot.getRobotId(), viewModel.getGroupId(), new ShareFileErrorCallback<String>() {
                    @Override
                    protected void onSuccess(String result) {
                        super.onSuccess(result);
                        removed = true;
                        finish();
                    }
                });
            }
        });
    }

    @Override
    public void onEditName() {
        // The edit screens start from the view model's current robot and the same group id, not
        // from the intent's copy.
        EditNameActivity.startForUpdate(this, viewModel.getRobotModel(), viewModel.getGroupId());
    }

    @Override
    public void onEditDesc() {
        EditDescActivity.startForUpdate(this, viewModel.getRobotModel(), viewModel.getGroupId());
    }

    @Override
    public AbsRobotViewModel getViewModel() {
        return viewModel;
    }

    @Override
    public void finish() {
        // RESULT_OK is set in every case, so callers have to look at the extras: a removal wins
        // over the robot, and with neither the intent is empty.
        Intent data = new Intent();
        if (removed) {
            data.putExtra("REMOVE", true);
        } else if (viewModel != null && viewModel.getRobotModel() != null) {
            data.putExtra("CTO_MODEL", viewModel.getRobotModel());
        }
        setResult(RESULT_OK, data);
        super.finish();
    }
}
