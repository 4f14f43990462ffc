/*
 * Binds a throttled click through ViewClickBinder that passes this view to the listener.
 */
package com.galvonex.ext

import android.view.View
import com.galvonex.utils.ViewClickBinder

fun View.setOnShakeClickListener(listener: (View) -> Unit) {
    ViewClickBinder.bindThrottledClick(this) {
        listener.invoke(this)
    }

}
