/*
 * Computes a RecyclerView DiffUtil result between the last submitted file list and a new one,
 * emits the new list with its diff as one Entity from the task that subscribeTask runs, then
 * completes.
 */
package com.zennoria.meeting.call.ui.file

import androidx.recyclerview.widget.DiffUtil
import com.zennoria.meeting.call.ui.main.DisposableTaskHelper
import io.reactivex.ObservableEmitter

class FileDiffHelper : DisposableTaskHelper<FileDiffHelper.Entity>() {
    private var models: List<ShareFileCtoModel> = arrayListOf()

    fun submitModels(shareFileCtoModels: List<ShareFileCtoModel>) {
        subscribeTask {
            applyDiff(shareFileCtoModels, it)
        }
    }

    private fun applyDiff(
        shareFileCtoModels: List<ShareFileCtoModel>,
        it: ObservableEmitter<Entity>
    ) {
        val diffResult = DiffUtil.calculateDiff(FileDiffCallback(this.models, shareFileCtoModels))
        // The new list becomes the baseline only after diffing. The next submission compares
        // against it, and the first one compares against an empty list.
        this.models = shareFileCtoModels
        it.onNext(Entity(shareFileCtoModels, diffResult))
        it.onComplete()
    }

    data class Entity(
        val shareFileCtoModels: List<ShareFileCtoModel>,
        val diffResult: DiffUtil.DiffResult
    )
}
