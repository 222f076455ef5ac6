package com.bravato.apt.task

import callback.SubtitleSearchCallback
import com.bravato.apt.model.MovieInfo
import com.bravato.apt.model.Subtitle
import com.bravato.apt.network.SubtitleApi
import com.google.gson.JsonElement
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Searches subtitles for a movie or an episode: first OpenSubtitles (by IMDb id when one is
 * known, otherwise by title), then SubSource (its title search, then that title's subtitle list).
 * Each source's finds reach the callback's onResult on the main thread; onError tells that the
 * search has ended, with or without finds. An empty request ends at once in onError.
 */
class GetSubTask(val mSubRequest: MovieInfo, var mCallback: SubtitleSearchCallback?) {
    private var job: Job? = null

    fun execute() {
        if (mSubRequest.imdbId.isEmpty() && mSubRequest.title.isEmpty()) {
            mCallback?.onError()
            return
        }
        job = CoroutineScope(Dispatchers.IO).launch {
            openSubTitleImdbCheck(this@GetSubTask)
            val query = JSONObject().put("query", mSubRequest.title.ifEmpty { mSubRequest.imdbId })
            RequestSubSourceCoroutine(URL_SEARCH_SUBSOURCE, query.toString().toRequestBody(JSON), this@GetSubTask)
                .run()
        }
    }

    /** Stops the search; nothing more reaches the callback. */
    fun cancel() {
        SearchCanceller(this).cancel()
        mCallback = null
    }

    suspend fun searchByImdb() = searchOpenSubtitles {
        // OpenSubtitles takes the number of an IMDb id without its "tt".
        val imdbId = mSubRequest.imdbId.trim().removePrefix("tt")
        if (mSubRequest.mType == 1) {
            it.searchEpisodeByImdbId(imdbId, mSubRequest.season, mSubRequest.episode, mSubRequest.languageId)
        } else {
            it.searchByImdbId(imdbId, mSubRequest.languageId)
        }
    }

    suspend fun searchByQuery() = searchOpenSubtitles {
        val title = mSubRequest.title.trim()
        if (mSubRequest.mType == 1) {
            it.searchEpisodeByQuery(title, mSubRequest.season, mSubRequest.episode, mSubRequest.languageId)
        } else {
            it.searchByQuery(title, mSubRequest.languageId)
        }
    }

    /** Each OpenSubtitles result is downloaded as its zip. A failed search leaves SubSource to run. */
    private suspend fun searchOpenSubtitles(search: suspend (SubtitleApi) -> JsonElement) {
        try {
            val found = ArrayList<Subtitle>()
            for (element in search(SubtitleApi.instance).asJsonArray) {
                val result = element.asJsonObject
                val subtitle = buildSubtitle(
                    result["SubFileName"].asString, result["ZipDownloadLink"].asString, result["SubEncoding"].asString
                )
                subtitle.from = 1
                subtitle.countryName = result["LanguageName"].asString
                found.add(subtitle)
            }
            if (found.isNotEmpty()) {
                withContext(Dispatchers.Main) { deliverSubtitles(this@GetSubTask, found) }
            }
        } catch (e: Exception) {
            if (e is kotlinx.coroutines.CancellationException) throw e
        }
    }

    fun buildSubtitle(name: String, url: String, encoding: String): Subtitle {
        val subtitle = Subtitle()
        subtitle.name = name
        subtitle.url = url
        subtitle.encoding = encoding
        return subtitle
    }

    companion object {
        const val URL_SEARCH_SUBSOURCE = "https://api.subsource.net/api/searchMovie"
        const val URL_MOVIE_SUBSOURCE = "https://api.subsource.net/api/getMovie"
        private val JSON = "application/json".toMediaType()

        @JvmStatic
        fun getCancellable(task: GetSubTask): Job? = task.job

        /** A SubSource title was found: list its subtitles (of the season, for an episode), then end. */
        @JvmStatic
        suspend fun handleFound(task: GetSubTask, title: String, linkName: String) {
            val body = JSONObject().put("movieName", linkName)
            if (task.mSubRequest.mType == 1) {
                body.put("season", "season-" + task.mSubRequest.season)
            }
            linkSubSourceCoroutine(
                task, URL_MOVIE_SUBSOURCE, body.toString().toRequestBody(JSON), task.mSubRequest.countryName.orEmpty()
            )
            withContext(Dispatchers.Main) { subSourceDoneCallback(task) }
        }
    }
}

fun deliverSubtitles(task: GetSubTask, subtitles: ArrayList<Subtitle>) {
    task.mCallback?.onResult(subtitles)
}
