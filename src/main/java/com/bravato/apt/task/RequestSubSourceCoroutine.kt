package com.bravato.apt.task

import com.bravato.apt.network.SubtitleApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.RequestBody

/**
 * Posts body to url (SubSource's title search) and reports the outcome to subTask through one of
 * its callbacks, run on the main dispatcher.
 */
class RequestSubSourceCoroutine(
    private val url: String,
    private val body: RequestBody,
    private val subTask: GetSubTask
) {
    suspend fun run() {
        try {
            val response = SubtitleApi.instance.postBody(url, body)

            val json = response?.asJsonObject
            // without a "success" flag nothing is reported
            val success = json?.get("success")?.asBoolean ?: return
            if (success) {
                val foundArr = json?.get("found")?.asJsonArray
                if (foundArr == null) {
                    // "found" is missing
                    withContext(Dispatchers.Main) {
                        subSourceSecondCallback(subTask)
                    }
                }  else {
                    if (foundArr.size() > 0) {
                        // use the first entry
                        val obj = foundArr[0].asJsonObject
                        val title = obj["title"].asString
                        val linkName = obj["linkName"].asString
                        // Only the first entry is used; this call is not moved onto the main
                        // dispatcher.
                        GetSubTask.handleFound(subTask, title, linkName)
                    } else {
                        // "found" is empty
                        val firstResult = withContext(Dispatchers.Main) {
                            subSourceFirstCallback(subTask)
                        }
                        // a null result is handled like a missing "found"
                        if (firstResult == null) {
                            withContext(Dispatchers.Main) {
                                subSourceSecondCallback(subTask)
                            }
                        }
                    }
                }
            } else {
                // request reported no success
                 withContext(Dispatchers.Main) {
                    subSourceThirdCallback(subTask)
                }
            }
        } catch (ex: Exception) {
            // Any exception, including from missing title or linkName fields, ends with the done
            // callback.
            withContext(Dispatchers.Main) {
                subSourceDoneCallback(subTask)
            }
        }
    }
}
