/*
 * Screen that lists this week's failed offline attendance records, lets the user delete one, and
 * retries uploading them all. onCreate sets the title, status bar and insets, creates a
 * RescuePresenter around an AttendRescuePresenter view, registers on EventBus and then starts the
 * presenter. It immediately starts a batch upload. Per-record results arrive as HomepageEvents on
 * the main thread and are passed to the presenter.
 */
package com.galvonex.checkin.homepage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.galvonex.checkin.data.database.DASignOfflineData;
import com.galvonex.checkin.event.HomepageEvent;
import com.galvonex.checkin.homepage.view.AttendRescuePresenter;
import com.galvonex.checkin.utils.SignOfflineUtils;
import com.galvonex.utils.StatusBarHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DailyAttendRescueActivity  extends SwipeBackActivity {
    private RescuePresenter presenter;

    /**
     * 异常考勤排查告警页面
     */
    public static void start(Context context) {
        Intent it = new Intent();
        it.setClass(context, DailyAttendRescueActivity.class);
        context.startActivity(it);
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();

        mTitleBar.setTopTitle(R.string.mobile_checkin_exception);
        mTitleBar.setTopTextColor(R.color.black);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_attend_rescue);

        // 设置状态栏
        StatusBarHelper statusBar = new StatusBarHelper();
        statusBar.setStatusBarMode(1);
        statusBar.setStatusBarColor(0);
        statusBar.setDarkIcon(true);
        statusBar.apply(this);

        initActionBar(this);
        // Must run before startRescue, because it creates the presenter that startRescue uses.
        initView();
        // Registered before startRescue so that the HomepageEvents from the upload it starts are
        // received; onDestroy unregisters.
        EventBus.getDefault().register(this);

        // 添加 edgeToedge窗口适配
        initWindowInsets();
        startRescue();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initWindowInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(mTitleBar, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                // Pushes the title bar below the status bar by the top inset. The cast requires
                // the title bar's parent to be a RelativeLayout, and the insets are returned
                // unconsumed.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTitleBar.getLayoutParams();
                layoutParams.topMargin = insets.getSystemWindowInsetTop();
                return insets;
            }
        });
    }

    private void startRescue() {
        presenter.startRescue();
    }

    private void initView() {

        AttendRescuePresenter rescuePresenter = new AttendRescuePresenter(this);
        presenter = new RescuePresenter(rescuePresenter);
    }

    public void rescueAttend(DASignOfflineData attend) {
        SignOfflineUtils.showDeleteDialog(this, attend, presenter);
    }

    /**
     * 补录异常考勤成功之后, 前台接收刷新
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void notifyRescueAttendUpload(HomepageEvent signData) {
        if (signData != null) {
            presenter.notifyRescueAttendUpload(signData);
        }
    }

    /**
     * The lone View parameter matches the signature of a layout onClick handler; the view is
     * passed through unused by this class.
     */
    public void uploadAllFailedAttend(View v) {
        presenter.uploadAllFailedAttend(v);
    }


}
