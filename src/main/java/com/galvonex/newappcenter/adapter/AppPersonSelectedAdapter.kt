/*
 * Lists the chosen people with an avatar and a name, showing at most ten cells unless expand is
 * true, and lets entries be removed while editMode is on. personDetails is the single backing
 * list. setPersonDetails swaps it in and redraws every cell, getPersonDetails returns that same
 * list, and delete taps remove from it in place. expand and editMode are plain vars, so a caller
 * changing them must notify the adapter itself. onItemDeletedListener gets each removed index
 * after the list and the notifications are updated.
 */
package com.galvonex.newappcenter.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melvenix.android.image.ImageLoaderUtils
import com.dornemex.eas.eclite.model.PersonDetail
import com.galvonex.appcenter.AppCenterR

class AppPersonSelectedAdapter(
    private var personDetails: MutableList<PersonDetail> = mutableListOf(),
    var expand: Boolean = false,
    var editMode: Boolean = false,
    var onItemDeletedListener: ((Int) -> Unit)? = null
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class AppPersonSelectedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val headView: ImageView = itemView.findViewById(AppCenterR.IdRes.iv_person_head)!!
        val nameView: TextView = itemView.findViewById(AppCenterR.IdRes.tv_person_name)!!
        val deleteView: ImageView = itemView.findViewById(AppCenterR.IdRes.iv_person_delete)!!
    }

    override fun getItemCount(): Int {
        // Example: twelve people give 10 cells collapsed and 12 expanded; seven give 7 either way.
        return if (expand || personDetails.size <= 10) {
            personDetails.size
        } else {
            10
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return onCreatePersonViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only returns AppPersonSelectedViewHolder.
        bindPersonViewHolder(holder as AppPersonSelectedViewHolder, position)
    }

    fun onCreatePersonViewHolder(parent: ViewGroup, viewType: Int): AppPersonSelectedViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(AppCenterR.LayoutRes.m_appcenter_app_person_selected_item, parent, false)
        return AppPersonSelectedViewHolder(view)
    }

    fun bindPersonViewHolder(holder: AppPersonSelectedViewHolder, position: Int) {
        val dataBean = personDetails.get(position)
        // The loader receives photoUrl passed through ImageLoaderUtils.appendSpecParam with 180,
        // not the raw photoUrl.
        val headUrl = ImageLoaderUtils.appendSpecParam(dataBean.photoUrl, 180)
        ImageLoaderUtils.displayDefaultPeopleImage(
            holder.headView.context,
            headUrl,
            holder.headView
        )
        holder.nameView.text = dataBean.name
        // Set on every bind, so a recycled cell shows or hides its delete icon according to the
        // current editMode.
        holder.deleteView.visibility = if (editMode) {
            View.VISIBLE
        } else {
            View.GONE
        }
        holder.deleteView.setOnClickListener {
            // The position is taken at tap time, since earlier deletions may have moved this cell
            // since it was bound.
            val position = holder.adapterPosition
            if (editMode) {
                // -1 is RecyclerView.NO_POSITION; a cell without a current position ignores the
                // tap.
                if (position == -1) {
                    return@setOnClickListener
                }
                // The item is removed before notifyItemRemoved so the count and the notification
                // agree; when collapsed, the next hidden person moves into the tenth cell. The
                // listener receives the removed index.
                personDetails.removeAt(position)
                this.notifyItemRemoved(position)
                // Example: collapsed with eleven people, a deletion leaves ten, so cell 9 is
                // reported inserted to show the former eleventh; with ten, a deletion leaves nine
                // and nothing is inserted.
                if (!expand && personDetails.size >= 10) {
                    this.notifyItemInserted(9)
                }
                onItemDeletedListener?.invoke(position)
            }
        }
    }

    /**
     * Returns the live backing list, reflecting any deletions made from the cells.
     */
    fun getPersonDetails(): MutableList<PersonDetail> {
        return personDetails
    }

    /**
     * The given list becomes the backing list itself, so later deletions also change the caller's
     * list.
     */
    fun setPersonDetails(datas: MutableList<PersonDetail>) {
        this.personDetails = datas
        this.notifyDataSetChanged()
    }

}
