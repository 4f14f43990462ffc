/*
 * Shows a fixed picture-sign screen. onPreCreateLayout sets the title and hides the right
 * title-bar button, then onCreate inflates the layout and sets up the action bar; it holds no
 * state and returns no result.
 */
package com.galvonex.checkin.activity;

import android.os.Bundle;
import android.view.View;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;

public class MobilePicSignRecommendActivity extends SwipeBackActivity {
    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        mTitleBar.setTopTitle(R.string.checkin_pic_sign_title);
        mTitleBar.setRightBtnStatus(View.INVISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_picsign_recommend);
        initActionBar(this);
    }
}
