/*
 * Renders one organisation member as a selectable row in a RecyclerView list. onCreateViewHolder
 * inflates the row layout into an OrganPersonSelectViewHolder, and onBindViewHolder fills it from
 * the item's PersonDetail. The provider holds a search keyword and a PersonSelectListener that
 * callers set. The keyword is read at bind time and the listener at click time, so a new keyword
 * only shows on rows that are bound again. The first match of the keyword in the name and in the
 * job title is drawn in the fc32 color, the item's selectCircleType picks the check image, and a
 * tap hands the bound item to the listener.
 */
package com.galvonex.contact.navorg.providers

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.jgxxjs.yzj.R
import com.melvenix.android.util.StringUtils2
import com.dornemex.eas.eclite.model.PersonDetail
import com.dornemex.eas.eclite.model.helper.PersonDetailHelper
import com.galvonex.contact.navorg.items.OrganStructMembersViewItem
import com.galvonex.ui.common.CommonListItem
import com.galvonex.ui.common.ContactInfoHolder

import yzj.multitype.ItemViewProvider

public class OrganPersonSelectProvider : ItemViewProvider<OrganStructMembersViewItem, OrganPersonSelectProvider.OrganPersonSelectViewHolder> {
    private val mContext: Context
    private var listener: PersonSelectListener? = null
    /**
     * Substring to highlight in the name and job title; every bind reads it, and no row keeps its
     * own copy.
     */
    private var keyword: String = ""

    constructor(mContext: Context) : super() {
        this.mContext = mContext
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, viewGroup: ViewGroup): OrganPersonSelectProvider.OrganPersonSelectViewHolder {
        return createPersonViewHolder(inflater, viewGroup)
    }

    override fun onBindViewHolder(viewHolder: OrganPersonSelectProvider.OrganPersonSelectViewHolder,
                   item: OrganStructMembersViewItem) {
        bindPerson(viewHolder, item)
    }

