/*
 * Lets the user compose a custom work status made of an emoji code and a short text, then saves it
 * to the server and the local person cache. onCreate inflates the layout, binds the three views
 * and calls initData, which prefills them from the StatusInfo passed under "intent_statusinfo".
 * The title bar's save button validates the input and calls saveStatus. saveStatus sends two
 * requests in order on a background task, stores the result through StatusManager, and finishes
 * with RESULT_OK. The emoji field is shared by initData, the picker callback and the save button.
 */
package com.galvonex.contact.status;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.model.Me;
import com.galvonex.contact.status.domain.StatusInfo;
import com.galvonex.contact.status.requests.ChangeStatusRequest;
import com.galvonex.contact.status.requests.UpdateStatusRequest;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.utils.ExprUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class StatusEditActivity extends SwipeBackActivity {

    private EditText statusInput;

    /**
     * Emoji code that will be saved; it starts as the sun emoji string and is replaced by the
     * incoming status or the picker's choice, and an empty value makes the save button refuse to
     * proceed.
     */
    private String emoji;

    /**
     * Status handed in by the caller; when it is null the defaults set at the top of initData stay
     * in place.
     */
    private StatusInfo currentStatus;

    private ImageView statusIcon;

    private ImageView clearButton;

    /**
     * Must run before initData, which dereferences all three views.
     */
    private void initViews() {
        statusInput = findViewById(R.id.contact_status_edit_input);
        statusIcon = findViewById(R.id.contact_status_edit_icon);
        clearButton = findViewById(R.id.contact_status_clear_iv);
    }

    /**
     * Defaults are set first (sun icon, hint, hidden clear button, sun emoji code) so that a
     * missing or partial incoming status still leaves a complete form.
     */
    private void initData() {
        currentStatus = (StatusInfo) getIntent().getSerializableExtra("intent_statusinfo");
        statusIcon.setImageResource(R.drawable.smile_taiyang);
        statusInput.setHint(R.string.contact_status_edit_input_hint);
        clearButton.setVisibility(View.GONE);
        emoji = ResourceUtils.getString2(R.string.emj_86_taiyang);
        if (null != currentStatus) {
            if (!TextUtils.isEmpty(currentStatus.getStatus())) {
                // A status equal to the localized custom label is treated as a placeholder and not
                // copied into the input, so the hint shows instead.
                if (!currentStatus.getStatus().equals(ResourceUtils.getString2(R.string.contact_status_custom))) {
                    statusInput.setText(currentStatus.getStatus());
                    // Places the cursor after the prefilled text.
                    statusInput.setSelection(currentStatus.getStatus().length());
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            if (!TextUtils.isEmpty(currentStatus.getEmoji())) {
                emoji = currentStatus.getEmoji();
                // The icon changes only when the code maps to a non-negative resource id; an
                // unknown code keeps the sun icon while emoji still holds that unknown code.
                Integer resId = ExprUtils.compactEmojiCodeMap.get(currentStatus.getEmoji());
                if (resId != null) {
                    if (resId >= 0) {
                        statusIcon.setImageResource(resId);
                    }
                }
            }
        }
        statusInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is visible exactly while the input holds any text.
                String content = statusInput.getText().toString();
                if (content != null && content.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires onTextChanged, which hides the clear button again.
                statusInput.setText("");
            }
        });
        statusIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh picker per tap; its callback always replaces the saved code, but changes
                // the icon only for a non-negative resource id.
                EmojiPicker pick = new EmojiPicker(StatusEditActivity.this);
                pick.setOnEmojiSelectListener(new EmojiPicker.EmojiSelectListener() {
                    @Override
                    public void onEmojiSelected(String emojiCode, int emojiResid) {
                        emoji = emojiCode;
                        if (emojiResid >= 0) {
                            statusIcon.setImageResource(emojiResid);
                        }
                    }
                });
                pick.show();
            }
        });
    }

    /**
     * run reports server failures by storing the response in failedResponse rather than throwing,
     * so onSuccess must check it and show that error; onFail is reached only when run throws an
     * AbsException.
     */
    private void saveStatus(final String status, final String emoji) {
        LoadingDialogHelper.getInstance().showLoadingMessage(StatusEditActivity.this, "");
        // One-element array so the anonymous callback can write the failing response that
        // onSuccess later reads.
        final Response[] failedResponse = new Response[1];
        BackgroundTask.runTask(null, new BackgroundTask.NetworkTaskCallback<Object>() {
            @Override
            public void onFail(Object data, AbsException e) {
                LoadingDialogHelper.getInstance().dismissLoading();
                ToastUtils2.showMessage(StatusEditActivity.this, e.getMessage());
            }

            @Override
            public void onSuccess(Object data) {
                LoadingDialogHelper.getInstance().dismissLoading();
                if (failedResponse[0] != null) {
                    ToastUtils2.showMessage(StatusEditActivity.this, failedResponse[0].getError().getErrorMessage());
                    return;
                }
                // Skips the toast and finish when the activity was destroyed while the requests
                // ran.
                if (!(ActivityUtils.isActivityGone(StatusEditActivity.this))) {
                    ToastUtils2.showMessage(StatusEditActivity.this, getString(R.string.contact_status_save_success));
                    Intent resultData = new Intent();
                    setResult(Activity.RESULT_OK, resultData);
                    finish();
                }
            }

            @Override
            public void run(Object data) throws AbsException {
                // ChangeStatusRequest with type custom is sent only if UpdateStatusRequest
                // succeeded; whichever response fails is kept and nothing is written locally.
                UpdateStatusRequest request = new UpdateStatusRequest(null);
                request.setEmoji(emoji);
                request.setStatus(status);
                Response response = NetworkManager.getInstance().performRequest(request);
                if (response.isSuccess()) {
                    ChangeStatusRequest changeStatusRequest = new ChangeStatusRequest(null);
                    changeStatusRequest.setStatusType("custom");
                    changeStatusRequest.setStatus(status);
                    changeStatusRequest.setEmoji(emoji);
                    response = NetworkManager.getInstance().performRequest(changeStatusRequest);
                    if (response.isSuccess()) {
                        // The local cache is touched only after both requests succeed; the
                        // single-item list makes saveStatusList update the current user's row and
                        // Me.
                        StatusInfo info = buildStatusInfo(status, emoji);
                        List<StatusInfo> list = new ArrayList<>();
                        list.add(info);
                        StatusManager.getInstance().saveStatusList(list);
                        return;
                    }
                }
                failedResponse[0] = response;
            }
        });
    }

    /**
     * Builds the JSON stored as workStatusJson, keys eid, personId, status, emoji and type custom;
     * if a put throws, Me still receives the JSON holding the keys added so far, while info's JSON
     * stays unset.
     */
    private StatusInfo buildStatusInfo(String status, String emoji) {
        StatusInfo info = new StatusInfo();
        JSONObject object = new JSONObject();
        try {
            object.put("eid", Me.get().open_eid);
            object.put("personId", Me.get().id);
            object.put("status", status);
            object.put("emoji", emoji);
            object.put("type", "custom");
            info.setJsonObject(object.toString());
        } catch (Exception e) {
        }
        // Writes the current user's status straight into Me as a side effect of building the
        // object.
        Me.get().setWorkStatusJson(object.toString());
        info.setEid(Me.get().open_eid);
        info.setPersonId(Me.get().id);
        info.setEmoji(emoji);
        info.setType("custom");
        return info;
    }

    /**
     * The Save handler checks in order that an emoji is set, that the trimmed text is non-empty
     * and that its weighted length is at most 40; the first failing check shows its toast and
     * nothing is sent.
     */
    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setTopTitle(R.string.contact_status_edit_title);
        titleBar.setRightBtnText(ResourceUtils.getString2(R.string.contact_edit_namecard_save));
        titleBar.setRightBtnStatus(View.VISIBLE);
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(emoji)) {
                    ToastUtils2.showMessage(StatusEditActivity.this, getString(R.string.contact_status_error_tip1));
                } else if (TextUtils.isEmpty(statusInput.getText().toString().trim())) {
                    ToastUtils2.showMessage(StatusEditActivity.this, getString(R.string.contact_status_error_tip2));
                } else if (getStringLength(statusInput.getText().toString().trim()) > 40) {
                    ToastUtils2.showMessage(StatusEditActivity.this, getString(R.string.contact_status_error_tip3));
                } else {
                    AnalyticsUtils.traceEvent("choose_custom_status");
                    saveStatus(statusInput.getText().toString(), emoji);
                }
            }
        });
    }

    /**
     * Characters in neither range, such as 0x0100 to 0x0390, add nothing; for example "ab中" gives
     * 1 + 1 + 2 = 4, and an emoji stored as a surrogate pair counts 2 + 2 = 4 because surrogates
     * fall in the upper range.
     */
    public int getStringLength(String text) {
        // 全角及中文字符计为 2，单字节字符计为 1
        int length = 0;
        for (int i = 0; i < text.toCharArray().length; i++) {
            char c = text.toCharArray()[i];
            if ((c >= 0x0391) && (c <= 0xFFE5)) {
                length += 2;
            } else if ((c >= 0) && (c <= 255)) {
                length++;
            }
        }
        return length;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the layout must be set before initViews can find the views, and initViews
        // must run before initData.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_status_edit);
        initActionBar(this);
        initViews();
        initData();
    }

}
