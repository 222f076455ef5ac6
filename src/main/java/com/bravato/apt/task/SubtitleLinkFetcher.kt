/*
 * Asks a subtitle API for a download token and passes the resulting download link to a
 * SubtitleCallback. The request body holds the Subtitle's source link name, lowercased country
 * name and url. It is posted on an IO coroutine, and the token is read from the response's sub
 * object. The callback runs on the main thread with the download base URL plus the token, or with
 * an empty string on any exception. The last launched Job is kept so that cancel can stop it.
 */
package com.bravato.apt.task

import android.text.TextUtils
import callback.SubtitleCallback
import com.bravato.apt.model.Subtitle
import com.bravato.apt.network.SubtitleApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

class SubtitleLinkFetcher {
    /**
     * This holds only the most recent job: a second fetchLink replaces it without cancelling the
     * first.
     */
    private var job: Job? = null

    fun fetchLink(callback: SubtitleCallback, subtitle: Subtitle) {
        requestDownloadLink(subtitle, callback)
    }

    private fun requestDownloadLink(subtitle: Subtitle, callback: SubtitleCallback) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put(MOVIE_KEY, subtitle.linkNameSubSource)
            // Lowercased the same way on every device, whatever its locale.
            val lang = subtitle.countryName.lowercase(Locale.ROOT)
            jsonObject.put(LANG_KEY, lang)
            jsonObject.put(ID_KEY, subtitle.url)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val requestBody = jsonObject.toString().toRequestBody("application/json".toMediaType())
        job = CoroutineScope(Dispatchers.IO).launch {
            try {
                // A null response, like an empty token below, reports an empty link.
                val response = SubtitleApi.instance.postBody(urlApiSubSource, requestBody)
                    ?: throw IllegalStateException("no response")
                // If the sub object or the token key is missing, this throws and the catch reports
                // an empty link.
                val subObject = response.asJsonObject.get(SUB_KEY).asJsonObject
                val token = subObject.get(DOWNLOAD_TOKEN_KEY).asString
                if(TextUtils.isEmpty(token)){
                    throw IllegalStateException("no download token")
                }
                // For example, the token abc gives the download base URL followed directly by abc,
                // with no separator added.
                val link = urlDownloadSubSource + token
                withContext(Dispatchers.Main){
                    callback.onResult(link)
                }

            } catch (e: Exception) {
                // an empty link reports the failure to the caller
                withContext(Dispatchers.Main){
                    callback.onResult("")
                }
            }
        }
    }

    fun cancel(){
        // This does nothing if no fetch has started.
        job?.cancel()
    }

    companion object {
        private const val MOVIE_KEY = "movie"
        private const val LANG_KEY = "lang"
        private const val ID_KEY = "id"
        private const val SUB_KEY = "sub"
        private const val DOWNLOAD_TOKEN_KEY = "downloadToken"
        const val urlApiSubSource = "https://api.subsource.net/api/getSub"
        const val urlDownloadSubSource = "https://api.subsource.net/api/downloadSub/"
    }
}
