/*
 * Builds a MediaStore video content URI from the video's id. It renames the file only when
 * AppUtils.requestWritePermission returns true for that URI through requestLauncher.
 */
package com.bravato.apt.ui

import android.content.ContentUris
import android.provider.MediaStore
import com.bravato.apt.commons.AppUtils
import com.bravato.apt.model.Video

internal suspend fun MainActivityMobile.renameFileCoroutine(cVideo: Video?, name: String, position: Int) {
    val videoUri = cVideo?.id?.let { id ->
        ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id.toLong())
    }

    // Nothing happens when the video, its id or requestLauncher is null.
    videoUri?.also { uri ->
        if (requestLauncher?.let { launcher -> AppUtils.requestWritePermission(this, uri, position, name, launcher) } == true) {
                renameMediaFile(uri, name, position)
        }
    }
}
