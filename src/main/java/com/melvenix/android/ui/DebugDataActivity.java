/*
 * Shows a debug screen whose single text view lists the install channel, three build labels
 * written into the code as literals, and the values read from EnvConfig, one "Label:value" entry
 * per line. onCreate inflates the layout, binds the title bar, looks up the text view and only
 * then fills it.
 */
package com.melvenix.android.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.client.channel.ChannelUtils;
import com.galvonex.config.EnvConfig;

public class DebugDataActivity extends SwipeBackActivity {

    private TextView dataView;

    /**
     * Builds the whole text in one StringBuilder. Every entry except the last ends in a newline,
     * so the view has no trailing blank line. The build time, count and revision are fixed
     * strings, not values read at run time.
     */
    private void showBuildInfo() {
        String channel = ChannelUtils.getChannel();
        String consumerKey = EnvConfig.consumerKey();
        String consumerSecret = EnvConfig.consumerSecret();
        String shareKey = EnvConfig.resolveShareKey();
        String headerSignature = EnvConfig.headerSignature();
        String encryptKey = EnvConfig.resolveEncryptKey();
        StringBuilder build = new StringBuilder()
                .append("Channel:").append(channel).append("\n")
                .append("BuildTime:").append("2021102516").append("\n")
                .append("BuildCount:").append("27779").append("\n")
                .append("BuildRev:").append("661ca98").append("\n")
                .append("ConsumerKey:").append(consumerKey).append("\n")
                .append("ConsumerSecret:").append(consumerSecret).append("\n")
                .append("ShareKey:").append(shareKey).append("\n")
                .append("HeaderSignature:").append(headerSignature).append("\n")
                .append("EncryptKey:").append(encryptKey);

        dataView.setText(build.toString());
    }

    private void initViews() {
        dataView = findViewById(R.id.tv_data);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        // Hides the right-hand button of the title bar and replaces the title with a string
        // resource.
        titleBar.setRightBtnStatus(View.INVISIBLE);
        titleBar.setTopTitle(ResourceUtils.getString2(R.string.about_findbugs_148902877738892356_text));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_debug_data);

        bindTitleBar(this);
        // initViews must run before showBuildInfo, because otherwise dataView is still null when
        // setText is called.
        initViews();
        showBuildInfo();
    }
}
