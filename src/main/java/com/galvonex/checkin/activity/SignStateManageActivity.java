/*
 * Shows two attendance-setting switches, keeps them in step with team preferences, and syncs them
 * with the server. onCreate builds the views and paints the switches from TeamPrefs through
 * initData. It then queues a state request whose reply rewrites both preferences and repaints. A
 * tap sends a change request for that switch alone, and after the reply initData runs again so the
 * switch matches the stored preference. A touch listener swallows drag moves, so a switch changes
 * only by tap.
 */
package com.galvonex.checkin.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.galvonex.checkin.request.DAttendStateChangeRequest;
import com.galvonex.checkin.request.DAttendStateRequest;
import com.galvonex.log.Logger;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.exception.ServerException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;

import org.json.JSONObject;

public class SignStateManageActivity extends SwipeBackActivity implements
        View.OnClickListener, View.OnTouchListener {

    /**
     * Tied to the preference key CAN_FEEDBACK_SIGN_EXC and the server field isExceptionFeedbackOn.
     */
    private SwitchCompat mFeedbackSw;
    /**
     * Tied to the preference key CAN_CHECK_SIGN_OUTSIDE and the server field isOutWorkFeedbackOn.
     */
    private SwitchCompat mOutsideCheckSw;


    /**
     * Sets each switch from TeamPrefs.hasKey for its key, so it needs initView to have run first.
     * It is the repaint step used at startup, after a parsed state reply, and after every outcome
     * of a change request.
     */
    private void initData() {
        mFeedbackSw.setChecked(TeamPrefs.hasKey("CAN_FEEDBACK_SIGN_EXC"));
        mOutsideCheckSw.setChecked(TeamPrefs.hasKey("CAN_CHECK_SIGN_OUTSIDE"));
    }

    /**
     * 请求状态
     */
    private void requestAttendState() {
        // The reply reaches parseResponse as a JSONObject. A failure only shows the error message,
        // so the switches keep their cached values.
        DAttendStateRequest request = new DAttendStateRequest(new Response.ResponseCallback() {
            @Override
            protected void onSuccess(Object result) {
                parseResponse((JSONObject) result);
            }

            @Override
            protected boolean isCanceled() {
                // Reports whether this activity is gone, so a reply arriving after the screen
                // closes can be treated as canceled instead of touching dead views.
                return ActivityUtils.isActivityGone(SignStateManageActivity.this);
            }

            @Override
            protected void onFail(NetworkException error) {
                ToastUtils2.showToast(SignStateManageActivity.this, error.getErrorMessage());
            }

            // An empty or missing errorMsg counts as success. A null body becomes a
            // ParseException, and so does a failure while reading data; for example, an absent
            // data object makes optJSONObject return null and the next call throw. A non-empty
            // errorMsg becomes a ServerException with code -1. optBoolean yields false for missing
            // flags, so a data object without them writes false to both preferences.
            protected void parseResponse(JSONObject jsonObject) {
                if (jsonObject == null) {
                    Logger.e("SignStateManageActivity", "jsonObject == null!!!");
                    onFail(new ParseException((Exception) null));
                } else {
                    String errorMsg = jsonObject.optString("errorMsg");
                    if (StringUtils2.isEmpty(errorMsg)) {
                        try {
                            JSONObject data = jsonObject.optJSONObject("data");
                            boolean isExceptionFeedbackOn = data.optBoolean("isExceptionFeedbackOn");
                            boolean isOutWorkFeedbackOn = data.optBoolean("isOutWorkFeedbackOn");
                            // Preferences are written before initData so the repaint reads the new
                            // values.
                            TeamPrefs.putBoolean("CAN_FEEDBACK_SIGN_EXC", isExceptionFeedbackOn);
                            TeamPrefs.putBoolean("CAN_CHECK_SIGN_OUTSIDE", isOutWorkFeedbackOn);
                            initData();
                        } catch (Exception e) {
                            Logger.e("SignStateManageActivity", e.getMessage());
                            onFail(new ParseException(e));
                        }
                    } else {
                        onFail(new ServerException(-1, errorMsg));
                    }
                }
            }
        });
        NetworkManager.getInstance().enqueue(request);
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        mTitleBar.setTopTitle(R.string.sign_state_manage);
        mTitleBar.setRightBtnStatus(View.INVISIBLE);
        mTitleBar.setTitleBgColorAndStyle(R.color.fc5, false, true);
        mTitleBar.setSystemStatusBg(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_state_manage);
        initActionBar(this);
        initView();
        // Shows the cached preferences at once; the request that follows may overwrite them when
        // the server answers.
        initData();
        requestAttendState();
    }

    private void initView() {
        mFeedbackSw = (SwitchCompat) findViewById(R.id.sign_feedback_sw);
        mOutsideCheckSw = (SwitchCompat) findViewById(R.id.sign_outside_check_sw);
        SwitchCompat bindSw = (SwitchCompat) findViewById(R.id.sign_bind_sw);
        mFeedbackSw.setOnClickListener(this);
        mOutsideCheckSw.setOnClickListener(this);
        // The bind switch gets the same listeners, but onClick returns early for its id, so
        // tapping it sends no request.
        bindSw.setOnClickListener(this);
        mFeedbackSw.setOnTouchListener(this);
        mOutsideCheckSw.setOnTouchListener(this);
        bindSw.setOnTouchListener(this);

    }

    /**
     * Maps the tapped switch to its server field and preference key. CompoundButton toggles its
     * checked state before click listeners run, so isChecked here is the value just chosen. For
     * example, turning the feedback switch on sends isExceptionFeedbackOn=true.
     */
    @Override
    public void onClick(View view) {
        String state = "";
        String key = "";
        boolean isOpen = false;
        SwitchCompat switchCompat = (SwitchCompat) view;
        //true代表打开，false代表关闭
        switch (view.getId()) {
            case R.id.sign_feedback_sw:
                isOpen = switchCompat.isChecked();
                state = "isExceptionFeedbackOn";
                key = "CAN_FEEDBACK_SIGN_EXC";
                break;
            case R.id.sign_outside_check_sw:
                isOpen = switchCompat.isChecked();
                state = "isOutWorkFeedbackOn";
                key = "CAN_CHECK_SIGN_OUTSIDE";
                break;
            default:
                return;
        }

        updateAttendState(state, key, isOpen);
    }


    /**
     * 修改
     */
    private void updateAttendState(String state, final String key, final boolean isOpen) {
        // Changes one server flag while the switch already shows the new value. Only a reply with
        // success true stores isOpen under key and shows the ext_127 toast. A false success flag,
        // a parse error or a network failure shows the ext_128 toast, and initData then puts the
        // switch back to the stored preference.
        DAttendStateChangeRequest changeRequest = new DAttendStateChangeRequest(
                new Response.ResponseCallback() {
                    @Override
                    protected void onSuccess(Object result) {
                        parseResponse((JSONObject) result);
                    }

                    @Override
                    protected boolean isCanceled() {
                        return ActivityUtils.isActivityGone(SignStateManageActivity.this);
                    }

                    @Override
                    protected void onFail(NetworkException error) {
                        ToastUtils2.showToast(MelvenixApplication.getContext(),
                                ResourceUtils.getString2(R.string.ext_128));
                        initData();
                    }

                    protected void parseResponse(JSONObject jsonObject) {
                        try {
                            // getBoolean throws when success is missing, so control lands in the
                            // catch and is handled like a network failure.
                            if (jsonObject != null && jsonObject.getBoolean("success")) {
                                TeamPrefs.putBoolean(key, isOpen);
                                ToastUtils2.showToast(MelvenixApplication.getContext(), ResourceUtils.getString2(R.string.ext_127));
                            } else {
                                ToastUtils2.showToast(MelvenixApplication.getContext(), ResourceUtils.getString2(R.string.ext_128));
                            }
                            initData();
                        } catch (Exception e) {
                            Logger.e(e.getMessage());
                            onFail(new NetworkException(ResourceUtils.getString2(R.string.ext_128)));
                        }
                    }
                });
        // The flag is sent as the text "true" or "false" under the server field name.
        changeRequest.setParams(state, String.valueOf(isOpen));
        NetworkManager.getInstance().enqueue(changeRequest);
    }

    /**
     * Consuming ACTION_MOVE stops the thumb from being dragged. Down and up events still pass
     * through, so a tap still toggles the switch and fires onClick.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        return false;
    }
}
