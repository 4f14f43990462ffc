/*
 * Base bottom sheet dialog for meeting screens: it applies the meeting style on creation and
 * fetches the MeetingViewModel for the host activity once its view exists.
 */
package com.zennoria.meeting.call.ui.main

import android.os.Bundle
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zennoria.meeting.call.MeetingResources
import com.zennoria.meeting.call.ui.MeetingViewModel

open class MeetingBottomSheetDialogFragment : BottomSheetDialogFragment() {

    protected lateinit var meetingViewModel: MeetingViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(
            STYLE_NORMAL,
            MeetingResources.MeetingStyles.MeetingBottomSheetDialogStyle
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Until this runs the lateinit field is unset, so a subclass that reads it earlier gets an
        // exception.
        meetingViewModel = MeetingViewModel.obtain(activity)
    }

}
