/*
 * Holds a fixed set of room id strings that keeps their insertion order and is built once, on
 * first access.
 */
package com.zennoria.meeting.call.helper

object ExemptRoomIds {
    val roomIds: Set<String> by lazy { createRoomIds() }

    private fun createRoomIds(): Set<String> {
        return linkedSetOf(
            "13639248",
            "1816114",
            "14504481",
            "20105117",
            "50014069",
        )
    }

}
