/*
 * Lists the chosen roles by rolename, showing at most three rows unless expand is true, and lets
 * rows be removed while editMode is on. roleList is the one backing list. setRoleList swaps it in
 * and redraws all rows, getRoleList returns that same list, and delete taps remove from it in
 * place. expand and editMode are plain vars, so changing them needs a notify from the caller.
 * onItemDeletedListener is told each removed index.
 */
package com.galvonex.newappcenter.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galvonex.appcenter.AppCenterR
import com.galvonex.newappcenter.data.CompanyRoleTagInfo

class AppRoleSelectedAdapter(
    private var roleList: MutableList<CompanyRoleTagInfo> = mutableListOf(),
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
        // Example: six roles give 3 rows collapsed and 6 expanded; three or fewer always show in
        // full.
        return if (expand || roleList.size <= 3) {
            roleList.size
        } else {
            3
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return onCreateRoleViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only creates SelectedViewHolder.
        bindRoleViewHolder(holder as SelectedViewHolder, position)
    }

    fun onCreateRoleViewHolder(parent: ViewGroup, viewType: Int): SelectedViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(AppCenterR.LayoutRes.m_appcenter_app_scope_selected_item, parent, false)
        return SelectedViewHolder(view)
    }

    fun bindRoleViewHolder(holder: SelectedViewHolder, position: Int) {
        val dataBean = roleList.get(position)
        holder.nameView.text = dataBean.rolename
        // Reapplied on every bind so recycled rows follow the current editMode.
        holder.deleteView.visibility = if (editMode) {
            View.VISIBLE
        } else {
            View.GONE
        }
        holder.deleteView.setOnClickListener {
            // Read when tapped, because removals above this row may have shifted it since binding.
            val position = holder.adapterPosition
            if (editMode) {
                // -1 is RecyclerView.NO_POSITION; a row without a current position ignores the
                // tap.
                if (position == -1) {
                    return@setOnClickListener
                }
                // The item is removed before notifying so the adapter count matches; when
                // collapsed, the next hidden role moves into the third row. The listener gets the
                // index that was removed.
                roleList.removeAt(position)
                this.notifyItemRemoved(position)
                // Example: with four roles, a deletion leaves three and row 2 is announced to show
                // the fourth; with three, a deletion leaves two and nothing is inserted.
                if (!expand && roleList.size >= 3) {
                    this.notifyItemInserted(2)
                }
                onItemDeletedListener?.invoke(position)
            }
        }
    }

    fun getRoleList(): MutableList<CompanyRoleTagInfo> {
        return roleList
    }

    /**
     * The given list becomes the backing list, so the caller's list also loses items deleted from
     * rows.
     */
    fun setRoleList(datas: MutableList<CompanyRoleTagInfo>) {
        this.roleList = datas
        this.notifyDataSetChanged()
    }

}
