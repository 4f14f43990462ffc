/*
 * Lists the chosen organisations by name, showing at most three rows unless expand is true, and
 * lets rows be removed while editMode is on. orgDetails is the one backing list. setOrgDetails
 * swaps it in and redraws everything, getOrgDetails hands back that same list, and delete taps
 * remove from it in place. expand and editMode are plain vars, so a caller that changes them must
 * notify the adapter for rows to follow.
 */
package com.galvonex.newappcenter.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galvonex.appcenter.AppCenterR
import com.galvonex.newappcenter.data.OrgDetail

class AppOrgSelectedAdapter(
    private var orgDetails: MutableList<OrgDetail> = mutableListOf(),
    var expand: Boolean = false,
    var editMode: Boolean = false,
    var onItemDeletedListener: ((Int) -> Unit)? = null
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    class SelectedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val nameView: TextView = itemView.findViewById(AppCenterR.IdRes.tv_name)!!
        val deleteView: ImageView = itemView.findViewById(AppCenterR.IdRes.iv_delete)!!
    }

    override fun getItemCount(): Int {
        // Example: five organisations give 3 rows collapsed and 5 expanded; two give 2 either way.
        return if (expand || orgDetails.size <= 3) {
            orgDetails.size
        } else {
            3
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        return onCreateSelectedViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only builds SelectedViewHolder.
        bindSelectedViewHolder(holder as SelectedViewHolder, position)
    }

    fun onCreateSelectedViewHolder(parent: ViewGroup, viewType: Int): SelectedViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(AppCenterR.LayoutRes.m_appcenter_app_scope_selected_item, parent, false)
        return SelectedViewHolder(view)
    }

    fun bindSelectedViewHolder(holder: SelectedViewHolder, position: Int) {
        val dataBean = orgDetails.get(position)
        holder.nameView.text = dataBean.name
        // Set on every bind, so a recycled row follows the current editMode.
        holder.deleteView.visibility = if (editMode) {
            View.VISIBLE
        } else {
            View.GONE
        }
        holder.deleteView.setOnClickListener {
            // The position is read at tap time instead of the bound one, because earlier removals
            // may have shifted this row.
            val position = holder.adapterPosition
            if (editMode) {
                // -1 is RecyclerView.NO_POSITION, meaning the row has no current adapter position,
                // so the tap is ignored.
                if (position == -1) {
                    return@setOnClickListener
                }
                // The item is removed from the list before notifying, so the adapter count already
                // matches; when collapsed, the next hidden organisation moves into the third row.
                // The listener gets the index of the removed item.
                orgDetails.removeAt(position)
                this.notifyItemRemoved(position)
                // Example: with four items, a deletion leaves three, so row 2 is announced to
                // reveal the fourth; with exactly three, a deletion leaves two and nothing is
                // inserted.
                if (!expand && orgDetails.size >= 3) {
                    this.notifyItemInserted(2)
                }
                onItemDeletedListener?.invoke(position)
            }
        }
    }


    /**
     * The passed list itself becomes the backing list, so the caller and the delete taps share
     * every change.
     */
    fun setOrgDetails(datas: MutableList<OrgDetail>) {
        this.orgDetails = datas
        this.notifyDataSetChanged()
    }

    /**
     * Returns the live backing list, including deletions made from the rows.
     */
    fun getOrgDetails(): MutableList<OrgDetail> {
        return this.orgDetails
    }
}
