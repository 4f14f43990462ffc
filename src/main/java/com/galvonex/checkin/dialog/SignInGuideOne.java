package com.galvonex.checkin.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.jgxxjs.yzj.R;
import com.galvonex.checkin.data.DAFaceEnrollWrapper;
import com.galvonex.face.FaceEnrollLauncher;

/**
 * First sign-in guide, shown after the first sign: where the records are, and, when the company
 * signs with face recognition and no face is enrolled yet, the way to enrol one.
 */
public class SignInGuideOne extends BaseSignGuideFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DAFaceEnrollWrapper wrapper = getFaceEnrollWrapper();
        boolean needEnroll = wrapper != null && wrapper.isOpenFaceRecognize() && wrapper.getEnrollData() == null;
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.checkin_guide_one_title)
                .setMessage(needEnroll ? R.string.checkin_guide_one_face : R.string.checkin_guide_one_message);
        if (needEnroll) {
            builder.setPositiveButton(R.string.checkin_guide_enroll_face, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    FaceEnrollLauncher.startFaceEnroll(requireActivity(), 101);
                }
            }).setNegativeButton(R.string.checkin_guide_later, null);
        } else {
            builder.setPositiveButton(R.string.checkin_guide_know, null);
        }
        return builder.create();
    }
}
