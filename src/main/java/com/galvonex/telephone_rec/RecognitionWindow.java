/*
 * Lazily created singleton that shows caller information in a draggable floating window near the
 * top of the screen. RecognitionWindowBuilder collects a person, a tip text and a company-name
 * flag, and show() hands them to the singleton. Each show first tears down any window already
 * open, then builds a new FloatingWindow and wraps it in SemiTransparentWindow. It fills the
 * layout either as a plain tip or as a person card. The isShowing flag guards dismiss, so repeated
 * hides are harmless.
 */
package com.galvonex.telephone_rec;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.app.context.AppContextHolder;
import com.galvonex.common.ui.floatwindow.FloatingWindow;
import com.galvonex.utils.ImageLoader;
import com.galvonex.utils.ViewClickBinder;

public class RecognitionWindow {
    private FloatingWindow floatingWindow;
    private boolean isShowing;
    private static RecognitionWindow instance;
    /**
     * Created together with each floating window and released with it in dismiss.
     */
    private SemiTransparentWindow windowController;

    public static class RecognitionWindowBuilder {
        private PersonDetail personDetail;
        private boolean useCompanyName;
        private String tipText;

        public RecognitionWindowBuilder setPersonDetail(PersonDetail personDetail) {
            this.personDetail = personDetail;
            return this;
        }

        public RecognitionWindowBuilder setUseCompanyName(boolean useCompanyName) {
            this.useCompanyName = useCompanyName;
            return this;
        }

        public RecognitionWindowBuilder setTipText(String tipText) {
            this.tipText = tipText;
            return this;
        }

        public void show() {
            RecognitionWindow.getInstance().showWindow(this);
        }

    }

    private void showWindow(RecognitionWindowBuilder builder) {
        // Without this step the old overlay would stay on screen while floatingWindow is
        // overwritten and no longer reachable.
        if (isShowing) {
            dismiss();
        }

        // A 120dp offset converted to pixels. At a density of 3.0 it becomes 360px.
        int offsetY = DensityUtils.dip2px(MelvenixApplication.getContext(),
                120.0f);
        // Uses the application context, so the window does not depend on any one activity.
        floatingWindow = new FloatingWindow.Builder(MelvenixApplication.getContext(), R.layout.window_phone_recognition)
                .setGravity(Gravity.TOP)
                .setOffsetY(offsetY)
                .setDraggable(true)
                .build();
        // The controller's constructor already sets the view to 0.86 alpha, so the window appears
        // semi-transparent when shown.
        windowController = new SemiTransparentWindow(floatingWindow);
        windowController.setup();

        floatingWindow.show();
        TextView label = floatingWindow.getView().findViewById(R.id.window_phone_recognition_title);

        // The title is the app name followed directly by the on-call tip string.
        label.setText(new StringBuffer(ResourceUtils.getString2(io.agora.rtc.R.string.app_name))
                .append(ResourceUtils.getString2(R.string.oncall_tip)));

        TextView tipView = floatingWindow.getView().findViewById(R.id.window_phone_recognition_tip);
        LinearLayout userLayout = floatingWindow.getView().findViewById(R.id.window_phone_recognition_user);
        ImageView imageView = floatingWindow.getView().findViewById(R.id.window_phone_recognition_avatar);
        // Tip mode hides the person layout and loads a circular placeholder avatar. personDetail
        // is not read in this branch.
        if (!TextUtils.isEmpty(builder.tipText)) {
            tipView.setVisibility(View.VISIBLE);
            userLayout.setVisibility(View.GONE);
            tipView.setText(builder.tipText);
            ImageLoader.Companion.with(AppContextHolder.getApplication())
                    .circleWithPlaceholder(R.drawable.common_img_people, false)
                    .placeholderResource(R.drawable.app_icon)
                    .into(imageView);
        } else {
            tipView.setVisibility(View.GONE);
            userLayout.setVisibility(View.VISIBLE);

            // Person mode requires a non-null personDetail. The avatar uses the cached bitmap
            // first, then the photo URL, then the default image.
            if (builder.personDetail.logoBitmap != null) {
                imageView.setImageBitmap(builder.personDetail.logoBitmap);

            } else if (!TextUtils.isEmpty(builder.personDetail.photoUrl)) {
                ImageLoaderUtils.displayDefaultCircle(floatingWindow.getView().getContext()
                        , ImageUtils.normalizeUrl(builder.personDetail.photoUrl), imageView, R.drawable.common_img_people);
            } else {
                imageView.setImageResource(R.drawable.common_img_people);
            }
            TextView common = floatingWindow.getView().findViewById(R.id.window_phone_recognition_name);
            common.setText(builder.personDetail.name);
            common = floatingWindow.getView().findViewById(R.id.window_phone_recognition_department);
            // Outside callers show their company name and internal ones their department. An empty
            // value hides the line.
            String department = builder.useCompanyName ? builder.personDetail.company_name : builder.personDetail.department;
            if (TextUtils.isEmpty(department)) {
                common.setVisibility(View.GONE);
            } else {
                common.setVisibility(View.VISIBLE);
                common.setText(department);
            }
            common = floatingWindow.getView().findViewById(R.id.window_phone_recognition_job);
            if (TextUtils.isEmpty(builder.personDetail.jobTitle)) {
                common.setVisibility(View.GONE);
            } else {
                common.setVisibility(View.VISIBLE);
                common.setText(builder.personDetail.jobTitle);

            }
        }
        // The close button uses a throttled click, so fast repeated taps do not trigger dismiss
        // again and again.
        ViewClickBinder.bindThrottledClick(floatingWindow.getView().findViewById(R.id.window_phone_recognition_close)
                , new ViewClickBinder.ClickAction() {
                    @Override
                    public void onClick() {
                        dismiss();
                    }
                });

        // Set last, after the window is shown and the close handler is bound.
        isShowing = true;
    }

    public static RecognitionWindow getInstance() {
        if (instance == null) {
            instance = new RecognitionWindow();
        }
        return instance;
    }

    private void dismiss() {
        if (isShowing) {
            // Destroys the window and then releases its controller, and resets the flag so a
            // second call does nothing.
            floatingWindow.destroy();
            windowController.release();
            isShowing = false;
        }
    }

    public void hide() {
        dismiss();
    }
}
