/*
 * Shows a waiting screen while a call to a phone number or receiver id is set up. start() passes
 * both values as extras. onCreate builds the views, reads them and runs requestCallInfo. That
 * chain fetches call info, maps the server status to callStatus, and switches the tip on the main
 * thread. It then either sends a CallRequest, falls back to startCall, or fails with the status as
 * the error message. The final step, on the main thread, either starts auto-answer or shows an
 * error. The screen closes on back or cancel, on a bus event with state 0, and whenever it is
 * paused.
 */
package com.melvenix.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.data.AppDataCleaner;
import com.melvenix.android.exception.ExceptionCodeMessage;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AutoAnswerManager;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.ScreenUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.message.openserver.SmartCallRequest;
import com.dornemex.eas.eclite.message.openserver.SmartCallResponse;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.support.net.NetClient;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.dornemex.eas.eclite.ui.async.NetCallback;
import com.galvonex.contact2.UserStatus;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.CallInfoRequest;
import com.galvonex.request.CallRequest;
import com.galvonex.ui.titlebar.TitleBarState;
import com.galvonex.common.util.DeviceUtils2;
import com.galvonex.utils.ViewSizer;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;

/**
 * 页面大致分为等待和异常两类
 * 等待通话包含智能呼叫和免费电话两种提示
 * 异常有：默认显示号码和地区拨打出错，拨打达到上限次数
 **/

public class FreeCallWaitingActivity extends MelveNixFragmentActivity implements View.OnClickListener {
    private View cancelView;
    /**
     * Builds the intent with the phone and receiver id extras that readIntent later reads back.
     * Either value may be null.
     */
    public static void start(Activity activity, String phone, String receiverId) {
        final Intent intent = new Intent(activity, FreeCallWaitingActivity.class);
        intent.putExtra("extra_calling_phone", phone);
        intent.putExtra("extra_calling_receiverId", receiverId);
        activity.startActivity(intent);
    }

    private String companyName;
    private String receiverId;
    private String callingPhone;

    private TextView phoneText;
    private View failedLayout;
    private TextView failedReasonText;

    private ImageView logoView;

    private LottieAnimationView animationView;

    private View backView;

    private View smartCallTip;
    private View freeCallTip;

    /**
     * Outcome of the call-info lookup. 1 means the server reported status 0, -1 means it reported
     * status 1, and 0 covers any other status or a failed or empty response.
     */
    private int callStatus = 0;

    /**
     * Held so onDestroy can dispose the call-info chain.
     */
    private Disposable callInfoDisposable;

