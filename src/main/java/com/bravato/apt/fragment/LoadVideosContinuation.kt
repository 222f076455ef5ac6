package com.bravato.apt.fragment

import com.bravato.apt.model.Video
import kotlin.jvm.internal.Ref

/** Appends the loaded videos to the fragment's list when any were found. */
internal class LoadVideosContinuation(
    private val result: Ref.ObjectRef<ArrayList<Video>?>,
    private val fragment: VideoFragment
) {
    suspend fun load() {
        // A null or empty result leaves the list untouched; nothing is added when the fragment's
        // list is null.
        if (result.element != null && result.element!!.size > 0) {
            fragment.mVideos?.addAll(result.element!!)
        }
    }
}
