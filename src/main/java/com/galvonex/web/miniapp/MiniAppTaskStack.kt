/*
 * Keeps one soft-referenced Activity per mini app id in a process-wide singleton, so that a
 * running mini app can be brought to the front by its id, or every tracked one can be finished at
 * once. Entries are added by putActivity and dropped by removeActivity or clearTask. After the
 * collector clears a reference, lookups for that id return null.
 */
package com.galvonex.web.miniapp

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import java.lang.ref.SoftReference

/**
 * @Description: 小程序活动栈管理
 */

class MiniAppTaskStack {
    private val activityMap = mutableMapOf<String, SoftReference<Activity>>()
    private fun findActivity(appId: String): Activity? {
        // Null when the id is unknown or its reference has been cleared.
        return if (activityMap.containsKey(appId) && activityMap[appId] != null) activityMap[appId]?.get() else null
    }

    fun putActivity(appId: String, activity: Activity) {
        activityMap[appId] = SoftReference<Activity>(activity)
    }

    fun removeActivity(appId: String) {
        activityMap.remove(appId)
    }

    fun bringToFront(context: Context, appId: String) : Boolean{
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val ma: Activity? = findActivity(appId)
        // A finishing or destroyed activity is skipped, and the false result tells the caller that
        // no task was moved.
        if (ma != null && !ma.isFinishing && !ma.isDestroyed) {
            am.moveTaskToFront(ma.taskId, ActivityManager.MOVE_TASK_NO_USER_ACTION)
            return true
        }
        return false
    }

    fun clearTask() {
        // iterate over a snapshot, entries are removed inside the loop
        for ((key, value) in activityMap.toList()) {
            value.get()?.finish()
            removeActivity(key)
        }
    }

    companion object {
        val instance : MiniAppTaskStack by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { MiniAppTaskStack() }
    }
}
