package com.bravato.apt.task

import com.bravato.apt.model.Subtitle

// Hands the found subtitles to the callback, then continues the search
// by IMDb id when one is known, otherwise by query.
suspend fun openSubTitleDeliver(getSubTask: GetSubTask, subTitleFound: ArrayList<Subtitle>) {
    // The callback runs before the follow-up search and is skipped if none is set, but the search
    // still runs.
    getSubTask.mCallback?.onResult(subTitleFound)
    if (getSubTask.mSubRequest.imdbId.isNotEmpty()) {
        getSubTask.searchByImdb()
    } else {
        getSubTask.searchByQuery()
    }
}
