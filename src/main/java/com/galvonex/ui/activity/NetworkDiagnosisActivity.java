/*
 * Runs a network diagnosis against the address the user types and offers to share the text report.
 * Each tap of the trace button starts a new NetDiagnoTask that writes into resultView. The task's
 * result callback stores the report in shareText and turns the title bar's right button into a
 * share action.
 */
package com.galvonex.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.galvonex.im.forward.activity.ForwardingSelectActivity;

/**
 * 网络诊断
 *
 */
public class NetworkDiagnosisActivity extends SwipeBackActivity {

    EditText urlInput;
    TextView resultView;
    String shareText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_network_diagnosis);
        initActionBar(this);

        getTitleBar().setTopTitle(R.string.diagnosis_network);
        urlInput = findViewById(R.id.et_url);
        resultView = findViewById(R.id.tv_result);

        findViewById(R.id.bt_trace).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.netease.diagnose.NetDiagnoTask task = new com.netease.diagnose.NetDiagnoTask(NetworkDiagnosisActivity.this,
                        "" + urlInput.getText(), resultView, new com.netease.diagnose.NetDiagnoTask.ResultCallback2() {
                    @Override
                    public void onResult(String result) {
                        // Each finished run overwrites shareText and reinstalls the listener.
                        // Because the listener reads the field at click time, sharing always sends
                        // the latest report.
                        shareText = result;
                        getTitleBar().setRightBtnText(R.string.diagnosis_share);
                        getTitleBar().setTopRightClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // An empty report opens nothing.
                                if (TextUtils.isEmpty(shareText)) {
                                    return;
                                }
                                // Shares through the app's forwarding picker as a plain-text
                                // ACTION_SEND, with multi-target forwarding turned off.
                                Intent intent = new Intent(NetworkDiagnosisActivity.this, ForwardingSelectActivity.class);
                                intent.setAction(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                                intent.putExtra("is_show_multi_forwarding", false);
                                startActivity(intent);
                            }
                        });
                    }
                });
                task.execute();
            }
        });
    }
}
