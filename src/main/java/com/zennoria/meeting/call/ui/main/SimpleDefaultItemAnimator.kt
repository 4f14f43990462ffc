/*
 * Extends DefaultItemAnimator to log its callbacks and to record the adapter positions of
 * animating holders, which isPositionActive queries. Add, move and remove starts and
 * onAnimationStarted put a position in the set. Only onAnimationFinished takes it out, and the
 * change callbacks only log.
 */
package com.zennoria.meeting.call.ui.main

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.galvonex.log.Logger

class SimpleDefaultItemAnimator:DefaultItemAnimator(){
    private val tag = SimpleDefaultItemAnimator::class.java.simpleName

    /**
     * Because this is a set, a position added by both a starting callback and onAnimationStarted
     * is cleared by a single finish.
     */
    private val activePositions:MutableSet<Int> = LinkedHashSet()

    override fun onAddStarting(holder: RecyclerView.ViewHolder?) {
        super.onAddStarting(holder)
        Logger.d(tag, "onAddStarting : ${holder?.adapterPosition}")
        holder?.apply {
            activePositions.add(adapterPosition)
        }
    }

    override fun onAnimationFinished(viewHolder: RecyclerView.ViewHolder) {
        super.onAnimationFinished(viewHolder)
        Logger.d(tag, "onAnimationFinished : ${viewHolder.adapterPosition}")
        // The position is read again here, so if it differs from the one recorded at start, the
        // earlier entry stays in the set.
        activePositions.remove(viewHolder.adapterPosition)
    }

    override fun onAnimationStarted(viewHolder: RecyclerView.ViewHolder) {
        super.onAnimationStarted(viewHolder)
        Logger.d(tag, "onAnimationStarted : ${viewHolder.adapterPosition}")
        activePositions.add(viewHolder.adapterPosition)
    }

    override fun onChangeFinished(holder: RecyclerView.ViewHolder?, oldItem: Boolean) {
        super.onChangeFinished(holder, oldItem)
        Logger.d(tag, "onChangeFinished : ${holder?.adapterPosition} oldItem=$oldItem")
    }

    override fun onChangeStarting(holder: RecyclerView.ViewHolder?, oldItem: Boolean) {
        super.onChangeStarting(holder, oldItem)
        Logger.d(tag, "onChangeStarting : ${holder?.adapterPosition} oldItem=$oldItem")
    }

    override fun onMoveStarting(holder: RecyclerView.ViewHolder?) {
        super.onMoveStarting(holder)
        Logger.d(tag, "onMoveStarting : ${holder?.adapterPosition}")
        holder?.apply {
            activePositions.add(adapterPosition)
        }
    }

    override fun onRemoveStarting(holder: RecyclerView.ViewHolder?) {
        super.onRemoveStarting(holder)
        Logger.d(tag, "onRemoveStarting : ${holder?.adapterPosition}")
        holder?.apply {
            activePositions.add(adapterPosition)
        }
    }

    /**
     * True while a position is recorded. For example, it is true after onMoveStarting for position
     * 3 until onAnimationFinished sees a holder at 3.
     */
    fun isPositionActive(pos:Int):Boolean{
        return activePositions.contains(pos)
    }

}
