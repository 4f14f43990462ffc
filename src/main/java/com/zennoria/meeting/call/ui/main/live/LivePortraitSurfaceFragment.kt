/*
 * Shows one participant full-screen in portrait live mode, either as a rendered video surface or,
 * when that user's camera is off, as an avatar image. pageState decides which user is shown and
 * stores that user's uid in currentUid. The render-mode and debug-text handlers read currentUid,
 * so they act only on the user bound most recently. The VideoViewContainer's tag records which uid
 * is currently rendered. A debug text line is shown or hidden through loadingFlag and filled from
 * userInfoMap, and a tap anywhere on the root calls updateControlShow.
 */
package com.zennoria.meeting.call.ui.main.live

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.util.Pair
import androidx.fragment.app.Fragment
import com.melvenix.android.image.ImageLoaderUtils
import com.galvonex.utils.ViewClickBinder
import com.zennoria.meeting.call.MeetingResources
import com.zennoria.meeting.call.helper.CallHelper
import com.zennoria.meeting.call.ui.MeetingViewModel
import com.zennoria.meeting.call.ui.camerastatus.UserCameraState
import com.zennoria.meeting.call.ui.widget.VideoViewContainer
import com.zennoria.meeting.sdk.basis.VideoStats

/**
 * Description：直播 竖屏视频画面
 *
 */
class LivePortraitSurfaceFragment : Fragment() {

    companion object {
        fun newInstance(): LivePortraitSurfaceFragment {
            val fragment = LivePortraitSurfaceFragment()
            return fragment
        }
    }


    /**
     * Holds the uid last passed through bindUserView and is shared by applyVolume and
     * updateDebugInfo.
     */
    private var currentUid = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            MeetingResources.LayoutRes.meeting_fra_live_portrait_surface,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val viewModel = MeetingViewModel.obtain(activity)
        // The click is bound to the fragment's root view, so a tap anywhere on the video area
        // triggers it.
        ViewClickBinder.bindThrottleClick(view) {
            resetView(viewModel)
        }
        //当前用户的界面切换
        viewModel.meetingPanel.pageState.observe(this) {
            bindUserView(viewModel, it)
        }

        //音量变化设置
        viewModel.meetingPanel.pendingInvite.observeRawValue(this) { pair ->
            applyVolume(pair)
        }

        //调试信息
        viewModel.meetingPanel.loadingFlag.observeRawValue(this) {
            setDebugVisible(it)
        }

        //调试信息
        viewModel.meetingPanel.userInfoMap.observeRawValue(this) { map: Map<String, VideoStats> ->
            updateDebugInfo(map)
        }

    }


    /**
     * 说话音量变化
     */
    private fun applyVolume(pair: Pair<String, Int>) {
        // The update applies only when CallHelper treats the uid as another user and that uid is
        // the one shown here. The !! on the second value throws if it is null.
        if (CallHelper.getInstance().isOther(pair.first)) {
            //当前显示的用户
            if (TextUtils.equals(currentUid, pair.first)) {
                CallHelper.getInstance().rtcEngine.setRemoteVideoRenderMode(currentUid, pair.second!!)
            }
        }
    }

    /**
     * 绑定当前用户的界面
     */
    private fun bindUserView(viewModel: MeetingViewModel, it: UserCameraState) {
        // currentUid is updated before the branch, so it also tracks users shown as an avatar.
        currentUid = it.uid
        // Any nonzero cameraStatus is treated as camera on.
        if (it.cameraStatus != 0) {
            //隐藏头像
            requireView().findViewById<ImageView>(MeetingResources.IdRes.meeting_fra_live_portrait_surface_avatar)!!.visibility =
                View.GONE

            // The tag check skips re-rendering when the same uid arrives again, so a repeated
            // state for the shown user keeps its existing surface.
            if (requireView().findViewById<VideoViewContainer>(MeetingResources.IdRes.meeting_fra_live_portrait_surface_vvc)!!.getTag() != it.uid) {
                // The old surface is closed and the tag is updated before a new surface is created
                // for the new uid.
                requireView().findViewById<VideoViewContainer>(MeetingResources.IdRes.meeting_fra_live_portrait_surface_vvc)!!.close()
                requireView().findViewById<VideoViewContainer>(MeetingResources.IdRes.meeting_fra_live_portrait_surface_vvc)!!.setTag(it.uid)
                // isOther tells renderView whether the uid belongs to another user. The
                // orientation comes from the view model for that uid.
                CallHelper.getInstance().rtcEngine.renderView(
                    requireView().findViewById<VideoViewContainer>(MeetingResources.IdRes.meeting_fra_live_portrait_surface_vvc)!!.ensureSurfaceView(
                        false
                    ),
                    it.uid,
                    viewModel.getVideoOrientation(it.uid),
                    CallHelper.getInstance().isOther(it.uid)
                )
            }

        } else {//关闭视频，展示头像
            requireView().findViewById<VideoViewContainer>(MeetingResources.IdRes.meeting_fra_live_portrait_surface_vvc)!!.close()
            // Clearing the tag ensures that the next camera-on state re-renders, even for the same
            // uid.
            requireView().findViewById<VideoViewContainer>(MeetingResources.IdRes.meeting_fra_live_portrait_surface_vvc)!!.setTag(null)
            requireView().findViewById<ImageView>(MeetingResources.IdRes.meeting_fra_live_portrait_surface_avatar)!!.visibility =
                View.VISIBLE
            // The avatar is looked up by userId, not uid, and is loaded into the same avatar view
            // that was just made visible.
            ImageLoaderUtils.displaySourceImage(
                context,
                viewModel.getPhotoUrl(it.userId),
                MeetingResources.ResDrawable.meeting_rect_avatar,
                requireView().findViewById<ImageView>(MeetingResources.IdRes.meeting_fra_live_portrait_surface_avatar)!!
            )
        }

    }

    /**
     * 更新视频调试信息
     */
    private fun updateDebugInfo(map: Map<String, VideoStats>) {
        // The text is updated only while the debug view is visible. Stats are looked up under the
        // resolved form of currentUid, and a missing entry leaves the previous text in place.
        if (requireView().findViewById<TextView>(MeetingResources.IdRes.meeting_fra_live_portrait_surface_debug)!!.visibility == View.VISIBLE) {
            val videoStats = map[CallHelper.getInstance().resolveUid(currentUid)]
            videoStats?.let {
                requireView().findViewById<TextView>(MeetingResources.IdRes.meeting_fra_live_portrait_surface_debug)!!.text =
                    it.displayText
            }
        }
    }

    /**
     * 设置调试界面视频
     */
    private fun setDebugVisible(visible: Boolean) {
        // GONE removes the debug view from layout, unlike the INVISIBLE hint used on the setup
        // screen.
        requireView().findViewById<TextView>(MeetingResources.IdRes.meeting_fra_live_portrait_surface_debug)!!.visibility =
            if (visible) View.VISIBLE else View.GONE
    }

    /**
     * 重置界面
     */
    private fun resetView(viewModel: MeetingViewModel) {
        viewModel.updateControlShow()

    }


}
