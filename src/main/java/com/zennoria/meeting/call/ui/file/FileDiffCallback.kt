/*
 * DiffUtil callback over two snapshots of shared files. Items match by id, and their contents
 * count as equal when status matches. Each changed item gets a Bundle payload so the adapter can
 * rebind it in part.
 */
package com.zennoria.meeting.call.ui.file

import android.os.Bundle
import android.text.TextUtils
import androidx.recyclerview.widget.DiffUtil

class FileDiffCallback(
    oldModels: List<ShareFileCtoModel>,
    newModels: List<ShareFileCtoModel>
) : DiffUtil.Callback() {
    private val oldModels: MutableList<ShareFileCtoModel>
    private val newModels: MutableList<ShareFileCtoModel>
    override fun getOldListSize(): Int {
        return oldModels.size
    }

    override fun getNewListSize(): Int {
        return newModels.size
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // TextUtils.equals treats two null ids as equal.
        return TextUtils.equals(oldModels[oldItemPosition].id, newModels[newItemPosition].id)
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Only status is compared, so a change to any other field does not mark the item as
        // changed.
        return oldModels[oldItemPosition].status == newModels[newItemPosition].status
    }

    /**
     * DiffUtil asks for this only when items match but their contents differ; the PAYLOAD_CONVERT
     * key marks a partial update.
     */
    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        val bundle = Bundle()
        bundle.putString("PAYLOAD_CONVERT", "")
        return bundle
    }

    init {
        // The lists are copied so that later changes to the caller's lists cannot shift sizes or
        // indexes during the diff.
        this.oldModels = ArrayList(oldModels)
        this.newModels = ArrayList(newModels)
    }
}
