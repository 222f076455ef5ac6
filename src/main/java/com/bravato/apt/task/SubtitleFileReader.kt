package com.bravato.apt.task

import android.util.Log
import callback.SubtitleStreamCallback
import java.io.ByteArrayInputStream
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Reads a subtitle file in the background and hands its bytes to the callback on the main thread,
 * with the given encoding when the bytes do not tell one (see SubtitleFileLoader.guessEncoding).
 */
class SubtitleFileReader(private val path: String, private val encoding: String?) {
    private var callback: SubtitleStreamCallback? = null

    fun setCallback(callback: SubtitleStreamCallback) {
        this.callback = callback
    }

    fun start(): Job = CoroutineScope(Dispatchers.IO).launch {
        val bytes = try {
            File(path).readBytes()
        } catch (e: Exception) {
            Log.w("SubtitleFileReader", "Cannot read $path", e)
            return@launch
        }
        val guessed = SubtitleFileLoader.guessEncoding(bytes, encoding)
        withContext(Dispatchers.Main) {
            callback?.onStreamReady(ByteArrayInputStream(bytes), guessed)
        }
    }
}
