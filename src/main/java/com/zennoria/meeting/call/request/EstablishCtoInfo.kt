/*
 * Holds the request fields for a meeting call with optional invitees. When no support value is
 * passed, it reads VideoViewManager's current supportType as each instance is built.
 */
package com.zennoria.meeting.call.request

import com.galvonex.request.IProguardKeeper
import com.zennoria.meeting.sdk.basis.manager.VideoViewManager

data class EstablishCtoInfo constructor(
    val meetingType: Int,
    val muteRing: Boolean,
    val inviteeIds: List<String>? = null,
    val groupId: String? = null,
    val bizId: String? = null,
    val bizType: String? = null,
    val support: String = VideoViewManager.getInstance().supportType
) : IProguardKeeper
