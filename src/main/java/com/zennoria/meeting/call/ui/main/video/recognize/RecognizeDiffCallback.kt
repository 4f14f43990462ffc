/*
 * Compares two caption lists for DiffUtil. Rows match by outUUID through RecognizeModel.equals,
 * and a row counts as changed when its showText differs. Both lists are copied at construction, so
 * later edits to the lists passed in do not affect a running diff.
 */
package com.zennoria.meeting.call.ui.main.video.recognize

import android.os.Bundle
import androidx.recyclerview.widget.DiffUtil

/**
 * 对比新数据
 */
internal class RecognizeDiffCallback(
    oldList: List<RecognizeModel>,
    newList: List<RecognizeModel>
) : DiffUtil.Callback() {
    private val oldItems = ArrayList<RecognizeModel>(oldList)
    private val newItems = ArrayList<RecognizeModel>(newList)

    override fun getOldListSize(): Int {
        return oldItems.size
    }

    override fun getNewListSize(): Int {
        return newItems.size
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldItems[oldItemPosition] == newItems[newItemPosition]
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return (oldItems[oldItemPosition].showText.equals(
            newItems[newItemPosition].showText
        ))
    }

    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any {
        // A non-null empty Bundle marks changed rows for the adapter's text-only rebind.
        return Bundle()
    }
}
