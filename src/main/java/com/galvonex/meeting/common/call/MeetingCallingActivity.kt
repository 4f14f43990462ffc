/*
 * Shows an incoming meeting call full screen and lets the user accept or reject it. The
 * IMeetingCalling passed in the intent fills the screen and is handed to MeetingCallingViewModel.
 * Accept and reject go to the ViewModel, which reports back through finishLiveData to close the
 * screen and through toastLiveData to show messages via ToastHelper. The finish observer uses
 * observeForever, so onDestroy removes it by hand; onDestroy also clears the pending room id on
 * MeetingCreatorFactory.
 */
package com.galvonex.meeting.common.call

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.ViewStub
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer

import com.melvenix.android.ui.MelveNixFragmentActivity
import com.melvenix.android.ui.StatusBarUtils
import com.galvonex.meeting.common.R
import com.galvonex.meeting.common.session.MeetingCreatorFactory
import com.galvonex.meeting.common.session.ToastHelper
import com.galvonex.meeting.common.widget.PhoneIconView
import com.galvonex.utils.ImageLoader
import com.galvonex.utils.ViewClickBinder

import java.io.Serializable

/**
 * Activity for call
 */
class MeetingCallingActivity : MelveNixFragmentActivity() {

    companion object {

        @JvmStatic
        fun createIntent(context: Context?, calling: IMeetingCalling?): Intent {
            val intent = Intent(context, MeetingCallingActivity::class.java)
            // The call object is cast to Serializable, so an IMeetingCalling that is not
            // Serializable throws here. A null call is stored as null, and onCreate then finishes.
            intent.putExtra("MEETING_CALLING", calling as Serializable?)
            // Required to start an activity from a context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            return intent
        }
    }

    private val callingViewModel by lazy {
        MeetingCallingViewModel.get(this)
    }

    private var callingInfo: IMeetingCalling? = null
    private val toastHelper by lazy {
        ToastHelper(
            this,
            R.dimen.meeting_common_toast_margin_bottom_phone
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.meeting_act_calling_new)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtils.setFullScreenBar(this)
            StatusBarUtils.setStatusBarColorWithLight(this,
                android.R.color.transparent, false)
        }
        // The stub gets its layout before inflate. The call views looked up later by id come from
        // this layout.
        findViewById<ViewStub>(R.id.meeting_fra_phone_vs)!!.setLayoutResource(R.layout.meeting_vs_calling)
        findViewById<ViewStub>(R.id.meeting_fra_phone_vs)!!.inflate()

        val data = intent.getSerializableExtra("MEETING_CALLING")
        // Without call data there is nothing to show, so the screen closes before any observer is
        // attached and callingInfo stays null.
        if (data == null) {
            finish()
            return
        }
        this.callingInfo = data as IMeetingCalling
        callingViewModel.setMeetingCalling(data)

        bindCallingInfo()
        observeViewModel()
        bindClickListeners()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (callingInfo != null) {
            // Removed by hand because observeForever is not tied to the lifecycle. It is skipped
            // when onCreate exited early, since the observer was never added then.
            callingViewModel.finishLiveData.removeObserver(callingObserver)
        }
        MeetingCreatorFactory.getInstance().clearPendingRoomId()
    }

    /**
     * Back does nothing, so the screen is left only when the ViewModel signals the end through
     * finishLiveData.
     */
    override fun onBackPressed() {
    }

    private fun onRefuseClicked() {
        callingViewModel.reject(this)
    }

    private fun onAcceptClicked() {
        callingViewModel.join(this)
    }

    /**
     * Any emitted value, true or false, closes the screen; the value itself is ignored.
     */
    private val callingObserver = Observer<Boolean> {
        onCallEnded(it)
    }

    private fun onCallEnded(info: Boolean?) {
        finish()
    }

    private fun onToastMessage(msg: String) {
        toastHelper.show(msg)
    }

    private fun bindClickListeners() {
        ViewClickBinder.bindThrottledClick(findViewById<PhoneIconView>(R.id.meeting_vs_calling_refuse)!!) {
            onRefuseClicked()
        }
        ViewClickBinder.bindThrottledClick(findViewById<PhoneIconView>(R.id.meeting_vs_calling_accept)!!) {
            onAcceptClicked()
        }
    }

    private fun observeViewModel() {
        // observeForever keeps receiving while the activity is stopped, so a call that ends in the
        // background still finishes this screen.
        callingViewModel.finishLiveData.observeForever(callingObserver)
        callingViewModel.toastLiveData.observeValue(this, ::onToastMessage)
    }

    private fun bindCallingInfo() {
        callingInfo?.apply {
            ImageLoader.fromActivity(this@MeetingCallingActivity).withSpec(avatar).into(findViewById<ImageView>(R.id.meeting_fra_phone_avatar)!!)
            findViewById<TextView>(R.id.meeting_fra_phone_name)!!.text = name
            findViewById<TextView>(R.id.meeting_fra_phone_part)!!.text = department
            findViewById<TextView>(R.id.meeting_fra_phone_time)!!.text = title
            // The same avatar is loaded again, blurred and tinted, as the full-screen background.
            ImageLoader.fromActivity(this@MeetingCallingActivity)
                .blur()
                .tint(R.color.fcu4_95)
                .load(avatar)
                .into(findViewById<ImageView>(R.id.meeting_fra_phone_background)!!)
            // The reject button label is a string resource id taken from the call data.
            findViewById<PhoneIconView>(R.id.meeting_vs_calling_refuse)!!.setText(rejectTextResId)
        }
    }
}
