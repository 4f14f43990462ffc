package com.zennoria.meeting.call.ui.beauty

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.zennoria.meeting.call.helper.CallHelper
import com.zennoria.meeting.sdk.basis.MeetingDeviceControl

/**
 * Base of the two tuning dialogs that exempt rooms open from the meeting title (two clicks for the
 * frame rate, three for the beauty levels). Each row is a label and a seek bar; a change is sent
 * to the engine of the running meeting at once. The dialogs are built in code: they are a tool
 * for testers, not a screen of the product.
 */
abstract class ParamsDialogFragment : DialogFragment() {

    protected val engine: MeetingDeviceControl?
        get() = CallHelper.getInstance().rtcEngine

    private lateinit var rows: LinearLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val padding = (16 * resources.displayMetrics.density).toInt()
        rows = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
        }
        addRows()
        return rows
    }

    /** Adds the rows with [addRow]. */
    protected abstract fun addRows()

    /**
     * One row: the label shows the current value, formatted by [format] from the seek bar progress
     * (0..[max]); [onChanged] receives the progress while the user drags.
     */
    protected fun addRow(title: String, max: Int, progress: Int, format: (Int) -> String, onChanged: (Int) -> Unit) {
        val label = TextView(requireContext()).apply {
            gravity = Gravity.START
            text = "$title: ${format(progress)}"
        }
        val seekBar = SeekBar(requireContext()).apply {
            this.max = max
            this.progress = progress
            setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, value: Int, fromUser: Boolean) {
                    label.text = "$title: ${format(value)}"
                    if (fromUser) {
                        onChanged(value)
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}

                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })
        }
        rows.addView(label)
        rows.addView(seekBar)
    }
}
