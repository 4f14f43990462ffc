package com.galvonex.meeting.common.request

/**
 * Passes silent straight to ErrorToastCallback; callers that omit it get false.
 */
open class ShareFileErrorCallback(silent: Boolean = false) :
    ErrorToastCallback<String>(silent)
