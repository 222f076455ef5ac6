/*
 * Reports either a failure or a success that carries a URL string.
 */
package callback

interface SubtitleLinkCallback {
    fun onError()

    fun onSuccess(url: String)
}
