/*
 * Hosts a MyCompanyFragment in a swipe-back screen and guards leaving it. onCreate reads two
 * intent flags, registers with the event bus and places the fragment, and onDestroy unregisters.
 * Both the title-bar back button and the hardware back key go through confirmExit. It lets the
 * screen close only when it was opened from Me, or the fragment is absent or reports a company;
 * otherwise it shows a dialog whose confirm button moves to phone login. A DefaultNetworkEvent
 * rebuilds the title-bar pop menu, and a UnusedDomainMarker event closes the screen.
 */
package com.melvenix.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.squareup.otto.Subscribe;
import com.jgxxjs.yzj.R;
import com.melvenix.android.dailog.PopMenuDialog;
import com.melvenix.android.domain.DefaultNetworkEvent;
import com.melvenix.android.domain.UnusedDomainMarker;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.baseview.impl.PopMenuItem;
import com.melvenix.android.ui.fragment.MyCompanyFragment;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.account.login.activity.LoginActivity;
import com.galvonex.account.login.fragment.PhoneLoginFragment;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;

import java.util.LinkedHashMap;

/**
 * 我的公司(我的网络)
 */
public class MyCompanyActivity extends SwipeBackActivity {

    /**
     * Created in onCreate; until then confirmExit treats the null value as permission to leave.
     */
    MyCompanyFragment fragment = null;
    // 是否直接从Me进入
    private boolean fromMe = false;
    // 登录时直接进入该界面
    public boolean fromLogin = false;

