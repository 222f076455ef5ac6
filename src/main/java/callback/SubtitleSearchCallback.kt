/*
 * Delivers a list of Subtitle results, or reports that an error occurred.
 */
package callback

import com.bravato.apt.model.Subtitle

interface SubtitleSearchCallback {
    fun onResult(results: ArrayList<Subtitle>)

    fun onError()
}
