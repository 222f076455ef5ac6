/*
 * Renames a video's file through tryRename and keeps the old extension. On success it builds the
 * new File on the main thread and passes it to the current fragment.
 */
package com.bravato.apt.ui

import com.bravato.apt.fragment.VideoFragment
import com.bravato.apt.model.Video
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.apache.commons.io.FilenameUtils

internal suspend fun MainActivityMobile.renameFileExtensionCoroutine(cVideo: Video?, name: String, position: Int) {
    val oldFile = File(cVideo?.path)
    val extension = FilenameUtils.getExtension(oldFile.name)
    if (tryRename(name, extension, cVideo)) {
        withContext(Dispatchers.Main) {
            // A name that contains a dot is used as the whole file name. Otherwise the old
            // extension is added, so "clip" with "mp4" becomes "clip.mp4".
            val newFile = if (name.contains(".")) {
                File(cVideo?.parentPath, name)
            } else {
                File(cVideo?.parentPath, "$name.$extension")
            }
            // Only a VideoFragment is told about the rename; any other fragment is ignored.
            currentFragment()?.let {
                when(it) {
                    is VideoFragment -> it.renameSuccess(newFile, position, name)
                }
            }
        }
    }
}
