/*
 * Wires a country-code picker into a login screen and reads the chosen code back. setupViews finds
 * the code, name and chooser views, either under a given root or in the activity, and gives them
 * one click listener. That listener opens CountryCodeActivity with request code 118, through the
 * fragment if one was set and through the activity otherwise. The host must pass its
 * onActivityResult on to this class, which writes the picked name and a "+"-prefixed code into the
 * same views and reports whether the code is 86. formatPhoneInput uses that answer to strip dashes
 * or apply dashed formatting.
 */
package com.galvonex.account.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.CommonUtil;
import com.dornemex.eas.eclite.model.CountryCodeBean;
import com.galvonex.account.login.activity.CountryCodeActivity;

/**
 * 文件描述：  取国家和区域的helper
 *
 */
public class CountryCodeHelper {

    /**
     * These views are filled by setupViews and stay null until it runs, or if the layout lacks the
     * id, so every method below checks them for null first.
     */
    private TextView countryCodeView;
    private TextView countryNameView;
    private View chooseCodeLayout;
    private LinearLayout accountLayout;

    private Activity activity;

    /**
     * Optional; when set, the picker result is delivered to the fragment's onActivityResult
     * instead of the activity's.
     */
    private Fragment mFragment;

    /**
     * The activity is the fallback root for view lookup and the context used to launch the picker.
     */
    public CountryCodeHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * 初始化支持国际化的控件
     */
    public void setupViews(View view) {
        // With a null root the whole activity layout is searched; passing a fragment's root keeps
        // the lookup inside that fragment.
        if (view != null) {
            countryCodeView = (TextView) view.findViewById(R.id.tv_code);
            countryNameView = (TextView) view.findViewById(R.id.tv_country);
            chooseCodeLayout = view.findViewById(R.id.ll_choose_code);
            accountLayout = (LinearLayout) view.findViewById(R.id.ll_account_layout);
        } else {
            countryCodeView = (TextView) activity.findViewById(R.id.tv_code);
            countryNameView = (TextView) activity.findViewById(R.id.tv_country);
            chooseCodeLayout = activity.findViewById(R.id.ll_choose_code);
            accountLayout = (LinearLayout) activity.findViewById(R.id.ll_account_layout);
        }

        // mFragment is read at click time, not here, so setFragment may be called before or after
        // setupViews.
        View.OnClickListener chooseCodeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFragment != null) {
                    Intent intent = new Intent(activity, CountryCodeActivity.class);
                    // 118 must stay equal to the request code that onActivityResult checks, or
                    // picker results are ignored.
                    mFragment.startActivityForResult(intent, 118);
                } else {
                    ActivityIntentTools.openActivityForResult(activity, CountryCodeActivity.class, 118);
                }
            }
        };

        if (null != countryCodeView) {
            countryCodeView.setOnClickListener(chooseCodeClickListener);
        }

        if (null != countryNameView) {
            countryNameView.setOnClickListener(chooseCodeClickListener);
        }

        if (null != chooseCodeLayout) {
            chooseCodeLayout.setOnClickListener(chooseCodeClickListener);
        }
    }

    /**
     * 处理手机号码
     */
    public void formatPhoneInput(EditText phoneView, boolean isChinaCode) {
        if (null == phoneView) {
            return;
        }
        // For non-China codes every dash is removed, e.g. "138-0000-1111" becomes "13800001111";
        // empty text is left alone. For China the dashed formatting is delegated to CommonUtil.
        if (!isChinaCode) {
            String phoneNumber = phoneView.getText().toString();
            if (!TextUtils.isEmpty(phoneNumber)) {
                phoneNumber = phoneNumber.replaceAll("-", "");
                phoneView.setText(phoneNumber);
            }
        } else {
            CommonUtil.formatDashedInput(phoneView);
        }
    }

    public LinearLayout getAccountLayout() {
        return accountLayout;
    }

    /**
     * 初始化Fragment用于跳转
     */
    public void setFragment(Fragment fragment) {
        this.mFragment = fragment;
    }

    /**
     * Returns null when the view was never bound, otherwise the trimmed text such as "+86".
     */
    public String getCode() {
        return countryCodeView != null ? countryCodeView.getText().toString().trim() : null;
    }

    public String getCountryName() {
        return countryNameView != null ? countryNameView.getText().toString().trim() : null;
    }

    /**
     * @return true, 返回的code是86(中国); false,其它的
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request, a non-OK result or a null bean falls through to return true, so the
        // caller cannot tell "nothing picked" from "China picked".
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 118) {
                // On RESULT_OK for 118 the Intent must be non-null, and the extra key must match
                // the one the picker puts.
                CountryCodeBean bean = (CountryCodeBean) data.getSerializableExtra("extra_coutry_codes");
                if (null != bean) {
                    if (null != countryNameView) {
                        countryNameView.setText(bean.name);
                    }
                    // The code gets a "+" prefix, e.g. "86" is shown as "+86" while "+1" is kept
                    // as is; an empty code leaves the previous code text in place.
                    if (null != countryCodeView && !TextUtils.isEmpty(bean.code)) {
                        if (bean.code.startsWith("+")) {
                            countryCodeView.setText(bean.code);
                        } else {
                            countryCodeView.setText("+" + bean.code);
                        }
                    }

                    // Both the bare and the "+" form are tested because the bean's raw code may or
                    // may not carry the plus.
                    if ("86".equals(bean.code) || "+86".equals(bean.code)) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * 设置国家区号
     */
    public void setCountryCode(String countryCode) {
        // The text is set exactly as given, with no "+" added, unlike the picker path.
        if (countryCodeView != null) {
            countryCodeView.setText(countryCode);
        }
    }

    /**
     * 设置国家名称
     */
    public void setCountryName(String countryName) {
        if (countryNameView != null) {
            countryNameView.setText(countryName);
        }
    }

}
