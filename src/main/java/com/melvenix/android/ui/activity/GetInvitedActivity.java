/*
 * Shows a static invitation screen: onPreCreateLayout sets the title bar text and right-button
 * status, then onCreate inflates act_get_invited and sets up the action bar.
 */
package com.melvenix.android.ui.activity;

import android.os.Bundle;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;

public class GetInvitedActivity extends SwipeBackActivity {

	@Override
	protected void onPreCreateLayout() {
		super.onPreCreateLayout();

		titleBar.setTopTitle(R.string.get_invited_title);
		titleBar.setRightBtnStatus(4);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_get_invited);
		initActionBar(this);
	}
}
