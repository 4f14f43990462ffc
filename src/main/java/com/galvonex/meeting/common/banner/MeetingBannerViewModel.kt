/*
 * Refreshes the meeting banner through BannerManager when the app comes back to the foreground or
 * the network returns, but only while the page can show it. Foreground and connectivity events set
 * a pending flag. checkAndRefreshBanner refreshes only when that flag is set, the lifecycle is
 * resumed, the fragment is not hidden and the network is up, and then it clears the flag. Resume
 * and hidden changes run the same check again, so a refresh missed while paused or hidden happens
 * once the page shows. Both listeners are registered in init and removed in onCleared.
 */
package com.galvonex.meeting.common.banner

import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import com.melvenix.android.util.NetworkUtils
import com.galvonex.log.Logger
import com.galvonex.meeting.common.session.BannerManager
import com.galvonex.utils.ActivityForegroundTracker
import com.galvonex.vm.AndroidLifecycleViewModel

/**
 * ViewModel that refreshes the meeting banner after the app returns to the foreground
 * or the network becomes available, once the page is visible again.
 */
class MeetingBannerViewModel(application: Application) : AndroidLifecycleViewModel(application) {

    /**
     * Set to false on ON_PAUSE and to true on ON_RESUME. It starts true, so a check before any
     * lifecycle event is not blocked.
     */
    private var visible: Boolean = true
    /**
     * Records that a trigger arrived and a refresh is still owed. It is cleared only when
     * checkAndRefreshBanner actually refreshes.
     */
    private var pendingRefresh: Boolean = false
    private var isHidden: Boolean = false

    private val connectivityReceiver = ConnectivityReceiver()
    /**
     * Despite its name, this reacts to foreground changes, not network ones: each return to the
     * foreground owes a refresh.
     */
    private val networkListener = object : ActivityForegroundTracker.ForegroundListener {
        override fun onForeground(activity: Activity) {
            pendingRefresh = true
            checkAndRefreshBanner()
        }

        override fun onBackground(activity: Activity) {
        }
    }

    init {
        ActivityForegroundTracker.getInstance().addCallback(networkListener)
        try {
            // Registered on the application, so the receiver lasts as long as the ViewModel rather
            // than one page; a registration failure is only logged.
            application.registerReceiver(
                connectivityReceiver,
                IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        fun get(fragment: Fragment): MeetingBannerViewModel {
            return AndroidLifecycleViewModel.get(fragment, MeetingBannerViewModel::class.java)
        }
    }

    private inner class ConnectivityReceiver : BroadcastReceiver() {

        /**
         * Starts from the network state at construction, so only a later off-to-on change counts
         * as the network coming back.
         */
        private var available = NetworkUtils.isNetworkAvailable()

        fun isAvailable(): Boolean {
            return available
        }

        override fun onReceive(context: Context, intent: Intent) {
            val curAvailable = NetworkUtils.isNetworkAvailable()
            Logger.d("MeetingBannerViewModel", "onReceive: $curAvailable")
            // Example: stored false and now true sets the flag and runs the check. True to true,
            // or any drop, only updates the stored state.
            if (curAvailable && !available) {
                Logger.d("MeetingBannerViewModel", "onReceive : not to available")
                pendingRefresh = true
                // Set before the check because checkAndRefreshBanner reads isAvailable, which
                // would otherwise still report the old false.
                available = true
                checkAndRefreshBanner()
            }
            available = curAvailable
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Undoes both registrations from init so no events reach a cleared ViewModel. An
        // unregister error is only logged.
        ActivityForegroundTracker.getInstance().removeCallback(networkListener)
        try {
            getApplication<Application>().unregisterReceiver(connectivityReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        super.onStateChanged(source, event)
        if (event == Lifecycle.Event.ON_PAUSE) {
            visible = false
        } else if (event == Lifecycle.Event.ON_RESUME) {
            visible = true
            // Resuming runs the check again, so a refresh left pending while paused happens now.
            checkAndRefreshBanner()
        }
    }

    fun start() {
        Logger.d("MeetingBannerViewModel", "start : ")
        // Refreshes without any condition and leaves pendingRefresh as it is.
        BannerManager.getInstance().refresh()
    }

    fun onHiddenChanged(isHidden: Boolean) {
        Logger.d("MeetingBannerViewModel", "onHiddenChanged : $isHidden")
        this.isHidden = isHidden
        checkAndRefreshBanner()
    }

    private fun checkAndRefreshBanner() {
        // All four conditions must hold. If any fails, the flag stays set and a later resume,
        // unhide or reconnect tries again.
        if (pendingRefresh && visible && !isHidden && connectivityReceiver.isAvailable()) {
            pendingRefresh = false
            Logger.d("MeetingBannerViewModel", "checkAndRefreshBanner : ")
            BannerManager.getInstance().refresh()
        }
    }
}
