/*
 * An app-update prompt. Callers set the version text and update notes before showing it, because
 * onCreate copies them into the views only once. showDialog records forced mode, which blocks
 * cancelling and, in mixed configuration, hides the ignore checkbox and the cancel button. Every
 * button or checkbox click reaches UpdateActionListener with the checkbox state. onStep, called
 * during the upgrade, posts to the UI thread to change the confirm text and to close the dialog on
 * certain steps.
 */
package com.melvenix.android.dailog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.update.UpgradeStepListener;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.emp.prefs.EmpAccountManager;
import com.melvenix.android.config.AppConfig;

public class UpdateDialog extends Dialog implements View.OnClickListener,UpgradeStepListener {
    private UpdateActionListener actionListener;
    private Button confirmButton;
    private Button cancelButton;
    private TextView latestVersionView;
    private TextView latestVersionSizeView;
    private TextView updateInfoView;
    private CheckBox checkBox;
    /**
     * Set only by the four-argument constructor; setLatestVersion and limitUpdateInfoHeight need
     * that constructor.
     */
    private Context context;

    private String versionInfo = "";
    private String updateInfo = "";

    private boolean forceUpdate;
    /**
     * Defaults to true; false hides the ignore-this-version row in onCreate.
     */
    private boolean showCheckLayout = true;//是否显示，忽略此版本

    public UpdateDialog(Context context) {
        super(context);
    }


    public UpdateDialog(Context context, int theme, UpdateActionListener actionListener,boolean showCheckLayout) {
        super(context, theme);
        this.actionListener = actionListener;
        this.showCheckLayout = showCheckLayout;
        this.context = context;
    }

    /**
     * 限制updateinfo的最大高度为屏幕高度的40%
     */
    public void limitUpdateInfoHeight() {
        // Must run after onCreate has assigned updateInfoView. Example: a 2000px-high display
        // gives a maximum of 800px.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int mMapHeight = (int) (wm.getDefaultDisplay().getHeight() * 0.4);
        updateInfoView.setMaxHeight(mMapHeight);
    }

    /**
     * @param forceUpdate 是否强制更新 true为强制更新
     */
    public void showDialog(boolean forceUpdate) {
        // Set before show() because onCreate reads it; when forced, the back key cannot cancel
        // either.
        this.forceUpdate = forceUpdate;
        setCanceledOnTouchOutside(false);
        setCancelable(!this.forceUpdate);
        show();
    }

    /**
     * 设置确认按钮文字
     *
     * @param content
     */
    public void setConfirmButtonText(String content) {
        // The button exists only after onCreate, so call this after the dialog has been shown.
        confirmButton.setText(content);
    }


    /**
     * 设置版本信息
     *
     * @param latestVersion
     */
    public void setLatestVersion(String latestVersion) {
        // Only stored here; onCreate copies it into the view, so calls made after creation do not
        // change what is shown.
        versionInfo = String.format(context.getString(R.string.ext_7), latestVersion);
    }

    /**
     * 设置更新信息
     *
     * @param updateInfo
     */
    public void setUpdateInfo(String updateInfo) {
        this.updateInfo = updateInfo;
    }

    /**
     * 按钮点击处理
     *
     * @see View.OnClickListener#onClick(View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check_btn:
                // A checkbox tap saves the ignore flag immediately and leaves the dialog open.
                EmpAccountManager.getInstance().putBoolean("ignoreUpdate", checkBox.isChecked());
                break;
            default:
                // Both confirm and cancel close the dialog unless the update is forced.
                if (!forceUpdate) {
                    cancel();
                }
                break;
        }
        // Also reached for checkbox taps, so the listener must handle that view too.
        actionListener.onActionClick(v, checkBox.isChecked());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update_app);
        confirmButton = (Button) findViewById(R.id.confirm_btn);
        cancelButton = (Button) findViewById(R.id.cancle_btn);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        latestVersionView = (TextView) findViewById(R.id.latest_version);
        latestVersionView.setText(versionInfo);

        latestVersionSizeView = (TextView) findViewById(R.id.latest_version_size);

        updateInfoView = (TextView) findViewById(R.id.update_info);
        updateInfoView.setText(updateInfo);
        updateInfoView.setMovementMethod(new ScrollingMovementMethod());
        checkBox = (CheckBox) findViewById(R.id.check_btn);
        checkBox.setOnClickListener(this);

        if (!showCheckLayout) {
            findViewById(R.id.checkLayout).setVisibility(
                    View.GONE);
        }

        // A forced update in mixed mode unchecks and hides the ignore row and removes cancel,
        // leaving only confirm.
        if (AppConfig.isMixed() && forceUpdate) {
            checkBox.setChecked(false);
            findViewById(R.id.checkLayout).setVisibility(
                    View.GONE);
            cancelButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStep(final String text, final int step) {
        // Posting through the button runs the update on the UI thread, even when the upgrade
        // reports steps from another thread.
        confirmButton.post(new Runnable() {
            @Override
            public void run() {
                if (isShowing()) {
                    //下载过程中  保持百分比显示效果   button上的文字不要改变
                    if (!TextUtils.isEmpty(text)) {
                        String orginText = confirmButton.getText().toString();
                        String normalText = ResourceUtils.getString2(R.string.updateapp_dialog_Positive);
                        if (!TextUtils.isEmpty(orginText)) {
                            // Keeps the download percentage. If the button shows "45%" and the new
                            // text equals the normal confirm label, it returns early, which also
                            // skips the step check below.
                            if (!orginText.contains("%") || !TextUtils.equals(normalText, text)) {
                                confirmButton.setText(text);
                            } else {
                                return;
                            }
                        } else {
                            confirmButton.setText(text);
                        }
                    }
                    // Steps 2 and 6 close the dialog, but only while it is showing.
                    if (step == 2 || step == 6) {
                        cancel();
                    }
                }
            }
        });
    }


    public interface UpdateActionListener {
        void onActionClick(View anchor, boolean isCheck);
    }

}
