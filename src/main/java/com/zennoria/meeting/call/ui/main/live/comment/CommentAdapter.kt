/*
 * Renders each comment row into one TextView. Types -1 and -2 show their message as plain colored
 * text. Other rows with a user status build a spannable line: an optional host icon, the clickable
 * user name, then either the like message with a like icon (type 1) or the message text. The two
 * icon spans are built lazily on first use and the same span objects are reused for every row.
 */
package com.zennoria.meeting.call.ui.main.live.comment

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.DynamicDrawableSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.melvenix.android.util.CenteredImageSpan as IconImageSpan
import com.melvenix.android.util.ResourceUtils
import com.galvonex.common.ui.adapter.recyclerview.CommonAdapter
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder
import com.zennoria.meeting.call.MeetingResources.ColorRes
import com.zennoria.meeting.call.MeetingResources.DimenRes
import com.zennoria.meeting.call.MeetingResources.DrawableRes
import com.zennoria.meeting.call.MeetingResources.IdRes
import com.zennoria.meeting.call.MeetingResources.LayoutRes
import com.zennoria.meeting.call.MeetingResources.MeetingStrings
import com.zennoria.meeting.call.MeetingResources.ResDrawable
import com.zennoria.meeting.call.helper.CallHelper
import com.zennoria.meeting.call.request.CommentCtoModel

class CommentAdapter(context: Context, datas: MutableList<CommentCtoModel>,
                     private val onClickListener: CommentUserSpan.UserClickListener)
    :CommonAdapter<CommentCtoModel>(context, LayoutRes.meeting_item_comment, datas) {

    /**
     * Exclusive on both ends, so text appended right after a span, such as the separator after the
     * name, does not join the span and does not become clickable.
     */
    private val spanFlag = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    private val separator = " "

    /**
     * 主持icon
     */
    private val hostImageSpan by lazy {
        // The drawable needs bounds before the image span can measure and draw it; width comes
        // from meeting_dp_48 and height from meeting_dp_16.
        val hostDrawable = ContextCompat.getDrawable(mContext, ResDrawable.meeting_icon_host)
        hostDrawable!!.setBounds(0, 0, mContext.resources.getDimension(DimenRes.meeting_dp_48).toInt(),
                mContext.resources.getDimension(DimenRes.meeting_dp_16).toInt())
        IconImageSpan(hostDrawable,
                DynamicDrawableSpan.ALIGN_BASELINE)
    }
    /**
     * 点赞icon
     */
    private val likeImageSpan by lazy {
        val moreDrawable = ContextCompat.getDrawable(mContext, DrawableRes.like_surface)
        moreDrawable!!.setBounds(0, 0, mContext.resources.getDimension(DimenRes.meeting_dp_16).toInt(),
                mContext.resources.getDimension(DimenRes.meeting_dp_16).toInt())
        // Tinting changes this drawable instance, which is the one the like span holds for all
        // rows.
        moreDrawable.setTint(ContextCompat.getColor(mContext, ColorRes.meeting_yellow))
        IconImageSpan(moreDrawable,
                DynamicDrawableSpan.ALIGN_BASELINE)
    }

    private val likeMsg by lazy { ResourceUtils.getString2(MeetingStrings.meeting_live_msg_like) }

    /**
     * Set once per holder rather than on every bind; without LinkMovementMethod the
     * CommentUserSpan on the name would never receive taps.
     */
    override fun onViewHolderCreated(holder: ViewHolder, view: View) {
        super.onViewHolderCreated(holder, view)
        holder.getView<TextView>(IdRes.meeting_item_comment_tv).movementMethod = LinkMovementMethod.getInstance()
    }

    override fun convert(holder: ViewHolder, commentData: CommentCtoModel, position: Int) {
        // -1: notice text
        if (commentData.type == -1) {
            holder.setText(IdRes.meeting_item_comment_tv, commentData.getNoNullMsg())
                    .setTextColorRes(IdRes.meeting_item_comment_tv, ColorRes.meeting_theme)
            return
        }
        // -2: user joined / left text
        if (commentData.type == -2) {
            holder.setText(IdRes.meeting_item_comment_tv, commentData.getNoNullMsg())
                    .setTextColorRes(IdRes.meeting_item_comment_tv, ColorRes.white_70)
            return
        }
        // Holders are recycled, and notice rows leave the theme or white_70 color on the view, so
        // a user row must reset the color to white before binding.
        holder.setTextColorRes(IdRes.meeting_item_comment_tv, ColorRes.white)
        // Only rows that carry a user status get their text set here.
        commentData.meetingUserStatusModel?.let {
            val spannableStringBuilder = SpannableStringBuilder()
            if (CallHelper.getInstance().isHost(it.getUserId())) {
                // A one-character placeholder is appended and covered by the host icon; index 0 to
                // 1 is correct only because the icon is the first thing in the builder.
                spannableStringBuilder.append("0").setSpan(hostImageSpan, 0, 1, spanFlag)
                spannableStringBuilder.append(separator)
            }
            val name = it.getPersonName()
            spannableStringBuilder.append(name)
            // The span covers just the name: with a host icon the builder holds "0", " ", then a
            // name like "Ann", giving length 5 and span 2 to 5; without the icon it is 0 to 3.
            spannableStringBuilder.setSpan(CommentUserSpan(mContext, it, onClickListener),
                    spannableStringBuilder.length - name.length,
                    spannableStringBuilder.length,
                    spanFlag)
            spannableStringBuilder.append(separator)
            // 1: like
            if (commentData.type == 1) {
                spannableStringBuilder.append(commentData.getDefaultMsg(likeMsg)).append(separator)
                // Same placeholder trick at the end: after appending "0", the last character
                // (length - 1 to length) becomes the like icon.
                spannableStringBuilder.append("0").setSpan(likeImageSpan,
                        spannableStringBuilder.length - 1,
                        spannableStringBuilder.length,
                        spanFlag)
            } else {
                spannableStringBuilder.append(commentData.getNoNullMsg())
            }
            holder.getView<TextView>(IdRes.meeting_item_comment_tv).text = spannableStringBuilder
        }
    }
}
