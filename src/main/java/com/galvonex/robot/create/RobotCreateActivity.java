/*
 * Screen for creating a group robot. It reads the group id and name from the launching Intent and
 * submits the form through RobotCreateViewModel. The view model's avatar and name LiveData refresh
 * the form rows as they change. A create result shows a success toast, opens RobotDoneActivity
 * with the robot name and webhook, and closes this screen. onCreate obtains the view model before
 * wiring views and observers, because the submit click, the observers and getViewModel() all read
 * the viewModel field.
 */
package com.galvonex.robot.create;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.Observer;

import com.jgxxjs.yzj.R;
import com.melvenix.android.dao.RobotTemplateUtil;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.ToastUtils2;
import com.galvonex.robot.abs.AbsRobotActivity;
import com.galvonex.robot.abs.AbsRobotViewModel;
import com.galvonex.robot.edit.EditDescActivity;
import com.galvonex.robot.edit.EditNameActivity;
import com.galvonex.robot.other.RobotDoneActivity;
import com.galvonex.robot.request.bean.RobotCreateCtoModel;
import com.galvonex.ui.common.CommonListItem;

import java.io.File;

public class RobotCreateActivity extends AbsRobotActivity {

    private String groupId;

    private RobotCreateViewModel viewModel;

    private void initViews() {
        // GROUP_ID is written by start(). The click handler below reads this field only when
        // tapped, so submitRobot receives whatever id the Intent carried.
        groupId = getIntent().getStringExtra("GROUP_ID");
        findViewById(R.id.act_group_robot_submit).setOnClickListener(v -> viewModel.submitRobot(groupId));

        CommonListItem groupNameItem = findViewById(R.id.act_group_robot_create_cli_group_name);
        // The group name row only displays the GROUP_NAME extra. Nothing else here reads it back.
        groupNameItem.getSingleHolder().setMainText(getIntent().getStringExtra("GROUP_NAME"));

    }

    private void observeViewModel() {
        viewModel.getAvatarData().observe(this, new Observer<File>() {
            @Override
            public void onChanged(File file) {
                loadAvatar(file);
            }

            private void loadAvatar(File file) {
                // avatarView is an inherited field. The picked file is loaded by its local path,
                // with common_img_people passed as the default drawable.
                ImageLoaderUtils.displayCircleFileImage(RobotCreateActivity.this, file.getPath(), avatarView, R.drawable.common_img_people, true);
            }
        });

        viewModel.getNameData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                updateNameItem(s);
            }

            private void updateNameItem(String s) {
                // nameItem is inherited. It mirrors the view model's name, and onCreateSuccess
                // reads its text back later.
                nameItem.getSingleHolder().setMainText(s);
            }
        });

        viewModel.getCreateResult().observe(this, new Observer<RobotCreateCtoModel>() {
            @Override
            public void onChanged(RobotCreateCtoModel createCtoModel) {
                onCreateSuccess(createCtoModel);
                // Finishing right after starting RobotDoneActivity removes this form from the back
                // stack, so leaving the done screen does not return to it.
                RobotCreateActivity.this.finish();
            }

            private void onCreateSuccess(RobotCreateCtoModel createCtoModel) {
                ToastUtils2.showToast(RobotCreateActivity.this, R.string.group_robot_create_success);
                RobotDoneActivity.start(RobotCreateActivity.this,
                        nameItem.getSingleHolder().getMainText(),
                        createCtoModel.getFullWebhook());
            }
        });
    }

    public static void start(Context context, String groupId, String groupName) {
        Intent intent = new Intent(context, RobotCreateActivity.class);
        intent.putExtra("GROUP_ID", groupId);
        intent.putExtra("GROUP_NAME", groupName);
        context.startActivity(intent);
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setTopTitle(R.string.group_robot_create_title);
    }

    @Override
    public void onEditName() {
        // An unset name LiveData yields null. It is turned into an empty string so the editor
        // always receives a non-null NAME extra.
        String robotName = getViewModel().getNameData().getValue();
        EditNameActivity.start(this, TextUtils.isEmpty(robotName) ? "" : robotName);
    }

    @Override
    public void onEditDesc() {
        // Same null-to-empty handling as the name, so EditDescActivity gets a non-null DESC extra.
        String desc = getViewModel().getDescData().getValue();
        EditDescActivity.start(this, TextUtils.isEmpty(desc) ? "" : desc);

    }

    /**
     * Returns the field as is, so any caller that runs before onCreate assigns it gets null.
     */
    @Override
    public AbsRobotViewModel getViewModel() {
        return viewModel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_group_robot_create);
        initActionBar(this);

        // Assigned first: observeViewModel() and the submit click use this field, and
        // getViewModel() returns it.
        viewModel = RobotCreateViewModel.obtain(this);
        init();
        initViews();
        observeViewModel();

        applyTemplate(RobotTemplateUtil.createTemplate(true));
    }
}
