/*
 * Controls the advanced settings screen: the constructor creates a presenter and registers this
 * holder as its listener. onShow then finds the three switches, wires the title bar's save button
 * and starts the load. Load results come back through onSetupResult, and save results through
 * onKeywordResult, which closes the activity on success. onShow must run before either callback
 * arrives, because the switch fields are set only there.
 */
package com.galvonex.checkin.viewholder;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.viewholder.BaseViewHolder;
import com.melvenix.android.util.ToastUtils2;
import com.galvonex.checkin.activity.CheckinGroupSetupActivity;
import com.galvonex.checkin.domain.SignGroupSetupInfo;
import com.galvonex.checkin.homepage.SignGroupPresenter;

/**
 * Drives the advanced settings screen: loads the settings into its switches and saves them from
 * the title bar's save button.
 */
public class SignGroupSetupHolder extends BaseViewHolder implements SignGroupPresenter.SetupListener {
    /**
     * The screen that owns the views this holder finds, and the one it finishes after a successful
     * save.
     */
    private final CheckinGroupSetupActivity activity;
    private final SignGroupPresenter presenter;
    private SwitchCompat photoSwitch;
    private SwitchCompat faceSwitch;
    private SwitchCompat extraPictureSwitch;

    /**
     * The listener is registered before any load or save starts, so no result can arrive before
     * this holder is listening.
     */
    public SignGroupSetupHolder(CheckinGroupSetupActivity activity) {
        this.activity = activity;
        presenter = new SignGroupPresenter();
        presenter.setSetupListener(this);
    }

    @Override
    public void onShow() {
        // The switches are looked up here, not in the constructor; they stay null until onShow
        // runs.
        photoSwitch = activity.findViewById(R.id.sign_setup_photo_sw);
        faceSwitch = activity.findViewById(R.id.sign_setup_face_sw);
        extraPictureSwitch = activity.findViewById(R.id.sign_setup_extra_picture_sw);
        activity.getTitleBar().setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh settings object is built from the three switches alone, so fields of the
                // loaded settings that no switch shows are not carried into the save.
                SignGroupSetupInfo setup = new SignGroupSetupInfo();
                setup.setNeedPhotoInner(photoSwitch.isChecked());
                setup.setNeedFaceRecognitionInner(faceSwitch.isChecked());
                setup.setOpenExtraPicture(extraPictureSwitch.isChecked());
                presenter.saveSetup(setup);
            }
        });
        // The load starts after the save button is wired; the switches keep their layout defaults
        // until onSetupResult fills them.
        presenter.loadGroups();
    }

    @Override
    public void onSetupResult(boolean result, SignGroupSetupInfo data) {
        // A failed load or null data leaves the switches unchanged and shows a network error.
        if (!result || data == null) {
            ToastUtils2.showToast(activity, activity.getString(R.string.network_error));
            return;
        }
        photoSwitch.setChecked(data.isNeedPhotoInner());
        faceSwitch.setChecked(data.isNeedFaceRecognitionInner());
        extraPictureSwitch.setChecked(data.isOpenExtraPicture());
    }

    @Override
    public void onKeywordResult(boolean result, String msg) {
        // msg is ignored; the toast shows only success or failure, and only a success closes the
        // screen.
        ToastUtils2.showToast(activity, activity.getString(result ? R.string.save_success : R.string.ext_128));
        if (result) {
            activity.finish();
        }
    }
}
