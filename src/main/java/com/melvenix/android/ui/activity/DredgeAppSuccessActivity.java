/*
 * Confirms that an app has been opened and offers to start it. onCreate reads the app's portal
 * from the intent and shows its name in the tip. The start button launches the app through
 * AppNavigator and closes this screen.
 */
package com.melvenix.android.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.AppNavigator;
import com.dornemex.eas.eclite.model.PortalModel;

public class DredgeAppSuccessActivity extends SwipeBackActivity implements View.OnClickListener{

    private PortalModel mAppPortalModel;
    private String mInfo;

    private TextView tipView;
    private TextView tipView2;
    private TextView startButton;


    private void initViews() {
        startButton = (TextView)findViewById(R.id.tv_start);
        tipView = (TextView)findViewById(R.id.tv_tip);
        tipView2 = (TextView)findViewById(R.id.tv_tip2);
    }

    private void setupContent() {
        // mAppPortalModel must be read before this runs, because the tip formats the app name into
        // the string resource.
        tipView.setText(String.format(this.getResources().getString(R.string.open_app_success_tip), mAppPortalModel.getAppName()));
        tipView2.setText(R.string.open_app_success_tip2);
    }

    private void bindClickListener() {
        startButton.setOnClickListener(this);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleBar().setTopTitle(R.string.ext_92);
        getTitleBar().setRightBtnStatus(4);
        // The top-left button behaves like the system back button.
        getTitleBar().setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_start) {
            // The screen finishes after launching, so it is no longer open behind the launched
            // app.
            AppNavigator.launchApp(this, mAppPortalModel);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_dredge_app_success_layout);

        initActionBar(this);

        // Data
        mAppPortalModel = (PortalModel)getIntent().getSerializableExtra("extra_app_portal");
        mInfo = getIntent().getStringExtra("extra_app_open_success_info");

        // UI
        initViews();
        setupContent();
        bindClickListener();
    }
}
