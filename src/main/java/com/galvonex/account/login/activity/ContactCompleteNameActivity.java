/*
 * Collects the user's display name during login completion and saves it to the server before
 * moving on to the profile-details step. onCreate inflates the layout, binds views, wires the
 * listeners and starts the entry animations. The button click runs the width check, then
 * submitName, which sends ChangeUserNameRequest. Only on success is the name written to Me and
 * SensitiveInfoStore, the completion flag cleared and ContactPersonInfoCompleteActivity started.
 * The back key is swallowed, so a successful submit is the way forward from this screen.
 */
package com.galvonex.account.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.data.SensitiveInfoStore;
import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.melvenix.android.ui.StatusBarUtils;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.model.Me;
import com.galvonex.account.login.view.LoginAnimator;
import com.galvonex.contact.helper.StringWidthUtils;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.ChangeUserNameRequest;

public class ContactCompleteNameActivity extends MelveNixFragmentActivity {
    private EditText nameEdit;
    private Button nextButton;
    /**
     * The four circle icons are only handed to LoginAnimator in onCreate; they carry no other
     * state.
     */
    private ImageView circle73Icon;
    private ImageView circle60Icon;
    private ImageView circle44Icon;
    private ImageView circle67Icon;
    private TextView headTitleView;
    private ImageView passwordVisibleIcon;

    /**
     * Back presses are ignored, so the user cannot leave this step without submitting a name.
     */
    @Override
    public void onBackPressed() {
    }

    private void initViews() {
        headTitleView = (TextView)findViewById(R.id.head_tv);
        passwordVisibleIcon = (ImageView)findViewById(R.id.psw_visiable);
        nameEdit = (EditText)findViewById(R.id.password);
        nextButton = (Button)findViewById(R.id.btn_next);
        // The button starts disabled; the text watcher enables it once the field holds at least
        // one character.
        nextButton.setEnabled(false);
        // The layout's password field is reused as a plain-text name field, so the show-password
        // toggle is hidden and the input type is switched to plain text.
        passwordVisibleIcon.setVisibility(View.GONE);
        headTitleView.setText(ResourceUtils.getString2(R.string.contact_personinfo_complete_name));
        nameEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        nameEdit.setHint(ResourceUtils.getString2(R.string.contact_personinfo_complete_input_hint));
        circle73Icon = (ImageView)findViewById(R.id.contact_login_circle_73);
        circle60Icon = (ImageView)findViewById(R.id.contact_login_circle_60);
        circle44Icon = (ImageView)findViewById(R.id.contact_login_circle_44);
        circle67Icon = (ImageView)findViewById(R.id.contact_login_circle_67);
    }

    private void initListeners() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactCompleteNameActivity.this.checkAndSubmitName(nameEdit.getText().toString());
            }
        });
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-evaluated after every edit, so clearing the field disables the button again.
                nextButton.setEnabled(s.length() > 0 && nameEdit.getText().length() > 0);
            }
        });
    }

    private void checkAndSubmitName(String name) {
        // A display width of exactly 100 passes and is submitted; 101 shows the toast, sends
        // nothing and leaves the text in place for editing.
        if (StringWidthUtils.getDisplayWidth(name) > 100) {
            ToastUtils2.showToast(this, getString(R.string.contact_name_length_100));
        } else {
            submitName(name);
        }
    }

    private void submitName(final String name) {
        // The loading dialog stays up until one of the two callbacks dismisses it.
        LoadingDialogHelper.getInstance().showLoadingMessage(this, "");
        ChangeUserNameRequest request = new ChangeUserNameRequest(new Response.ResponseCallback<Void>() {
            @Override
            protected void onFail(NetworkException e) {
                LoadingDialogHelper.getInstance().dismissLoading();
                // On failure the screen stays open with the typed name, so the user can press the
                // button again.
                ToastUtils2.showErrorToast(ContactCompleteNameActivity.this, e.getErrorMessage());
            }

            @Override
            protected void onSuccess(Void aVoid) {
                // The completion flag is cleared only after the server accepts the new name.
                UserPrefs.setShowCompleteInfo(false);
                LoadingDialogHelper.getInstance().dismissLoading();
                // The next screen sends Me.get().userName in its own request, so the cache must be
                // updated before that activity starts.
                Me.get().userName = name;
                SensitiveInfoStore.getSensitiveStore().encode("xt_me_user_name", name);
                Intent intent = new Intent();
                intent.setClass(ContactCompleteNameActivity.this, ContactPersonInfoCompleteActivity.class);
                ContactCompleteNameActivity.this.startActivity(intent);
                // The finish is posted 200 ms after starting the next activity, on a Handler
                // created on the main thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ContactCompleteNameActivity.this.finish();
                    }
                }, 200L);
            }
        });
        // Arguments in order: session token, token secret, environment name, the new name and the
        // current user's open_eid.
        request.setParams(
                UserPrefs.getToken(),
                UserPrefs.getTokenSecret(),
                AppConfig.envName,
                name,
                Me.get().open_eid
        );
        NetworkManager.getInstance().sendRequest(request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_xt_option_name);
        bindTitleBar(this);
        // initViews must run before initListeners and the animations, because both use the fields
        // it assigns.
        initViews();
        initListeners();
        LoginAnimator.getInstance().animateTopCircles(circle73Icon, circle60Icon, circle44Icon, circle67Icon);

        LinearLayout formContainer = (LinearLayout)findViewById(R.id.password_layout);
        LoginAnimator.getInstance().animateCheckCodeForm(headTitleView, formContainer, nextButton);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        // The title is blanked and its back button hidden, consistent with the swallowed back
        // press; the bar and status bar are made transparent.
        titleBar.setTopTitle("");
        titleBar.getTopLeftBtn().setVisibility(View.GONE);
        titleBar.setFullScreenBar(this);
        titleBar.setActionBarBackgroundDrawableId(R.color.transparent);
        titleBar.setTitleDividelineVisible(View.GONE);
        StatusBarUtils.setStatusBarColorResWithLight(this, R.color.transparent, true);
    }
}