    /**
     * Called once the call request succeeds. It does nothing if the activity is already gone, and
     * otherwise dismisses the loading dialog and starts auto-answer.
     */
    private void onCallReady() {
        if (ActivityUtils.isActivityGone(this)) {
            return;
        }
        LoadingDialogHelper.getInstance().dismissLoading();
        AutoAnswerManager.startAutoAnswer(MelvenixApplication.getContext());
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            callingPhone = intent.getStringExtra("extra_calling_phone");
            receiverId = intent.getStringExtra("extra_calling_receiverId");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void requestCallInfo() {
        CallInfoRequest req = new CallInfoRequest(null);
        // Each flatMap step reads or writes the fields companyName and callStatus, so later steps
        // depend on earlier ones having run. For example, server status 0 gives callStatus 1: the
        // smart-call tip is shown and a CallRequest is sent. Server status 1 gives -1, which ends
        // in an error whose message is "-1".
        callInfoDisposable = NetworkManager.getInstance()
                .rxRequest(req)
                .flatMap(new Function<Response<CallInfoRequest.CallInfo>, ObservableSource<Integer>>() {
                    @Override
                    public ObservableSource<Integer> apply(Response<CallInfoRequest.CallInfo> response) throws Exception {
                        // A failed response or a null result is not an error here. It maps to 0,
                        // which leads to the startCall fallback.
                        if (!response.isSuccess() || response.getResult() == null) {
                            callStatus = 0;
                        } else {
                            companyName = response.getResult().companyName;
                            if (response.getResult().status == 0) {
                                callStatus = 1;
                            } else if (response.getResult().status == 1) {
                                callStatus = -1;
                            } else {
                                callStatus = 0;
                            }
                        }

                        return Observable.just(callStatus);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<Integer, ObservableSource<Integer>>() {
                    @Override
                    public ObservableSource<Integer> apply(Integer status) throws Exception {
                        if (1 == status) {
                            updateCallTip(true);
                            if (!TextUtils.isEmpty(companyName) && !TextUtils.isEmpty(Me.get().open_companyName)) {
                            }
                        }
                        return Observable.just(status);
                    }
                })
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(new Function<Integer, ObservableSource<Response<UserStatus>>>() {
                    @Override
                    public ObservableSource<Response<UserStatus>> apply(Integer status) throws Exception {
                        // With neither a phone nor a receiver id, the chain completes without
                        // emitting, so neither subscriber callback runs.
                        if (TextUtils.isEmpty(callingPhone) && TextUtils.isEmpty(receiverId)) {
                            return Observable.empty();
                        }
                        if (status == 1) {
                            CallRequest callReq = new CallRequest(null);
                            callReq.setParam(callingPhone, receiverId);
                            return NetworkManager.getInstance().rxRequest(callReq);
                        }
                        // Status 0 hands off to startCall, which reports its own result. Returning
                        // empty keeps the subscriber from handling it a second time.
                        if (status == 0) {
                            startCall(callingPhone, receiverId);
                            return Observable.empty();
                        }
                        // Any other status, in practice -1, becomes an error whose message is the
                        // status number. The error consumer matches on that message.
                        return Observable.create(new ObservableOnSubscribe<Response<UserStatus>>() {
                            @Override
                            public void subscribe(ObservableEmitter<Response<UserStatus>> emitter) throws Exception {
                                emitter.onError(new Throwable(String.valueOf(callStatus)));
                            }
                        });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Response<UserStatus>>() {
                    @Override
                    public void accept(Response<UserStatus> response) throws Exception {
                        // A CallRequest reply that is not successful shows the server's error code
                        // and message through showCallError.
                        if (response.isSuccess()) {
                            onCallReady();
                        } else {
                            showCallError(response.getError().getErrorCode(), response.getError().getErrorMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (ActivityUtils.isActivityGone(FreeCallWaitingActivity.this)) {
                            return;
                        }
                        // The "-1" message from the status step shows a dialog saying the
                        // remaining call time is zero. Every other error, network failures
                        // included, gets the generic failure text.
                        if (TextUtils.equals(throwable.getMessage(), String.valueOf(-1))) {
                            DialogUtils.showConfirmDialog(FreeCallWaitingActivity.this, ResourceUtils.getString2(R.string.warm_tips_im), "当前剩余通话时长为0分钟，已无法使用", ResourceUtils.getString2(R.string.smart_call_owe_sure), new MyDialogBase.ButtonClickListener() {
                                @Override
                                public void onBtnClick(View button) {

                                }
                            });
                        } else {
                            showCallError(0, "");
                        }
                    }
                });
    }

    /**
     * Places the call through the older SmartCallRequest client with the current user's id.
     * Success starts auto-answer. Failure shows the failure layout with the server's text, or a
     * default text when that is empty.
     */
    private void startCall(String phone, String receiverId) {
        SmartCallRequest request = new SmartCallRequest();
        request.userId = Me.get().getUserId();
        request.phone = phone;
        request.receiverId = receiverId;
        NetClient.execute(request, new SmartCallResponse(), new NetCallback<NetResponse>() {
            @Override
            public void onResponse(NetResponse response) {
                if (ActivityUtils.isActivityGone(FreeCallWaitingActivity.this)) {
                    return;
                }
                LoadingDialogHelper.getInstance().dismissLoading();
                if (response.isOk()) {
                    AutoAnswerManager.startAutoAnswer(MelvenixApplication.getContext());
                } else {
                    failedLayout.setVisibility(View.VISIBLE);
                    String errorMsg = response.getError();
                    if (StringUtils2.isEmpty(errorMsg)) {
                        errorMsg = getResources().getString(R.string.freecall_failed_tips);
                    }
                    failedReasonText.setText(errorMsg);
                }
            }
        });
    }

    /**
     * Posts to the UI thread so it can be called from any thread. The smart tip also shows the
     * current company name in the phone text view.
     */
    private void updateCallTip(final boolean smartCall) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (smartCall) {
                    smartCallTip.setVisibility(View.VISIBLE);
                    freeCallTip.setVisibility(View.GONE);
                    phoneText.setText(Me.get().getCurrentCompanyName());
                } else {
                    freeCallTip.setVisibility(View.VISIBLE);
                    smartCallTip.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Three known error codes replace the given message with fixed strings. For example,
     * ERR_CODE_FREECALL_AREA_ERROR shows freecall_error_2 whatever the server sent. An empty
     * message falls back to freecall_failed_tips, which is what showCallError(0, "") shows.
     */
    private void showCallError(int errCode, String errorMsg) {
        if (ActivityUtils.isActivityGone(this)) {
            return;
        }
        LoadingDialogHelper.getInstance().dismissLoading();
        failedLayout.setVisibility(View.VISIBLE);
        if (errCode == ExceptionCodeMessage.ERR_CODE_FREECALLL_CALLER_DISPLAYNUM_STATE_ERROR) {
            errorMsg = getString(R.string.freecall_error_1);
        }
        if (errCode == ExceptionCodeMessage.ERR_CODE_FREECALL_AREA_ERROR) {
            errorMsg = getString(R.string.freecall_error_2);
        }
        if (errCode == ExceptionCodeMessage.ERR_CODE_FREECALL_MAX_CALLING) {
            errorMsg = getString(R.string.freecall_error_3);
        }
        if (StringUtils2.isEmpty(errorMsg)) {
            errorMsg = getResources().getString(R.string.freecall_failed_tips);
        }
        failedReasonText.setText(errorMsg);

    }

    protected void initViews() {
        phoneText = (TextView) findViewById(R.id.tv_phone);
        failedLayout = findViewById(R.id.layout_call_failed);
        cancelView = findViewById(R.id.tv_cancel);
        failedReasonText = (TextView) findViewById(R.id.tv_call_failed_reason);
        logoView = (ImageView) findViewById(R.id.yzj_icon);
        backView = findViewById(R.id.back_iv);
        smartCallTip = findViewById(R.id.smart_call_tip_ll);
        freeCallTip = findViewById(R.id.free_call_tip_ll);
        ImageLoaderUtils.displayCircleResourceDefault(this, R.drawable.freecall_tip_yzj, logoView, R.drawable.freecall_tip_yzj);

        animationView = (LottieAnimationView) findViewById(R.id.animation_view);
        // Sizing runs after layout via post. For example, with a density of 3 and a status bar of
        // 72px: bottomMargin is 480 and logoSize is 234, so size = (480 - 117 - 72) * 2 + 234 =
        // 816. That fits a 1080px-wide screen; any larger size is capped at the screen width.
        animationView.post(new Runnable() {
            @Override
            public void run() {
                int statusHeight = TitleBarState.getStatusBarHeight(FreeCallWaitingActivity.this);
                int bottomMargin = ScreenUtils.dip2px(FreeCallWaitingActivity.this, 160);
                int logoSize = ScreenUtils.dip2px(FreeCallWaitingActivity.this, 78);
                int size = (bottomMargin - logoSize / 2 - statusHeight) * 2 + logoSize;
                int screenWidth = ViewSizer.getScreenWidth(FreeCallWaitingActivity.this);
                if (size >= screenWidth) size = screenWidth;
                ViewGroup.LayoutParams params = animationView.getLayoutParams();
                params.height = size;
                params.width = size;
                animationView.setLayoutParams(params);
            }
        });

        cancelView.setOnClickListener(this);
        backView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.back_iv:
            case R.id.tv_cancel:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_freecall_waiting);
        BusProvider.register(this);
        initViews();
        // Status bar colour is set after setContentView and initViews.
        DeviceUtils2.setStatusBarColor(this, ResourcesCompat.getColor(getResources(), R.color.page_free_call_end_color, null), 0);
        // The intent is read before requestCallInfo, because the chain uses callingPhone and
        // receiverId.
        readIntent();

        requestCallInfo();

    }

    @Override
    protected void onDestroy() {
        BusProvider.getBus().unregister(this);
        // Disposing stops the chain from delivering results to this destroyed activity.
        if (callInfoDisposable != null) {
            callInfoDisposable.dispose();
        }
        super.onDestroy();
    }

    @com.squareup.otto.Subscribe
    public void onFreeCall(AppDataCleaner state) {
        // A bus event with state 0 closes this waiting screen. State 1 does nothing.
        if (state.state == 0) {
            //退出存在的等待页面
           finish();
        } else if (state.state == 1) {

        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The screen finishes as soon as it leaves the foreground, so it is never resumed from the
        // back stack.
        finish();

    }
}
