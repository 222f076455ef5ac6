/*
 * Receives the output File once it is ready for use.
 */
package callback

import java.io.File

interface FileReadyCallback {
    fun onFileReady(outFile: File)
}
