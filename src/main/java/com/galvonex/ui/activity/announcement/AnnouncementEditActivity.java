/*
 * Lets the user write a new announcement and publish it to the group named in AnnouncementParams.
 * The title bar's right button runs validateInputs. It checks the title, then the content, against
 * length limits, and on the first failure it focuses that field and shows a toast. Only when both
 * pass does publishAnnouncement send the group id, title and content. On success it posts
 * AnnouncementChangedEvent, sets RESULT_OK and finishes. A TextWatcher keeps a counter of
 * remaining content characters that turns negative and recolors once the limit is passed.
 */
package com.galvonex.ui.activity.announcement;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.event.AnnouncementChangedEvent;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.V9LoadingDialog;
import com.melvenix.android.util.ToastUtils2;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.CreateAnnounceRequest;
import com.galvonex.utils.dialog.DialogUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class AnnouncementEditActivity extends SwipeBackActivity {

    private V9LoadingDialog loadingDialog = null;

    private EditText titleEdit;
    private EditText contentEdit;

    private TextView countTips;
    /**
     * Limits are in String.length() units: a title must be 1 to 40 and content 1 to 2000.
     */
    private int titleMinLength = 1;
    private int titleMaxLength = 40;

    private int contentMinLength = 1;
    private int contentMaxLength = 2000;

    private AnnouncementParams announcementParam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_announcement_edit);
        initTitleBar(this);
        // initParams can follow initView because the params are first read only when publishing.
        initView();
        initParams();
    }

    /**
     * Defaults to the content limits and messages and switches both when isTitle is true. The
     * checks run empty first, then too short, then too long. For example, a 41-character title
     * fails the last check and shows title_error_too_much.
     */
    private boolean validateField(boolean isTitle, String value) {
        int min = contentMinLength;
        int max = contentMaxLength;

        String notEnough = getString(R.string.content_error_not_enough);
        String tooMuch = getString(R.string.content_error_too_much);
        String nullText = getString(R.string.content_error_null);
        String errorDesc = "";

        if (isTitle) {
            min = titleMinLength;
            max = titleMaxLength;

            notEnough = getString(R.string.title_error_not_enough);
            tooMuch = getString(R.string.title_error_too_much);
            nullText = getString(R.string.title_error_null);
        }

        // A null value counts as length 0 and gets the null-text message.
        int len = value == null ? 0 : value.length();

        if (len == 0) {
            errorDesc = nullText;
        } else if (len < min) {
            errorDesc = notEnough;
        } else if (len > max) {
            errorDesc = tooMuch;
        }

        // errorDesc starts as "", so staying empty means every check passed.
        if (!TextUtils.isEmpty(errorDesc)) {
            focusInvalidField(isTitle);
            ToastUtils2.showToast(AnnouncementEditActivity.this, errorDesc);
            return false;
        }
        return true;
    }

    private void initParams() {
        announcementParam = getIntent().getParcelableExtra(AnnouncementParams.class.getName());
    }

    private boolean validateInputs() {
        // The && short-circuit skips the content check when the title fails, so the user sees one
        // toast and focus goes to the title.
        return validateField(true, titleEdit.getText().toString())
                && validateField(false, contentEdit.getText().toString());
    }

    private void publishAnnouncement() {
        AnalyticsUtils.trackEvent("groupnotice_publish");
        showLoadingDialog(getString(R.string.publish_announcement_loading));

        CreateAnnounceRequest createAnnounceRequest = new CreateAnnounceRequest(null);
        // The text is read again from the fields, exactly as validated, with no trimming.
        createAnnounceRequest.setParam(announcementParam.getGroupId(),
                titleEdit.getText().toString(), contentEdit.getText().toString());
        NetworkManager.getInstance()
                .rxRequest(createAnnounceRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Response<CreateAnnounceRequest.CreateAnnounceResult>>() {
                    @Override
                    public void accept(Response<CreateAnnounceRequest.CreateAnnounceResult> result) throws Exception {

                        // A late response on a finishing activity skips UI work, and onDestroy
                        // dismisses the dialog.
                        if (isFinishing()) {
                            return;
                        }

                        dismissLoadingDialog();

                        // A null response closes the dialog but leaves the editor open with no
                        // message.
                        if (result == null) {
                            return;
                        }

                        if (result.isSuccess()) {
                            // The bus event lets subscribers refresh their lists, and RESULT_OK
                            // informs a caller that started this screen for a result.
                            BusProvider.postOnMain(new AnnouncementChangedEvent());
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            ToastUtils2.showToast(AnnouncementEditActivity.this, result.getError().getErrorMessage());
                        }
                    }
                });
    }

    private void initView() {

        titleEdit = (EditText) findViewById(R.id.announcement_title);
        contentEdit = (EditText) findViewById(R.id.announcement_content);
        countTips = (TextView) findViewById(R.id.count_tips);

        // After a 500 ms delay the title gets focus, and the soft keyboard is requested only if
        // requestFocus succeeds.
        titleEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (titleEdit.requestFocus()) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(titleEdit, 0);
                }
            }
        }, 500);

        // Starts at the full maximum, matching an empty content field.
        countTips.setText("" + contentMaxLength);
        contentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null) {
                    return;
                }

                // For example, 2005 characters show "-5" in fc4, and 1990 show "10" in fc2. The
                // counter does not block input; validation rejects overlong content at publish
                // time.
                int len = s.length();
                if (len > contentMaxLength) {
                    countTips.setTextColor(getResources().getColor(R.color.fc4));
                    int overflow = len - contentMaxLength;
                    countTips.setText("-" + overflow);
                } else {
                    int remain = contentMaxLength - len;
                    countTips.setTextColor(getResources().getColor(R.color.fc2));
                    countTips.setText("" + remain);
                }
            }
        });
    }

    private void focusInvalidField(boolean isTitle) {
        EditText requestField;
        if (isTitle) {
            requestField = titleEdit;
        } else {
            requestField = contentEdit;
        }

        // Puts the cursor at the end of the existing text before focusing.
        requestField.setSelection(requestField.length());

        // If the field cannot take focus, the keyboard is hidden instead of shown.
        if (requestField.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(requestField, 0);
        } else {
            ActivityUtils.hideKeyboard(AnnouncementEditActivity.this);
        }
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        mTitleBar.setTopTitle(getString(R.string.group_announcement_edit));
        mTitleBar.setRightBtnText(getString(R.string.group_announcement_publish));
        mTitleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Nothing is sent unless both fields pass validation.
                if (validateInputs()) {
                    publishAnnouncement();
                }
            }
        });
    }

    /**
     * While a dialog is open, later calls do nothing, so only the first call's text is shown.
     */
    public void showLoadingDialog(String text) {
        if (loadingDialog == null) {
            this.loadingDialog = DialogUtils.createLoadingDialog(this, text);
            loadingDialog.show();
        }
    }

    /**
     * Nulling the field allows a fresh dialog later, and a repeated call does nothing, so both the
     * callback and onDestroy can call it.
     */
    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissLoadingDialog();
    }
}
