/*
 * Hosts the group settings screen. onCreate sets the layout and status bar, creates the UI
 * GroupSettingPresenter and calls init, then listens for the light_app_share broadcast and for
 * robot changes; onDestroy removes both listeners. Closing goes through the presenter: finish()
 * hands null to presenter.handleIntent, and finishWithResult is the public path that sets
 * RESULT_OK and actually ends the activity. Activity results are forwarded to the presenter.
 */
package com.galvonex.im.group.setting.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.jgxxjs.yzj.R;
import com.melvenix.android.dao.GroupRobotCache;
import com.melvenix.android.ui.SwipeBackActivity;
import com.galvonex.utils.StatusBarHelper;

import org.apache.commons.lang3.ArrayUtils;

public class GroupSettingActivity extends SwipeBackActivity {

    private GroupSettingPresenter presenter;

    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Skips the call when the activity is already finishing, so a repeated broadcast does
            // not finish it twice.
            if (intent.getAction().equals("light_app_share") && !GroupSettingActivity.this.isFinishing()) {
                GroupSettingActivity.this.finish();
            }
        }
    };

    private void registerFinishReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("light_app_share");
        registerReceiver(this.finishReceiver, filter);
    }


    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        this.titleBar.setTopTitle(R.string.ext_501);
        this.titleBar.setRightBtnStatus(4);
        this.titleBar.setTitlebarBackground(-1);
    }

    // 对外接口
    public void finishWithResult(Intent intent) {
        setResult(RESULT_OK, intent);
        // Calls super.finish because the overridden finish does not close the activity itself but
        // hands off to the presenter.
        super.finish();
        overridePendingTransition(R.anim.hold, R.anim.activity_out_to_right);
    }

    @Override
    public void finish() {
        // Every finish() call, including the one from the broadcast receiver, goes to the
        // presenter with a null Intent instead of closing directly.
        this.presenter.handleIntent(null);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        this.presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fag_xtchat_setting);
        initActionBar(this);

        StatusBarHelper analyticsTracker = new StatusBarHelper();
        analyticsTracker.setStatusBarMode(1);
        analyticsTracker.setStatusBarColor(0);
        analyticsTracker.setDarkIcon(true);
        analyticsTracker.apply(this);

        this.presenter = new GroupSettingPresenter(this);
        this.presenter.init();

        registerFinishReceiver();
        GroupRobotCache.getInstance().registerChangeListener(this, new GroupRobotCache.RobotChangeListener() {
            @Override
            public void onRobotsChanged(String[] strArr, String[] strArr2) {
                String aGroupId = getIntent().getStringExtra("groupId");
                // A null array is treated as a change to every group; otherwise the presenter
                // refreshes only when this screen's groupId is listed.
                if (strArr == null || ArrayUtils.contains(strArr, aGroupId)) {
                    presenter.onResume();
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both registrations must be removed here, or the receiver and the robot cache would keep
        // referring to the destroyed activity.
        unregisterReceiver(this.finishReceiver);
        GroupRobotCache.getInstance().unregisterChangeListener(this);
        this.presenter.onDestroy();
    }
}
