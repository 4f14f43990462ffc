/*
 * Binds app entries into list rows: it loads each logo, colors the current search keyword inside
 * the app name, and picks what the secondary text and the trailing control show. The constructor's
 * deleteMode flag is fixed for the adapter's lifetime. When set, a row shows FProfile and a
 * tappable open view that reports onDeleteClick; otherwise it shows appAuth and the more icon.
 * Both row taps and delete taps go to the one ItemClickListener stored by setItemClickListener,
 * and with none set, taps do nothing. setKeyWord only stores the term, so rows pick it up on their
 * next bind.
 */
package com.galvonex.newappcenter.adapter

import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melvenix.android.image.ImageLoaderUtils
import com.galvonex.app.context.AppContextHolder
import com.galvonex.appcenter.AppCenterR
import com.galvonex.room.appcenter.AppEntity
import java.util.regex.Matcher
import java.util.regex.Pattern

class AppListAdapter(private val deleteMode: Boolean = false) : BaseRecyclerAdapter<AppEntity>() {


    private var itemClickListener2: ItemClickListener? = null

    override fun bindItem(viewHolder: RecyclerView.ViewHolder, position: Int, data: AppEntity) {
        // Holders of any other type are left untouched.
        if (viewHolder is AppItemViewHolder) {
            ImageLoaderUtils.displayImageDefault(
                AppContextHolder.getApplication(),
                data.appLogo,
                viewHolder.logoView,
                AppCenterR.DrawableRes.app_img_app_normal
            )
            // If appName is null, highlightKeyword returns null and the name text is set from that
            // null.
            viewHolder.nameView.text = highlightKeyword(
                data.appName,
                keyWord,
                viewHolder.nameView.resources.getColor(AppCenterR.ColorRes.theme_fc18)
            )
            // Click listeners are reassigned on every bind because holders are recycled, and each
            // closure captures this row's data.
            viewHolder.itemView.setOnClickListener{
                itemClickListener2?.onItemClick(data)
            }
            if (deleteMode) {
                // TextUtils.isEmpty treats null and "" alike, so either hides the detail line
                // rather than leaving a blank gap.
                if (TextUtils.isEmpty(data.FProfile)) {
                    viewHolder.detailView.visibility = View.GONE
                } else {
                    viewHolder.detailView.visibility = View.VISIBLE
                    viewHolder.detailView.text = data.FProfile
                }
                viewHolder.openView.visibility = View.VISIBLE
                viewHolder.ivMore.visibility = View.GONE

                viewHolder.openView.setOnClickListener{
                    itemClickListener2?.onDeleteClick(data)
                }
            } else {
                viewHolder.openView.visibility = View.GONE
                viewHolder.ivMore.visibility = View.VISIBLE
                // Both branches set the detail visibility explicitly, because a recycled holder
                // may still carry the previous row's state.
                if (TextUtils.isEmpty(data.appAuth)) {
                    viewHolder.detailView.visibility = View.GONE
                } else {
                    viewHolder.detailView.visibility = View.VISIBLE
                    viewHolder.detailView.text = data.appAuth
                }
            }
        }
    }

    /**
     * Replaces any earlier listener, since only one is kept.
     */
    fun setItemClickListener(mItemClickListener: ItemClickListener) {
        this.itemClickListener2 = mItemClickListener
    }

    /**
     * onItemClick fires on a tap anywhere on a row; onDeleteClick fires only from the open view,
     * and only in delete mode.
     */
    interface ItemClickListener {
        fun onItemClick(data: AppEntity)
        fun onDeleteClick(data: AppEntity)
    }

    /**
     * Views are looked up once, when the holder is created; the !! throws right away if the item
     * layout lacks one of these ids.
     */
    class AppItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val logoView: ImageView = itemView.findViewById(AppCenterR.IdRes.app_center_list_item_logo)!!
        val nameView: TextView = itemView.findViewById(AppCenterR.IdRes.app_center_list_item_tv_name)!!
        val detailView: TextView =
            itemView.findViewById(AppCenterR.IdRes.app_center_list_item_tv_detail)!!
        val openView: TextView = itemView.findViewById(AppCenterR.IdRes.app_center_list_item_tv_open)!!
        val ivMore: ImageView = itemView.findViewById(AppCenterR.IdRes.app_center_list_item_iv_more)!!
    }

    /**
     * Inflating with a null root means the row is not attached at inflation and its root layout
     * parameters are not resolved against a parent.
     */
    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(AppContextHolder.getApplication())
            .inflate(AppCenterR.LayoutRes.m_appcenter_item_app_list, null)
        return AppItemViewHolder(view)
    }

    /**
     * Empty by default and read on each bind.
     */
    private var keyWord: String = ""

    fun setKeyWord(keyWord: String) {
        this.keyWord = keyWord
    }

    // Colors every case-insensitive occurrence of the keyword in src.
    fun highlightKeyword(src: String?, keyword: String?, highlightColor: Int): SpannableString? {
        if (src == null || keyword == null) {
            return null
        }
        val spannable = SpannableString(src)
        try {
            // Pattern.quote makes the keyword literal, so characters such as '.' or '(' match
            // themselves. CASE_INSENSITIVE without UNICODE_CASE folds only ASCII letters.
            val pattern: Pattern = Pattern.compile(
                Pattern.quote(keyword),
                Pattern.CASE_INSENSITIVE)
            // The matcher reads the spannable's characters, which are those of src, so match
            // offsets index straight into it.
            val matcher: Matcher = pattern.matcher(spannable)
            while (matcher.find()) {
                val start = matcher.start()
                val end = matcher.end()
                val span = ForegroundColorSpan(highlightColor)
                // Example: src "Mail Mailbox" with keyword "mail" gets spans [0,4) and [5,9), each
                // with its own ForegroundColorSpan.
                spannable.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        } catch (e: Exception) {
        }
        // Any exception thrown while compiling or matching is swallowed, and the text comes back
        // with whatever spans were set before it.
        return spannable
    }


}
