/*
 * Shows a manager area screen made of a banner image, a list of company items and a footer whose
 * highlighted word dials customer service. Every tappable view routes into the single onClick
 * switch. That switch logs an analytics event for some entries and opens a web page or a web app
 * by id through WebLauncher.
 */
package com.galvonex.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.ContactNumbers;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.view.UrlClickableSpan;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.commons.PhoneDialer;
import com.dornemex.emp.prefs.EmpAccountManager;
import com.galvonex.ui.common.CommonListItem;
import com.galvonex.utils.GuideUrls;
import com.galvonex.web.ui.WebLauncher;

/**
 * 管理员专区界面
 *
 */
public class ManagerAreaActivity extends SwipeBackActivity implements View.OnClickListener {

    private Activity mActivity;
    private ImageView areaImage;
    private CommonListItem companyDataItem;
    private CommonListItem companyAuthItem;
    private CommonListItem companyServiceItem;
    private CommonListItem companyVipItem;

    private TextView footerTips;

    private void initViews() {
        areaImage = (ImageView) findViewById(R.id.im_manage_area);
        companyDataItem = (CommonListItem) findViewById(R.id.item_company_data);
        companyAuthItem = (CommonListItem) findViewById(R.id.item_company_auth);
        companyServiceItem = (CommonListItem) findViewById(R.id.item_company_service);
        companyVipItem = (CommonListItem) findViewById(R.id.item_company_vip);
        footerTips = (TextView) findViewById(R.id.me_footer_tips);
        // Runs after footerTips is found, because setupCallText styles that view.
        setupCallText();

        // The VIP item is hidden but still gets a click listener, so its case in onClick runs only
        // if something makes the item visible again.
        companyVipItem.setVisibility(View.GONE);

        areaImage.setOnClickListener(this);
        companyDataItem.setOnClickListener(this);
        companyAuthItem.setOnClickListener(this);
        companyServiceItem.setOnClickListener(this);
        companyVipItem.setOnClickListener(this);
    }

    private void initData() {

    }

    /**
     * Builds the footer text from R.string.company_call and has ActivityUtils mark the part
     * matching R.string.call as clickable in colour fc5. A tap dials the first entry of
     * ContactNumbers.customerServicePhones, so that array must not be empty.
     */
    private void setupCallText() {
        SpannableString callTitle = new SpannableString(ResourceUtils.getString2(R.string.company_call));
        ActivityUtils.applyHighlightsPattern(mActivity, footerTips,
                callTitle, ResourceUtils.getString2(R.string.call),
                new UrlClickableSpan.SpanClickListener() {

                    @Override
                    public void onClick(String id) {
                        PhoneDialer.dial(ManagerAreaActivity.this, ContactNumbers.customerServicePhones[0]);
                    }
                }, R.color.fc5);
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        mTitleBar.setTopTitle(ResourceUtils.getString2(R.string.ext_243));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_manager_area);
        // Set before initViews, because setupCallText passes mActivity to applyHighlightsPattern
        // while the views are built.
        mActivity = this;
        initActionBar(this);
        initData();
        initViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_manage_area: {
                AnalyticsUtils.trackEvent("banner_area_administrator_open");
                WebLauncher.openUrlTitled(mActivity, GuideUrls.managerUrl,
                        getString(R.string.ext_243));
                break;
            }
            case R.id.item_company_data: {
                WebLauncher.openApp(mActivity, "10168");
                break;
            }
            case R.id.item_company_auth: {
                //企业认证
                AnalyticsUtils.trackEvent("EnterpriseAuthentication_open");
                // The company-auth app gets the current open token appended as a query string. The
                // token is read fresh from EmpAccountManager on each tap.
                WebLauncher.openAppUrl(mActivity, "10203", "?openToken=" + EmpAccountManager.getInstance().getOpenToken());
                break;
            }
            case R.id.item_company_service: {
                //预约管理
                AnalyticsUtils.trackEvent("appointment_services_open ");
                // This entry opens its app with an explicit title, unlike the data and VIP
                // entries.
                WebLauncher.openAppTitled(mActivity, "10282", ManagerAreaActivity.this.getResources().getString(R.string.me_setting_visiting_service));
                break;
            }
            case R.id.item_company_vip: {
                WebLauncher.openApp(mActivity, "10151");
                break;
            }
        }
    }

}
