/*
 * A bottom sheet with two actions: one opens the shared-file list, the other toggles subtitles
 * through `meetingViewModel`. Each action dismisses the sheet after it runs. While the sheet is
 * shown, it observes `meetingPanel.faceDetected` and marks the recognize item active or inactive
 * to match.
 */
package com.zennoria.meeting.call.ui.main.video

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.galvonex.ext.setOnShakeClickListener
import com.zennoria.meeting.call.R
import com.zennoria.meeting.call.ui.file.ShareFileListActivity
import com.zennoria.meeting.call.ui.main.MeetingBottomSheetDialogFragment
import com.zennoria.meeting.call.ui.widget.MeetingBottomFunctionView

class VideoMoreDialogFragment : MeetingBottomSheetDialogFragment() {

    companion object {

        /**
         * Taken from the class's simple name, so it is the same for every instance.
         */
        private val TAG: String = VideoMoreDialogFragment::class.java.simpleName

        fun getTag(): String {
            return TAG
        }

        fun createInstance(): VideoMoreDialogFragment {
            return VideoMoreDialogFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.meeting_dialog_video_more, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The `!!` asserts that the view and the function item exist, which holds only after
        // `onCreateView` has inflated the layout.
        this.view!!.findViewById<MeetingBottomFunctionView>(R.id.meeting_dialog_video_more_file)!!
            .clickView
            .setOnShakeClickListener {
                // `activity!!` throws if the fragment has been detached when the click arrives.
                ShareFileListActivity.start(activity!!)
                // Dismissing with state loss allowed lets the sheet close even after its state has
                // been saved.
                dismissAllowingStateLoss()
            }

        this.view!!.findViewById<MeetingBottomFunctionView>(R.id.meeting_dialog_video_more_recognize)!!
            .clickView
            .setOnShakeClickListener {
                // 语音识别
                meetingViewModel.toggleSubtitle()
                dismissAllowingStateLoss()
            }
        // Observing with the fragment as the lifecycle owner removes the observer when the
        // fragment is destroyed. Each new `faceDetected` value updates the recognize item's
        // activated state.
        meetingViewModel.meetingPanel.faceDetected.observe(this) {
            this.view!!.findViewById<MeetingBottomFunctionView>(R.id.meeting_dialog_video_more_recognize)!!
                .setFunctionActivated(it)
        }

    }

}
