/*
 * Bottom sheet that shows actions for one shared file. The model is set by newInstance through a
 * field, not through arguments. A recreated dialog therefore lacks it and dismisses itself. The
 * upper action slot becomes re-upload, stop sharing or hidden, depending on upload failure,
 * ownership, sharing state and host role. The lower slot is always delete. Each action forwards
 * the file to the activity-scoped ShareFileListViewModel and then dismisses the sheet.
 */
package com.zennoria.meeting.call.ui.file

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.flyco.roundview.RoundTextView
import com.galvonex.ext.isCurrentUser
import com.galvonex.utils.ViewClickBinder
import com.zennoria.meeting.call.MeetingResources.IdRes
import com.zennoria.meeting.call.MeetingResources.LayoutRes
import com.zennoria.meeting.call.MeetingResources.MeetingStrings
import com.zennoria.meeting.call.helper.CallHelper
import com.zennoria.meeting.call.ui.child.ChildMeetingViewModel
import com.zennoria.meeting.call.ui.main.MeetingStateHolder
import com.zennoria.meeting.call.ui.main.SingleBottomSheetDialogFragment

/**
 *
 * Description：文件更多的弹窗
 *
 */
class FileMoreBottomDialog : SingleBottomSheetDialogFragment() {

    private lateinit var shareFileCtoModel: ShareFileCtoModel

    companion object {
        fun newInstance(shareFileCtoModel: ShareFileCtoModel): FileMoreBottomDialog {
            return FileMoreBottomDialog().apply {
                this.shareFileCtoModel = shareFileCtoModel
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(LayoutRes.meeting_dialog_file_more, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // True after recreation, because only newInstance sets the field.
        if (!::shareFileCtoModel.isInitialized) {
            dismissAllowingStateLoss()
            return
        }
        val tvName = requireView().findViewById<RoundTextView>(IdRes.meeting_dialog_file_more_name)!!
        tvName.text = shareFileCtoModel.fileName

        val tvCancel = requireView().findViewById<View>(IdRes.meeting_dialog_file_more_cancel)!!
        ViewClickBinder.bindThrottledClick(tvCancel) {
            dismissAllowingStateLoss()
        }
        //上传失败，当前用户 不支持文件重传
        if (shareFileCtoModel.isFail && shareFileCtoModel.userId.isCurrentUser()) {
            // A failed upload by the current user gets re-upload only when the file type is
            // supported; otherwise the slot is hidden.
            if (shareFileCtoModel.isUnSupportFile) {
                requireView().findViewById<TextView>(IdRes.meeting_dialog_file_more_tv0)!!.visibility =
                    View.GONE
            } else {
                setupReUploadButton(requireView().findViewById(IdRes.meeting_dialog_file_more_tv0)!!)
            }
        } else if (MeetingStateHolder.getInstance().isShareId(shareFileCtoModel.id)) {
            //当前在共享中 主持人可见
            if (CallHelper.getInstance().isHost || MeetingStateHolder.getInstance()
                    .isSelfSharing()
            ) {
                setupStopButton(requireView().findViewById(IdRes.meeting_dialog_file_more_tv0)!!)
            } else {
                requireView().findViewById<TextView>(IdRes.meeting_dialog_file_more_tv0)!!.visibility =
                    View.GONE
            }
        } else {
            // The file is neither a failed upload of the current user nor being shared, so there
            // is no upper action.
            requireView().findViewById<TextView>(IdRes.meeting_dialog_file_more_tv0)!!.visibility =
                View.GONE
        }
        //删除
        setupDeleteButton(requireView().findViewById(IdRes.meeting_dialog_file_more_tv1)!!)
    }

    /**
     * Shares the instance of the host activity. It is read only inside click handlers, while the
     * sheet is attached.
     */
    private val viewModel: ShareFileListViewModel by lazy {
        ChildMeetingViewModel.getViewModel(
            activity!!,
            ShareFileListViewModel::class.java
        )
    }

    //重传
    private fun setupReUploadButton(tv: TextView) {
        tv.setText(MeetingStrings.meeting_file_more_re_upload)
        // Sends the failed file to the ViewModel for sharing again, then closes the sheet.
        ViewClickBinder.bindThrottledClick(tv) {
            viewModel.shareExistingFile(shareFileCtoModel)
            dismissAllowingStateLoss()
        }
    }

    //停止
    private fun setupStopButton(tv: TextView) {
        tv.setText(MeetingStrings.meeting_file_more_stop)
        ViewClickBinder.bindThrottledClick(tv) {
            // The stop is confirmed in a dialog first (ShareFileListActivity).
            viewModel.showStopShareDialog(shareFileCtoModel)
            dismissAllowingStateLoss()
        }
    }

    //删除
    private fun setupDeleteButton(tv: TextView) {
        tv.setText(MeetingStrings.meeting_file_more_delete)
        ViewClickBinder.bindThrottledClick(tv) {
            // The delete is confirmed in a dialog first (ShareFileListActivity).
            viewModel.selectFileForShare(shareFileCtoModel)
            dismissAllowingStateLoss()
        }
    }
}
