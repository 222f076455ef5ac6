/*
 * Invokes the callback's onError only when a callback is attached.
 */
package com.bravato.apt.task

fun subSourceThirdCallback(getSubTask: GetSubTask) {
    getSubTask.mCallback?.onError()
}
