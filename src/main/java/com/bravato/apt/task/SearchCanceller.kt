package com.bravato.apt.task

class RequestSubSourceTitleCoroutine1(
    private val subTask: GetSubTask
) {
    /**
     * Returns null when subTask has no cancellable, otherwise cancels it.
     */
    fun invokeSuspend(): Unit? {
        return GetSubTask.getCancellable(subTask)?.cancel()
    }
}
