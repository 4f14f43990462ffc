/*
 * Shows one meeting participant full screen, either as live video rendered through the RTC engine
 * or as an enlarged avatar, and lets the user drag the picture away to dismiss it. A host calls
 * init to attach the parent view, touch handlers and view-model observers, then showUser, which
 * grows the animated child out of the tapped originalView while the black background and controls
 * fade in. Dragging moves and shrinks that child and fades the background; a long enough release
 * shrinks it into the view returned by OnDragListener and hides everything, while a short one
 * snaps it back. The shown model, meetingUserStatusModel, is the shared state: it decides which
 * child animates and gates the observer updates.
 */
package com.zennoria.meeting.call.ui.main.video

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.util.Pair
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleOwner
import com.galvonex.common.ui.widget.PressAlphaImageView
import com.galvonex.log.Logger
import com.galvonex.utils.ImageLoader
import com.galvonex.utils.ViewClickBinder
import com.zennoria.meeting.call.MeetingResources.dimen as MDimenRes
import com.zennoria.meeting.call.MeetingResources.drawable as MResDrawable
import com.zennoria.meeting.call.MeetingResources.id as MIdRes
import com.zennoria.meeting.call.MeetingResources.layout as MLayoutRes
import com.zennoria.meeting.call.helper.CallHelper
import com.zennoria.meeting.call.helper.MeetingGuideStatus
import com.zennoria.meeting.call.request.MeetingUserStatusModel
import com.zennoria.meeting.call.ui.MeetingViewModel
import com.zennoria.meeting.call.ui.main.VolumeMap
import com.zennoria.meeting.call.ui.widget.SmallMeetingVolumeView
import com.zennoria.meeting.call.ui.widget.VideoViewContainer
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlin.math.absoluteValue
import kotlin.math.min

