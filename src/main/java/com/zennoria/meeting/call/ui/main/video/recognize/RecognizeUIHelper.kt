/*
 * Shows caption rows in a RecyclerView. bind attaches the adapter and observes two view-model
 * values. faceDetected toggles visibility, and recognizedFaces replaces the rows. The diff runs on
 * a private single-thread dispatcher, and the result is applied on the main thread, where the view
 * then scrolls to the newest caption. The adapter reads the same list instance, so every edit to
 * list is followed by a notify or dispatch.
 */
package com.zennoria.meeting.call.ui.main.video.recognize

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zennoria.meeting.call.MeetingResources
import com.zennoria.meeting.call.ui.MeetingViewModel
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class RecognizeUIHelper(
    val fragment: Fragment,
    val recyclerView: RecyclerView
) {

    /**
     * One worker thread runs the diffs one after another; it is closed when the fragment is
     * destroyed.
     */
    private val dispatcher =
        Executors.newSingleThreadExecutor().asCoroutineDispatcher()

    init {
        fragment.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) dispatcher.close()
        })
    }

    private val list = ArrayList<RecognizeModel>()
    private val adapter = RecognizeAdapter(fragment, list)
    private val layoutManager by lazy {
        LinearLayoutManager(fragment.context)
    }
    /**
     * Computed once on first read: the RecyclerView height minus twice the spacing dimension.
     */
    private val maxHeight by lazy {
        recyclerView.height - fragment.resources.getDimensionPixelSize(MeetingResources.DimenRes.v10_spacing_dz2) * 2
    }

    fun bind(meetingViewModel: MeetingViewModel) {
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        meetingViewModel.meetingPanel.faceDetected.observeRawValue(fragment) {
            if (it && list.isNotEmpty()) {
                recyclerView.visibility = View.VISIBLE
            } else {
                recyclerView.visibility = View.GONE
            }
        }
        meetingViewModel.meetingPanel.recognizedFaces.observeRawValue(fragment) {
            // An empty update clears shown captions even when subtitles are off.
            if (it.isEmpty() && list.isNotEmpty()) {
                list.clear()
                adapter.notifyDataSetChanged()
                recyclerView.visibility = View.GONE
                return@observeRawValue
            }
            if (!meetingViewModel.meetingModel.isSubtitleSwitch) {
                return@observeRawValue
            }
            // The diff is computed against a copy of the current list on the worker, while the list
            // is only replaced later on the main thread.
            val oldList = ArrayList(list)
            fragment.lifecycleScope.launch(dispatcher) {
                val result = DiffUtil.calculateDiff(
                    RecognizeDiffCallback(oldList, it)
                )
                withContext(Dispatchers.Main) {
                    // list == oldList compares outUUIDs in order. If list changed during the diff,
                    // the result no longer matches the adapter, so a full refresh is used instead.
                    val unchanged = list == oldList
                    list.clear()
                    list.addAll(it)
                    if (unchanged) result.dispatchUpdatesTo(adapter) else adapter.notifyDataSetChanged()
                    if (list.size > 0) {
                        recyclerView.visibility = View.VISIBLE
                        val lastIndex = list.size - 1
                        val lastView = layoutManager.findViewByPosition(lastIndex)

                        if (lastView != null) {

                            val measuredHeight = lastView.height
                            // A row taller than maxHeight gets a negative offset so its end stays
                            // visible. With maxHeight 400 and a 550 px row, the offset is -150,
                            // and the row spans -150 to 400.
                            if (measuredHeight > maxHeight) {
                                layoutManager.scrollToPositionWithOffset(
                                    lastIndex,
                                    maxHeight - measuredHeight
                                )
                            } else {
                                layoutManager.scrollToPosition(list.size - 1)
                            }
                        } else {
                            // If the last row has no laid-out view yet, its height is unknown, so
                            // a plain scroll is used.
                            layoutManager.scrollToPosition(list.size - 1)
                        }
                    } else {
                        recyclerView.visibility = View.GONE
                    }
                }
            }
        }
    }
}
