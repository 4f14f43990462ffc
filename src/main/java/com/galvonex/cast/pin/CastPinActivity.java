/*
 * Screen for connecting to a cast receiver by typing a numeric PIN. onCreate finds the views,
 * binds click handlers and the PIN watcher, registers connectListener with HpplayManager, then
 * takes the CastPinViewModel and observes its WifiInfo to show the current network. Pressing
 * connect hides the keyboard, checks for Wi-Fi, runs the overlay permission request and starts
 * connectByPin behind a loading dialog. ConnectListener closes that dialog when a connection
 * succeeds or fails and shows a PIN or general error toast. The listener is removed again in
 * onDestroy.
 */
package com.galvonex.cast.pin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.melvenix.android.ui.StatusBarUtils;
import com.melvenix.android.ui.V10TipsPopWindow;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.ToastUtils2;
import com.melvenix.android.util.UrlUtils;
import com.galvonex.app.context.AppContextHolder;
import com.galvonex.cast.CastTipPrefs;
import com.galvonex.cast.R;
import com.galvonex.cast.help.CastHelpActivity;
import com.galvonex.cast.home.CastHomeActivity;
import com.galvonex.cast.home.WifiInfo;
import com.galvonex.cast.wifi.AbsCastConnectActivity;
import com.galvonex.common.activity.result.ActivityResultHelper;
import com.galvonex.common.util.NetworkTipUtils;
import com.galvonex.common.util.NetworkUtils;
import com.galvonex.framework.router.Router;
import com.galvonex.hpplay.HpplayManager;
import com.galvonex.hpplay.listener.ConnectListenerAdapter;
import com.galvonex.hpplay.listener.OnConnectListener;
import com.galvonex.overlay.OverlayPermissionTips;
import com.galvonex.utils.ViewClickBinder;

public class CastPinActivity extends AbsCastConnectActivity {
    /**
     * Per-activity view model from CastPinViewModel.getInstance; it is set in onCreate before
     * observeWifiState reads it, and the Wi-Fi label's click handler also calls it.
     */
    private CastPinViewModel viewModel3;
    /**
     * Created once with the activity, so the object added in bindPinInput is the same one removed
     * in onDestroy.
     */
    private CastPinActivity.ConnectListener connectListener = new CastPinActivity.ConnectListener();
    private TextView wifiStateView;
    private EditText pinEditText;
    /**
     * connectWithPin requests the overlay permission through this helper, and onActivityResult
     * forwards each request code to it.
     */
    private ActivityResultHelper permissionHelper = new ActivityResultHelper();

    private TextView connectButton;

