/*
 * Shows a dialog with the result of linking groups. The dialog shows an error or a success-count
 * message and lists up to four of the people that failed. newInstance writes the success count and
 * the failed list into the arguments. onCreateDialog reads them to choose the texts, sizes the
 * list and attaches a LinkGroupAdapter. onStart then sets the window width to a fraction of the
 * screen.
 */
package com.zennoria.meeting.call.ui.social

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
import com.zennoria.meeting.call.MeetingResources
import com.zennoria.meeting.call.ui.main.live.LinkGroupAdapter

class RelateGroupErrorDialogFragment : KingdeeDialogFragment() {

    // Both are kept in the arguments, so a dialog the system re-creates still has them.
    private val successCount: Int
        get() = arguments?.getInt("SUCCESS_COUNT") ?: 0
    /**
     * The getter casts without a null check, so PERSON_DETAILS must be set before the dialog is
     * created. The setter stores an ArrayList copy so the value can go into the Bundle as
     * Serializable.
     */
    @Suppress("UNCHECKED_CAST")
    var personDetails: List<PersonDetail>
        get() = arguments?.getSerializable("PERSON_DETAILS") as List<PersonDetail>
        set(value) {
            arguments = (arguments ?: Bundle()).apply { putSerializable("PERSON_DETAILS", ArrayList(value)) }
        }

    fun setSuccessCount(successCount: Int) {
        // The existing Bundle is reused, so this setter and the personDetails setter can be called
        // in either order without dropping each other's entry.
        arguments = (arguments ?: Bundle()).apply { putInt("SUCCESS_COUNT", successCount) }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).also {
            it.requestWindowFeature(Window.FEATURE_NO_TITLE)
            it.setContentView(
                LayoutInflater.from(activity).inflate(
                    MeetingResources.LayoutRes.meeting_dialog_link_group, null
                )
            )
            val tvTitle =
                it.findViewById<TextView>(MeetingResources.IdRes.meeting_dialog_link_group_title)!!
            val tvTip =
                it.findViewById<TextView>(MeetingResources.IdRes.meeting_dialog_link_group_tip)!!
            // When no group was linked, the dialog shows the error texts. Otherwise the tip is
            // formatted with the count, for example 3 successes fill the tip's placeholder with 3.
            if (successCount == 0) {
                tvTitle.setText(MeetingResources.MeetingStrings.meeting_link_error_title)
                tvTip.setText(MeetingResources.MeetingStrings.meeting_link_error_tip)
            } else {
                tvTitle.setText(MeetingResources.MeetingStrings.meeting_link_success_same_title)
                tvTip.text = ResourceUtils.getFormattedString(
                    MeetingResources.MeetingStrings.meeting_link_success_same_tip,
                    successCount
                )
            }
            ViewClickBinder.bindThrottledClick(
                it.findViewById<View>(MeetingResources.IdRes.meeting_dialog_link_group_known)!!
            ) {
                // Dismissing with state loss allowed avoids an exception if the click comes after
                // the state has been saved.
                dismissAllowingStateLoss()
            }

            val rv =
                it.findViewById<RecyclerView>(MeetingResources.IdRes.meeting_dialog_link_group_rv)!!
            val maxCount = 4
            // The list shows at most 4 rows. Longer lists keep that height and scroll inside the
            // RecyclerView.
            val itemCount = minOf(personDetails.size, maxCount)
            // 计算listView需要展示的高度
            val height = itemCount * resources.getDimension(MeetingResources.DimenRes.meeting_live_relate_group_item_height) +
                (itemCount - 1) * resources.getDimension(MeetingResources.DimenRes.meeting_live_relate_group_item_divider) +
                (if (itemCount < maxCount) {
                    (resources.getDimension(MeetingResources.DimenRes.meeting_dp_4))
                } else {
                    0f
                })
            // If the RecyclerView has no layout params yet, the computed height is not applied.
            rv.layoutParams?.also { params ->
                params.height = height.toInt()
                rv.layoutParams = params
            }
            val adapter =
                LinkGroupAdapter(context!!, personDetails)
            // The divider size uses the same dimension as the height formula, so the rows fill the
            // computed height exactly.
            rv.addItemDecoration(
                HorizontalDividerItemDecoration.Builder(activity)
                    .colorResId(MeetingResources.ColorRes.dividing_line)
                    .sizeResId(MeetingResources.DimenRes.meeting_live_relate_group_item_divider)
                    .build()
            )
            rv.adapter = adapter
        }
    }

    override fun onStart() {
        super.onStart()
        val context = context ?: return
        dialog?.window?.let {
            // The width is 72% of the screen, so a 1080 px screen gives 777 px, because toInt
            // truncates 777.6. The height wraps its content.
            val width = (DensityUtils.getScreenWidth(context) * 0.72).toInt()
            it.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    companion object {

        fun newInstance(
            relateGroupResult: RelateGroupResult
        ): RelateGroupErrorDialogFragment {
            return RelateGroupErrorDialogFragment().also {
                it.setSuccessCount(relateGroupResult.relateSuccessCount)
                it.personDetails = relateGroupResult.relateErrorList
            }
        }
    }
}
