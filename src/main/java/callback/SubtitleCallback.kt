/*
 * A single-method callback, usable as a lambda, that receives one URL string.
 */
package callback

fun interface SubtitleCallback {
    fun onResult(url: String)
}
