/*
 * Reports an upload failure, or a success that carries the URL string.
 */
package callback

interface UploadCallback {
    fun onError()

    fun onUploaded(url: String)
}
