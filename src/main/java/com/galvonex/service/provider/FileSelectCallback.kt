/*
 * Turns the Intent that a file picker returns into a file id and optional file name for the
 * supplied lambda.
 */
package com.galvonex.service.provider

import android.content.Intent
import com.galvonex.framework.router.RouterResultCallback

internal class FileSelectCallback(
        private val callback: (fileId: String, fileName: String?) -> Unit
) : RouterResultCallback<Any?>() {

    override fun onResult(isOK: Boolean, result: Any?) {
        handleResult(isOK, result as Intent?)
    }

    fun handleResult(isOK: Boolean, intent: Intent?) {
        // A null result means the callback is not run at all; the file id extra is asserted
        // non-null.
        intent ?: return
        callback.invoke(
                intent.getStringExtra("extra_share_file_id")!!,
                intent.getStringExtra("extra_share_file_name")
        )
    }

}
