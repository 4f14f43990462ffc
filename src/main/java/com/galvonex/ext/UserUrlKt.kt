/*
 * Null or empty strings never count as the current user; other strings are checked by Me.
 */
package com.galvonex.ext

import com.melvenix.android.util.UrlUtils
import com.dornemex.eas.eclite.model.Me

fun String?.isCurrentUser(): Boolean{
    if (isNullOrEmpty()) return false
    return Me.get().isCurrentMe(this)
}

fun String.toDefaultUrl():String{
    return UrlUtils.createDefaultUrl(this)
}
