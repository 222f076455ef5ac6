/*
 * Uploads a subtitle file as a multipart request on the IO dispatcher and reports the outcome to a
 * listener on the main thread. The listener is set with setCallback before uploadSub and is read
 * again at every report, so after cancel clears it any late result is dropped. cancel also cancels
 * the running job. The boolean "status" in the JSON reply chooses between onUploaded with the
 * returned URL and onError.
 */
package com.bravato.apt.task

import android.text.TextUtils
import com.bravato.apt.network.SubtitleApi
import callback.UploadCallback
import java.io.File
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class UploadSubTask {

    /**
     * Nullable so cancel can detach it; every report goes through a safe call, so with no listener
     * a result is silently discarded.
     */
    private var callback: UploadCallback? = null

    /**
     * Only the latest upload's job is kept: a second uploadSub overwrites it, so cancel stops only
     * the most recent one.
     */
    private var uploadSubRequest: Job? = null

    fun cancel() {
        uploadSubRequest?.cancel()
        callback = null
    }

    fun setCallback(callback: UploadCallback) {
        this.callback = callback
    }

    fun uploadSub(file: File) {
        // A network error, or a response without "status" (or, on success, "data.file_url"), is
        // reported as a failure on the main thread.
        val onFailure = CoroutineExceptionHandler { _, _ -> CoroutineScope(Dispatchers.Main).launch { callback?.onError() } }
        // Launched in its own scope, not tied to any lifecycle, so only cancel stops it; the
        // handler catches whatever this block throws.
        uploadSubRequest = CoroutineScope(Dispatchers.IO).launch(onFailure) {
            val requestFile = file.asRequestBody("image/*".toMediaType())
            // Create MultipartBody.Part using file request-body, file name and part name
            val part = MultipartBody.Part.createFormData("file", file.name, requestFile)
            // The text fields go out as text/plain parts next to the file part, all in one
            // multipart request.
            val partnerCode = "YOUR_APP_ID".toRequestBody("text/plain".toMediaType())
            val requestTime = "12121212".toRequestBody("text/plain".toMediaType())
            val fileName = "dis.vtt".toRequestBody("text/plain".toMediaType())
            val hash = "YOUR_UPLOAD_KEY".toRequestBody("text/plain".toMediaType())

            val response =
                SubtitleApi.instance.uploadSubtitles(partnerCode, requestTime, fileName, hash, part)
            val jsoObj = response.asJsonObject
            val isUploaded = jsoObj["status"].asBoolean
            // On a false status the "data" object is never read.
            if (isUploaded) {
                val data = jsoObj["data"].asJsonObject
                val fileUrl = data["file_url"].asString
                // Switching to Main puts every listener call on the UI thread.
                withContext(Dispatchers.Main) {
                    // A true status with an empty "file_url" still counts as a failure.
                    if (TextUtils.isEmpty(fileUrl)) {
                        callback?.onError()
                    } else {
                        callback?.onUploaded(fileUrl)
                    }
                }

            } else {
                withContext(Dispatchers.Main) {
                    callback?.onError()
                }
            }
        }
    }
}
