/*
 * Reports failure through onError; a null callback makes this do nothing.
 */
package com.bravato.apt.task

fun subSourceFirstCallback(getSubTask: GetSubTask) {
    getSubTask.mCallback?.onError()
}
