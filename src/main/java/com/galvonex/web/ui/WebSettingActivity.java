/*
 * Debug settings screen for the web layer. Three checkboxes toggle WebManager logging, the
 * core-info panel that WebActivity shows, and WebView remote debugging in TeamPrefs, each saved
 * the moment it changes. Two status lines show yes or no for WebManager.isWebViewEnabled and
 * QbSdk.canLoadX5. A radio group picks the core mode stored as an integer code. A link at the
 * bottom opens a fixed URL through WebLauncher.
 */
package com.galvonex.web.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ResourceUtils;
import com.tencent.smtt.sdk.QbSdk;
import com.textspan.builder.SampleSpanBuilder;
import com.textspan.builder.link.SimpleSampleLinkable;
import com.galvonex.web.core.WebManager;

/**
 * Desc:Web设置信息
 */

public class WebSettingActivity extends SwipeBackActivity {
    private static final String TAG = "WebSettingActivity";

    /**
     * Starts the screen from the given context without extra flags; WebActivity calls this from
     * its debug panel's long press.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, WebSettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        // Sets the screen title from the web_core string in the pre-layout hook.
        titleBar.setTopTitle(R.string.web_core);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_web_setting);
        initActionBar(this);
        CheckBox cbLog = (CheckBox) findViewById(R.id.act_web_setting_cb_log);
        // Each checkbox is checked from the stored value before its listener is attached, so
        // restoring the state does not write the value back.
        cbLog.setChecked(WebManager.getInstance().isLogEnabled());
        cbLog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                WebManager.getInstance().setLogEnabled(isChecked);
            }
        });
        CheckBox cbCore = (CheckBox) findViewById(R.id.act_web_setting_cb_show_core);
        cbCore.setChecked(WebManager.getInstance().isShowCore());
        cbCore.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                WebManager.getInstance().setShowCore(isChecked);
            }
        });
        CheckBox cbRemoteDebug = (CheckBox) findViewById(R.id.act_web_setting_cb_remote_debug);
        cbRemoteDebug.setChecked(TeamPrefs.isWebViewRemoteDebugOpen());
        cbRemoteDebug.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                TeamPrefs.setWebViewRemoteDebug(b);
            }
        });

        {
            TextView tv = (TextView) findViewById(R.id.act_web_setting_device_enable);
            boolean canX5 = WebManager.getInstance().isWebViewEnabled();
            // Picks the yes or no string that fills the placeholder in the status text.
            int y = canX5 ? R.string.web_x5_enable_y : R.string.web_x5_enable_n;
            String str = ResourceUtils.formatWithResIds(R.string.web_x5_device_enable, y);
            // Colors only the last character red, the range from length minus 1 to length.
            SampleSpanBuilder.from(tv, str)
                    .color(R.color.red, str.length() - 1, str.length())
                    .build();
        }
        {
            TextView tv = (TextView) findViewById(R.id.act_web_setting_core_enable);
            boolean canLoadX5 = QbSdk.canLoadX5(getApplicationContext());
            // Same yes or no choice as above, written as a negated test.
            int y = !canLoadX5 ? R.string.web_x5_enable_n : R.string.web_x5_enable_y;
            String str = ResourceUtils.formatWithResIds(R.string.web_x5_core_enable, y);
            SampleSpanBuilder.from(tv, str)
                    .color(R.color.red, str.length() - 1, str.length())
                    .build();
        }

        RadioGroup rg = (RadioGroup) findViewById(R.id.act_web_setting_core_rg);
        // core setting: 0 = auto, 1 = X5, 2 = system
        int core = WebManager.getInstance().getCoreSetting();
        // Any stored value other than 0, 1 or 2 leaves all three buttons unchecked. The listener
        // is attached only afterwards, so restoring the choice does not call setCoreSetting.
        switch (core) {
            case 0:
                ((RadioButton) findViewById(R.id.act_web_setting_core_auto)).setChecked(true);
                break;
            case 1:
                ((RadioButton) findViewById(R.id.act_web_setting_core_x5)).setChecked(true);
                break;
            case 2:
                ((RadioButton) findViewById(R.id.act_web_setting_core_sys)).setChecked(true);
                break;
        }
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked button back to the same 0, 1 and 2 codes read above; any other
                // id changes nothing.
                switch (checkedId) {
                    case R.id.act_web_setting_core_auto:
                        WebManager.getInstance().setCoreSetting(0);
                        break;
                    case R.id.act_web_setting_core_x5:
                        WebManager.getInstance().setCoreSetting(1);
                        break;
                    case R.id.act_web_setting_core_sys:
                        WebManager.getInstance().setCoreSetting(2);
                        break;
                }
            }
        });

        TextView tvLink = (TextView) findViewById(R.id.act_web_core_link);
        String linkUrl = "http://debugtbs.qq.com";
        String linkStr = ResourceUtils.format(R.string.web_core_link, linkUrl);
        SampleSpanBuilder.from(tvLink, linkStr)
                .link(new SimpleSampleLinkable() {
                    @Override
                    public void onLinkClick(View v, String link) {
                        // Opens linkUrl in WebActivity, and WebParams.getForceX5 returns TRUE for
                        // this exact URL.
                        WebLauncher.openUrl(WebSettingActivity.this, linkUrl);
                    }
                }, true, linkUrl)
                .build();
    }
}
