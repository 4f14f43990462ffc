/*
 * A web home tab that loads a light app chosen by the app id in its arguments. newInstance packs
 * the id and tab index into the argument bundle. onViewCreated reads the id back, hands the web
 * view and progress bar to the base class's helper, and then starts loading.
 */
package com.melvenix.android.ui.homemain;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.jgxxjs.yzj.R;
import com.galvonex.web.ui.AbsWebHomeFragment;
import com.galvonex.web.view.SampleWebView;

/**
 * A home tab showing a web light app, opened by its app id.
 */
public class CustomLightAppFragment extends AbsWebHomeFragment {

    private static final String EXTRA_APP_ID = "appId";
    private static final String EXTRA_TAB_INDEX = "tabIndex";

    public static CustomLightAppFragment newInstance(String appId, int tabIndex) {
        CustomLightAppFragment fragment = new CustomLightAppFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_APP_ID, appId);
        args.putInt(EXTRA_TAB_INDEX, tabIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fag_custom_lightapp, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without an argument bundle the id is null, and that null is passed on to both
        // setupWebView and loadUrlOrApp.
        String appId = getArguments() == null ? null : getArguments().getString(EXTRA_APP_ID);
        SampleWebView webView = view.findViewById(R.id.wv_simple_webview);
        setupWebView(webView, appId);
        // The progress bar is attached before loadUrlOrApp starts the load.
        getWebHelper().setProgressBar((ProgressBar) view.findViewById(R.id.webview_progressbar));
        getWebHelper().loadUrlOrApp(appId, null);
    }
}
