/*
 * Runs searchByImdb when the request's imdbId is non-empty, else searchByQuery.
 */
package com.bravato.apt.task

suspend fun openSubTitleImdbCheck(getSubTask: GetSubTask) {
    if (getSubTask.mSubRequest.imdbId.isNotEmpty()) {
        getSubTask.searchByImdb()
    } else {
        getSubTask.searchByQuery()
    }
}
