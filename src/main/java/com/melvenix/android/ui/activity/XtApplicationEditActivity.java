/*
 * Hosts an XTApplicationEditFragment, which receives the launching intent's extras as its
 * arguments. When the activity finishes, it reports RESULT_OK only if the fragment says something
 * changed.
 */
package com.melvenix.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.View;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.fragment.XTApplicationEditFragment;

/**
 * 添加自定义应用主Activity
 *
 */
public class XtApplicationEditActivity extends SwipeBackActivity {
	private XTApplicationEditFragment editFragment = null;
	private int showType;

	/**
	 * A null intent finishes the activity. Otherwise the app type extra is stored, defaulting to
	 * 0.
	 */
	private void readIntent(Intent value) {
		if (value == null) {
			finish();
			return;
		}
		showType = value.getIntExtra("extra_bundle_appType", 0);
	}

	@Override
	protected void initTopBar() {
		super.initTopBar();
		titleBar.setTopTitle(R.string.ext_169);
		titleBar.setRightBtnStatus(View.INVISIBLE);
	}

	@Override
	public void finish() {
		// Sets the result before super.finish so the caller receives it, whatever path led to
		// finishing.
		if (editFragment != null && editFragment.hasChanged()) {
			setResult(RESULT_OK);
		}
		super.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fag_group_timeline);

		initActionBar(this);

		readIntent(getIntent());

		// 在初始化的时候添加Fragment
		FragmentManager mFragMrg = getSupportFragmentManager();
		FragmentTransaction tran = mFragMrg.beginTransaction();
		editFragment = new XTApplicationEditFragment();
		editFragment.setArguments(getIntent().getExtras());
		tran.replace(R.id.group_timeline, editFragment);
		// Unlike commit, commitAllowingStateLoss does not throw when the activity's state has
		// already been saved.
		tran.commitAllowingStateLoss();
	}
}
