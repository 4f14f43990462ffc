/*
 * Compares two comment snapshots for DiffUtil, treating items as the same when their message ids
 * match. Both lists are copied on construction, so the diff sees fixed snapshots even if the
 * caller later changes its lists.
 */
package com.zennoria.meeting.call.ui.main.live.comment

import android.text.TextUtils
import androidx.recyclerview.widget.DiffUtil
import com.zennoria.meeting.call.request.CommentCtoModel

class CommentDiffCallback(oldModels:List<CommentCtoModel>,
                          newModels:List<CommentCtoModel>)
    :DiffUtil.Callback() {

    private val oldModels = ArrayList<CommentCtoModel>(oldModels)

    private val newModels = ArrayList<CommentCtoModel>(newModels)

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // TextUtils.equals also treats two null ids as equal.
        return TextUtils.equals(oldModels[oldItemPosition].getExistMsgId(),
                newModels[newItemPosition].getExistMsgId())
    }

    override fun getOldListSize(): Int {
        return oldModels.size
    }

    override fun getNewListSize(): Int {
        return newModels.size
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Matched items are never reported as changed, so only inserts, removals and moves come
        // out of the diff.
        return true
    }

}
