package com.zennoria.meeting.call.ui.beauty

import com.zennoria.meeting.sdk.basis.BeautyParams

/**
 * Sets the beauty levels of the local video of the running meeting. The contrast level is 0, 1 or
 * 2; lightening, smoothness and redness run from 0.0 to 1.0 in steps of 0.1.
 */
class BeautyParamsControlDialogFragment : ParamsDialogFragment() {

    class Factory {
        fun newInstance(): BeautyParamsControlDialogFragment = BeautyParamsControlDialogFragment()
    }

    companion object {
        @JvmField
        val factory = Factory()
    }

    override fun addRows() {
        // The levels the meeting starts with when the engine has none yet.
        val params = engine?.beautyParams ?: BeautyParams(1, 0.8f, 0.6f, 0.4f)
        val tenths = { value: Float -> Math.round(value * 10) }
        val level = { value: Int -> String.format("%.1f", value / 10f) }

        addRow("contrast", 2, params.lighteningContrastLevel, { it.toString() }) {
            params.lighteningContrastLevel = it
            apply(params)
        }
        addRow("lightening", 10, tenths(params.lighteningLevel), level) {
            params.lighteningLevel = it / 10f
            apply(params)
        }
        addRow("smoothness", 10, tenths(params.smoothnessLevel), level) {
            params.smoothnessLevel = it / 10f
            apply(params)
        }
        addRow("redness", 10, tenths(params.rednessLevel), level) {
            params.rednessLevel = it / 10f
            apply(params)
        }
    }

    private fun apply(params: BeautyParams) {
        engine?.setBeautyParams(true, params)
    }
}
