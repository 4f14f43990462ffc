/*
 * Binds each shared-file model to a list row with its file name, a "more" button, a status tip and
 * a file-type icon. The more button is shown only when the file's userId is the current user or
 * the current user is host. A full bind in convert sets every part of the row. A payload bind in
 * convertPayloads refreshes the tag and listener, then re-runs only the tip or icon binding that
 * its Bundle keys ask for. The tip also reads the global share state from MeetingStateHolder, so a
 * change there needs a rebind to show.
 */
package com.zennoria.meeting.call.ui.file

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.galvonex.ext.isCurrentUser
import com.melvenix.android.util.ResourceUtils
import com.galvonex.common.ui.adapter.recyclerview.CommonPayloadsAdapter
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder
import com.galvonex.log.Logger
import com.galvonex.utils.ImageLoader
import com.zennoria.meeting.call.R
import com.zennoria.meeting.call.helper.CallHelper
import com.zennoria.meeting.call.ui.main.MeetingStateHolder

/**
 * 共享文件列表适配器
 *
 */

class ShareFileListAdapter(context: Context,
                           shareFileCtoModels: List<ShareFileCtoModel>
) : CommonPayloadsAdapter<ShareFileCtoModel>(
        context,
        R.layout.meeting_item_share_file,
        shareFileCtoModels
) {

    companion object {

        private const val PAYLOAD_SHARING = "PAYLOAD_SHARING"
        private const val PAYLOAD_CONVERT = "PAYLOAD_CONVERT"

        /**
         * Only the key's presence is checked in convertPayloads and its value is ignored, so
         * passing this Bundle as a payload refreshes only the tip.
         */
        fun createSharingPayload(): Bundle {
            return Bundle().apply { putString(PAYLOAD_SHARING, "") }
        }
    }

    /**
     * Receives more-button clicks; while null, clicks are dropped.
     */
    var listener: FileMoreListener? = null

    /**
     * One listener serves every row and learns the clicked file from the view tag, so every bind
     * path must set the tag or the click would report an old file.
     */
    private val moreClickListener = View.OnClickListener {
        if (it.tag is ShareFileCtoModel) {
            listener?.onClickMore(it.tag as ShareFileCtoModel)
        }
    }

    override fun convert(holder: ViewHolder, shareFileCtoModel: ShareFileCtoModel, position: Int) {
        holder.setText(R.id.meeting_item_share_file_title, shareFileCtoModel.fileName)
                .setVisible(R.id.meeting_item_share_file_more, shareFileCtoModel.userId.isCurrentUser() || CallHelper.getInstance().isHost())
                .setTag(R.id.meeting_item_share_file_more, shareFileCtoModel)
                .setOnClickListener(R.id.meeting_item_share_file_more, moreClickListener)

        bindTip(holder, shareFileCtoModel)
        bindIcon(holder, shareFileCtoModel)
    }

    override fun convertPayloads(holder: ViewHolder, shareFileCtoModel: ShareFileCtoModel, position: Int, payloads: MutableList<Any>) {
        // Rows can be rebound to a new model instance without a full convert, so the tag and
        // listener are set again before any payload is handled.
        holder.setTag(R.id.meeting_item_share_file_more, shareFileCtoModel)
                .setOnClickListener(R.id.meeting_item_share_file_more, moreClickListener)
        // Payloads that are not a Bundle are skipped; a Bundle holding both keys runs bindTip
        // twice.
        payloads.forEach {
            val bundle = it as? Bundle
            bundle?.let {
                if (it.containsKey(PAYLOAD_SHARING)) {
                    Logger.d("convert", "PAYLOAD_SHARING")
                    bindTip(holder, shareFileCtoModel)
                }
                if (it.containsKey(PAYLOAD_CONVERT)) {
                    Logger.d("convert", "PAYLOAD_CONVERT")
                    bindIcon(holder, shareFileCtoModel)
                    bindTip(holder, shareFileCtoModel)
                }
            }
        }

    }

    private fun bindIcon(holder: ViewHolder, itemModel: ShareFileCtoModel) {
        // Hidden on success; otherwise it shows the uploading text in fct2 while converting, else
        // the failure text in fc4.
        if (itemModel.isSuccess) {
            holder.setVisible(R.id.meeting_item_share_file_converting, false)
        } else {
            holder.setVisible(R.id.meeting_item_share_file_converting, true)
                    .setTextRes(R.id.meeting_item_share_file_converting, if (itemModel.isConverting) R.string.meeting_file_uploading else R.string.meeting_file_fail)
                    .setTextColorRes(R.id.meeting_item_share_file_converting, if (itemModel.isConverting) R.color.fct2 else R.color.fc4)
        }
        // The placeholder comes from getFileIconRes, so the icon depends on the file type.
        val imageLoader = ImageLoader.with(mContext)
                .placeholderResource(getFileIconRes(itemModel))
                .cornerRadius(R.dimen.meeting_dp_4)
        // 未处理成功的文件图标加蒙层
        if (!itemModel.isSuccess) {
            imageLoader.tint(R.color.fcu1_70)
        }
        imageLoader.into(holder.getView(R.id.meeting_item_share_file_icon) as ImageView)
    }

    private fun bindTip(holder: ViewHolder, itemModel: ShareFileCtoModel) {

        // 共享中状态
        val shareState = MeetingStateHolder.getInstance().shareState
        // Sharing takes priority over the failure and owner texts; the early return keeps them
        // from overwriting it.
        if (shareState.shareId == itemModel.id) {
            holder.setTextColorRes(R.id.meeting_item_share_file_tip, R.color.fct2)
                    .setText(R.id.meeting_item_share_file_tip, ResourceUtils.getString(R.string.meeting_file_format_sharing, shareState.shareSource))
            return
        }

        // 文档处理失败状态
        if (itemModel.isUnSupportFile) {
            holder.setTextColorRes(R.id.meeting_item_share_file_tip, R.color.fc4)
                    .setText(R.id.meeting_item_share_file_tip, itemModel.errorMsg)
        } else {
            // The current user's own files wrap the name in a format string; other users' names
            // are shown as they are.
            val desc = if (itemModel.userId.isCurrentUser()) {
                ResourceUtils.getString(R.string.meeting_file_item_format_name_me, itemModel.name)
            } else {
                itemModel.name
            }
            holder.setTextColorRes(R.id.meeting_item_share_file_tip, R.color.fcu5)
                    .setText(R.id.meeting_item_share_file_tip, desc)
        }
    }

    private fun getFileIconRes(fileCtoModel: ShareFileCtoModel): Int {
        // The extension match is exact and case-sensitive, so "PPT" skips this block and falls to
        // the name checks.
        val type = fileCtoModel.fileExt
        if (type != null) {
            when {
                TextUtils.equals("ppt", type) -> return R.drawable.meeting_file_ppt
                TextUtils.equals("pptx", type) -> return R.drawable.meeting_file_ppt
                TextUtils.equals("doc", type) -> return R.drawable.meeting_file_word
                TextUtils.equals("docx", type) -> return R.drawable.meeting_file_word
                TextUtils.equals("pdf", type) -> return R.drawable.meeting_file_pdf
            }
        }
        val name = fileCtoModel.fileName
        return when {
            // These are substring tests checked in order ppt, doc, pdf. "a.docx" matches ".doc"
            // and gets the word icon, while "x.pdf.zip" gets the pdf icon.
            name.contains(".ppt") || name.contains("pptx") -> R.drawable.meeting_file_ppt
            name.contains(".doc") || name.contains("docx") -> R.drawable.meeting_file_word
            name.contains(".pdf") -> R.drawable.meeting_file_pdf
            else -> R.drawable.meeting_file_unknown
        }

    }
}
