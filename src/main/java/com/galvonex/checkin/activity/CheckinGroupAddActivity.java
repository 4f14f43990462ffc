/*
 * Entry screen for adding a schedule, offering two buttons. The fixed button opens
 * CheckinGroupAddAndModifyActivity in add mode, and the shift button opens a guidance web page
 * under AppConfig.host.
 */
package com.galvonex.checkin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig;
import com.melvenix.android.ui.SwipeBackActivity;
import com.galvonex.web.ui.WebLauncher;

/**
 * 描述:添加排班入口选择弹窗
 */
public class CheckinGroupAddActivity extends SwipeBackActivity implements View.OnClickListener {

    public static void launch(Context context) {
        context.startActivity(new Intent(context, CheckinGroupAddActivity.class));
    }


    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        mTitleBar.setTopTitle(R.string.checkin_group_add);
        mTitleBar.setTitleBgColorAndStyle(R.color.fc5, false, true);
        mTitleBar.setSystemStatusBg(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_checkin_group_add);
        initActionBar(this);
        findViewById(R.id.btn_fixed).setOnClickListener(this);
        findViewById(R.id.btn_shift).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this handler and are told apart by view id; other ids are ignored.
        int id = v.getId();
        if (id == R.id.btn_fixed) {
            // Passes the "fromAdd" tag and request code 101 unchanged to startAdd.
            CheckinGroupAddAndModifyActivity.startAdd(this, "fromAdd", 101);
        } else if (id == R.id.btn_shift) {
            // The page address is the configured host plus a fixed path.
            String html = AppConfig.host + "/attendancelight/guidance/schedule-guidance.html";
            WebLauncher.openUrl(this, html);
        }
    }
}
