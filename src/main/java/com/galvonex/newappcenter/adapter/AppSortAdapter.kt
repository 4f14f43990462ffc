/*
 * Renders a list of app entries and, when built in edit mode, lets the user hide, show and reorder
 * them. bindItem draws each row from the apps list. A tap on a row's show control calls
 * toggleHidden, which moves the entry and notifies the change with a payload, so the payload
 * overload only restyles the row and shows a toast. canSelect performs drag moves directly on the
 * same list. Both toggleHidden and canSelect treat the list as visible entries followed by hidden
 * ones.
 */
package com.galvonex.newappcenter.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.melvenix.android.image.ImageLoaderUtils
import com.melvenix.android.util.DensityUtils
import com.melvenix.android.util.StringUtils2
import com.melvenix.android.util.ToastUtils2
import com.galvonex.appcenter.R
import com.galvonex.app.context.AppContextHolder
import com.galvonex.room.appcenter.AppEntity

/**
 * editMode is fixed at construction, so every row takes the same branch in bindItem.
 */
class AppSortAdapter(
    private var apps: ArrayList<AppEntity> = arrayListOf(),
    private val editMode: Boolean = false
) : RecyclerView.Adapter<AppSortAdapter.AppSortViewHolder>(), SelectableCallback {

    companion object {
        // Hidden apps go to the end; an app shown again moves to the first hidden slot.
        private fun AppSortAdapter.toggleHidden(holder: AppSortViewHolder, view: View) {
            // The position is read from the holder when the tap happens, so it reflects earlier
            // moves.
            val entity = this.apps[holder.adapterPosition]
            // Example with [A, B, C hidden, D hidden]: hiding A uses the last index 3, giving [B,
            // C, D, A hidden]; showing D uses the first hidden index 2, giving [A, B, D, C
            // hidden].
            var hiddenIndex = this.apps.size - 1
            if (entity.hidden) {
                hiddenIndex = findFirstHiddenIndex()
            }
            entity.hidden = !entity.hidden
            // The adapter is notified only after the list changes, so holder.adapterPosition still
            // gives the old slot here and in notifyItemMoved.
            this.apps.removeAt(holder.adapterPosition).also {
                this.apps.add(hiddenIndex, it)
            }
            this.notifyItemMoved(holder.adapterPosition, hiddenIndex)
            // A non-empty payload routes the rebind to bindItemWithPayloads, which restyles the
            // row and shows a toast instead of doing a full bind.
            this.notifyItemChanged(hiddenIndex, "")
        }


        /**
         * Falls back to the last index when nothing is hidden, so an app shown again then goes to
         * the end.
         */
        private fun AppSortAdapter.findFirstHiddenIndex(): Int =
            apps.indexOfFirst { it.hidden }.run { takeIf { it >= 0 } ?: (apps.size-1) }

        // Long names are split over two lines of at most six characters each.
        @JvmStatic
        fun setTruncatedText(textView: TextView, text: String?) {
            if (TextUtils.isEmpty(text)) {
                textView.text = ""
                return
            }

            if (text!!.length <= 6) {
                textView.text = text
                return
            }

            val firstLine = text.substring(0, 6)

            // When StringUtils2.isChinese rejects the first six characters, the full name is set
            // unchanged.
            if (StringUtils2.isChinese(firstLine)) {
                // A 15-character name gives six characters, a newline, characters 6 to 10 and
                // "..." when isChinese accepts those five; otherwise the whole remainder follows
                // the newline.
                val formattedText = if (text.length > 12) {
                    val secondLine = text.substring(6, 11)
                    if (StringUtils2.isChinese(secondLine)) {
                        String.format("%1\$s\n%2\$s", firstLine, "$secondLine...")
                    } else {
                        String.format("%1\$s\n%2\$s", firstLine, text.substring(6))
                    }
                } else {
                    String.format("%1\$s\n%2\$s", firstLine, text.substring(6))
                }
                textView.text = formattedText
            } else {
                textView.text = text
            }
        }
    }

    /**
     * attachToRoot is false because RecyclerView attaches item views itself; viewType is ignored,
     * so all rows share one layout.
     */
    private fun createItemView(parent: ViewGroup, viewType: Int): AppSortViewHolder =
        AppSortViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.m_appcenter_app_sort_item, parent, false
            )
        )

    private fun bindItem(holder: AppSortViewHolder, position: Int) {

        val entity = apps[position]

        ImageLoaderUtils.displayImageDefault(
            AppContextHolder.getApplication(), entity.appLogo, holder.appLogo,
            R.drawable.app_img_app_normal
        )

        setTruncatedText(holder.appNameView, entity.appName)

        if (editMode) {

            val layoutParams = holder.llAppTvContent.layoutParams
            layoutParams.height = DensityUtils.dip2px(AppContextHolder.getApplication(), 48F)
            holder.llAppTvContent.layoutParams = layoutParams

            // Support bits: 4 mobile, 2 desktop, 1 web; a hint is shown unless all are set.
            if (entity.supportType != -1 && 7 != (entity.supportType and 7)) {
                holder.supportText.visibility = View.VISIBLE
                holder.supportText.text = ""

                val supportMask =
                    intArrayOf(4, 2, 1)
                val tips = intArrayOf(
                    R.string.m_appcenter_edit_support_mobile,
                    R.string.m_appcenter_edit_support_desktop,
                    R.string.m_appcenter_edit_support_support_web
                )
                // Each bit lands in exactly one of these lists, so their sizes add up to three and
                // at most one of the checks below applies.
                val support = arrayListOf<String>()
                val notSupport = arrayListOf<String>()
                supportMask.forEachIndexed { index, mask ->
                    if (mask == (entity.supportType and mask)) {
                        support.add(
                            AppContextHolder.getApplication().getString(tips[index])
                        )
                    } else {
                        notSupport.add(
                            AppContextHolder.getApplication().getString(tips[index])
                        )
                    }
                }
                // Example: supportType 4 gives the "only support" text for mobile; 6 gives the
                // "not support" text for web; 0 leaves the hint visible but empty.
                if (support.size == 1) {
                    holder.supportText.text = AppContextHolder.getApplication()
                        .getString(R.string.m_appcenter_edit_only_support, support[0])
                }
                if (notSupport.size == 1) {
                    holder.supportText.text = AppContextHolder.getApplication()
                        .getString(R.string.m_appcenter_edit_not_support, notSupport[0])
                }
            } else {
                holder.supportText.visibility = View.INVISIBLE
            }

            holder.showControl.visibility = View.VISIBLE

            // This hidden and shown styling is repeated in bindItemWithPayloads, so any change
            // must be made in both places.
            if (entity.hidden) {
                holder.showControlIcon.run {
                    setImageResource(R.drawable.vector_app_hide)
                }
                holder.appNameView.setTextColor(
                    ContextCompat.getColor(
                        holder.appNameView.context,
                        R.color.fc3
                    )
                )
                holder.supportText.setTextColor(
                    ContextCompat.getColor(
                        holder.appNameView.context,
                        R.color.fc3
                    )
                )
                holder.hideMask.visibility = View.VISIBLE
            } else {
                holder.showControlIcon.run {
                    setImageResource(R.drawable.vector_app_show)
                }
                holder.appNameView.setTextColor(
                    ContextCompat.getColor(
                        holder.appNameView.context,
                        R.color.fc1
                    )
                )
                holder.supportText.setTextColor(
                    ContextCompat.getColor(
                        holder.appNameView.context,
                        R.color.fc2
                    )
                )
                holder.hideMask.visibility = View.GONE
            }

            // The listener is set again on every bind and passes the holder, not the position, so
            // a recycled view acts on the row it currently shows.
            holder.showControl.setOnClickListener {
                toggleHidden(holder, it)
            }
        } else {
            holder.supportText.visibility = View.GONE
            holder.showControl.visibility = View.INVISIBLE
        }
    }


    private fun bindItemWithPayloads(
        viewHolder: AppSortViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // Payloads here come only from toggleHidden; any non-empty list restyles the row for its
        // new hidden state and shows a toast.
        if (payloads.isEmpty()) {
            bindItem(viewHolder, position)
        } else {
            val entity = apps[position]
            if (entity.hidden) {
                viewHolder.showControlIcon.run {
                    setImageResource(R.drawable.vector_app_hide)
                }
                viewHolder.appNameView.setTextColor(
                    ContextCompat.getColor(
                        viewHolder.appNameView.context,
                        R.color.fc3
                    )
                )
                viewHolder.supportText.setTextColor(
                    ContextCompat.getColor(
                        viewHolder.appNameView.context,
                        R.color.fc3
                    )
                )
                viewHolder.hideMask.visibility = View.VISIBLE
                ToastUtils2.showToast(
                    AppContextHolder.getApplication(), AppContextHolder.getApplication().getString(
                        R.string.m_appcenter_custom_hide_hint
                    )
                )
            } else {
                viewHolder.showControlIcon.run {
                    setImageResource(R.drawable.vector_app_show)
                }
                viewHolder.appNameView.setTextColor(
                    ContextCompat.getColor(
                        viewHolder.appNameView.context,
                        R.color.fc1
                    )
                )
                viewHolder.supportText.setTextColor(
                    ContextCompat.getColor(
                        viewHolder.appNameView.context,
                        R.color.fc2
                    )
                )
                viewHolder.hideMask.visibility = View.GONE
                ToastUtils2.showToast(
                    AppContextHolder.getApplication(), AppContextHolder.getApplication().getString(
                        R.string.m_appcenter_custom_show_hint
                    )
                )
            }
        }
    }

    /**
     * Returns the adapter's own list, so the caller sees the edited order and hidden flags.
     */
    fun getApps(): ArrayList<AppEntity> {
        return apps
    }

    // Apps can only be moved among the visible ones, i.e. above the first hidden app.
    override fun canSelect(fromPosition: Int, toPosition: Int): Boolean {
        // With no hidden app the boundary is the list size, so every position can be moved.
        val firstHiddenIndex = when (val index = apps.indexOfFirst { it.hidden }) {
            -1 -> apps.size
            else -> index
        }
        // Example with [A, B, C hidden]: the boundary is 2, so a move from 0 to 1 is allowed but 1
        // to 2 is refused.
        if (toPosition >= firstHiddenIndex || fromPosition >= firstHiddenIndex) {
            return false
        }
        // The list is changed before notifyItemMoved so the data already matches the moved view;
        // the block always yields true.
        return apps.apply {
            apps.removeAt(fromPosition).also {
                apps.add(toPosition, it)
            }
        }.run {
            notifyItemMoved(fromPosition, toPosition)
            true
        }
    }

    override fun getItemCount(): Int = apps.size

    override fun onBindViewHolder(holder: AppSortViewHolder, position: Int) {
        bindItem(holder, position)
    }

    override fun onBindViewHolder(
        holder: AppSortViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        bindItemWithPayloads(holder, position, payloads)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppSortViewHolder {
        return createItemView(parent, viewType)
    }


    /**
     * The given list is kept, not copied, and later hide and move actions change it.
     */
    fun setApps(datas: ArrayList<AppEntity>) {
        apps = datas
        notifyDataSetChanged()
    }

    /**
     * The !! makes a layout missing any of these IDs fail when the holder is created.
     */
    class AppSortViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val hideMask: ImageView = itemView.findViewById(R.id.iv_hide_mask)!!
        val appLogo: ImageView = itemView.findViewById(R.id.iv_app_logo)!!
        val llAppTvContent: LinearLayout = itemView.findViewById(R.id.ll_app_tv_content)!!
        val appNameView: TextView = itemView.findViewById(R.id.tv_app_name)!!
        val supportText: TextView = itemView.findViewById(R.id.tv_app_support)!!
        val showControl: View = itemView.findViewById(R.id.fl_show_control)!!
        val showControlIcon: ImageView = itemView.findViewById(R.id.iv_show_control)!!
    }
}
