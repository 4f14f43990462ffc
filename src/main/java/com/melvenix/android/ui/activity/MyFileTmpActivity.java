/*
 * Offers two entries from one screen: the enterprise cloud disk, opened as a titled web app, and
 * the file list in MyFileActivity. onCreate binds both text views to this activity's onClick,
 * which switches on the view id. Each branch starts its target and closes this screen, the web
 * branch after a one-second delay and the file branch at once.
 */
package com.melvenix.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.AnalyticsUtils;
import com.galvonex.web.ui.WebLauncher;

public class MyFileTmpActivity extends SwipeBackActivity implements View.OnClickListener {

    private Handler mHandler = new Handler();
    private TextView yunpanText;
    private TextView myFileText;

    private void finishDelayed() {
        // finish runs on the handler 1000 ms later, so this screen remains open for that second
        // after the web page is launched.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1000);
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setTitleBgColorAndStyle(R.color.file_common, false, true);
        titleBar.setSystemStatusBg(this);
        titleBar.setTopTitle(R.string.myfile);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_use_qy_yp://企业云盘
                WebLauncher.openAppTitled(MyFileTmpActivity.this, "101091498",
                        getResources().getString(R.string.myfile_yunpan)
                );
                finishDelayed();
                break;

            case R.id.tv_use_myfile://my file
                // finish() only schedules the close, so the lines below still run and start
                // MyFileActivity.
                finish();
                Intent intent = new Intent(this, MyFileActivity.class);
                intent.putExtra("titleName", getResources().getString(R.string.myfile));
                intent.putExtra("fromApplication", true);
                startActivity(intent);
                AnalyticsUtils.trackEvent("app_myfile");
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_myfile_tmp);
        initActionBar(this);
        yunpanText = (TextView) findViewById(R.id.tv_use_qy_yp);
        myFileText = (TextView) findViewById(R.id.tv_use_myfile);
        yunpanText.setOnClickListener(this);
        myFileText.setOnClickListener(this);
    }


}
