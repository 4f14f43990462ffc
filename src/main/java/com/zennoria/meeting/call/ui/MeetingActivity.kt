/*
 * Hosts a running meeting screen and switches it between a phone-calling phase and a full meeting
 * phase. onCreate chooses the phase: if the intent has a "Calling" extra, it shows the calling
 * fragment and waits for PhoneCallingViewModel to deliver a MeetingCtoModel; otherwise it builds
 * the model from the intent or from CallHelper. Both paths end in setupMeeting, which must run
 * only after meetingViewModel is assigned, since most code here dereferences it with !!. From then
 * on, LiveData on meetingViewModel.meetingPanel drives the UI: dialogs, fragment swaps, the retry
 * overlay and finishing the activity. Lifecycle callbacks forward to CallHelper, the permission
 * helper and the view model.
 */
package com.zennoria.meeting.call.ui

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.flyco.roundview.RoundTextView
import com.melvenix.android.ui.MelveNixFragmentActivity
import com.melvenix.android.ui.StatusBarUtils
import com.melvenix.android.util.LoadingDialogHelper
import com.melvenix.android.util.ResourceUtils
import com.dornemex.xuntong.lightapp.runtime.sa.model.KeyboardHelper
import com.galvonex.livedata.ThreadMutableLiveData
import com.galvonex.log.Logger
import com.galvonex.meeting.common.permission.PermissionHelper
import com.galvonex.meeting.common.permission.PermissionResultListener
import com.galvonex.meeting.common.session.ToastHelper
import com.galvonex.ui.dialog.MeetingDialogFragment
import com.galvonex.utils.CutoutWindowHelper
import com.galvonex.utils.ViewClickBinder
import com.zennoria.meeting.call.MeetingResources
import com.zennoria.meeting.call.floatball.FloatBallManager
import com.zennoria.meeting.call.helper.CallHelper
import com.zennoria.meeting.call.request.MeetingCtoModel
import com.zennoria.meeting.call.ui.apply.ApplyListController
import com.zennoria.meeting.call.ui.attendee.action.AttendeeActionHelper
import com.zennoria.meeting.call.ui.attendee.action.AttendeeActionViewModel
import com.zennoria.meeting.call.ui.camerastatus.DialogParams
import com.zennoria.meeting.call.ui.camerastatus.SharePreviewItem
import com.zennoria.meeting.call.ui.main.audio.AudioNormalFragment
import com.zennoria.meeting.call.ui.main.live.LivePortraitContainerFragment
import com.zennoria.meeting.call.ui.main.phone.PhoneCallingViewModel
import com.zennoria.meeting.call.ui.main.phone.PhoneNormalFragment
import com.zennoria.meeting.call.ui.main.video.VideoNormalFragment
import com.zennoria.meeting.call.ui.share.file.ShareFileFragment
import com.zennoria.meeting.call.ui.share.screen.ShareScreenFragment
import com.zennoria.meeting.call.ui.social.SocialLiveDataObserver
import com.zennoria.meeting.call.ui.social.SocialViewModelAdapter
import com.zennoria.meeting.call.ui.transfer.TransferHostActivity
import com.zennoria.meeting.call.unify.CallMeetingCallingImpl

/**
 * Both interface methods forward to meetingViewModel with !!, so attendee and social code may only
 * call them once a model exists, after restoreModel or the calling model has arrived.
 */
