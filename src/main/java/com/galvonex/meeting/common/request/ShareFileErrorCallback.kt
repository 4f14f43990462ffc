package com.galvonex.meeting.common.request

/**
 * Passes silent straight to ErrorToastCallback; callers that omit it get false.
 */
open class ShareFileErrorCallback<T>(silent: Boolean = false) :
    ErrorToastCallback<T>(silent)
