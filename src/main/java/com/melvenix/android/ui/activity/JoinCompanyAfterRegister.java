/*
 * Shows a join-team screen after registration, whose one row opens the company search with the
 * "SETCOMPANY" argument. onCreate inflates the layout and then calls onPreCreateLayout and
 * initView itself, because both look up views in that layout.
 */
package com.melvenix.android.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.view.TitleBar;
import com.melvenix.android.util.ActivityIntentTools;

public class JoinCompanyAfterRegister extends SwipeBackActivity {

    private LinearLayout searchJoinLayout;

    /**
     * Filled from the layout's R.id.titlebar in onPreCreateLayout.
     */
    protected TitleBar titleBar;

    @Override
    protected void onPreCreateLayout() {
        // In onCreate this call comes after setContentView, so the lookup finds the title bar in
        // the inflated layout.
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        titleBar.setBtnStyleDark(true);
        // Dark back icon with empty text; the left button closes the activity.
        titleBar.setLeftBtnIconAndText(R.drawable.selector_nav_btn_back_dark,"");
        titleBar.setTopTitle(R.string.menu_left_join_team);
        titleBar.setTopLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                JoinCompanyAfterRegister.this.finish();
            }
        });
    }

    protected void initView() {
        searchJoinLayout=(LinearLayout)findViewById(R.id.ll_search_and_join_company);
        searchJoinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityIntentTools.openFindCompany(JoinCompanyAfterRegister.this, "SETCOMPANY");
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_join_into_company);
        onPreCreateLayout();
        initView();
    }
}