class MeetingActivity : MelveNixFragmentActivity(),
    AttendeeActionViewModel.ViewModelProvider2,
    SocialViewModelAdapter.AdapterFactory {

    /**
     * Null until restoreModel succeeds or the calling phase delivers a model; lambdas that can
     * fire before then, such as the permission and back handlers, use safe calls.
     */
    private var meetingViewModel: MeetingViewModel? = null
    private val tag = MeetingActivity::class.java.simpleName
    /**
     * Created eagerly but only initialised in initView when the model contains apply business;
     * configuration changes reach it either way.
     */
    private val applyController = ApplyListController()
    /**
     * Created lazily because PermissionHelper needs this activity; granting starts the meeting
     * and denying closes it, so the meeting never runs without the requested permissions.
     */
    private val permissionRequest: PermissionHelper by lazy {
        PermissionHelper(this).apply {
            setListener(object : PermissionResultListener {
                override fun onGranted() {
                    meetingViewModel?.start()
                }

                override fun onDenied() {
                    meetingViewModel?.close()
                }
            })
        }
    }
    /**
     * The margin is fixed on first use. If the first toast comes during the calling phase,
     * meetingViewModel is null, so null == false gives false and the phone margin is chosen.
     */
    private val meetingToastHelper: ToastHelper by lazy {
        val isAudioOrVideoMeeting =
            meetingViewModel?.meetingModel?.isPhoneMeeting() == false
        ToastHelper(
            this,
            if (isAudioOrVideoMeeting) MeetingResources.DimenRes.meeting_toast_margin_bottom
            else MeetingResources.DimenRes.meeting_toast_margin_bottom_phone
        )
    }

    companion object {
        private val TAG = MeetingActivity::class.java.simpleName

        @JvmStatic
        fun createCallingIntent(context: Context?, impl: CallMeetingCallingImpl?): Intent {
            val intent = Intent(context, MeetingActivity::class.java)
            intent.putExtra("Create", false)
            intent.putExtra("Resume", false)
            intent.putExtra("Calling", impl)
            return intent
        }

        @JvmStatic
        fun startMeeting(context: Context, isCreate: Boolean, model: MeetingCtoModel?) {
            val intent = Intent(context, MeetingActivity::class.java)
            intent.putExtra("Model", model)
            intent.putExtra("Create", isCreate)
            intent.putExtra("Resume", false)
            // Starting an activity from a non-Activity context (for example an application
            // context) requires FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        @JvmStatic
        fun startResumeMeeting(context: Context) {
            context.startActivity(buildResumeIntent(context))
        }

        @JvmStatic
        fun buildResumeIntent(context: Context?): Intent {
            val intent = Intent(context, MeetingActivity::class.java)
            intent.putExtra("Create", false)
            intent.putExtra("Resume", true)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(MeetingResources.LayoutRes.meeting_act_main)

        // The transparent, full-screen status bar with dark icons is applied only on API 23 and
        // above; older devices keep the theme's bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            with(this) {
                StatusBarUtils.setFullScreenBar(this)
                StatusBarUtils.setStatusBarColorWithLight(
                    this,
                    android.R.color.transparent,
                    false
                )
            }
        }
        // The floating ball is hidden while this screen shows the meeting itself; onBackPressed
        // hands the meeting back to it through joinMeeting.
        FloatBallManager.getInstance().dismiss()

        // The "Calling" extra alone selects the phone-calling phase; every other intent goes
        // through restoreModel.
        if (intent.hasExtra("Calling")) {
            initPhoneCalling()
        } else {
            initFromIntent()
        }
    }

    private fun initPhoneCalling() {
        // Navigation bar colour for the calling screen; setupMeeting sets it again once the real
        // meeting type is known.
        window.navigationBarColor = ContextCompat.getColor(this, MeetingResources.ColorRes.fcu3_70)
        val impl = intent.getSerializableExtra("Calling") as CallMeetingCallingImpl
        Logger.d(TAG, "onCreate: callMeetingCalling")
        // The calling view model is obtained through its factory with this activity, then given
        // the serialized calling object before any LiveData is observed.
        val viewModel = PhoneCallingViewModel.FACTORY.obtain(this)
        viewModel.setMeetingCalling(impl)
        // During the calling phase, the only reactions are finishing, showing toasts, and waiting
        // for the model.
        viewModel.finishLiveData.observe(this) { finish() }
        viewModel.toastLiveData.observe(this) { message -> meetingToastHelper.show(message) }
        viewModel.ctoModelLiveData
            .observe(this) { model ->
                viewModel.finishLiveData.removeObservers(this)
                viewModel.toastLiveData.removeObservers(this)
                viewModel.ctoModelLiveData.removeObservers(this)
                // Built with isCreate and isResume both false, the same flags a fresh non-resume
                // join gets from the intent path.
                meetingViewModel = MeetingViewModel.create(this, false, false, model)
                // true keeps setupMeeting from replacing the PhoneNormalFragment that is already
                // on screen.
                setupMeeting(true)
                // Set only after setupMeeting has registered the meeting observers and requested
                // permissions, so anything reacting to answeredLiveData finds the meeting already set
                // up.
                viewModel.answeredLiveData.value = true
            }
        // The calling screen is shown at once in portrait, before ctoModelLiveData delivers a
        // model, which is why meetingViewModel is still null until then.
        this.replaceFragment(PhoneNormalFragment.FACTORY.createForCalling(true), true)
    }

    /**
     * With no model available, the activity finishes right away, and none of the views or
     * observers are set up.
     */
    private fun initFromIntent() {
        if (restoreModel()) {
            setupMeeting(false)
        } else {
            finish()
        }
    }

    /**
     * The first matching check wins: audio is tested before live and phone, and video is the
     * fallback. Every branch dereferences meetingViewModel, so it is only called from the
     * dialogType observer after setup.
     */
    private fun createMainFragment(): Fragment {
        return when {
            meetingViewModel!!.isAudioMeeting() -> AudioNormalFragment.newInstance()
            meetingViewModel!!.meetingModel.isLiveMeeting() -> LivePortraitContainerFragment.newInstance()
            meetingViewModel!!.meetingModel.isPhoneMeeting() -> PhoneNormalFragment.FACTORY.create()
            else -> VideoNormalFragment.createFragment()
        }
    }

    /**
     * Returns true only after meetingViewModel has been assigned; callers go on to setupMeeting
     * only in that case.
     */
    private fun restoreModel(): Boolean {
        // 是否恢复进行中的会议
        val isResume: Boolean = intent.getBooleanExtra("Resume", true)
        // A missing "Resume" extra defaults to true, so an intent with no extras resumes whatever
        // meeting CallHelper holds.
        val model: MeetingCtoModel? = if (isResume) {
            CallHelper.getInstance().getMeetingModel()
        } else {
            intent.getSerializableExtra("Model") as MeetingCtoModel?
        }

        // Clears CallHelper's state when there is nothing to show, so a later resume does not find
        // a stale engine.
        if (model == null) {
            CallHelper.getInstance().destroy()
            return false
        }

        // "Create" defaults to false, treating an unmarked intent as joining rather than creating.
        val isCreate = intent.getBooleanExtra("Create", false)
        meetingViewModel = MeetingViewModel.create(this, isCreate, isResume, model)
        return true
    }

    /**
     * The outcome goes to permissionRequest's listener: a grant starts the meeting and a denial
     * closes it. Example: a model with isContainVideo true asks for RECORD_AUDIO and CAMERA, while
     * any other model asks only for RECORD_AUDIO.
     */
    private fun requestPermissions() {
        lateinit var permissionTip: String
        lateinit var permissions: Array<String>

        if (meetingViewModel!!.meetingModel.isContainVideo) {
            permissionTip = ResourceUtils.format(
                MeetingResources.MeetingStrings.meeting_format_permission_tip_video,
                meetingViewModel!!.meetingModel.meetingName
            )
            permissions = arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        } else {
            permissionTip = ResourceUtils.format(
                MeetingResources.MeetingStrings.meeting_format_permission_tip_audio,
                meetingViewModel!!.meetingModel.meetingName
            )
            permissions = arrayOf(Manifest.permission.RECORD_AUDIO)
        }

        // The tip is set before the request, so any rationale the helper shows already names the
        // meeting.
        permissionRequest.setMessage(permissionTip)
        permissionRequest.requestPermissions(*permissions)
    }

    private fun initView() {
        // Swallow clicks on the calling overlay so they don't reach the views below
        ViewClickBinder.bind(findViewById<FrameLayout>(MeetingResources.IdRes.meeting_act_main_ly_calling)!!) { }
        // exit runs before finish so the meeting is left, not merely hidden as with the back
        // button.
        ViewClickBinder.bind(findViewById<RoundTextView>(MeetingResources.IdRes.meeting_act_main_calling_exit)!!) {
            meetingViewModel!!.exit()
            finish()
        }
        ViewClickBinder.bind(findViewById<RoundTextView>(MeetingResources.IdRes.meeting_act_main_calling_rejoin)!!) {
            // Rejoin only resets the call state; the overlay itself is hidden later when
            // retryCount reports 0.
            meetingViewModel!!.resetCallState()
        }

        // The ViewStub is inflated only for models with apply business; other meetings never
        // inflate it.
        if (meetingViewModel!!.meetingModel.containApplyBiz()) {
            applyController.init(
                this,
                findViewById<ViewStub>(MeetingResources.IdRes.meeting_act_main_vs_apply)!!,
                this,
                meetingViewModel
            )
        }

        // Only live meetings track the keyboard; its height is reported while shown and 0 once
        // hidden.
        if (meetingViewModel!!.meetingModel.isLiveMeeting()) {
            // Watches the root content view, and the listener forwards heights to the view model
            // through notifyResult.
            KeyboardHelper.getInstance().observeKeyboard(findViewById<View>(android.R.id.content)!!, object :
                KeyboardHelper.KeyboardListener {
                override fun onKeyboardShown(keyboardHeight: Int) {
                    meetingViewModel!!.notifyResult(keyboardHeight)
                }

                override fun onKeyboardHidden() {
                    meetingViewModel!!.notifyResult(0)
                }

                // Layout changes that neither show nor hide the keyboard are ignored.
                override fun onLayoutUnchanged() {

                }
            }, true)
        }
    }

    /**
     * The order matters: views and observers exist before requestPermissions, so a grant that
     * starts the meeting right away finds every LiveData already observed.
     */
    private fun setupMeeting(isCallingMeeting: Boolean) {
        initView()

        observeViewModel()

        requestPermissions()

        // The screen stays on for the whole life of the activity, since the flag is never cleared
        // here.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // The navigation bar colour follows the same order of checks as createMainFragment: audio,
        // live, phone, then video.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.navigationBarColor = ContextCompat.getColor(
                this, when {
                    meetingViewModel!!.isAudioMeeting() -> MeetingResources.ColorRes.meeting_audio_bottom_navigation
                    meetingViewModel!!.meetingModel.isLiveMeeting() -> MeetingResources.ColorRes.meeting_live_bottom_navigation
                    meetingViewModel!!.meetingModel.isPhoneMeeting() -> MeetingResources.ColorRes.fcu3_70
                    else -> MeetingResources.ColorRes.meeting_video_bottom_navigation
                }
            )
        }

        // Phone meetings from the intent path need their fragment placed here, because
        // observeViewModel returns before the dialogType observer that places fragments for the
        // other meeting types.
        if (!isCallingMeeting && meetingViewModel!!.meetingModel.isPhoneMeeting()) {
            this.replaceFragment(PhoneNormalFragment.FACTORY.create(), true)
        }
    }

    /**
     * Orientation and window flags change only when the requested orientation actually differs, so
     * repeated swaps in the same orientation do not re-apply the fullscreen or cutout settings.
     */
    private fun replaceFragment(fragment: Fragment, isPortrait: Boolean) {
        Logger.d(TAG, "replaceFragment: ${fragment.javaClass.name}")
        if (isPortrait) {
            if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                // Portrait clears fullscreen so the status bar shows again; landscape sets
                // fullscreen and applies the default cutout mode.
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }
        } else {
            if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                CutoutWindowHelper(this).applyCutoutModeDefault()
            }
        }

        // Every main fragment uses the same container and tag "MAIN_FRAGMENT_TAG", which the
        // dialogType observer looks up. commitAllowingStateLoss lets swaps triggered by LiveData
        // go through even after state has been saved.
        supportFragmentManager
            .beginTransaction()
            .replace(MeetingResources.IdRes.meeting_act_main_fra, fragment, "MAIN_FRAGMENT_TAG")
            .commitAllowingStateLoss()
    }

    /**
     * Observers that every meeting type gets come first; the early return for phone meetings skips
     * the rest.
     */
    private fun observeViewModel() {
        // Any emission finishes the activity, whatever its value.
        meetingViewModel!!.meetingPanel.filteredFlag.observe(
            this,
            Observer { finish() })

        // Back is disabled, so the dialog can only be closed by its button, which exits the
        // meeting and finishes.
        meetingViewModel!!.meetingPanel.filteredName.observe(
            this
        ) { name ->
            MeetingDialogFragment.Builder()
                .setTitle(name)
                .setProcessType(MeetingDialogFragment.ProcessType.SINGLE)
                .setSure(MeetingResources.MeetingStrings.meeting_dialog_i_known)
                .setOnSureClickListener { dialog ->
                    meetingViewModel!!.exit()
                    finish()
                }
                .setDisableBack(true)
                .create()
                .show(supportFragmentManager, MeetingDialogFragment.TAG)
        }

        // Each raw value is shown as a toast through meetingToastHelper.
        meetingViewModel?.meetingPanel?.meetingId?.observeRawValue(this) { text -> meetingToastHelper.show(text) }

        // true shows a loading dialog and false dismisses it, both through the shared
        // LoadingDialogHelper.
        meetingViewModel?.meetingPanel?.cameraEnabled?.observeValue(this) { show ->
            Logger.d(tag, "delayLoadingLiveData : $show ")
            if (show) {
                LoadingDialogHelper.getInstance().showLoading(this, null, true, false, 1500L)
            } else {
                LoadingDialogHelper.getInstance().dismissLoading()
            }
        }

        // Phone meetings get only the observers above: no status dialogs, fragment swaps, host
        // actions, retry overlay, or social and attendee bindings.
        if (meetingViewModel!!.meetingModel.isPhoneMeeting()) {
            return
        }

        // A null msg becomes an empty tip, and a null positiveText falls back to the default
        // confirm string. The button exits and finishes only when isCancelable is true; otherwise
        // it just closes the dialog.
        meetingViewModel!!.meetingPanel.statusFilter.observe(
            this,
            Observer { dialogParams: DialogParams ->
                MeetingDialogFragment.Builder()
                    .setTitle(dialogParams.title)
                    .setTip(dialogParams.msg ?: "")
                    .setProcessType(MeetingDialogFragment.ProcessType.SINGLE)
                    .setSure(dialogParams.positiveText ?: ResourceUtils.getString(MeetingResources.MeetingStrings.meeting_dialog_i_known))
                    .setOnSureClickListener { dialog ->
                        if (dialogParams.isCancelable) {
                            meetingViewModel!!.exit()
                            finish()
                        }
                    }
                    .setDisableBack(dialogParams.isOutsideCancelable)
                    .create()
                    .show(supportFragmentManager, MeetingDialogFragment.TAG)
            })

        // For live meetings in portrait, the container fragment is reused if it is already tagged
        // as main. Otherwise an empty item restores the main fragment, a file or screen item shows
        // its share fragment, and anything else leaves the screen unchanged.
        meetingViewModel!!.meetingPanel.dialogType.observe(this) { showTypeBean: SharePreviewItem ->
            if (meetingViewModel!!.meetingModel.isLiveMeeting() && showTypeBean.isPortrait) {
                if (supportFragmentManager.findFragmentByTag("MAIN_FRAGMENT_TAG") is LivePortraitContainerFragment) {
                    return@observe
                }
                replaceFragment(LivePortraitContainerFragment.newInstance(), true)
                return@observe
            }
            val fragment: Fragment = if (showTypeBean.isEmpty) {
                createMainFragment()
            } else if (showTypeBean.isFile) {
                ShareFileFragment.newInstance(
                    showTypeBean.fileModel,
                    showTypeBean.index,
                    showTypeBean.isPortrait
                )
            } else if (showTypeBean.hasScreen()) {
                ShareScreenFragment.newInstance(showTypeBean.screenModel, showTypeBean.isPortrait)
            } else {
                return@observe
            }
            replaceFragment(fragment, showTypeBean.isPortrait)
        }

        // Each value from 1 to 8 opens one dialog; any other value does nothing.
        meetingViewModel!!.meetingPanel.hostOutAction.observe(this, object : ThreadMutableLiveData.EntityObserver<Int>() {
            override fun onNonNullChanged(entity: Int) {
                when (entity) {
                    1 -> HostOutDialogFragment.newInstance().show(
                        supportFragmentManager,
                        "HostOutDialogFragment"
                    )
                    // Values 2 and 3 use the tag "DIALOG_CONNECTED_TAG", so a change in
                    // chatEnabled can dismiss them. The text names the audio or live device string
                    // depending on the meeting type.
                    2 -> MeetingDialogFragment.Builder()
                        .setTitle(MeetingResources.MeetingStrings.meeting_dialog_agree_overtime_title)
                        .setTip(
                            ResourceUtils.format(
                                MeetingResources.MeetingStrings.meeting_dialog_agree_overtime_msg,
                                if (meetingViewModel!!.isAudioMeeting()) {
                                    MeetingResources.MeetingStrings.meeting_dialog_open_device_for_audio
                                } else {
                                    MeetingResources.MeetingStrings.meeting_dialog_open_device_for_live
                                }
                            )
                        )
                        .setLeft(MeetingResources.MeetingStrings.meeting_dialog_invite_left)
                        .setRight(MeetingResources.MeetingStrings.meeting_dialog_open_mike)
                        .setOnRightClickListener { dialog ->
                            meetingViewModel!!.openDevice()
                        }.create()
                        .show(supportFragmentManager, "DIALOG_CONNECTED_TAG")
                    3 -> MeetingDialogFragment.Builder()
                        .setTitle(MeetingResources.MeetingStrings.meeting_dialog_invite_title)
                        .setTip(
                            ResourceUtils.format(
                                MeetingResources.MeetingStrings.meeting_dialog_invite_msg,
                                if (meetingViewModel!!.isAudioMeeting()) {
                                    MeetingResources.MeetingStrings.meeting_dialog_open_device_for_audio
                                } else {
                                    MeetingResources.MeetingStrings.meeting_dialog_open_device_for_live
                                }
                            )
                        )
                        .setLeft(MeetingResources.MeetingStrings.meeting_dialog_invite_left)
                        .setRight(MeetingResources.MeetingStrings.meeting_dialog_open_mike)
                        .setOnRightClickListener { dialog ->
                            meetingViewModel!!.openDevice()
                        }
                        .create()
                        .show(supportFragmentManager, "DIALOG_CONNECTED_TAG")
                    // The confirm action exits and finishes; value 7 builds the same dialog but
                    // calls exit through a safe call.
                    4 -> MeetingDialogFragment.Builder()
                        .setTitle(MeetingResources.MeetingStrings.meeting_dialog_destroy_msg)
                        .setOnRightClickListener { dialog ->
                            meetingViewModel!!.exit()
                            finish()
                        }.create()
                        .show(supportFragmentManager, MeetingDialogFragment.TAG)
                    // Retrying calls requestRelateGroup on the social adapter from create(),
                    // passing this activity.
                    5 -> MeetingDialogFragment.Builder()
                        .setTitle(MeetingResources.MeetingStrings.meeting_dialog_auto_relate_error_title)
                        .setTip(MeetingResources.MeetingStrings.meeting_dialog_auto_relate_error_msg)
                        .setLeft(MeetingResources.MeetingStrings.meeting_dialog_auto_relate_error_left)
                        .setRight(MeetingResources.MeetingStrings.meeting_dialog_auto_relate_error_right)
                        .setOnRightClickListener { dialog ->
                            meetingViewModel!!.create()
                                .requestRelateGroup(this@MeetingActivity)
                        }
                        .create()
                        .show(supportFragmentManager, MeetingDialogFragment.TAG)
                    // The title includes the meeting name; confirming exits the meeting and
                    // finishes.
                    6 -> MeetingDialogFragment.Builder()
                        .setTitle(
                            ResourceUtils.format(
                                MeetingResources.MeetingStrings.meeting_dialog_leave_msg,
                                meetingViewModel!!.meetingModel.meetingName
                            )
                        )
                        .setOnRightClickListener { dialog ->
                            meetingViewModel!!.exit()
                            finish()
                        }
                        .create()
                        .show(supportFragmentManager, MeetingDialogFragment.TAG)
                    7 -> MeetingDialogFragment.Builder()
                        .setTitle(MeetingResources.MeetingStrings.meeting_dialog_destroy_msg)
                        .setOnRightClickListener { dialog ->
                            meetingViewModel?.exit()
                            finish()
                        }.create()
                        .show(supportFragmentManager, MeetingDialogFragment.TAG)
                    // Confirming opens TransferHostActivity with true and leaves this activity
                    // running.
                    8 -> MeetingDialogFragment.Builder()
                        .setTitle(MeetingResources.MeetingStrings.meeting_dialog_quit_title)
                        .setTip(MeetingResources.MeetingStrings.meeting_dialog_quit_msg)
                        .setRight(MeetingResources.MeetingStrings.meeting_dialog_quit_ok)
                        .setOnRightClickListener { dialog ->
                            TransferHostActivity.start(this@MeetingActivity, true)
                        }.create()
                        .show(supportFragmentManager, MeetingDialogFragment.TAG)
                }
            }
        })

        // 0 hides the calling overlay. 1 shows it with the rejoin button dimmed to 0.5 alpha and
        // disabled. 2 shows it with rejoin fully opaque and enabled. Other values leave it as it
        // is.
        meetingViewModel!!.meetingPanel.retryCount.observe(this, object : ThreadMutableLiveData.EntityObserver<Int>() {
            override fun onNonNullChanged(entity: Int) {
                when (entity) {
                    0 -> {
                        findViewById<FrameLayout>(MeetingResources.IdRes.meeting_act_main_ly_calling)!!.visibility =
                            View.GONE
                    }
                    1 -> {
                        findViewById<FrameLayout>(MeetingResources.IdRes.meeting_act_main_ly_calling)!!.visibility =
                            View.VISIBLE
                        findViewById<RoundTextView>(MeetingResources.IdRes.meeting_act_main_calling_rejoin)!!.alpha =
                            0.5f
                        findViewById<RoundTextView>(MeetingResources.IdRes.meeting_act_main_calling_rejoin)!!.isEnabled =
                            false
                    }
                    2 -> {
                        findViewById<FrameLayout>(MeetingResources.IdRes.meeting_act_main_ly_calling)!!.visibility =
                            View.VISIBLE
                        findViewById<RoundTextView>(MeetingResources.IdRes.meeting_act_main_calling_rejoin)!!.alpha =
                            1f
                        findViewById<RoundTextView>(MeetingResources.IdRes.meeting_act_main_calling_rejoin)!!.isEnabled =
                            true
                    }
                }
            }
        })

        // Any non-null change dismisses a dialog tagged "DIALOG_CONNECTED_TAG", which only
        // hostOutAction values 2 and 3 show.
        meetingViewModel!!.meetingPanel.chatEnabled.observe(this, object : ThreadMutableLiveData.EntityObserver<Boolean>() {
            override fun onNonNullChanged(entity: Boolean) {
                val dialogFragment =
                    supportFragmentManager.findFragmentByTag("DIALOG_CONNECTED_TAG")
                if (dialogFragment is MeetingDialogFragment) {
                    dialogFragment.dismissAllowingStateLoss()
                }
            }
        })

        // Social and attendee observers are bound last and use the same adapter and view model
        // this activity exposes through create() and getViewModel().
        SocialLiveDataObserver.observeViewModel(this, meetingViewModel!!.create())
        AttendeeActionHelper.bindViewModel(this, meetingViewModel!!.getViewModel())

    }

    override fun getViewModel(): AttendeeActionViewModel = meetingViewModel!!.getViewModel()

    override fun create(): SocialViewModelAdapter = meetingViewModel!!.create()

    /**
     * Results go to the view model only if it exists, so results that arrive during the calling
     * phase are dropped.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        meetingViewModel?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * super is not called: back hands the meeting to the floating ball through the view model
     * (joinMeeting) instead of closing it; with no view model, back does nothing.
     */
    override fun onBackPressed() {
        meetingViewModel?.joinMeeting(this)
    }

    /**
     * The activity handles configuration changes itself here; the view model and the apply list
     * both receive the new configuration.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Logger.d(TAG, "onConfigurationChanged: ")
        meetingViewModel?.onConfigurationChanged(newConfig)
        applyController.onConfigurationChanged(newConfig)
    }

    override fun onPause() {
        super.onPause()
        // The engine is paused on every pause and resumed in onResume, so each background trip
        // pauses the call and each return resumes it.
        CallHelper.getInstance().pauseEngine()
    }

    override fun onResume() {
        super.onResume()
        // The first onResume creates the lazy permission helper; its listener uses safe calls, so
        // this also works during the calling phase.
        permissionRequest.onResume()
        CallHelper.getInstance().resumeMeeting()
    }

}
