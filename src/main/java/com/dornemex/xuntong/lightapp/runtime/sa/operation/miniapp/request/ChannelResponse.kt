/*
 * Mutable holder for a response body, status code and header map; statusCode stays -1 until
 * assigned.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.miniapp.request

class ChannelResponse {
    var result: String? = null
    var statusCode:Int = -1
    var header:Map<String, String> = mapOf()
}
