package com.galvonex.checkin.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.jgxxjs.yzj.R;
import com.galvonex.checkin.data.DAFaceEnrollWrapper;

/**
 * Sign-in guide shown once automatic sign-in has been switched on: how it signs, and that a
 * company with face recognition still asks for the face on manual signs.
 */
public class SignInGuideFour extends BaseSignGuideFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DAFaceEnrollWrapper wrapper = getFaceEnrollWrapper();
        boolean face = wrapper != null && wrapper.isOpenFaceRecognize();
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.checkin_guide_four_title)
                .setMessage(face ? R.string.checkin_guide_four_face : R.string.checkin_guide_four_message)
                .setPositiveButton(R.string.checkin_guide_know, null)
                .create();
    }
}
