/*
 * Shows a dialog that lists linked-group people under either an error message or a success-same
 * message with a count. onCreateDialog inflates the layout, picks the texts from successCount, and
 * sizes the RecyclerView to show at most four rows. It then attaches a divider decoration and a
 * LinkGroupAdapter. personDetails must be assigned before the dialog is created. onStart then sets
 * the window width to a fraction of the screen.
 */
package com.zennoria.meeting.call.ui.main.live

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.KingdeeDialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.melvenix.android.util.DensityUtils
import com.melvenix.android.util.ResourceUtils
import com.dornemex.eas.eclite.model.PersonDetail
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import com.galvonex.utils.ViewClickBinder
import com.zennoria.meeting.call.R

class LinkGroupErrorDialogFragment : KingdeeDialogFragment() {
    /**
     * Zero selects the error texts, and any other value selects the success-same texts with this
     * number formatted in.
     */
    private var successCount = 0

    /**
     * Read in onCreateDialog, so it must be set before the dialog is shown, or access throws
     * UninitializedPropertyAccessException.
     */
    lateinit var personDetails: List<PersonDetail>
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(
            LayoutInflater.from(activity)
                .inflate(R.layout.meeting_dialog_link_group, null)
        )

        val tvTitle = dialog.findViewById<TextView>(R.id.meeting_dialog_link_group_title)!!
        val tvTip = dialog.findViewById<TextView>(R.id.meeting_dialog_link_group_tip)!!

        if (successCount == 0) {
            tvTitle.setText(R.string.meeting_link_error_title)
            tvTip.setText(R.string.meeting_link_error_tip)
        } else {
            tvTitle.setText(R.string.meeting_link_success_same_title)
            tvTip.text = ResourceUtils.getFormattedString(
                R.string.meeting_link_success_same_tip,
                successCount
            )
        }

        // Throttled so that repeated taps do not dismiss more than once; dismissAllowingStateLoss
        // also works after the host state is saved.
        ViewClickBinder.bindThrottledClick(
            dialog.findViewById<View>(R.id.meeting_dialog_link_group_known)!!
        ) { dismissAllowingStateLoss() }
        val rvGroup = dialog.findViewById<RecyclerView>(R.id.meeting_dialog_link_group_rv)!!
        //规定最多4人的条目高度
        val mRvHeight: Float
        // Example: with 2 people the height is 2 items, 1 divider and an extra 4dp; with 6 people
        // it is 4 items and 3 dividers, and the rest scroll.
        val shownCount = Math.min(personDetails.size, 4)
        val itemHeightTotal = shownCount * resources.getDimension(R.dimen.meeting_live_relate_group_item_height)
        val dividerHeightTotal =
            (shownCount - 1) * resources.getDimension(R.dimen.meeting_live_relate_group_item_divider)
        mRvHeight = if (shownCount >= 4) {
            itemHeightTotal + dividerHeightTotal
        } else {
            itemHeightTotal + dividerHeightTotal + resources.getDimension(R.dimen.meeting_dp_4)
        }
        // If the RecyclerView has no layout params yet, the computed height is not applied.
        rvGroup.layoutParams?.let {
            it.height = mRvHeight.toInt()
            rvGroup.layoutParams = it
        }
        val groupAdapter = LinkGroupAdapter(context!!, personDetails)
        val itemDecoration = HorizontalDividerItemDecoration.Builder(activity)
            .colorResId(R.color.dividing_line)
            .sizeResId(R.dimen.meeting_live_relate_group_item_divider)
            .build()
        rvGroup.addItemDecoration(itemDecoration)
        rvGroup.adapter = groupAdapter
        return dialog
    }

    override fun onStart() {
        super.onStart()
        context?.let { context ->
            dialog?.window?.also {
                // The width is 72% of the screen width, and the height wraps its content.
                val width = DensityUtils.getScreenWidth(context) * .72
                val height = ViewGroup.LayoutParams.WRAP_CONTENT.toDouble()
                it.setLayout(width.toInt(), height.toInt())
            }
        }
    }

    companion object {}
}
