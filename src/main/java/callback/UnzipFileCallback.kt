/*
 * A single-method callback that receives the resulting File when unzipping finishes.
 */
package callback

import java.io.File

fun interface UnzipFileCallback {
    fun onUnzipFinished(file: File)
}