    /**
     * Returns true when it has taken over the exit by showing a dialog, so callers must neither
     * finish nor pass the key on. False means the caller may close normally. Example: not opened
     * from Me, with a fragment whose hasCompany() is false, the dialog appears and true is
     * returned.
     */
    private boolean confirmExit() {
        if (fromMe || fragment == null || fragment.hasCompany()) {
            return false;
        } else {
            DialogUtils.showDialog(this, getString(R.string.tip)
                    , getString(R.string.ext_144),
                    getString(R.string.ext_145),
                    new MyDialogBase.ButtonClickListener() {
                        @Override
                        public void onBtnClick(View v) {
                            // Cancel only records the choice; the screen stays open.
                            AnalyticsUtils.trackExitDialogChoice("否");
                        }
                    }, getString(R.string.custom_dialog_reg_device_positive),
                    new MyDialogBase.ButtonClickListener() {
                        @Override
                        public void onBtnClick(View v) {
                            AnalyticsUtils.trackExitDialogChoice("是");
                            // The bundle tells the login screen which fragment to show, named by
                            // the phone login fragment's simple class name.
                            Bundle bundle = new Bundle();
                            bundle.putString("extra_show_fagment", PhoneLoginFragment.class.getSimpleName());
                            ActivityIntentTools.startActivityOrFinish(MyCompanyActivity.this, LoginActivity.class, bundle);
                        }
                    });
            return true;
        }
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setTopTitle(ResourceUtils.getResString(R.string.contact_compamy_setting));
        titleBar.setRightBtnStatus(View.GONE);

        // The popup is styled and offset here, before any items exist; rows are added later by
        // showPopMenu.
        titleBar.getPopUpWindow().setBackgroundResource(R.drawable.message_bg_list);
        titleBar.getPopUpWindow().setOffsets(getResources().getDimensionPixelOffset(R.dimen.popmenu_margin_top)
                , getResources().getDimensionPixelOffset(R.dimen.popmenu_margin_right), 0);
        titleBar.setPopUpBtnIcon(R.drawable.selector_nav_btn_dark_plus);

        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!confirmExit()) {
                    finish();
                }
            }
        });
        titleBar.setTopPopClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.trackEvent("invite_mycompany_title_add");
                titleBar.getPopUpWindow().showAt(titleBar
                        .getPopUpBtn());
                // Rotates the plus icon as the menu opens; the dismiss listener below turns it
                // back, so the two must stay paired.
                titleBar.rotateViewBy45(titleBar.getPopUpBtn(), true);
            }
        });

        titleBar.setPopUpDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                titleBar.rotateViewBy45(titleBar.getPopUpBtn(), false);

            }
        });

    }

    public void showPopMenu(boolean showRelation) {
        if (ActivityUtils.isActivityFinishing(this)) {
            return;
        }

        // The button is made visible before the empty check, which hides it again when
        // showRelation is false.
        titleBar.setPopUpBtnStatus(View.VISIBLE);
        // Insertion order of this map is the row order; values are null, so a row carries only its
        // title resource.
        LinkedHashMap<Integer, Integer> items = new LinkedHashMap<>();
        if (showRelation) {
            items.put(R.string.my_company_pop_item_associated, null);
        }

        // When showRelation is false the map stays empty, so the button ends up hidden and no
        // items are set.
        if (items.isEmpty()) {
            titleBar.setPopUpBtnStatus(View.GONE);
            return;
        }
        titleBar.getPopUpWindow().setItems(this, items,
                new PopMenuDialog.PopMenuItemListener() {
                    @Override
                    public void onItemClick(PopMenuItem item, int position) {
                        titleBar.getPopUpWindow().dismiss();
                        // Rows are told apart by their title string resource, so a case only fires
                        // for a key that was put into the map.
                        switch (item.titleResId) {
                            case R.string.my_company_pop_item_create:
                                AnalyticsUtils.trackEvent("band_find_create");
                                AnalyticsUtils.trackCreateEntry("我的工作圈右上角");
                                ActivityIntentTools.gotoCreateTeam(MyCompanyActivity.this, "", "meAdd");
                                break;
                            case R.string.my_company_pop_item_invited:
                                ActivityIntentTools.gotoActivity(MyCompanyActivity.this, GetInvitedActivity.class);
                                AnalyticsUtils.trackEvent("band_find_receivedInvite");
                                break;
                            case R.string.my_company_pop_item_search:
                                ActivityIntentTools.gotoSearchCompany(MyCompanyActivity.this, "MYCOMPANY");
                                break;
                            case R.string.my_company_pop_item_associated:
                                AnalyticsUtils.trackEvent("team_relation");
                                ActivityIntentTools.gotoTeamRelation(MyCompanyActivity.this);
                                break;
                        }
                    }

                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fag_group_timeline);
        BusProvider.register(this);

        fromMe = getIntent().getBooleanExtra(
                "BUNDLE_MYCOMPANY_FROMMe", false);
        fromLogin = getIntent().getBooleanExtra(
                "BUNDLE_COM_FROM_LOGIN", false);
        Bundle bundle = new Bundle();

        initActionBar(MyCompanyActivity.this);
        // Swipe-to-close is on only when opened from Me, the case in which confirmExit never
        // blocks leaving.
        setSwipeEnabled(fromMe);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        fragment = new MyCompanyFragment();
        // The arguments bundle is empty; the fragment receives none of this intent's extras.
        fragment.setArguments(bundle);

        transaction.replace(R.id.group_timeline, fragment);
        // Allowing state loss avoids an exception if state was already saved, but the transaction
        // may then be lost on restore.
        transaction.commitAllowingStateLoss();

    }

    @Subscribe
    public void onDefaultNetworkIdChangeEvent(final DefaultNetworkEvent event) {
        // Each event rebuilds the menu, so the button follows the latest isShowRelationBtn value.
        showPopMenu(event.isShowRelationBtn);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate so the bus stops delivering to a destroyed screen.
        BusProvider.unregister(this);
    }

    @Subscribe
    public void onFinishPageEvent(UnusedDomainMarker event) {
        // Any posted event of this type closes the screen, skipping the exit check.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed only when the exit dialog was shown; otherwise default handling
        // runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && confirmExit()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent delivered to this existing instance is passed on to the fragment, if it was
        // created.
        if (fragment != null) {
            fragment.onNewIntent(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
