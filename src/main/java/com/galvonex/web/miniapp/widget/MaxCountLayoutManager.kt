/*
 * A vertical LinearLayoutManager that caps the RecyclerView's measured height at maxCount rows.
 * Row height comes from the first attached child plus its vertical margins, so every row is
 * assumed to be that tall. The cap applies in setMeasuredDimension only when it is positive and
 * smaller than the offered height.
 */
package com.galvonex.web.miniapp.widget

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

internal class MaxCountLayoutManager(context: Context) : LinearLayoutManager(context) {
    var maxCount = -1
    var dividerHeight = 0


    private val maxHeight: Int
        get() {
            val itemCount = childCount
            // Zero means no cap. This happens when no child is laid out yet or when maxCount is
            // still -1, and the offered height is then kept.
            if (itemCount == 0 || maxCount <= 0) {
                return 0
            }
            val firstView = getChildAt(0)
            val firstViewHeight = firstView!!.height
            val params = firstView.layoutParams as RecyclerView.LayoutParams
            val singleItemHeight = firstViewHeight + (params.topMargin + params.bottomMargin)
            val deviderCount = maxCount - 1
            // Example: 100px rows with 4px top and bottom margins, maxCount 5, a 1px divider and
            // no padding give 108*5 + 1*4 = 544px.
            return singleItemHeight * maxCount + dividerHeight * deviderCount + paddingBottom + paddingTop
        }

    override fun setMeasuredDimension(widthSize: Int, heightSize: Int) {
        val maxHeight = maxHeight
        if (1 <= maxHeight && maxHeight < heightSize) {
            super.setMeasuredDimension(widthSize, maxHeight)
        } else {
            super.setMeasuredDimension(widthSize, heightSize)
        }
    }
}
