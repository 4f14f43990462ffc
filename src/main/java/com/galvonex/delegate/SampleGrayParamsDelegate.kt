/*
 * Base for gray-parameter delegates: parseGrayParams stores the JSON, then calls onParamsCallback,
 * where subclasses read values through the helpers. The helpers must not run before
 * parseGrayParams, because the lateinit field would throw.
 */
package com.galvonex.delegate

import com.melvenix.android.data.prefs.PrefsManager

import org.json.JSONObject

abstract class SampleGrayParamsDelegate : IGrayParamsDelegate {
    private lateinit var jsonObject: JSONObject

    abstract fun onParamsCallback()
    override fun parseGrayParams(jsonObject: JSONObject) {
        this.jsonObject = jsonObject
        onParamsCallback()
    }

    fun optString(key: String, defaultValue: String = ""): String {
        return jsonObject.optString(key, defaultValue)
    }

    fun optInt(key: String, defValue: Int = 0): Int {
        return jsonObject.optInt(key, defValue)
    }

    fun saveIntCompanyPrefs(key: String, defValue: Int = 0) {
        // Stores the JSON int, or defValue if the key is absent, under the same key.
        PrefsManager.getEidPrefs().putInt(key, optInt(key, defValue))
    }
}
