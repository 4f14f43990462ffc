/*
 * Describes the client platform and app version together with an audio encoding setup. Its
 * defaults are read from Build and NetworkUtils each time an instance is created.
 */
package com.zennoria.meeting.call.request

import android.os.Build
import com.melvenix.android.util.ResourceUtils.NetworkUtils
import com.galvonex.request.IProguardKeeper

data class JDProperty constructor(
    val platform: String = "Android&${Build.MODEL}&${Build.VERSION.RELEASE}",
    val version: String = NetworkUtils.getVersionName(),
    val encode: JDPropertyEncode = JDPropertyEncode()
) : IProguardKeeper {

    /**
     * By default this describes a single channel of wav audio at sample rate 16000.
     */
    data class JDPropertyEncode constructor(
        val channel: Int = 1,
        val format: String = "wav",
        val sample_rate: Int = 16000,
        val punc_end_process: Int = -1
    ) : IProguardKeeper
}
