/*
 * Pairs a count with an optional list of strings; nothing here keeps the count equal to the list's
 * size.
 */
package com.zennoria.meeting.call.request

data class RelateGroupCtoModel(val count: Int, val list: List<String>?)
