/*
 * Hands over a subtitle InputStream together with the name of its encoding.
 */
package callback

import java.io.InputStream

fun interface SubtitleStreamCallback {
    fun onStreamReady(subStream: InputStream, encoding: String)
}
