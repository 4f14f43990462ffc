package com.zennoria.meeting.call.ui.main

import com.zennoria.meeting.call.helper.WorkerThread
import io.reactivex.ObservableOnSubscribe
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.UUID

open class DisposableTaskHelper<T>:WorkerThread("DiffResultHelper") {

    // running subscriptions keyed by a random tag; an entry is dropped once its result was delivered
    private val pendingTasks: MutableMap<String, Disposable> = LinkedHashMap()
    /**
     * A null consumer drops the result, but the task's entry is still removed.
     */
    var consumer: Consumer<T>?=null

    /**
     * Sets the consumer from a Kotlin function; results arrive on the main thread.
     */
    fun setResultListener(listener: (T) -> Unit) {
        consumer = Consumer { listener(it) }
    }

    protected fun subscribeTask(observableOnSubscribe: ObservableOnSubscribe<T>) {
        val tag = UUID.randomUUID().toString()
        pendingTasks[tag] = subscribeObservable(observableOnSubscribe){
            consumer?.accept(it)
            pendingTasks.remove(tag)
        }
    }

    override fun release() {
        super.release()
        // Iterates a copy, since a finishing task removes its own entry from pendingTasks.
        pendingTasks.values.toList().forEach {
            if(!it.isDisposed){
                it.dispose()
            }
        }
    }

}
