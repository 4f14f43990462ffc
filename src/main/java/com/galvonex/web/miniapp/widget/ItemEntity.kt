/*
 * Holds one list row's label and the callback id reported when the row is tapped.
 */
package com.galvonex.web.miniapp.widget

data class ItemEntity(val text: String, val callbackId: String)
