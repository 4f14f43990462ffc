/*
 * Holds one shared meeting file: its conversion status, owner, name and extension, plus the URL
 * list, sharing user and error details that can be set later. Read-only flags turn the numeric
 * status into converting, success or fail checks.
 */
package com.zennoria.meeting.call.ui.file

import com.galvonex.request.IProguardKeeper
import java.io.Serializable

data class ShareFileCtoModel(
        val id: String,
        val status: Int = 1,
        val fileId: String? = "",
        val fileName: String = "",
        val userId: String = "",
        val name: String? = null,
        val sharedByMe: Boolean = false,
        val fileExt: String? = null,
        var urlList: List<String>? = null,
        var shareUserId: String? = null,
        var errorCode: Int? = null,
        var errorMsg: String? = null
) : IProguardKeeper, Serializable {

    companion object {
        const val STATUS_CONVERTING = 0
        const val STATUS_SUCCESS = 1
        const val STATUS_FAIL = 3
    }

    /**
     * Identity is the id alone, so copies with different status or URLs compare equal, and
     * hashCode agrees with that.
     */
    override fun equals(other: Any?): Boolean {
        if (other is ShareFileCtoModel) {
            return id == other.id
        }
        return false
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    val isConverting:Boolean
        get() = status == STATUS_CONVERTING

    val isSuccess: Boolean
        get() = status == STATUS_SUCCESS

    val isFail: Boolean
        get() = status == STATUS_FAIL

    /**
     * Needs both a fail status and errorCode 1022; any status other than 0, 1 or 3 leaves all
     * three status flags false.
     */
    val isUnSupportFile: Boolean
        get() = isFail && errorCode == 1022


}
