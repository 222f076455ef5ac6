/*
 * Signals onError to the task's callback if one is attached.
 */
package com.bravato.apt.task

fun subSourceSecondCallback(getSubTask: GetSubTask) {
    getSubTask.mCallback?.onError()
}
