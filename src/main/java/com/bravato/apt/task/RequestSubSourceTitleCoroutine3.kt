/*
 * Cancels what GetSubTask.getCancellable returns for subTask; null if nothing was returned.
 */
package com.bravato.apt.task

class RequestSubSourceTitleCoroutine3(
    private val subTask: GetSubTask
) {
    fun cancel(): Unit? {
        return GetSubTask.getCancellable(subTask)?.cancel()
    }
}