    /**
     * Sets each part of the row it touches on every call, because a recycled holder still carries
     * the state of the person it showed before.
     */
    protected fun bindPerson(viewHolder: OrganPersonSelectProvider.OrganPersonSelectViewHolder,
                             t: OrganStructMembersViewItem) {
        viewHolder.commonListItem.visibility = View.VISIBLE
        viewHolder.contactInfoHolder.setAvatarVisibility(View.VISIBLE)
        viewHolder.contactInfoHolder.setFirstLineTextSize(0, mContext.getResources()
                .getDimensionPixelSize(R.dimen.common_font_fs3).toFloat())
        viewHolder.contactInfoHolder.setRightButtonVisibility(View.GONE)
        val person: PersonDetail = t.personDetail
        val personAvatar = PersonDetailHelper.getPersonAvatar(person)
        // Only the first occurrence is coloured: for the name "Li Wei Wei" and the keyword "Wei",
        // indexOf gives 3, so the span covers indexes 3 to 6.
        if (person.name.indexOf(keyword) >= 0) {
            val style: SpannableString = SpannableString(person.name)
            val colorSpan: ForegroundColorSpan = ForegroundColorSpan(mContext.getResources()
                    .getColor(R.color.fc32))
            style.setSpan(colorSpan, person.name.indexOf(keyword),
                    person.name.indexOf(keyword) + keyword.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            viewHolder.contactInfoHolder.setFirstLineText(style)
        } else {
            viewHolder.contactInfoHolder.setFirstLineTextOrEmpty(person.name)
        }
        // With a job title, the second line shows it and highlights the keyword as the name does;
        // without one, it shows a placeholder string when the name is not empty, and it is hidden
        // when both are empty.
        if (!TextUtils.isEmpty(person.jobTitle)) {
            viewHolder.contactInfoHolder.setSecondLineVisibility(View.VISIBLE)
            if (person.jobTitle.indexOf(keyword) >= 0) {
                val style: SpannableString = SpannableString(person.jobTitle)
                val colorSpan: ForegroundColorSpan = ForegroundColorSpan(mContext.getResources()
                        .getColor(R.color.fc32))
                style.setSpan(colorSpan, person.jobTitle.indexOf(keyword),
                        person.jobTitle.indexOf(keyword) + keyword.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                viewHolder.contactInfoHolder.setSecondLineText(style)
            } else {
                viewHolder.contactInfoHolder.setSecondLineTextOrEmpty(person.jobTitle)
            }
        } else {
            viewHolder.contactInfoHolder.setSecondLineVisibility(View.VISIBLE)
            if (!StringUtils2.isEmpty(person.name)) {
                viewHolder.contactInfoHolder
                        .setSecondLineTextOrEmpty(mContext.getResources().getString(R.string.navorg_list_undefing))
            } else {
                viewHolder.contactInfoHolder.setSecondLineVisibility(View.GONE)
            }
        }

        // The badge size comes from dimen_36, read as a float dimension and truncated to whole
        // pixels.
        viewHolder.contactInfoHolder.updateBadge(viewHolder.contactInfoHolder.badgeView, person,
                mContext.getResources().getDimension(R.dimen.dimen_36).toInt())
        viewHolder.contactInfoHolder.loadPeopleAvatar(personAvatar, person.workStatus)
        viewHolder.contactInfoHolder.setLeftCheckVisibility(View.VISIBLE)
        // Any selectCircleType other than the three listed hides the check instead of showing an
        // image.
        when (t.selectCircleType) {
            OrganStructMembersViewItem.SelectCircleType.SELECT -> {
                viewHolder.contactInfoHolder.setLeftCheckImageRes(R.drawable.common_select_check)
            }

            OrganStructMembersViewItem.SelectCircleType.UN_SELECT -> {
                viewHolder.contactInfoHolder.setLeftCheckImageRes(R.drawable.common_select_uncheck)
            }

            OrganStructMembersViewItem.SelectCircleType.DISABLE -> {
                viewHolder.contactInfoHolder.setLeftCheckImageRes(R.drawable.common_btn_check_disable)
            }

            else -> {
                viewHolder.contactInfoHolder.setLeftCheckVisibility(View.GONE)
            }
        }
        if (t.isShowDiverLine) {
            viewHolder.divider.visibility = View.VISIBLE
        } else {
            viewHolder.divider.visibility = View.GONE
        }
        // Each bind replaces the previous click listener, so a recycled row reports the item it
        // currently shows.
        viewHolder.commonListItem.setOnClickListener(View.OnClickListener { view -> onItemClick(this@OrganPersonSelectProvider, t, view) })
    }

    fun setPersonSelectListener(listener: PersonSelectListener) {
        this.listener = listener
    }

    protected fun createPersonViewHolder(inflater: LayoutInflater, parent: ViewGroup): OrganPersonSelectViewHolder {
        val view = inflater.inflate(R.layout.v8_nav_org_normal_list_item, parent, false)
        val holder = OrganPersonSelectViewHolder(view)
        return holder
    }

    /**
     * Looks up the row's views once; the !! makes construction fail if the inflated layout lacks
     * either id.
     */
    class OrganPersonSelectViewHolder(convertView: View) : RecyclerView.ViewHolder(convertView) {
        val commonListItem: CommonListItem = convertView.findViewById<CommonListItem>(R.id.common_list_item)!!
        val contactInfoHolder: ContactInfoHolder= commonListItem.getContactInfoHolder()
        val divider: View = convertView.findViewById<View>(R.id.common_item_withavatar_diverline)!!

        init {
            // This is only the starting state; bindPerson sets the divider from isShowDiverLine on
            // every bind.
            divider.visibility = View.VISIBLE
        }
    }

    fun setKeyword(keyword: String) {
        this.keyword = keyword
    }

    /**
     * Does nothing when no listener has been set.
     */
    private fun onItemClick(provider: OrganPersonSelectProvider, t: OrganStructMembersViewItem, view: View) {
        if (provider.listener != null) {
            provider.listener!!.onItemClicked(t)
        }
    }

    interface PersonSelectListener {
        fun onItemClicked(item: OrganStructMembersViewItem)
    }
}
