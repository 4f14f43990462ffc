/*
 * Shows the currently bound phone number and lets the user either start a number change or unbind
 * through a title-bar menu. Tapping the replace button first asks the server, through
 * CanChangePhoneRequest, whether a change is allowed. Only on success does it open
 * MobileBindInputActivity in change mode (fromWhere 2) for request 108. When that returns
 * RESULT_OK with data, onActivityResult updates the inherited phoneNumber and the label, and the
 * back arrow hands the current phoneNumber back to the caller as RESULT_OK.
 */
package com.melvenix.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jgxxjs.yzj.R;
import com.melvenix.android.dailog.PopMenuDialog;
import com.melvenix.android.ui.baseview.impl.PopMenuItem;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.UrlUtils;
import com.galvonex.config.EnvConfig;
import com.galvonex.log.Logger;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更改手机号码界面
 */
public class MobileBindReplacePhoneActivity extends MobileBindFrameActivity {
    private TextView phoneNumberText; // 已绑定手机号码text
    private Button replacePhoneButton;

    /**
     * Shared by the menu button click and the popup dismiss listener; the click sets and clears it
     * within the same call.
     */
    private boolean popUpPending = false;

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setTopTitle(R.string.mobile_bind_phone_number);
        titleBar.setRightBtnStatus(View.INVISIBLE);
        titleBar.setPopUpBtnStatus(View.GONE);
        titleBar.getPopUpWindow().setBackgroundResId(R.drawable.message_bg_list);

        titleBar.getPopUpWindow().setMargins(getResources().getDimensionPixelOffset(R.dimen.popmenu_margin_top),
                getResources().getDimensionPixelOffset(R.dimen.popmenu_margin_right), 0);
        titleBar.setPopUpBtnIcon(R.drawable.selector_nav_btn_more);
        // Back always reports RESULT_OK with the current phoneNumber, which onActivityResult may
        // have replaced, so the caller can refresh its display.
        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("MobileBindPhoneNumber", phoneNumber);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // Shows the menu under its button with the pressed icon; the dismiss listener restores the
        // normal icon.
        titleBar.setTopPopClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popUpPending = true;
                if (popUpPending) {
                    titleBar.setPopUpBtnIcon(R.drawable.nav_btn_more_press);
                    titleBar.getPopUpWindow().showBelow(titleBar.getPopUpBtn());
                    popUpPending = false;
                }
            }
        });
        titleBar.setPopUpDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popUpPending = true;
                titleBar.setPopUpBtnIcon(R.drawable.selector_nav_btn_more);
            }
        });

        // LinkedHashMap keeps menu items in insertion order; the unbind entry is the only one and
        // is matched by its title resource in the click handler.
        LinkedHashMap<Integer, Integer> data = new LinkedHashMap<Integer, Integer>();
        data.put(R.string.titlebar_popupwinodw_item_unbind, null);
        titleBar.getPopUpWindow().setMenuItems(this, data, new PopMenuDialog.PopMenuItemListener() {
            @Override
            public void onItemClick(PopMenuItem item, int menuId) {
                // Close the menu first, then dispatch on the item's title resource id.
                titleBar.getPopUpWindow().dismiss();
                switch (item.titleResId) {
                    case R.string.titlebar_popupwinodw_item_unbind:
                        unbindPhone();
                        break;
                }
            }
        });
    }

    @Override
    protected void onUnbindSuccess() {
        super.onUnbindSuccess();
    }

    /**
     * 请求是否可更改绑定手机
     */
    public void requestCanChangePhone(){
        // Only a successful check opens the input screen; fromWhere 2 sends it down the
        // change-number path, and its result comes back to onActivityResult under 108. A refusal
        // just shows the server message.
        CanChangePhoneRequest request = new CanChangePhoneRequest(new Response.ResponseCallback<Void>() {
            @Override
            protected void onSuccess(Void data) {
                Bundle bundle = new Bundle();
                bundle.putInt("MobileBindFromWhere", 2);
                ActivityIntentTools.openActivityWithBundleForResult(mAct, MobileBindInputActivity.class, bundle,
                        108);
                AnalyticsUtils.trackEvent("settings_personals_mobile_open");
            }

            @Override
            protected void onFail(NetworkException exception) {
                Toast.makeText(mAct, exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        NetworkManager.getInstance().enqueue(request);
    }

    @Override
    protected void initViews() {
        super.initViews();
        phoneNumberText = (TextView) findViewById(R.id.mobile_unbind_phoneNumber);
        replacePhoneButton = (Button)findViewById(R.id.replace_mobile_phone_btn);
        // The initial label uses the inherited phoneNumber as it stands when initViews runs.
        phoneNumberText.setText(ResourceUtils.getFormattedString(R.string.mobile_bind_has_bind, phoneNumber));


    }

    @Override
    protected void initListeners() {
        super.initListeners();

        // Replacing always goes through the server permission check first.
        replacePhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCanChangePhone();
            }
        });
    }

    @Override
    protected void onUnbindError(String msg) {
        super.onUnbindError(msg);
    }

    /**
     * 获取子页面回传回来的数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Needs both RESULT_OK and data; a cancelled child, or one returning no data, leaves the
        // label and phoneNumber unchanged.
        if (data != null && resultCode == RESULT_OK) {
            if (requestCode == 108) {
                String mobile = data.getStringExtra("MobileBindPhoneNumber");
                // phoneNumber takes the returned value even when it is empty or missing, while the
                // label is rewritten only for a non-empty number, using a different string
                // resource than the initial label.
                phoneNumber = mobile;
                if (!StringUtils2.isEmpty(mobile)) {
                    phoneNumberText.setText(getString(R.string.account_mobile_bind_and_replace, mobile));
                }
            }
            Logger.d("MobileBindReplacePhoneActivity", "onActivityResult excute");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must exist before initListeners attaches the replace handler.
        setContentView(R.layout.fag_mobile_unbind);
        initActionBar(this);
        initViews();
        initListeners();
    }

    /**
     * 检查是否可修改手机号码
     */
    public class CanChangePhoneRequest extends PureJSONRequest<Void>{

        CanChangePhoneRequest(Response.ResponseCallback<Void> callback) {
            super(UrlUtils.buildUrl("openaccess/newrest/canChangeBindPhone"), callback);
        }

        @Override
        public String getPureJSON() throws JSONException {
            JSONObject jsonObject = new JSONObject();
            return jsonObject.toString();
        }

        @Override
        public Map<String, String> getHeaders() {
            Map<String, String> headers = super.getHeaders();
            headers.put("appkey", "eHVudG9uZw");
            headers.put("signature", EnvConfig.headerSignature());

            return headers;
        }

        /**
         * The response body is ignored, so only success or failure reaches the callback.
         */
        @Override
        protected Void parse(String responseJsonData) throws ParseException {
            return null;
        }
    }

}
