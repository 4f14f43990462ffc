/*
 * A base view model that also observes the lifecycle of the fragment or activity it is obtained
 * for, and passes pause and resume on to hooks that subclasses override. The factories get or
 * create the instance through ViewModelProvider and register it as an observer on that owner's
 * lifecycle. Other lifecycle events are only logged.
 */
package com.galvonex.vm

import android.app.Application
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import com.galvonex.log.Logger

abstract class AndroidLifecycleViewModel(application: Application) :
    AndroidViewModel(application),
    LifecycleEventObserver {
    companion object {
        fun <T : AndroidLifecycleViewModel> forFragment(
            fragment: Fragment,
            modelClass: Class<T>
        ): T {
            // The provider returns the retained instance after a configuration change, so
            // registering here attaches it to the new owner's lifecycle too. An observer added
            // while the owner is already resumed is brought up to the current state, so
            // onLifecycleResume can fire during this call.
            return ViewModelProvider(fragment).get(modelClass).apply {
                fragment.lifecycle.addObserver(this)
            }
        }

        fun <T : AndroidLifecycleViewModel> forActivity(
            activity: FragmentActivity,
            modelClass: Class<T>
        ): T {
            return ViewModelProvider(activity).get(modelClass).apply {
                activity.lifecycle.addObserver(this)
            }
        }

        /** Other names the view models give the two factories. */
        fun <T : AndroidLifecycleViewModel> get(fragment: Fragment, modelClass: Class<T>): T =
            forFragment(fragment, modelClass)

        fun <T : AndroidLifecycleViewModel> obtain(activity: FragmentActivity, modelClass: Class<T>): T =
            forActivity(activity, modelClass)
    }

    private val tag = AndroidLifecycleViewModel::class.java.simpleName

    init {
        Logger.d(tag, "init : ")
    }

    override fun onCleared() {
        super.onCleared()
        Logger.d(tag, "onCleared : ")
    }

    /**
     * Only ON_PAUSE and ON_RESUME reach the hooks. Create, start, stop and destroy are logged and
     * ignored.
     */
    override fun onStateChanged(
        source: LifecycleOwner,
        event: Lifecycle.Event
    ) {
        Logger.d(tag, "onStateChanged : ${event.name}")
        when (event) {
            Lifecycle.Event.ON_PAUSE -> {
                Logger.d(tag, "onStateChanged : onLifecyclePause")
                onLifecyclePause()
            }
            Lifecycle.Event.ON_RESUME -> {
                Logger.d(tag, "onStateChanged : onLifecycleResume")
                onLifecycleResume()
            }
            else -> {
                // no-op
            }
        }
    }

    /**
     * The default hooks are empty, so subclasses override only the ones they need.
     */
    open fun onLifecyclePause() {
    }

    open fun onLifecycleResume() {
    }
}
