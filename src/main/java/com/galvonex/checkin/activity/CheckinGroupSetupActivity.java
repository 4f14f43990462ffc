/*
 * Hosts the advanced check-in setup screen, which is built and run by SignGroupSetupHolder. The
 * activity creates the holder in onCreate, passes it activity results and tears it down in
 * onDestroy.
 */
package com.galvonex.checkin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.viewholder.BaseViewHolder;
import com.galvonex.checkin.viewholder.SignGroupSetupHolder;

/**
 * 打卡设置主界面
 */
public class CheckinGroupSetupActivity extends SwipeBackActivity {
    /**
     * Typed as BaseViewHolder, so only the base lifecycle calls are made on it here.
     */
    private BaseViewHolder viewHolder;

    public static void start(Activity activity){
        Intent intent = new Intent();
        intent.setClass(activity, CheckinGroupSetupActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();

        titleBar.setTopTitle(R.string.sign_adv_set);
        titleBar.setTopTextColor(R.color.fc1);
        titleBar.setRightBtnText(R.string.btn_save);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_group_setup);

        initActionBar(this);

        viewHolder = new SignGroupSetupHolder(this);
        viewHolder.onShow();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the holder, whatever its request code.
        viewHolder.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The holder is torn down only when the activity is destroyed.
        viewHolder.onDestroyView();
    }
}
