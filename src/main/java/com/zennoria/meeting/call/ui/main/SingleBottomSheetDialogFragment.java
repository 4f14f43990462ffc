/*
 * Bottom sheet dialog fragment that applies MeetingBottomSheetDialogStyle in onCreate, before its
 * dialog is built, so each instance uses that theme.
 */
package com.zennoria.meeting.call.ui.main;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zennoria.meeting.call.R;

public class SingleBottomSheetDialogFragment extends BottomSheetDialogFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.MeetingBottomSheetDialogStyle);
    }
}
