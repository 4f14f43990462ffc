/*
 * Lists app categories, where each row holds a title, a divider and a nested four-column grid of
 * that category's apps driven by its own AppSortAdapter. When dragEnabled is true, a long press on
 * a non-hidden app vibrates and starts a drag through an ItemTouchHelper tied to that grid. A
 * single tap in either mode passes the tapped AppEntity to the listener set through
 * setOnAppClickListener.
 */
package com.galvonex.newappcenter.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.galvonex.ext.vibrate
import com.galvonex.appcenter.R
import com.galvonex.app.context.AppContextHolder
import com.galvonex.newappcenter.data.AppSortedEntity
import com.galvonex.room.appcenter.AppEntity

class AppCategoryAdapter(private val dragEnabled: Boolean = false) :
        BaseRecyclerAdapter<AppSortedEntity>() {

    /**
     * Defaults to a no-op, so taps that happen before a listener is set do nothing.
     */
    private var onAppClickListener: (AppEntity) -> Unit = {}

    fun setOnAppClickListener(onAppClickListener: (appItem: AppEntity) -> Unit) {
        this.onAppClickListener = onAppClickListener
    }

    override fun bindItem(viewHolder: ViewHolder, position: Int, data: AppSortedEntity) {
        if (viewHolder is AppCategoryViewHolder) {
            viewHolder.run {
                categoryTextView.text = data.categoryName
                (appListView.adapter as AppSortAdapter).setApps(data.apps)
                // Only the first category (position 0) has no divider above it.
                dividerView.visibility = if (position == 0) View.GONE else View.VISIBLE
            }
        }
    }

    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.m_appcenter_app_category_item, null, false)
        val viewHolder = AppCategoryViewHolder(view)
        // editMode mirrors dragEnabled, so the nested grid is in edit mode exactly when dragging
        // is allowed.
        val appSortAdapter = AppSortAdapter(editMode = dragEnabled)
        viewHolder.appListView.layoutManager = GridLayoutManager(AppContextHolder.getApplication(), 4)
        viewHolder.appListView.itemAnimator = DefaultItemAnimator()
        viewHolder.appListView.adapter = appSortAdapter
        val callback = AppItemTouchHelperCallback(appSortAdapter)
        val itemTouchHelper = ItemTouchHelper(callback)
        // The ItemTouchHelper is built in both modes but attached only when dragging is enabled.
        // Its callback turns off long-press drag, so a drag can start only from onItemLongPress
        // below.
        if (dragEnabled) {
            itemTouchHelper.attachToRecyclerView(viewHolder.appListView)
            viewHolder.setItemTouchHelper(itemTouchHelper)
        }
        viewHolder.appListView.addOnItemTouchListener(object : OnRecyclerItemClickListener(viewHolder.appListView) {
            override fun onItemLongPress(vh: ViewHolder) {
                if (dragEnabled) {
                    // Looks up the pressed item by layoutPosition in the nested adapter's current
                    // list; hidden apps are never dragged.
                    val appItem = appSortAdapter.getApps()[vh.layoutPosition]
                    if (!appItem.hidden) {
                        parent.context.vibrate(longArrayOf(0L, 20L))
                        itemTouchHelper.startDrag(vh)
                    }
                }
            }

            override fun onItemSingleTap(vh: ViewHolder) {
                val appItem = appSortAdapter.getApps()[vh.layoutPosition]
                onAppClickListener.invoke(appItem)
            }
        })
        return AppCategoryViewHolder(view)
    }

    class AppCategoryViewHolder(itemView: View) : ViewHolder(itemView) {

        val categoryTextView: TextView = itemView.findViewById(R.id.tv_category)!!
        val appListView: RecyclerView = itemView.findViewById(R.id.rv_category_list)!!
        val dividerView: View = itemView.findViewById(R.id.view_divide)!!
        private var itemTouchHelper: ItemTouchHelper? = null

        fun setItemTouchHelper(itemTouchHelper: ItemTouchHelper) {
            this.itemTouchHelper = itemTouchHelper
        }
    }
}
