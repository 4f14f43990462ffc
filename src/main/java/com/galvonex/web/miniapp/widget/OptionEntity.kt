/*
 * Data holder pairing a fixed key and a reassignable callback id with two integer option values.
 */
package com.galvonex.web.miniapp.widget

data class OptionEntity(val key: String, var callbackId: String, val optionText: Int, val optionIcon: Int)
