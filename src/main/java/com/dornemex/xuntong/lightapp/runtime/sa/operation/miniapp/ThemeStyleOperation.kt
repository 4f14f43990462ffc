/*
 * Returns three theme colours to the JS side as "#RRGGBB" strings in a style object, keyed FC18,
 * FC31 and FC32, and reports success at once.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.miniapp

import android.app.Activity
import com.jgxxjs.yzj.R
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse
import com.dornemex.xuntong.lightapp.runtime.sa.operation.BaseJsOperation
import org.json.JSONObject

class ThemeStyleOperation constructor(
    activity: Activity?, vararg callbacks: Any
) : BaseJsOperation(activity, *callbacks) {

    override fun handle(req: BridgeRequest, resp: JsResponse) {
        resp.pending = true
        // Despite the names, these hold ARGB colour ints, not resource ids.
        val styleResId = mActivity.resources.getColor(R.color.theme_fc18)
        val fc31ResId = mActivity.resources.getColor(R.color.fc31)
        val fc32ResId = mActivity.resources.getColor(R.color.fc32)

        val json = JSONObject()
        val style = JSONObject()
        // For example, toHexString(0xFF3CBAFF) gives "FF3CBAFF", and dropping the first two
        // characters removes the alpha, giving "#3CBAFF". This relies on an eight-digit hex
        // string, which holds when alpha is at least 0x10.
        style.putOpt("FC18","#"+ Integer.toHexString(styleResId).uppercase().let { it.subSequence(2, it.length) })
        style.putOpt("FC31","#"+ Integer.toHexString(fc31ResId).uppercase().let { it.subSequence(2, it.length) })
        style.putOpt("FC32","#"+ Integer.toHexString(fc32ResId).uppercase().let { it.subSequence(2, it.length) })

        json.put("style",style)
        resp.succeed(json, true)
    }

}
