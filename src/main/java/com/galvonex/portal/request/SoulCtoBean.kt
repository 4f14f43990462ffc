/*
 * Holds an optional network subtype and a platform type that defaults to 2.
 */
package com.galvonex.portal.request

import com.galvonex.request.IProguardKeeper

data class SoulCtoBean(
    val networkSubType: String? = null,
    val platformType: Int = 2
) : IProguardKeeper
