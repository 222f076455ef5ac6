package com.bravato.apt.task

import callback.SubtitleLinkCallback
import com.bravato.apt.network.SubtitleApi
import java.net.URI
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Turns a subtitle's page into its download link: the first link on the page that names a
 * download or a subtitle or zip file, made absolute against the page's URL. A page without one,
 * or a failed request, ends in onError. Both callbacks run on the main thread.
 */
class SubtitleUrlFetcher(private val pageUrl: String, private val callback: SubtitleLinkCallback) {
    private var job: Job? = null

    fun start() {
        job = CoroutineScope(Dispatchers.IO).launch {
            val link = try {
                val page = SubtitleApi.instance.fetchRaw(pageUrl)
                HREF.findAll(page).map { it.groupValues[1] }
                    .firstOrNull { it.contains("download", true) || FILE.containsMatchIn(it) }
                    ?.let { URI(pageUrl).resolve(it).toString() }
            } catch (e: Exception) {
                if (e is kotlinx.coroutines.CancellationException) throw e
                null
            }
            withContext(Dispatchers.Main) {
                if (link == null) callback.onError() else callback.onSuccess(link)
            }
        }
    }

    fun cancel() {
        job?.cancel()
    }

    private companion object {
        val HREF = Regex("href\\s*=\\s*[\"']([^\"']+)[\"']", RegexOption.IGNORE_CASE)
        val FILE = Regex("\\.(zip|srt|vtt|ass|ssa)$", RegexOption.IGNORE_CASE)
    }
}