    /**
     * 顶部导航
     */
    @Override
    protected void initTitleBar() {
        // Builds a transparent title bar over the status bar colour with two right-hand buttons:
        // help opens CastHelpActivity, search opens CastHomeActivity. The search icon is also the
        // anchor for the tip in showSearchTip.
        super.initTitleBar();

        StatusBarUtils.setStatusBarColorRes(this, R.color.fc6);

        mTitleBar.setTitleBackgroundResource(
                android.R.color.transparent
        );
        mTitleBar.setTopTitle(R.string.cast_pin_title);
        mTitleBar.setRightBtnIcon(R.mipmap.cast_icon_help);
        mTitleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CastHelpActivity.start(CastPinActivity.this);
            }
        });

        mTitleBar.setRightBtnIconTwo(R.mipmap.cast_icon_search);
        mTitleBar.setTopRightTwoClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CastHomeActivity.launch(CastPinActivity.this);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code reaches the helper; resultCode and data play no part in the
        // permission flow.
        permissionHelper.onActivityResult(requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cast_act_pin);
        initActionBar(this);
        // initView must run before bindClickListeners and bindPinInput, because both use
        // connectButton and wifiStateView, which stay null until found there.
        initView();
        bindClickListeners();
        bindPinInput();
        // Obtained after the views are bound and before observeWifiState, which dereferences it.
        viewModel3 = CastPinViewModel.getInstance(this);
        bindViewModel(viewModel3);

        observeWifiState();
        showSearchTip();
    }

    private void showSearchTip() {
        // The preference flag is written only in the popup's dismiss listener, so the tip keeps
        // appearing on later visits until it has been dismissed once.
        if (CastTipPrefs.isSearchTipShown()) {
            return;
        }
        // Posted through the title bar with a 500 ms delay. The popup is then anchored under the
        // second right-hand icon and moved 40 px upward.
        mTitleBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                V10TipsPopWindow tipsPopWindow = new V10TipsPopWindow(CastPinActivity.this, V10TipsPopWindow.ShowType.SHOW_TITLE_ONLY);
                tipsPopWindow.setTitle(ResourceUtils.getString2(R.string.cast_pin_tip_search));
                tipsPopWindow.setActiveKeyLine(1);
                tipsPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        CastTipPrefs.markSearchTipShown();
                    }
                });
                tipsPopWindow.showAsDropDown(mTitleBar.getRightBtnIconTwo(), 0, -40);
            }
        }, 500);
    }

    private void bindPinInput() {
        pinEditText = findViewById(R.id.act_pin_et);
        pinEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // After each edit, the connect button is enabled when the field holds any text and
                // disabled when it is cleared.
                connectButton.setEnabled(!TextUtils.isEmpty(s.toString()));
            }
        });
        // Subscribes to connection results; the matching removal is in onDestroy.
        HpplayManager.getInstance().addConnectListener(connectListener);
    }

    private void bindClickListeners() {
        
        ViewClickBinder.bindThrottledClick(connectButton, new ViewClickBinder.ClickAction() {
            @Override
            public void onClick() {
                // The keyboard is hidden and the field loses focus before connecting, and the text
                // is then parsed as the PIN, e.g. "123456" becomes 123456.
                NetworkTipUtils.hideSoftInput(CastPinActivity.this);
                pinEditText.clearFocus();
                connectWithPin(Integer.valueOf(pinEditText.getText().toString()));
            }
        });
        ViewClickBinder.bindThrottledClick(wifiStateView, new ViewClickBinder.ClickAction() {
            @Override
            public void onClick() {
                NetworkTipUtils.hideSoftInput(CastPinActivity.this);
                // observeWifiState leaves the label clickable only for NO_NAME, when the network
                // name is unknown. A tap asks the view model to look the Wi-Fi info up again.
                viewModel3.onWifiRefreshRequested();
            }
        });
        ViewClickBinder.bindClickById(getWindow().getDecorView(), R.id.cast_act_pin_hp, new ViewClickBinder.ClickAction() {
            @Override
            public void onClick() {
                // Opens the help page in a web view through the router, passing the page URL and
                // its title under the bundle keys webviewUrl and titleName.
                Bundle bd = new Bundle();
                bd.putString("webviewUrl", UrlUtils.buildUrl("/meeting-book/projection.html"));
                bd.putString("titleName", ResourceUtils.getString2(R.string.cast_pin_hp_desc));
                Router.route(AppContextHolder.getApplication(), "cloudhub://web/new").withBundle(bd).navigate();
            }
        });

    }

    private void observeWifiState() {
        viewModel3.getWifiInfo().observe(this, new Observer<WifiInfo>() {
            @Override
            public void onChanged(WifiInfo wifiInfo) {
                // YES fills the format string with the network name, NO shows the no-Wi-Fi text,
                // and NO_NAME shows the unknown-network text and is the only state that keeps the
                // label tappable. Any other type leaves the label unchanged.
                switch (wifiInfo.getInfoType()) {
                    case YES:
                        wifiStateView.setText(getString(R.string.cast_pin_format_wifi, wifiInfo.getSsid()));
                        wifiStateView.setTextColor(ContextCompat.getColor(CastPinActivity.this, R.color.meeting_768893_ys9));
                        wifiStateView.setClickable(false);
                        break;
                    case NO:
                        wifiStateView.setText(R.string.cast_pin_wifi_no);
                        wifiStateView.setTextColor(ContextCompat.getColor(CastPinActivity.this, R.color.meeting_ea5e56));
                        wifiStateView.setClickable(false);
                        break;
                    case NO_NAME:
                        wifiStateView.setText(R.string.cast_pin_wifi_unknown);
                        wifiStateView.setTextColor(ContextCompat.getColor(CastPinActivity.this, R.color.cast_00a094));
                        wifiStateView.setClickable(true);
                        break;
                }
            }
        });
    }

    public static void start(Context context) {
        Intent starter = new Intent(context, CastPinActivity.class);
        // A context that is not an activity, such as the application, has no task to start into,
        // so Android requires FLAG_ACTIVITY_NEW_TASK there.
        if (!(context instanceof Activity)) {
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(starter);
    }

    private void initView() {
        connectButton = findViewById(R.id.cast_act_pin_connect);
        wifiStateView = findViewById(R.id.cast_act_pin_wifi_state);
    }

    /**
     * Connects only on Wi-Fi. The overlay permission is requested first, and its callback shows a
     * delayed loading dialog and starts connectByPin; ConnectListener closes the dialog later.
     */
    private void connectWithPin(final int pin) {
        if (NetworkUtils.isWifiConnected()) {
            permissionHelper.requestPermission(this, new OverlayPermissionTips.OverlayPermissionCallback() {
                @Override
                public void onResult(boolean granted, boolean neverAsk) {
                    super.onResult(granted, neverAsk);
                    LoadingDialogHelper.getInstance().showLoadingDelayed(CastPinActivity.this, null, true, true);
                    HpplayManager.getInstance().connectByPin(CastPinActivity.this, pin, false);
                }
            });
        } else {
            // On another connection such as mobile data, isConnected is true and
            // cast_pin_error_other is shown. With no network at all, cast_pin_error_notwork is
            // shown.
            ToastUtils2.showToast(this, NetworkUtils.isConnected() ? R.string.cast_pin_error_other : R.string.cast_pin_error_notwork);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener stops the singleton manager from holding, and calling back into,
        // this finished activity.
        HpplayManager.getInstance().removeConnectListener(connectListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The keyboard is closed whenever the screen leaves the foreground.
        NetworkTipUtils.hideSoftInput(this);
    }

    /**
     * Receives any connection result HpplayManager reports while the screen is alive. Success and
     * failure both close the loading dialog opened in connectWithPin.
     */
    private class ConnectListener extends ConnectListenerAdapter {
        @Override
        public void onConnected(LelinkServiceInfo info) {
            super.onConnected(info);
            LoadingDialogHelper.getInstance().dismissLoading();
        }

        @Override
        public void onConnectError(OnConnectListener.Error error, String err) {
            super.onConnectError(error, err);
            LoadingDialogHelper.getInstance().dismissLoading();
            // Error.PIN shows the wrong-code message, and every other error shows the general one.
            ToastUtils2.showToast(CastPinActivity.this, error == OnConnectListener.Error.PIN ? R.string.cast_pin_error_code : R.string.cast_pin_error_other);
        }
    }
}
