/*
 * Shows a "me" screen by inflating a layout and passing its header and content areas to two
 * controllers. Both controllers are built in onViewCreated once the view exists, released in
 * onDestroyView, and sent activity results with the content controller first. When the fragment is
 * shown again after being hidden, only the content controller is refreshed.
 */
package com.melvenix.android.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.ui.homemain.DesktopLoginPresenter;
import com.melvenix.android.ui.homemain.HomeFragmentController;

/**
 * 我页面
 */

public class MeFragment extends KDBaseFragment {

	private DesktopLoginPresenter headerController;
	private HomeFragmentController contentController;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_me, container, false);
	}
	
	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        headerController = new DesktopLoginPresenter(getActivity(), false);
        headerController.onCreate();
        //初始化用户信息和内容区域
        contentController = new HomeFragmentController(getActivity());
        // getView() returns the view that onCreateView just inflated, so it is not null here.
        contentController.initView(getView());
    }

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Both fields are only set in onViewCreated, so that must have run before teardown.
		contentController.onDestroy();
		headerController.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		contentController.onActivityResult(requestCode, resultCode, data);
		headerController.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Only the hidden-to-shown change refreshes content, and the header is left as it is.
		if(!hidden) {
			contentController.onResume();
		}
	}
}
