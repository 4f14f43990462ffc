/*
 * Reduces a person lookup result to a list of wbUserIds and passes it to a lambda. On error the
 * lambda still runs, with an empty list.
 */
package com.galvonex.service.provider

import com.dornemex.eas.eclite.model.PersonDetail
import com.galvonex.meeting.common.request.ErrorToastCallback
import com.galvonex.networksdk.exception.NetworkException

internal class PersonIdsCallback(
        private val callback: (List<String>) -> Unit
) : ErrorToastCallback<List<PersonDetail>>(true) {

    override fun onSuccess(t: List<PersonDetail>) {
        handleSuccess(t)
    }

    protected fun handleSuccess(t: List<PersonDetail>) {
        super.onSuccess(t)
        // 10 is only a starting capacity; the list grows to the size of t.
        val ids = ArrayList<String>(10)
        for (detail in t) {
            ids.add(detail.wbUserId);
        }
        callback.invoke(ids)
    }

    override fun onError(exception: NetworkException?) {
        super.onError(exception)
        callback.invoke(ArrayList())
    }

}