/*** 通话中。全屏展示 */
class FullVideoView @JvmOverloads constructor(
	context: Context,
	attrs: AttributeSet? = null,
	defStyleAttr: Int = 0
): ConstraintLayout(context, attrs, defStyleAttr) {
	
	private val tag = FullVideoView::class.java.simpleName
	/**
	 * Length in milliseconds of the entrance move and scale.
	 */
	private val animDuration = 300L
	
	/**
	 * Real metrics include system bar areas, so the scale and threshold ratios below are measured
	 * against the whole display. The cast throws unless the view was inflated with an Activity
	 * context.
	 */
	private val outMetrics: DisplayMetrics by lazy {
		DisplayMetrics().apply {
			(context as Activity).windowManager.defaultDisplay.getRealMetrics(this)
		}
	}
	private val screenHeight by lazy { outMetrics.heightPixels }
	private val screenWidth by lazy { outMetrics.widthPixels }
	
	private var meetingViewModel: MeetingViewModel? = null
	private var meetingUserStatusModel: MeetingUserStatusModel? = null
	private var volumeMap = VolumeMap()
	private var parentView: View? = null

	/**
	 * Zero means the avatar's top offset is not known yet; getAvatarY then falls back to centering
	 * a square of screen width.
	 */
	private var cachedAvatarY = 0
	
	/**
	 * Supplies the view a dismissed picture shrinks into and is told when the picture is hidden.
	 */
	var onDragListener: OnDragListener? = null
	
	init {
		inflate(context, MLayoutRes.meeting_ly_full_video, this)
	}
	
	/**
	 * Must run before showUser, because the visibility, background and touch handling all act on
	 * parentView and silently do nothing while it is null.
	 */
	fun init(
		parentView: View,
		owner: LifecycleOwner,
		meetingViewModel: MeetingViewModel
	) {
		this.parentView = parentView
		this.meetingViewModel = meetingViewModel
		bindListeners()
		bindViewModel(owner, meetingViewModel)
	}
	
	private fun bindViewModel(owner: LifecycleOwner, meetingViewModel: MeetingViewModel) {
		with(meetingViewModel.getMeetingPanel()) {
			// A status update is ignored unless a user is currently shown.
			selfStatus.observe(owner) { onUserStatusChanged(this@FullVideoView, it) }
			// The map is kept even when nobody is shown, so the next showUser draws with current
			// levels.
			volumeLevels.observeRawValue(owner) { onVolumeMapChanged(this@FullVideoView, it) }
			pendingInvite.observeRawValue(owner) { onVolumeChanged(this@FullVideoView, it) }
		}
		ViewClickBinder.bindThrottledClick(findViewById<PressAlphaImageView>(MIdRes.meeting_ly_full_video_switch)!!) {
			switchCamera(meetingViewModel)
		}
	}
	
	/**
	 * Touch and click handlers go on parentView, not on this layout, so the drag gesture covers
	 * the whole parent area.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private fun bindListeners() {
		parentView?.setOnClickListener { onParentClick(it) }
		// 按下位置在多次触摸事件之间共享
		val downX = Ref.FloatRef()
		val downY = Ref.FloatRef()
		parentView?.setOnTouchListener { v, event ->
			return@setOnTouchListener onDragTouch(downX, downY, this, v, event)
		}
	}
	
	
	/**
	 * Clears meetingUserStatusModel only after onDragEnd has received it; with no model set,
	 * onDragEnd is not called. reset runs first so the animated view is back at identity for the
	 * next showUser.
	 */
	private fun hideAll() {
		hideDragGroup()
		parentView?.isVisible = false
		reset(true)
		findViewById<VideoViewContainer>(MIdRes.meeting_ly_full_video_vvc)!!.run {
			close()
			this.tag = null
			isInvisible = true
		}
		findViewById<ImageView>(MIdRes.meeting_ly_full_video_avatar)!!.isInvisible = true
		findViewById<Group>(MIdRes.meeting_ly_full_video_g_control)!!.isGone = true
		findViewById<Group>(MIdRes.meeting_ly_full_video_call)!!.isGone = true
		findViewById<PressAlphaImageView>(MIdRes.meeting_ly_full_video_switch)!!.isInvisible = true
		meetingUserStatusModel?.let { onDragListener?.onDragEnd(it) }
		meetingUserStatusModel = null
	}
	
	fun showUser(
		meetingUserStatusModel: MeetingUserStatusModel,
		originalView: View
	) {
		// Assigned first because getTargetAnimView, called further down, picks the video or avatar
		// child from this model.
		this.meetingUserStatusModel = meetingUserStatusModel
		parentView?.isVisible = true
		ImageLoader.with(context).load(meetingUserStatusModel.personAvatar)
				.cornerRadius(MDimenRes.meeting_dp_4)
				.placeholder(MResDrawable.meeting_rect_avatar, true)
				.into(findViewById<ImageView>(MIdRes.meeting_ly_full_video_small_avatar)!!)
		findViewById<TextView>(MIdRes.meeting_ly_full_video_name)!!.text =
				meetingUserStatusModel.personName
		findViewById<SmallMeetingVolumeView>(MIdRes.meeting_ly_full_video_smvv)!!.setData(
				meetingUserStatusModel,
				true,
				volumeMap
		)
		// Background and controls start fully transparent; playShowAnimation fades them to 1.
		setBgAndControlAlpha(0f)
		findViewById<Group>(MIdRes.meeting_ly_full_video_g_control)!!.isVisible = true
		updateSwitchCameraView()
		findViewById<Group>(MIdRes.meeting_ly_full_video_call)!!.isGone = true
		// isAnim is true here, so visibility is left alone and playShowAnimation makes the chosen
		// child visible.
		updateVideoOrAvatar(meetingUserStatusModel, true)
		
		// 布局完成后再执行进入动画
		val animView = getTargetAnimView()
		// Posting defers the animation until after layout, when the width, height and screen
		// location used by calcTargetParams are valid.
		animView.post {
			playShowAnimation(meetingUserStatusModel, this, animView, originalView)
		}
	}
	
	private fun updateVideoOrAvatar(
		model: MeetingUserStatusModel,
		isAnim: Boolean
	) {
		// The container's tag holds the uid whose video it currently shows; the old surface is
		// closed when that uid differs or no tag is set, before rendering the new one.
		val isOther = CallHelper.getInstance().isOther(model.uid)
		if (model.isShowVideoView) {
			with(findViewById<VideoViewContainer>(MIdRes.meeting_ly_full_video_vvc)!!) {
				if (this.tag != null) {
					val uid = this.tag as String
					if (!TextUtils.equals(model.uid, uid)) {
						close()
					}
				} else {
					close()
				}
			}
			// The orientation falls back to 1 when no view model has been attached.
			CallHelper.getInstance().getRtcEngine().renderView(
					findViewById<VideoViewContainer>(MIdRes.meeting_ly_full_video_vvc)!!.ensureSurfaceView(
							true
					),
					model.uid,
					meetingViewModel?.getVideoOrientation(model.uid) ?: 1,
					isOther
			)
			findViewById<VideoViewContainer>(MIdRes.meeting_ly_full_video_vvc)!!.tag = model.uid
			// During the entrance animation the caller owns visibility, so the video or avatar
			// swap is done only for live updates.
			if (!isAnim) {
				findViewById<ImageView>(MIdRes.meeting_ly_full_video_avatar)!!.isInvisible = true
				findViewById<VideoViewContainer>(MIdRes.meeting_ly_full_video_vvc)!!.isVisible =
						true
			}
		} else {
			// Switching to the avatar closes the engine view and the container, and clears the tag
			// so a later video render starts from a fresh surface.
			CallHelper.getInstance().getRtcEngine().closeView(null, model.uid, isOther)
			findViewById<VideoViewContainer>(MIdRes.meeting_ly_full_video_vvc)!!.run {
				close()
				this.tag = null
			}
			if (!isAnim) {
				findViewById<VideoViewContainer>(MIdRes.meeting_ly_full_video_vvc)!!.isInvisible =
						true
				findViewById<ImageView>(MIdRes.meeting_ly_full_video_avatar)!!.isVisible = true
			}
			ImageLoader.with(context).load(model.personAvatar).override(screenWidth)
					.placeholder(MResDrawable.meeting_rect_avatar, true)
					.into(findViewById<ImageView>(MIdRes.meeting_ly_full_video_avatar)!!)
		}
		
		findViewById<SmallMeetingVolumeView>(MIdRes.meeting_ly_full_video_smvv)!!.setData(
				model,
				true,
				volumeMap
		)
		// The call group is shown only while the model reports isCalling.
		findViewById<Group>(MIdRes.meeting_ly_full_video_call)!!.isGone = !model.isCalling
	}
	
	private fun setBgAlpha(alpha: Float) {
		parentView?.setBackgroundColor(alphaToColor(alpha))
	}
	
	/**
	 * The switch button and the call group are set separately from the control group, so all three
	 * share the same fade.
	 */
	private fun setBgAndControlAlpha(alpha: Float) {
		parentView?.setBackgroundColor(alphaToColor(alpha))
		findViewById<Group>(MIdRes.meeting_ly_full_video_g_control)!!.referencedIds.forEach {
			findViewById<View>(it)!!.alpha = alpha
		}
		
		findViewById<PressAlphaImageView>(MIdRes.meeting_ly_full_video_switch)!!.alpha = alpha
		findViewById<Group>(MIdRes.meeting_ly_full_video_call)!!.alpha = alpha
		
		setBgAlpha(alpha)
	}
	
	/**
	 * Builds an opaque-to-clear black from a 0..1 alpha. For example, 0.5 becomes 127, which is
	 * hex 7f, giving #7f000000; 0.02 becomes 5, padded to 05. Values outside 0..1 are clamped
	 * first.
	 */
	private fun alphaToColor(alpha: Float): Int {
		val alphaVal: Int = (alpha.coerceIn(0f, 1f) * 255).toInt()
		var alphaStr: String = alphaVal.toString(16).lowercase(Locale.getDefault())
		if (alphaStr.length < 2) alphaStr = "0" + alphaStr
		return Color.parseColor("#${alphaStr}000000")
	}
	
	/**
	 * Top offset of the square avatar inside the screen. With a 1080 by 2340 display the fallback
	 * is (2340 - 1080) / 2 = 630.
	 */
	private fun getAvatarY(): Int {
		if (cachedAvatarY == 0) {
			cachedAvatarY = (screenHeight - screenWidth) / 2
		}
		return cachedAvatarY
	}
	
	/*** 获取动画控件相当于原控件的位置 */
	private fun calcTargetParams(targetView: View, isSquare: Boolean): TargetViewParams {
		// Returns scale and translation that, with a top-left pivot, lay the animated child over
		// targetView. A 270 px wide target on a 1080 px screen gives scaleX 0.25 and translation
		// equal to its on-screen position. For the square avatar, height is compared with the
		// screen width, and the avatar's own top offset is removed from y so the move is relative
		// to where the avatar is laid out.
		val local = IntArray(2)
		targetView.getLocationOnScreen(local)
		
		val scaleX = targetView.width.toFloat() / screenWidth
		val scaleY = targetView.height.toFloat() / (if (isSquare) screenWidth else screenHeight)
		
		val x = local[0].toFloat()
		var y = local[1].toFloat()
		
		y -= if (isSquare) getAvatarY() else 0
		return TargetViewParams(0f, 0f, scaleX, scaleY, x, y)
	}
	
	/**
	 * Without a shown model the avatar is returned, which is also the child hideAll resets after
	 * showing an avatar.
	 */
	private fun getTargetAnimView(): View {
		return if (meetingUserStatusModel == null || !meetingUserStatusModel!!.isShowVideoView) {
			findViewById<ImageView>(MIdRes.meeting_ly_full_video_avatar)!!
		} else {
			findViewById<VideoViewContainer>(MIdRes.meeting_ly_full_video_vvc)!!
		}
	}
	
	/**
	 * isNeedAll true only restores geometry and an opaque background, for hiding; false also
	 * brings the controls back after a cancelled drag.
	 */
	private fun reset(isNeedAll: Boolean) {
		getTargetAnimView().run {
			this.translationX = 0f
			this.translationY = 0f
			this.scaleX = 1f
			this.scaleY = 1f
		}
		setBgAlpha(1f)
		if (!isNeedAll) {
			showControls()
		}
	}
	
	
	interface OnDragListener {
		
		fun onDragEnd(model: MeetingUserStatusModel)
		
		fun getDragTargetView(model: MeetingUserStatusModel): View
	}
	
	/*** 达到效果所需要的View参数 */
	data class TargetViewParams(
		val pivotX: Float,
		val pivotY: Float,
		val scaleX: Float,
		val scaleY: Float,
		val translationX: Float,
		val translationY: Float
	)
	
	companion object {
		
		private fun switchCamera(meetingViewModel: MeetingViewModel) {
			meetingViewModel.switchCamera()
		}
		
		private fun onParentClick(v: View) {
			// do nothing
		}
		
		
		/**
		 * Always returns false, so parentView still receives the events itself and its click
		 * listener can fire.
		 */
		@SuppressLint("ClickableViewAccessibility")
		private fun onDragTouch(
			downX: Ref.FloatRef,
			downY: Ref.FloatRef,
			view: FullVideoView,
			v: View,
			event: MotionEvent
		): Boolean {
			when (event.action) {
				
				MotionEvent.ACTION_DOWN -> {
					downX.element = event.rawX
					downY.element = event.rawY
				}
				MotionEvent.ACTION_MOVE -> {
					
					// Any movement dismisses the one-time drag hint and the controls; they return
					// through reset or are hidden with everything else.
					view.hideDragGroup()
					view.hideControls()
					
					val moveX = event.rawX - downX.element
					val moveY = event.rawY - downY.element
					// The smaller of the two shrink ratios wins. On a 1080 by 2340 screen, moving
					// 585 px down and 0 across gives min(0.75, 1) = 0.75, applied to both scale
					// and background alpha.
					val scale = min(
							(1 - moveY.absoluteValue / view.screenHeight),
							(1 - moveX.absoluteValue / view.screenWidth)
					)
					view.getTargetAnimView().run {
						// Scaling around the centre keeps the dragged picture under the finger;
						// releaseDrag moves the pivot back to the top-left.
						this.pivotX = (this.width / 2).toFloat()
						this.pivotY = (this.height / 2).toFloat()
						this.translationX = moveX
						this.translationY = moveY
						this.scaleX = scale
						this.scaleY = scale
					}
					
					view.setBgAlpha(scale)
				}
				MotionEvent.ACTION_UP -> {
					val moveX = event.rawX - downX.element
					val moveY = event.rawY - downY.element
					// Releasing needs more than a quarter of the height or a third of the width;
					// with integer division on a 1080 by 2340 screen that means over 585 px
					// vertically or 360 px horizontally.
					if (moveY.absoluteValue > view.screenHeight / 4 ||
							moveX.absoluteValue > view.screenWidth / 3) {
						view.releaseDrag()
					} else {
						view.reset(false)
					}
				}
				MotionEvent.ACTION_CANCEL -> {
					view.reset(false)
				}
			}
			// performClick is called on every release, drag or not, to keep accessibility click
			// handling consistent with the touch listener.
			if (event.action == MotionEvent.ACTION_UP) {
				v.performClick()
			}
			return false
		}
		
		private fun onVolumeChanged(view: FullVideoView, pair: Pair<String, Int>) {
			val model = view.meetingUserStatusModel ?: return
			// The render mode is applied only when the pair's uid is another participant's and
			// matches the user shown here; pair.second is the mode passed to the engine.
			if (CallHelper.getInstance().isOther(pair.first) && TextUtils.equals(
							model.uid,
							pair.first
					)
			) {
				CallHelper.getInstance().getRtcEngine().setRemoteVideoRenderMode(model.uid, pair.second!!)
			}
		}
		
		private fun playShowAnimation(
			meetingUserStatusModel: MeetingUserStatusModel,
			view: FullVideoView,
			animView: View,
			originalView: View
		) {
			if (!meetingUserStatusModel.isShowVideoView) {
				val imageView =
						view.findViewById<ImageView>(MIdRes.meeting_ly_full_video_avatar)!!
				// Records where the avatar was actually laid out, replacing the centred fallback
				// in getAvatarY.
				view.cachedAvatarY = imageView.y.toInt()
			}
			animView.isVisible = true
			val targetViewParams =
					view.calcTargetParams(originalView, !meetingUserStatusModel.isShowVideoView)
			animView.pivotX = targetViewParams.pivotX
			animView.pivotY = targetViewParams.pivotY
			animView.scaleX = targetViewParams.scaleX
			animView.scaleY = targetViewParams.scaleY
			animView.translationX = targetViewParams.translationX
			animView.translationY = targetViewParams.translationY
			animView.animate().scaleX(1f).scaleY(1f).translationX(0f).translationY(0f).setDuration(
					view.animDuration
			).setListener(
					object : AnimatorListenerAdapter() {
						override fun onAnimationEnd(animation: Animator) {
							super.onAnimationEnd(animation)
							
							view.showControls()
							// The drag hint is shown once, on the first entrance, and the guide
							// flag is set so later entrances skip it.
							if (!MeetingGuideStatus.isGuide2Shown()) {
								// 拖一拖屏幕
								view.findViewById<Group>(MIdRes.meeting_ly_full_video_drag)!!.visibility =
										View.VISIBLE
								MeetingGuideStatus.markGuide2Shown()
							}
						}
					}
			).start()
			// Fades background and controls from 0 to 1 alongside the move.
			ValueAnimator.ofFloat(0f, 1f).apply {
				addUpdateListener { view.setBgAndControlAlpha(it.animatedValue as Float) }
			}.start()
		}
		
		private fun onVolumeMapChanged(view: FullVideoView, it: VolumeMap) {
			view.volumeMap = it
			view.meetingUserStatusModel?.let {
				view.findViewById<SmallMeetingVolumeView>(MIdRes.meeting_ly_full_video_smvv)!!.setData(
						it,
						true,
						view.volumeMap
				)
			}
		}
		
		private fun onUserStatusChanged(view: FullVideoView, model: MeetingUserStatusModel) {
			if (view.meetingUserStatusModel == null) return
			
			// Only a status equal to the shown model is applied; it is stored and redrawn, or,
			// when isConMike is false, the full-screen view is closed.
			if (view.meetingUserStatusModel == model) {
				if (model.isConMike) {
					view.meetingUserStatusModel = model
					view.updateVideoOrAvatar(model, false)
				} else {
					view.hideAll()
				}
			}
		}
		
	}
	
	private fun hideControls() {
		findViewById<Group>(MIdRes.meeting_ly_full_video_g_control)!!.isGone = true
		findViewById<Group>(MIdRes.meeting_ly_full_video_call)!!.isGone = true
		findViewById<PressAlphaImageView>(MIdRes.meeting_ly_full_video_switch)!!.isInvisible = true
	}
	
	private fun showControls() {
		findViewById<Group>(MIdRes.meeting_ly_full_video_g_control)!!.isGone = false
		updateCallGroup()
		updateSwitchCameraView()
	}
	
	private fun updateCallGroup() {
		if (meetingUserStatusModel != null && meetingUserStatusModel!!.isCalling) {
			findViewById<Group>(MIdRes.meeting_ly_full_video_call)!!.isGone = false
		} else {
			findViewById<Group>(MIdRes.meeting_ly_full_video_call)!!.isGone = true
		}
	}
	
	private fun hideDragGroup() {
		if (findViewById<Group>(MIdRes.meeting_ly_full_video_drag)!!.isVisible) {
			findViewById<Group>(MIdRes.meeting_ly_full_video_drag)!!.isGone = true
		}
	}
	
	private fun updateSwitchCameraView() {
		meetingUserStatusModel?.let {
			Logger.d(tag, "updateSwitchCameraView : apply")
			// The switch button keeps its space but is hidden unless the shown model has both isMe
			// and isHadVideo.
			findViewById<PressAlphaImageView>(MIdRes.meeting_ly_full_video_switch)!!.isInvisible =
					!(it.isMe && it.isHadVideo)
		} ?: run {
			Logger.d(tag, "updateSwitchCameraView : null")
			findViewById<PressAlphaImageView>(MIdRes.meeting_ly_full_video_switch)!!.isInvisible =
					true
		}
	}
	
	/**
	 * Without a model or a target view from the listener, the view hides at once with no return
	 * animation.
	 */
	private fun releaseDrag() {
		val model = meetingUserStatusModel ?: return hideAll()
		val targetView = onDragListener?.getDragTargetView(model) ?: return hideAll()
		
		val targetParams = calcTargetParams(targetView, !model.isShowVideoView)
		
		Logger.d("upReadyToRelease", "$targetParams ")
		// 释放时，让视频view运行到原来的位置
		getTargetAnimView().run {
			pivotX = targetParams.pivotX
			pivotY = targetParams.pivotY
		}
		
		// Shrinks into the target over 200 ms, then hideAll resets the transform and reports
		// onDragEnd.
		getTargetAnimView().animate().translationX(targetParams.translationX)
				.translationY(targetParams.translationY).scaleX(targetParams.scaleX)
				.scaleY(targetParams.scaleY).setDuration(200).setListener(
						object : AnimatorListenerAdapter() {
							override fun onAnimationEnd(animation: Animator) {
								super.onAnimationEnd(animation)
								hideAll()
							}
							
						}
				).start()
	}
	
}
