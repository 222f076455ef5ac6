/*
 * Turns the JSON answer of one POST into Subtitle objects built by the task's buildSubtitle, each
 * marked with setFrom(3), its language as country name and its link name, and passes the whole
 * list to deliverSubtitles on the main dispatcher. The request and the parsing run on the caller's
 * dispatcher.
 */
package com.bravato.apt.task

import android.text.TextUtils
import com.bravato.apt.commons.AppUtils
import com.bravato.apt.model.Subtitle
import com.bravato.apt.network.SubtitleApi
import com.google.gson.JsonArray
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.RequestBody

// Posts the body and collects the returned "subs" entries whose language matches
// (for episodes also the release name), then delivers them on the main thread.
suspend fun linkSubSourceCoroutine(
    getSubTask: GetSubTask,
    url: String?,
    body: RequestBody,
    language: String,
) {
    // Any exception below, from the request or from a missing or wrongly typed JSON field, ends the
    // search silently and nothing is delivered.
    try {
        // A null url throws here and lands in the catch, so the call ends with nothing delivered.
        val response = SubtitleApi.instance.postBody(url!!, body)
        if (response != null) {
            val jSubSrc: JsonArray = response.asJsonObject.get("subs").asJsonArray
            // An empty "subs" array skips delivery, but a non-empty one with no matching entries
            // still delivers an empty list.
            if (jSubSrc.size() > 0) {
                val subtitles = ArrayList<Subtitle>()
                val i = jSubSrc.iterator()
                while (i.hasNext()) {
                    val jSub = i.next().asJsonObject
                    val lang = jSub.get("lang").asString
                    // The match ignores case, so "EN" from the server matches a requested "en"; a
                    // blank language never matches.
                    if (!TextUtils.isEmpty(lang) && lang.equals(language, ignoreCase = true)) {
                        val releaseName = jSub.get("releaseName").asString
                        // Type 1 keeps only releases that isEpisodeMatch accepts for the requested
                        // episode; every other type keeps all releases in the language.
                        if (getSubTask.mSubRequest.mType == 1) {
                            if (AppUtils.isEpisodeMatch(releaseName, getSubTask.mSubRequest.episode)) {
                                val subId = jSub.get("subId").asLong
                                val linkName = jSub.get("linkName").asString
                                val subtitle = getSubTask.buildSubtitle(releaseName, subId.toString(), "UTF-8")
                                subtitle.setFrom(3)
                                subtitle.setCountryName(lang)
                                subtitle.setLinkNameSubSource(linkName)
                                subtitles.add(subtitle)
                            }
                        } else {
                            val subId = jSub.get("subId").asLong
                            val linkName = jSub.get("linkName").asString
                            val subtitle = getSubTask.buildSubtitle(releaseName, subId.toString(), "UTF-8")
                            subtitle.setFrom(3)
                            subtitle.setCountryName(lang)
                            subtitle.setLinkNameSubSource(linkName)
                            subtitles.add(subtitle)
                        }
                    }
                }
                // Delivery happens once, after the loop, with everything collected.
                withContext(Dispatchers.Main) {
                    deliverSubtitles(getSubTask, subtitles)
                }
            }
        }
    } catch (e: Exception) {
        // failures are ignored
    }
}
