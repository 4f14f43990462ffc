/*
 * Hosts the check-in group management screen and hands its content and activity results to the
 * SignGroupManagePresenter created in onCreate. A showTips extra shows the setup tip once, when
 * the window attaches, and onResume hides the tip again.
 */
package com.galvonex.checkin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.galvonex.checkin.viewholder.SignGroupManagePresenter;

/**
 * 打卡分组管理主界面
 */
public class CheckinGroupManageActivity extends SwipeBackActivity {
    private SignGroupManagePresenter viewHolder;

    public static void startManage(Activity activity, boolean needShowTips) {
        Intent intent = new Intent(activity, CheckinGroupManageActivity.class);
        // With FLAG_ACTIVITY_CLEAR_TOP, any activities above an existing instance of this screen
        // in the task are closed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        /**
         * 如果需要显示提示信息，就将此标志记录到Intent中
         */
        intent.putExtra("showTips",needShowTips);
        activity.startActivity(intent);
    }
    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();

        titleBar.setTopTitle(R.string.sign_group_manage);
        titleBar.setTitleBgColorAndStyle(R.color.fc5, false, true);
        titleBar.setSystemStatusBg(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_checkin_group_manage);
        initActionBar(this);

        viewHolder = new SignGroupManagePresenter(this);
        viewHolder.onShow();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        viewHolder.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        //显示设置提示
        if (getIntent().getBooleanExtra("showTips",false)) {
            // Resetting the extra on the intent means a later attach will not show the tip again.
            getIntent().putExtra("showTips",false);
            viewHolder.showSetupTip();
        }
        else {
            viewHolder.dismissSetupTip();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        viewHolder.dismissSetupTip();
    }
}
