package com.zennoria.meeting.call.request

import com.galvonex.request.IProguardKeeper

/**
 * What forwarding a meeting to a chat shows: title, app name, text, the link to open and the icon.
 */
data class ShareGroupCtoModel(
    val title: String? = null,
    val appName: String? = null,
    val content: String? = null,
    val cloudHubUrl: String? = null,
    val icon: String? = null
) : IProguardKeeper
