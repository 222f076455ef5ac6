/*
 * prepare reads the whole file on an IO coroutine, picks a parser by file extension and guesses
 * the encoding from the bytes. It then writes each parsed caption, in start-time order, as a
 * WebVTT cue to one fixed cache file. The callback is read only after the file is written, so
 * setCallback may follow prepare as long as the conversion has not finished. cancel stops only the
 * coroutine of the latest prepare call.
 */
package com.bravato.apt.task

import android.content.Context
import android.util.Log
import callback.FileReadyCallback
import com.bravato.apt.subtitles.FormatASS
import com.bravato.apt.subtitles.FormatSRT
import com.bravato.apt.subtitles.FormatVTT
import java.io.File
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Casting sends subtitles as WebVTT: prepare turns a subtitle file (SRT, ASS or VTT) into a
 * WebVTT file in the cache folder and hands it to the callback on the main thread. A file that
 * cannot be read or parsed gives no callback.
 */
class CastSubtitleTask(context: Context) {
    private val cacheDir = context.applicationContext.cacheDir
    private var callback: FileReadyCallback? = null
    private var job: Job? = null

    fun setCallback(callback: FileReadyCallback) {
        this.callback = callback
    }

    fun prepare(subtitle: File) {
        job = CoroutineScope(Dispatchers.IO).launch {
            // Every conversion writes this same file, so a later one replaces an earlier one's
            // output.
            val outFile = File(cacheDir, "cast_subtitle.vtt")
            try {
                val bytes = subtitle.readBytes()
                // Any other extension, or none, is read as SubRip.
                val parser = when (subtitle.extension.lowercase(Locale.US)) {
                    "ass", "ssa" -> FormatASS()
                    "vtt" -> FormatVTT()
                    else -> FormatSRT()
                }
                // No encoding is given, so bytes without a byte order mark that are not valid
                // UTF-8 are read as windows-1252.
                val parsed = parser.parseFile(subtitle.name, bytes.inputStream(), SubtitleFileLoader.guessEncoding(bytes, null))
                val vtt = StringBuilder("WEBVTT\n\n")
                for (caption in parsed.captions.values) {
                    vtt.append(time(caption.start)).append(" --> ").append(time(caption.end)).append('\n')
                        .append(caption.content.replace("<br />", "\n")).append("\n\n")
                }
                outFile.writeText(vtt.toString())
            } catch (e: Exception) {
                Log.w("CastSubtitleTask", "Cannot convert $subtitle", e)
                return@launch
            }
            withContext(Dispatchers.Main) { callback?.onFileReady(outFile) }
        }
    }

    fun cancel() {
        job?.cancel()
    }

    /**
     * Hours are not wrapped: 3723004 ms gives "01:02:03.004".
     */
    private fun time(ms: Int) =
        String.format(Locale.US, "%02d:%02d:%02d.%03d", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms % 1000)
}
