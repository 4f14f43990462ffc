/*
 * Passes the person list that a group-member picker returns to a lambda, but only when the picker
 * reports success and a list is present.
 */
package com.galvonex.service.provider

import com.dornemex.eas.eclite.model.PersonDetail
import com.galvonex.framework.router.RouterResultCallback

internal class GroupPersonSelectCallback(
        private val callback: (details: MutableList<PersonDetail>) -> Unit
) : RouterResultCallback<Any?>() {
    override fun onSuccess() {
        // do nothings
    }

    override fun onResult(isOK: Boolean, result: Any?) {
        handleResult(isOK, result as List<PersonDetail>?)
    }

    fun handleResult(isOK: Boolean, result: List<PersonDetail>?) {
        if (isOK && null != result) {
            // The callback gets its own mutable copy, not the list the picker returned.
            callback.invoke(result.toMutableList())
        }
    }
}
