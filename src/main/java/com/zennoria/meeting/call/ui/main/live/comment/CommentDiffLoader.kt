/*
 * Remembers the last comment list it was given and, for each new list, computes a DiffUtil result
 * from that remembered list to the new one inside subscribeTask. It then emits the new list and
 * its diff together as one CommentDiffResult. Each call diffs against the list from the call
 * before it.
 */
package com.zennoria.meeting.call.ui.main.live.comment

import androidx.recyclerview.widget.DiffUtil
import com.zennoria.meeting.call.request.CommentCtoModel
import com.zennoria.meeting.call.ui.main.DisposableTaskHelper

class CommentDiffLoader
    : DisposableTaskHelper<CommentDiffLoader.CommentDiffResult>() {

    // Pairs a comment list with the diff that leads to it, so the receiver can set the list and
    // dispatch the diff together.
    class CommentDiffResult(
            val commentCtoModels: List<CommentCtoModel>,
            val diffResult: DiffUtil.DiffResult
    ) {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true

            if (other !is CommentDiffResult) return false

            if (commentCtoModels != other.commentCtoModels) return false
            if (diffResult != other.diffResult) return false

            return true
        }

        override fun hashCode(): Int {
            var result = commentCtoModels.hashCode()
            result = 31 * result + diffResult.hashCode()
            return result
        }

        override fun toString(): String {
            return "Entity(commentCtoModels=$commentCtoModels, diffResult=$diffResult)"
        }

    }

    // Starts empty, so the first diff reports every item as inserted.
    private var currentModels: List<CommentCtoModel> = mutableListOf()

    fun updateModels(newModels: List<CommentCtoModel>) {
        subscribeTask { emitter ->
            val diffResult = DiffUtil.calculateDiff(CommentDiffCallback(currentModels, newModels))
            // Replaced only after the diff is computed, so the next update is compared against
            // this list.
            currentModels = newModels
            emitter.onNext(CommentDiffResult(newModels, diffResult))
            emitter.onComplete()
        }
    }
}
