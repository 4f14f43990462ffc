/*
 * Hosts the two halves of the portrait live screen and swaps their fragments in response to the
 * meeting panel's LiveData. dialogType decides the bottom area: a shared file, a shared screen, or
 * the live surface, but only for portrait items. cameraEnabled decides the top area: the establish
 * fragment when true and the control fragment when false. Both replace helpers go through
 * fragmentManager with commitAllowingStateLoss, so a swap is skipped when no manager is attached.
 */
package com.zennoria.meeting.call.ui.main.live

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.galvonex.livedata.ThreadMutableLiveData
import com.galvonex.log.Logger
import com.zennoria.meeting.call.R
import com.zennoria.meeting.call.ui.MeetingViewModel
import com.zennoria.meeting.call.ui.camerastatus.SharePreviewItem
import com.zennoria.meeting.call.ui.share.file.ShareFileFragment
import com.zennoria.meeting.call.ui.share.screen.ShareScreenFragment

/**
 * 直播 -> 竖屏 -> 容器
 */
class LivePortraitContainerFragment : Fragment() {

    /**
     * Replaces whatever occupies the bottom container; commitAllowingStateLoss lets the swap run
     * even after state has been saved.
     */
    private fun replaceBottom(fragment: Fragment) {
        fragmentManager?.beginTransaction()
            ?.replace(
                R.id.meeting_fra_live_portrait_bottom_ly,
                fragment
            )
            ?.commitAllowingStateLoss()
    }

    private fun replaceTop(fragment: Fragment) {
        fragmentManager?.beginTransaction()
            ?.replace(
                R.id.meeting_fra_live_portrait_top_ly,
                fragment
            )
            ?.commitAllowingStateLoss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            R.layout.meeting_fra_live_portrait_container,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val viewModel = MeetingViewModel.obtain(activity)
        // Non-portrait items are ignored, so the bottom area keeps its previous fragment.
        viewModel.meetingPanel.dialogType.observeRawValue(this, ThreadMutableLiveData.ValueObserver<SharePreviewItem> {
            //只在竖屏时替换底部内容
            if (it.isPortrait) {
                replaceBottom(
                    when {
                        // A file check runs before the screen check, so an item that has both
                        // shows the file.
                        it.isFile -> ShareFileFragment.newInstance(it.fileModel, it.index, it.isPortrait)
                        it.hasScreen() -> ShareScreenFragment.newInstance(it.screenModel, it.isPortrait)
                        else -> LivePortraitSurfaceFragment.newInstance()
                    }
                )
            }
        })
        viewModel.meetingPanel.cameraEnabled.observeRawValue(this) {
            Logger.d("LivePortraitContainerFragment", ": liveEstablishLiveData")

            // Each emission rebuilds the top fragment, even when the value repeats.
            replaceTop(
                if (it) {
                    LivePortraitEstablishFragment.newInstance()
                } else {
                    LivePortraitControlFragment.createInstance()
                }
            )
        }
    }

    companion object {
        fun newInstance(): LivePortraitContainerFragment {
            return LivePortraitContainerFragment()
        }
    }
}
