/*
 * Runs the wrapped intent action through IntentRunnable, then drops the push task registered under
 * notificationId and cancels that notification.
 */
package com.galvonex.meeting.common.push

import android.content.Intent
import com.melvenix.android.ui.notification.NotifyManager
import com.galvonex.meeting.common.session.MeetingCreatorFactory

class MeetingPushTask(intent: Intent, private val notificationId: Int) : IntentRunnable(intent) {

    companion object {}

    override fun run() {
        super.run()
        MeetingCreatorFactory.getInstance().removePushTask(notificationId)
        NotifyManager.getInstance().cancelNotification(notificationId)
    }

}
