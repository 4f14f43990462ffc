/*
 * Screen that hosts one mini app. The static launchers put a serialized MiniAppParams into the
 * intent, and onCreate rebuilds the params and hands the views to a MiniAppController. The
 * activity then forwards results, back presses and lifecycle events to that controller. In
 * multiple-task mode each app id gets its own task registered in MiniAppTaskStack; closing or
 * backing out moves that task behind others, and finish() unregisters it.
 */
package com.galvonex.web.miniapp;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.galvonex.room.appcenter.AppEntity;
import com.galvonex.service.appcenter.AppCenterServiceFacade;
import com.galvonex.web.view.SampleWebView;

public class MiniAppActivity extends SwipeBackActivity {
    private MiniAppController controller;
    private boolean multipleTask;

    /**
     * @param params 初始化参数
     */
    public static void start(Activity activity, MiniAppParams.Builder params) {
        // The builder is built here and launched with forceNew false, so an existing task for the
        // same app is reused.
        startMiniApp(activity, params.build(), false);
    }

    public static void startMiniApp(Activity activity, MiniAppParams params, boolean forceNew) {
        Intent intent = new Intent(activity, MiniAppActivity.class);
        intent.putExtra("miniAppParams", params);
        if (params.isMultipleTask()) {
            // In multiple-task mode, if forceNew is false and the stack can bring an existing task
            // for this app id forward, nothing new is started and only the transition is applied.
            // Otherwise the flags open a separate document task.
            if (forceNew || !MiniAppTaskStack.Companion.getInstance().bringToFront(activity, params.getAppId())) {
                intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            } else {
                activity.overridePendingTransition(R.anim.bottom_to_top_in, R.anim.hold);
                return;
            }
        }
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.bottom_to_top_in, R.anim.hold);
    }

    /**
     * An empty hook, run as the last step of onCreate.
     */
    protected void initExtra() {
    }

    public void closeActivity() {
        if (multipleTask) {
            moveTaskToBack(true);
        } else {
            finish();
        }
    }

    @Override
    public void finish() {
        // This relies on the controller created in onCreate; the app id is removed from the task
        // stack before the activity actually finishes.
        controller.refreshTitleBar();
        MiniAppTaskStack.Companion.getInstance().removeActivity(controller.getAppId());
        super.finish();
        overridePendingTransition(R.anim.hold, R.anim.bottom_to_top_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        controller.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The controller decides first; only when it returns false does the activity leave,
        // sending the task back in multiple-task mode instead of finishing.
        if (!controller.handleBack()) {
            if (multipleTask) {
                moveTaskToBack(true);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_miniapp);

        MiniAppTitleBar titleBar = findViewById(R.id.titlebar_mini);
        SampleWebView webView = findViewById(R.id.act_web_swv);
        RelativeLayout root = findViewById(R.id.act_web_root);
        ViewGroup container = findViewById(R.id.act_web_content);
        View refresh = findViewById(R.id.act_web_refresh);

        // The params come from the "miniAppParams" extra, or from the "appid" extra when that is
        // absent.
        MiniAppParams params = new MiniAppParams.Builder(getIntent()).build();
        // The controller must exist before the calls below, which give it the loading container,
        // the layout, the title bar and the refresh view, and then open the params.
        controller = new MiniAppController(this, webView, params.getForceX5());

        controller.initLoadingView(container);
        controller.initViews(root, container, titleBar);
        controller.bindView(refresh);
        controller.open(params);

        multipleTask = params.isMultipleTask();
        if (multipleTask) {
            // Registering here is what lets startMiniApp bring this task forward later instead of
            // starting a new one.
            MiniAppTaskStack.Companion.getInstance().putActivity(controller.getAppId(), this);

            AppEntity app = AppCenterServiceFacade.appDaoQuery(params.getAppId());
            // The recent-apps title is set only when the app id is found and has a name.
            if (app != null && app.getAppName() != null) {
                // 设置最近任务栏标题
                setTaskDescription(new ActivityManager.TaskDescription(app.getAppName()));
            }
        }
        initExtra();
    }

    @Override
    protected void onDestroy() {
        // The controller is torn down before the superclass destroy.
        controller.destroy();
        super.onDestroy();
    }


    @Override
    protected void onPause() {
        super.onPause();
        controller.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        controller.resume();
    }

}
