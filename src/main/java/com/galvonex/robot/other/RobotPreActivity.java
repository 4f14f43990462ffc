/*
 * Intro screen shown before a robot is created. Its submit button opens RobotCreateActivity with
 * the GROUP_ID and GROUP_NAME extras this activity was started with. A second view is wired
 * through GroupRobotHelper.bindHelpClick.
 */
package com.galvonex.robot.other;

import android.os.Bundle;
import android.view.View;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.galvonex.robot.create.RobotCreateActivity;
import com.galvonex.robot.help.GroupRobotHelper;

/**
 * Description：前置
 */
public class RobotPreActivity extends SwipeBackActivity {

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setTopTitle(R.string.group_robot_title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_group_robot_preview);
        initActionBar(this);

        //bind views
        findViewById(R.id.act_group_robot_pre_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RobotCreateActivity.start(RobotPreActivity.this, getIntent().getStringExtra("GROUP_ID"),
                        getIntent().getStringExtra("GROUP_NAME"));
                // Finishing here means that pressing back on the create screen skips this intro.
                finish();
            }
        });

        GroupRobotHelper.bindHelpClick(findViewById(R.id.act_group_robot_pre_config));
    }
}
