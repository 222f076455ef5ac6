package com.bravato.apt.task

import android.content.Context
import android.net.Uri
import android.os.AsyncTask
import android.util.Log
import callback.SubtitleStreamCallback
import java.io.ByteArrayInputStream
import java.nio.ByteBuffer
import java.nio.charset.CharacterCodingException
import java.nio.charset.Charset

/**
 * Reads a subtitle picked through the system (a content Uri) in the background and hands its
 * bytes to the callback on the main thread, with the encoding guessed from them.
 */
@Suppress("DEPRECATION", "OVERRIDE_DEPRECATION")
class SubtitleFileLoader(context: Context, private val uri: Uri, private val encoding: String?) :
    AsyncTask<Void, Void, ByteArray?>() {
    private val resolver = context.applicationContext.contentResolver
    private var callback: SubtitleStreamCallback? = null

    fun setCallback(callback: SubtitleStreamCallback) {
        this.callback = callback
    }

    override fun doInBackground(vararg params: Void?): ByteArray? = try {
        resolver.openInputStream(uri)?.use { it.readBytes() }
    } catch (e: Exception) {
        Log.w("SubtitleFileLoader", "Cannot read $uri", e)
        null
    }

    override fun onPostExecute(result: ByteArray?) {
        if (result != null) {
            callback?.onStreamReady(ByteArrayInputStream(result), guessEncoding(result, encoding))
        }
    }

    companion object {
        /**
         * A byte order mark names the encoding; else bytes that are valid UTF-8 are UTF-8; else the
         * given encoding if this device knows it; else windows-1252.
         */
        @JvmStatic
        fun guessEncoding(bytes: ByteArray, given: String?): String {
            fun startsWith(vararg prefix: Int) =
                bytes.size >= prefix.size && prefix.indices.all { bytes[it] == prefix[it].toByte() }
            return when {
                startsWith(0xEF, 0xBB, 0xBF) -> "UTF-8"
                startsWith(0xFF, 0xFE) -> "UTF-16LE"
                startsWith(0xFE, 0xFF) -> "UTF-16BE"
                isUtf8(bytes) -> "UTF-8"
                !given.isNullOrEmpty() && Charset.isSupported(given) -> given
                else -> "windows-1252"
            }
        }

        private fun isUtf8(bytes: ByteArray) = try {
            Charsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes))
            true
        } catch (e: CharacterCodingException) {
            false
        }
    }
}
