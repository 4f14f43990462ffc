/*
 * Shows the app's about screen. The title bar is styled before layout, onCreate inflates the
 * layout, looks up the views and attaches click handlers, and onResume refreshes the version
 * label. Taps open the update check, the guide, the agreement page or a log upload. A quick run of
 * taps on the version label sets a team preference and opens a hidden screen.
 */
package com.melvenix.android.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jgxxjs.yzj.R;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.ToastUtils2;
import com.melvenix.client.channel.ChannelUtils;
import com.melvenix.android.config.AppConfig;
import com.galvonex.guide.GuideActivity;
import com.galvonex.log.XlogUploadManager;
import com.galvonex.ui.activity.ColorEggsActivity;
import com.galvonex.ui.common.CommonListItem;
import com.galvonex.update.UpdateChecker;
import com.galvonex.web.ui.WebLauncher;

public class AboutActivity extends SwipeBackActivity {
    /**
     * Static, so the countdown is shared by every instance of this screen and lasts across
     * reopening it, until a slow tap or a finished run sets it back to 5.
     */
    private static int COUNT = 5;
    /**
     * Longest gap in milliseconds, inclusive, for which two taps still count as one run.
     */
    private static int clickIntervalMillis = 1000;
    ImageView logoView;
    View checkLayout;
    View welcomeLayout;
    private CommonListItem sendDevLogItem;
    TextView companyText;
    TextView versionText;
    View userProtocolLayout;
    private View privacyAgreementView;

    Boolean clickFlag = false;
    /**
     * Times of the current and previous version-label taps. A zero previous time makes the next
     * tap start a fresh run, because its gap from zero far exceeds the interval.
     */
    private long lastClickTime = 0;
    private long previousClickTime = 0;


    /**
     * Counts quick taps down. Taking taps at t=0,300,600,900,1200 ms from a fresh state, the first
     * resets COUNT to 5 without a toast, and the next four show 4, 3, 2 and 1, after which COUNT
     * hits 1 and the hidden screen opens.
     */
    private void handleVersionTap() {
        lastClickTime = System.currentTimeMillis();

        if (lastClickTime - previousClickTime <= clickIntervalMillis) {
            ToastUtils2.showToast(AboutActivity.this, getString(R.string.contact_develop_setting_count_down, --COUNT));
        } else {
            COUNT = 5;
        }
        // Saved after the comparison, so each tap is measured against the one just before it
        // rather than against the first tap of the run.
        previousClickTime = lastClickTime;

        // Zeroing both times and restoring COUNT means a later run must start again from the
        // beginning.
        if (COUNT == 1) {
            previousClickTime = 0;
            lastClickTime = 0;
            COUNT = 5;

            //控件点击次数点完，设置"彩蛋入口"标志位
            TeamPrefs.setColorEggsActivityOpen(true);
            ActivityIntentTools.openActivity(this, ColorEggsActivity.class);
            // Shows the build's channel name as a long toast next to the screen that was just
            // opened.
            Toast.makeText(this, "cName = " + ChannelUtils.getChannel(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        // Runs before the layout is set, which is why the title bar is set up here and not in
        // initViews.
        titleBar.setTitleBgColorAndStyle(R.color.theme_fc18, false, true);
        titleBar.setTopTitle(R.string.ext_319);
        titleBar.setRightBtnStatus(View.INVISIBLE);
        titleBar.setSystemStatusBg(this);
    }

    public void initViews() {
        checkLayout = findViewById(R.id.layoutCheck);
        welcomeLayout = findViewById(R.id.layout_about_welcome);
        versionText = findViewById(R.id.tv_yzjversion);
        userProtocolLayout = findViewById(R.id.about_user_protocol_ll);
        privacyAgreementView = findViewById(R.id.about_privacy_agreement);
        companyText = findViewById(R.id.yzj_company_text);
        sendDevLogItem = findViewById(R.id.layout_send_dev_log);
        // The log-upload row is hidden in every build configuration.
        sendDevLogItem.setVisibility(View.GONE);
        logoView = findViewById(R.id.logo_iv);

        // Mixed builds leave out the company line.
        if (AppConfig.isMixed()) {
            companyText.setVisibility(View.GONE);
        }

        findViewById(R.id.yzj_copyright_text).setVisibility(View.GONE);

        // Of the two agreement rows, only the privacy row is shown.
        userProtocolLayout.setVisibility(View.GONE);
        privacyAgreementView.setVisibility(View.VISIBLE);

        // Google channel builds hide the in-app update check row.
        if (ChannelUtils.isGoogleChannel()) {
            checkLayout.setVisibility(View.GONE);
        }
    }

    public void bindListeners() {
        checkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateChecker updateChecker = new UpdateChecker(AboutActivity.this);
                updateChecker.checkUpdate(true);
                AnalyticsUtils.trackEvent(
                        "settings_about_checknewversion");
            }
        });

        versionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleVersionTap();
            }
        });

        welcomeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GuideActivity.launch(AboutActivity.this, true, false);
            }
        });


        userProtocolLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WebLauncher.openUrlTitled(
                        AboutActivity.this,
                        "http://agreement.example:9000/text.html?id=HQ",
                        ResourceUtils.getString2(R.string.ext_320));
            }
        });

        privacyAgreementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebLauncher.openUrlTitled(AboutActivity.this,
                        "http://agreement.example:9000/text.html?id=HQ",
                        getString(R.string.privacy_agreement_text));
            }
        });

        sendDevLogItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XlogUploadManager.getInstance().uploadLogsNow(AboutActivity.this);
            }
        });
    }

    public void showVersion() {
        versionText.setText(String.format(getString(R.string.ext_321),
                ResourceUtils.getVersionName()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must come before initViews, whose findViewById calls would otherwise return
        // null. bindListeners in turn needs the views that initViews assigned, or it would throw a
        // NullPointerException.
        this.setContentView(R.layout.about);
        this.bindTitleBar(this);
        this.initViews();
        this.bindListeners();
    }

    @Override
    protected void onResume() {
        // Set on every resume, not just once in onCreate, so the label is refreshed each time the
        // screen returns.
        this.showVersion();
        super.onResume();
    }
}
