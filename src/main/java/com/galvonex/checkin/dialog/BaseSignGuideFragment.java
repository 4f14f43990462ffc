/*
 * Holds a DAFaceEnrollWrapper for the dialog fragments that extend it: a caller stores it with the
 * setter, and subclasses read it back through the getter.
 */
package com.galvonex.checkin.dialog;

import androidx.fragment.app.DialogFragment;

import com.galvonex.checkin.data.DAFaceEnrollWrapper;

public abstract class BaseSignGuideFragment extends DialogFragment {
    private DAFaceEnrollWrapper faceEnrollWrapper;


    public void setFaceEnrollWrapper(DAFaceEnrollWrapper faceEnrollWrapper) {
        this.faceEnrollWrapper = faceEnrollWrapper;
    }

    public DAFaceEnrollWrapper getFaceEnrollWrapper() {
        return faceEnrollWrapper;
    }
}
