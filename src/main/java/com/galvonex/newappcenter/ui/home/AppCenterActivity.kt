/*
 * Hosts an AppCenterFragment in this activity's container layout: start() launches the activity
 * from any Activity, and onCreate inflates the layout and puts in a new fragment whose arguments
 * set isWorkTabMode to true.
 */
package com.galvonex.newappcenter.ui.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.melvenix.android.ui.SwipeBackActivity
import com.galvonex.appcenter.R

class AppCenterActivity : SwipeBackActivity() {
    companion object {
        fun start(activity: Activity) {
            val intent = Intent(activity, AppCenterActivity::class.java)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.m_appcenter_act_appcenter)

        supportFragmentManager.beginTransaction().let {
            it.replace(R.id.fragment_container, AppCenterFragment().apply {
                arguments = Bundle().apply {
                    putBoolean("isWorkTabMode", true)
                }
            })
            // commit() schedules the transaction, so the fragment attaches after onCreate returns
            // rather than during this call.
            it.commit()
        }
    }
}
