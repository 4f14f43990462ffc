/*
 * Shows one robot's details and, when the caller allows editing, opens its settings. The launching
 * Intent carries the robot, its group id and an edit flag. initData hands the robot and group to a
 * RobotInfoViewModel, binds the Intent's copy at once, and then asks the view model to refresh
 * from the server. Both the refresh and the settings result arrive as LiveData changes that rebind
 * the views. A removal reported by the settings screen closes this page.
 */
package com.galvonex.robot.other;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.jgxxjs.yzj.R;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.robot.request.bean.RobotCtoModel;
import com.galvonex.robot.setting.RobotSettingActivity;

/**
 * Description：机器人信息页面
 */
public class RobotInfoActivity extends SwipeBackActivity {

    private static final String CAN_EDIT = "CAN_EDIT";
    private static final String CTO_MODEL = "CTO_MODEL";
    private static final String GROUP_ID = "GROUP_ID";

    /**
     * The robot is read back in initData with getSerializableExtra and a cast, so it travels here
     * as a Serializable extra.
     */
    public static void start(Context context, RobotCtoModel robot, String groupId, boolean canEdit) {
        Intent intent = new Intent(context, RobotInfoActivity.class);
        intent.putExtra(CTO_MODEL, robot);
        intent.putExtra(GROUP_ID, groupId);
        intent.putExtra(CAN_EDIT, canEdit);
        context.startActivity(intent);
    }

    private RobotInfoViewModel viewModel;

    private ImageView avatarView;
    private TextView nameView;
    private TextView creatorView;
    private TextView descView;

    private void initData() {
        // The view model is scoped to this activity and survives configuration changes, but
        // initData still overwrites its robot with the Intent's copy each time it runs.
        viewModel = RobotInfoViewModel.obtain(this);
        final String groupId = getIntent().getStringExtra(GROUP_ID);
        final RobotCtoModel robot = (RobotCtoModel) getIntent().getSerializableExtra(CTO_MODEL);
        viewModel.setRobotAndGroup(robot, groupId);
        //live data
        viewModel.getRobotLiveData().observe(this, new Observer<RobotCtoModel>() {
            @Override
            public void onChanged(RobotCtoModel ok) {
                bindModel(ok);
            }
        });
        // The view model only ever posts true here, so the value is ignored and any change closes
        // the page.
        viewModel.getRemovedLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean b) {
                finish();
            }
        });
        // The Intent's copy is bound immediately, so the page is filled before the refresh reply
        // arrives.
        this.bindModel(robot);
        viewModel.refresh();
    }

    private void bindModel(RobotCtoModel model) {
        nameView.setText(model.getRobotName());
        // With no creator id, the creator line is cleared. If the creator is not in the person
        // cache, getCreatorName returns "" and the formatted line shows an empty name.
        this.creatorView.setText(TextUtils.isEmpty(model.createUserId) ? null
                : ResourceUtils.getFormattedString(R.string.group_robot_info_format_creator,
                viewModel.getCreatorName(model.createUserId)));
        this.descView.setText(model.getRobotDesc());
        ImageLoaderUtils.displayPeopleImage(this, RobotCtoModel.formatRealImgUrl(model.getRobotImg()), this.avatarView);
    }

    private void initView() {
        this.avatarView = findViewById(R.id.act_group_robot_info_avatar);
        this.nameView = findViewById(R.id.act_group_robot_info_name);
        this.creatorView = findViewById(R.id.act_group_robot_info_creator);
        this.descView = findViewById(R.id.act_group_robot_info_desc);
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setTopTitle(R.string.group_robot_info_title);
        // The settings button is added only when the launcher passed canEdit as true; a missing
        // extra counts as false.
        boolean canEdit = getIntent().getBooleanExtra(CAN_EDIT, false);
        if (canEdit) {
            titleBar.setRightBtnText(R.string.group_robot_setting);
            titleBar.setTopRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 12345 is the request code that RobotInfoViewModel.onActivityResult checks,
                    // so both values must change together.
                    RobotSettingActivity.startForResult(RobotInfoActivity.this, viewModel.getRobot(),
                            viewModel.getGroupId(), 12345);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result handling is delegated to the view model, which turns the result into the LiveData
        // updates observed in initData.
        viewModel.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_group_robot_info);
        initActionBar(this);
        initView();
        // initView must run first, because initData calls bindModel, which writes to the view
        // fields that initView fills.
        initData();
    }
}
