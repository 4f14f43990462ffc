/*
 * Hosts an AppCenterFragmentOld configured from the intent's show type and optional AppCategory.
 * It sets the title bar from those two values.
 */
package com.galvonex.appcenter.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.ui.SwipeBackActivity;
import com.galvonex.appcenter.R;
import com.galvonex.appcenter.entity.AppCategory;

public class AppCenterActivityOld extends SwipeBackActivity {

    private AppCenterFragmentOld fragment = null;
    private int showType;
    private AppCategory appCategory;

    private void handleIntent(Intent intent) {
        if (null == intent) {
            finish();
            return;
        }

        // Defaults to 0 when the extra is absent. Callers here pass 1 for a category and 2 for
        // search.
        showType = intent.getIntExtra("BUNDLE_SHOW_TYPE", 0);
        appCategory = (AppCategory) intent.getSerializableExtra("BUNDLE_APP_CATEGORY");
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setTopTitle(TeamPrefs.isAppCenterType3() ? R.string.ext_54 : R.string.app_center);
        titleBar.setRightBtnStatus(View.INVISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m_app_center_fag_group_timeline);

        initTitleBar(this);

        handleIntent(getIntent());

        // Show type 2 hides the title bar entirely.
        titleBar.setVisibility(showType != 2 ? View.VISIBLE : View.GONE);
        // A category name replaces the default title; a missing or empty name keeps it.
        if (null != appCategory && !TextUtils.isEmpty(appCategory.categoryName)) {
            titleBar.setTopTitle(appCategory.categoryName);
        }
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        fragment = new AppCenterFragmentOld();
        // The fragment gets its show type and category before the transaction commits.
        fragment.setCategory(showType, appCategory);
        trans.replace(com.galvonex.appcenter.R.id.group_timeline, fragment);
        // Allows the commit even after the activity's state is saved; in that case the transaction
        // can be lost on restore.
        trans.commitAllowingStateLoss();

    }
}
