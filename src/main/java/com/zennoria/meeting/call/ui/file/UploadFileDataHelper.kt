/*
 * Keeps the shared-file list in five buckets: the current user's failed, converting and successful
 * files, plus other users' converting and successful files. It publishes the buckets joined in
 * that order. Each public change runs through subscribeOnThread from the WorkerThread base.
 * replaceAll and addOrUpdate always notify the listener, while delete notifies only when it
 * actually removed an entry. Updates are published only to a listener that is already set.
 */
package com.zennoria.meeting.call.ui.file

import com.galvonex.ext.isCurrentUser
import com.zennoria.meeting.call.helper.WorkerThread

class UploadFileDataHelper : WorkerThread(TAG) {
    private val failedList = arrayListOf<ShareFileCtoModel>()
    private val convertingList = arrayListOf<ShareFileCtoModel>()
    private val successList = arrayListOf<ShareFileCtoModel>()

    private val otherConvertingList = arrayListOf<ShareFileCtoModel>()
    private val otherSuccessList = arrayListOf<ShareFileCtoModel>()

    private var listener: FileListListener? = null

    fun setChangeListener(listener: FileListListener) {
        this.listener = listener
    }

    fun delete(bizId: String) {
        subscribeOnThread(bizId) {
            removeByBizId(bizId)
        }
    }

    fun addOrUpdate(shareFileCtoModel: ShareFileCtoModel) {
        subscribeOnThread(shareFileCtoModel) {
            updateFileState(shareFileCtoModel, it)
        }
    }

    fun replaceAll(allList: List<ShareFileCtoModel>) {
        subscribeOnThread(allList) { list ->
            replaceAllLists(list)
        }
    }

    /**
     * Converting status takes priority over success, and success over fail. Other users' failed
     * files, and models in no known state, are skipped. For example, an own failed file goes to
     * failedList, while another user's failed file is left out. Input order is kept within each
     * bucket.
     */
    private fun replaceAllLists(list: List<ShareFileCtoModel>) {
        failedList.clear()
        convertingList.clear()
        successList.clear()
        otherConvertingList.clear()
        otherSuccessList.clear()

        for (shareFileCtoModel in list) {
            val modelList: MutableList<ShareFileCtoModel>
            if (shareFileCtoModel.isConverting) {
                modelList = if (shareFileCtoModel.userId.isCurrentUser()) {
                    convertingList
                } else {
                    otherConvertingList
                }
            } else if (shareFileCtoModel.isSuccess) {
                modelList = if (shareFileCtoModel.userId.isCurrentUser()) {
                    successList
                } else {
                    otherSuccessList
                }
            } else if (shareFileCtoModel.isFail && shareFileCtoModel.userId.isCurrentUser()) {
                modelList = failedList
            } else {
                continue
            }

            modelList.add(shareFileCtoModel)
        }
        notifyChanged()
    }

    /**
     * Builds a probe model from the id and relies on ShareFileCtoModel's equals to match it. The
     * || chain stops at the first bucket that held the entry, so at most one occurrence is
     * removed.
     */
    private fun removeByBizId(bizId: String) {
        var changed = false
        val model = ShareFileCtoModel(bizId)
        if (failedList.remove(model)
            || convertingList.remove(model)
            || successList.remove(model)
            || otherConvertingList.remove(model)
            || otherSuccessList.remove(model)
        ) {
            changed = true
        }

        if (changed) {
            notifyChanged()
        }
    }

    /**
     * When called from addOrUpdate, both parameters are the same model. An old copy is cleared
     * only from the user's own three buckets. The model is then inserted at the front of its state
     * bucket, so the newest entry appears first. A model in no known state is removed and not
     * added back.
     */
    private fun updateFileState(
        shareFileCtoModel: ShareFileCtoModel,
        model: ShareFileCtoModel
    ) {
        failedList.remove(shareFileCtoModel)
        convertingList.remove(shareFileCtoModel)
        successList.remove(shareFileCtoModel)

        if (model.isFail) {
            failedList.add(0, model)
        } else if (model.isConverting) {
            convertingList.add(0, model)
        } else if (model.isSuccess) {
            successList.add(0, model)
        }
        notifyChanged()
    }

    private fun notifyChanged() {
        // Nothing is built when there is no listener. A new list is passed each time, so the
        // receiver never holds the internal buckets.
        listener?.let {
            val list = arrayListOf<ShareFileCtoModel>()
            list.addAll(failedList)
            list.addAll(convertingList)
            list.addAll(successList)
            list.addAll(otherConvertingList)
            list.addAll(otherSuccessList)
            it.onChanged(list)
        }
    }

    companion object {
        private const val TAG = "UploadFileDataHelper"
    }
}
