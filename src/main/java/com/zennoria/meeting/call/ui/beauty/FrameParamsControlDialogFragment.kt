package com.zennoria.meeting.call.ui.beauty

/**
 * Sets the frame rate of the local video (1..30 fps) of the running meeting.
 */
class FrameParamsControlDialogFragment : ParamsDialogFragment() {

    class Factory {
        fun newInstance(): FrameParamsControlDialogFragment = FrameParamsControlDialogFragment()
    }

    companion object {
        @JvmField
        val factory = Factory()
    }

    override fun addRows() {
        val current = engine?.frameRate ?: 15
        // The bar runs 0..29 and stands for 1..30 fps, so no frame rate of 0 can be chosen.
        addRow("frameRate", 29, (current - 1).coerceIn(0, 29), { "${it + 1} fps" }) {
            engine?.setFrameRate(it + 1)
        }
    }
}
