/*
 * Calls onError on the callback; skipped when the callback is null.
 */
package com.bravato.apt.task

fun subSourceDoneCallback(getSubTask: GetSubTask) {
    getSubTask.mCallback?.onError()
}
