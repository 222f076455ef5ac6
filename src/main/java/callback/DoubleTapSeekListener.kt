/*
 * Receives a request to rewind or go forward, given in seconds.
 */
package callback

interface DoubleTapSeekListener {
    fun onRewind(seconds: Long)

    fun onForward(seconds: Long)
}
