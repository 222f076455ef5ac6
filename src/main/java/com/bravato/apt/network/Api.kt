/*
 * Wraps the service interfaces from NetworkClient.instance behind one shared SubtitleApi object.
 * The search methods turn each argument into a "key-value" string and pass those strings to the
 * search service. For example, language "eng" becomes "sublanguageid-eng". Most calls apply !! to
 * the result, so a null from the service becomes a NullPointerException here, while postBody
 * returns null to its caller.
 */
package com.bravato.apt.network

import com.google.gson.JsonElement
import java.util.HashMap
import java.util.Locale
import kotlinx.coroutines.Deferred
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Response

class SubtitleApi {

    companion object {
        /**
         * The lazy delegate reads SingletonHolder.INSTANCE on first access, and every caller then
         * gets that same object.
         */
        val instance: SubtitleApi by lazy { SingletonHolder.INSTANCE }
    }

    private object SingletonHolder {
        val INSTANCE = SubtitleApi()
    }

    /**
     * Returns the Retrofit Response wrapper, so the caller can check the status code and headers
     * as well as the body.
     */
    suspend fun fetchResponse(url: String): Response<JsonElement?> {
        return NetworkClient.instance.jsonService().fetchResponse(url)!!
    }

    suspend fun fetchCall(url: String): Call<JsonElement> {
        return NetworkClient.instance.jsonService().fetchCall(url)!!
    }

    suspend fun fetchRaw(urlRequest: String): String {
        return NetworkClient.instance.textService().fetchUrl(urlRequest)!!
    }

    /**
     * This method does not suspend: it returns the Deferred at once, and the caller must await it
     * inside a coroutine.
     */
    fun fetchFlow(url: String): Deferred<JsonElement> {
        return NetworkClient.instance.deferredService().fetchAsync(url)
    }

    suspend fun searchByImdbId(imdbId: String = "", language: String): JsonElement {
        val imdbQuery = "imdbid-$imdbId"
        val languageQuery = "sublanguageid-$language"
        return NetworkClient.instance.subtitleSearchService()
            .searchByImdbId(imdbQuery, languageQuery, "YOUR_USER_AGENT")!!
    }

    suspend fun searchByQuery(name: String = "", language: String): JsonElement {
        // Lowercasing uses the device's default locale, so the same name can produce different
        // query text on devices with different locales.
        val queryValue = "query-${name.lowercase(Locale.getDefault())}"
        val languageQuery = "sublanguageid-$language"
        return NetworkClient.instance.subtitleSearchService()
            .searchByQuery(queryValue, languageQuery, "YOUR_USER_AGENT")!!
    }

    suspend fun searchEpisodeByImdbId(
        imdbId: String = "",
        season: Int,
        episode: Int,
        language: String,
    ): JsonElement {
        val imdbQuery = "imdbid-$imdbId"
        val languageQuery = "sublanguageid-$language"
        // Season and episode are written as plain decimals, e.g. season 2 gives "season-2".
        val seasonQuery = "season-$season"
        val episodeQuery = "episode-$episode"
        return NetworkClient.instance.subtitleSearchService()
            .searchEpisodeByImdbId(episodeQuery, seasonQuery, imdbQuery, languageQuery, "YOUR_USER_AGENT")!!
    }

    suspend fun searchEpisodeByQuery(
        name: String = "",
        season: Int,
        episode: Int,
        language: String,
    ): JsonElement {
        val queryValue = "query-${name.lowercase(Locale.getDefault())}"
        val languageQuery = "sublanguageid-$language"
        val seasonQuery = "season-$season"
        val episodeQuery = "episode-$episode"
        return NetworkClient.instance.subtitleSearchService()
            .searchEpisodeByQuery(episodeQuery, queryValue, seasonQuery, languageQuery, "YOUR_USER_AGENT")!!
    }

    suspend fun searchTitles(urlRequest: String, query: String): String {
        val queryMap = HashMap<String, String>()
        queryMap["query"] = query
        // The "l" field is sent on every call, with an empty value.
        queryMap["l"] = ""
        return NetworkClient.instance.textService().postFields(urlRequest, queryMap)!!
    }

    suspend fun postBody(urlRequest: String, body: RequestBody): JsonElement? {
        return NetworkClient.instance.uploadService().postBody(urlRequest, body)
    }

    suspend fun uploadSubtitles(
        partner_code: RequestBody,
        requestTime: RequestBody,
        fileName: RequestBody,
        hash: RequestBody,
        file: MultipartBody.Part
    ): JsonElement {
        // The !! throws if the result is null.
        return NetworkClient.instance.subtitleUploadService()
            .uploadFile(partner_code, requestTime, fileName, hash, file)!!
    }

}
