/*
 * Shows a dialog that asks the user to type the characters from a picture issued by the server.
 * Creating the view calls refreshPicture, which requests a new code id, keeps it in codeId and
 * loads the matching image from a URL built from that id. Tapping the picture repeats the refresh.
 * Confirm passes the stored codeId and the trimmed input to the registered listener and leaves the
 * dialog open. A spinner replaces the picture while a request or image load is running.
 */
package com.galvonex.account.login.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.jgxxjs.yzj.R;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.ImageCaptureUtil;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.message.openserver.GetPictureCodeRequest;
import com.dornemex.eas.eclite.message.openserver.GetPictureCodeResponse;
import com.dornemex.eas.eclite.support.net.NetClient;
import com.dornemex.eas.eclite.support.net.NetRequestSender;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.dornemex.eas.eclite.ui.async.NetCallback;

/**
 * 图片验证码对话框
 */

public class VerifyByPictureCodeDialog extends DialogFragment {

    public static final String TAG = "VerifyByPictureCodeDialog";
    private EditText codeInput;
    private ImageView pictureView;
    private ProgressBar pbLoading;
    private TextView cancelView, confirmView;

    /**
     * Stays null until setOnVerifyListener is called. Without a listener, confirm does nothing
     * beyond the empty-input check.
     */
    private OnVerifyListener listener = null;
    /**
     * The id of the latest successfully requested picture. It stays null until a request succeeds,
     * and confirm then passes null.
     */
    private String codeId;

    public static VerifyByPictureCodeDialog newInstance() {
        return new VerifyByPictureCodeDialog();
    }

    private void initViews(View view) {
        // input
        codeInput = (EditText) view.findViewById(R.id.et_picture_code);
        // picture
        pictureView = (ImageView) view.findViewById(R.id.iv_picture_code);
        // loading
        pbLoading = (ProgressBar) view.findViewById(R.id.pb_loading);
        // cancel
        cancelView = (TextView) view.findViewById(R.id.tv_cancel);
        // confirm
        confirmView = (TextView) view.findViewById(R.id.tv_confirm);

        pictureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshPicture();
            }
        });

        // Input is capped at 4 characters, and longer pasted text is cut to that length by the
        // filter.
        InputFilter[] filters = {new InputFilter.LengthFilter(4)};
        codeInput.setFilters(filters);
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is trimmed, so text made only of spaces counts as empty and shows the
                // toast.
                String code = codeInput.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    ResourceUtils.showToast(ResourceUtils.getString(R.string.toast_error_img_verify_code_not_empty));
                    return;
                }
                if (listener != null) {
                    listener.onVerify(VerifyByPictureCodeDialog.this, codeId, code);
                }
            }
        });
    }

    /**
     * Returns this so the call can be chained after newInstance.
     */
    public VerifyByPictureCodeDialog setOnVerifyListener(OnVerifyListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * 刷新图片
     */
    public void refreshPicture() {
        // Needs initViews to have run first, because it uses the bound views directly. The input
        // is cleared and the picture hidden before the request, so the old answer and image are
        // out of the way while the new one loads.
        codeInput.setText("");
        codeInput.requestFocus();
        final GetPictureCodeRequest request = new GetPictureCodeRequest();
        pbLoading.setVisibility(View.VISIBLE);
        pictureView.setVisibility(View.INVISIBLE);
        NetClient.send(request, new GetPictureCodeResponse(), new NetCallback() {

            public void handleResponse(NetResponse response) {
                if (response.isOk()) {
                    // When the host activity is finishing, the response is ignored entirely, and
                    // codeId is not updated either.
                    if (ActivityUtils.isActivityFinishing(getActivity())) {
                        return;
                    }
                    // Stored before the image loads, so codeId already refers to the new picture
                    // even if the image fails to load.
                    codeId = ((GetPictureCodeResponse) response).codeId;
                    String id = ((GetPictureCodeResponse) response).codeId;
                    // The URL is the type-3 base URL followed by a string resource formatted with
                    // the id.
                    String url = NetRequestSender.getBaseUrl(3) + getResources().getString(R.string.getcode_image_url, id);
                    ImageLoaderUtils.displayImageWithLoadListener(getActivity(), url, pictureView, R.drawable.login_tip_refresh, R.drawable.login_tip_refresh, new com.attosoft.imagechoose.compat.ImageLoadListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            pbLoading.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            pbLoading.setVisibility(View.GONE);
                            pictureView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view) {
                            // On failure the picture view is shown again, so the user can tap it
                            // to retry.
                            pbLoading.setVisibility(View.GONE);
                            pictureView.setVisibility(View.VISIBLE);
                        }
                    }, ImageCaptureUtil.dip2px(getContext(), 4.0F));
                } else {
                    // A failed request leaves codeId and the old image unchanged and shows the
                    // picture view again, so the user can tap for another try.
                    pbLoading.setVisibility(View.GONE);
                    pictureView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onResponse(Object result) {
                // Passes the result on to handleResponse, casting it to NetResponse.
                handleResponse((NetResponse) result);
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are bound and the first picture is requested before the view is returned, so the
        // dialog opens already loading.
        View view = inflater.inflate(R.layout.dialog_verify_pictrue, container, false);
        initViews(view);
        refreshPicture();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The back key may cancel the dialog, but a touch outside it does not.
        getDialog().setCancelable(true);
        getDialog().setCanceledOnTouchOutside(false);
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.color.transparent);
            View view = window.getDecorView();
            view.setPadding(0, 0, 0, 0);
            window.setWindowAnimations(R.style.dialog_alpha);
            WindowManager.LayoutParams params = window.getAttributes();
            DisplayMetrics metrics = this.getResources().getDisplayMetrics();
            // The dialog is 72% of the screen width. For example, a screen 1080 px wide gives
            // (int) 777.6, which is 777 px.
            double scale = 0.72;
            params.width = (int) (metrics.widthPixels * scale);
            window.setAttributes(params);
        }
    }

    /**
     * Receives the dialog itself, so the listener can dismiss it or call refreshPicture after a
     * failed check.
     */
    public interface OnVerifyListener {
        void onVerify(VerifyByPictureCodeDialog dialog, String codeId, String code);
    }
}
