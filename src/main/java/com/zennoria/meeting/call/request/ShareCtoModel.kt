package com.zennoria.meeting.call.request

import com.galvonex.request.IProguardKeeper

/**
 * Description：分享model
 *  shareUrl 分享的地址
 */
data class ShareCtoModel(val shareUrl: String? = null) : IProguardKeeper
