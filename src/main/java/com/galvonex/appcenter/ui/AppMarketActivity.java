/*
 * Hosts an AppCategoryFragment as the app market screen, under a title bar whose search button
 * opens AppCenterActivityOld. start launches it from any Activity. onCreate sets the layout,
 * initializes the action bar and status bar, then commits a replace of fragment_container.
 */
package com.galvonex.appcenter.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melvenix.android.ui.SwipeBackActivity;
import com.galvonex.appcenter.R;
import com.melvenix.android.util.ActivityIntentTools;

/**
 * 应用市场
 */
public class AppMarketActivity extends SwipeBackActivity {

    public static void start(Activity ctx){
        Intent intent = new Intent(ctx,AppMarketActivity.class);
        ctx.startActivity(intent);
    }
    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        mTitleBar.setTitleBgColorAndStyle(R.color.bg2, true, true);
        mTitleBar.setTopTitle(R.string.m_appcenter_market);

        mTitleBar.setRightBtnStatus(View.VISIBLE);
        mTitleBar.setRightBtnIcon(R.drawable.selector_nav_btn_search);
        mTitleBar.setTopRightClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle dataBundle = new Bundle();
                // Show type 2 is the same value the other app center screens send from their
                // search buttons.
                dataBundle.putInt("BUNDLE_SHOW_TYPE", 2);
                ActivityIntentTools.gotoActivity(AppMarketActivity.this, AppCenterActivityOld.class,
                        dataBundle);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m_appcenter_app_market);
        initActionBar(this);
        setStatusBarDefault();
        // The replace runs on every onCreate, including recreation after a configuration change.
        // Each time, a new AppCategoryFragment takes the place of whatever the fragment manager
        // restored into the container.
        FragmentManager fragmentManager=getSupportFragmentManager();
        FragmentTransaction transaction=fragmentManager.beginTransaction();
        AppCategoryFragment categoryFragment=new AppCategoryFragment();
        transaction.replace(R.id.fragment_container,categoryFragment);
        transaction.commit();
    }


}
