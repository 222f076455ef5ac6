package com.bravato.apt.task

import android.content.Context
import android.text.TextUtils
import android.widget.Toast
import callback.UnzipFileCallback
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UnzipFileTask(var context: Context, var unzipFileCallback: UnzipFileCallback) {
    private var urlSubUnzip = ""
    private fun extractEntry(f: File, zipFile: ZipFile, entry: ZipEntry) {
        try {
            urlSubUnzip = f.absolutePath
            val bis = BufferedInputStream(zipFile.getInputStream(entry))
            val bos = BufferedOutputStream(FileOutputStream(f))
            try {
                copyStream(bis, bos)
            } finally {
                bos.flush()
                bis.close()
            }
        } catch (ignored: Exception) {
        }
    }

    private fun ensureDirectory(f: File) {
        if (!f.exists()) {
            if (!f.mkdirs()) {
                throw RuntimeException("Can not create dir $f")
            }
        }
    }

    // Only .srt and .ass entries are extracted, each to a fixed file name in the destination folder
    private fun extractSubtitleEntry(zipFile: ZipFile, entry: ZipEntry, dstFolderName: String) {
        if (entry.isDirectory) {
            // Directory entries only create folders; subtitle files ignore the entry's path and
            // land directly in dstFolderName.
            ensureDirectory(File(dstFolderName, entry.name))
            return
        }
        var f: File? = null
        if (entry.name.endsWith(".srt")) {
            // Every .srt entry writes to the same name, so a later one overwrites an earlier one;
            // .ass entries likewise.
            f = File(dstFolderName, "mtsubdata.srt")
        } else if (entry.name.endsWith(".ass")) {
            f = File(dstFolderName, "mtsubdata.ass")
        }
        if (f != null) {
            if (!f.parentFile.exists()) {
                ensureDirectory(f.parentFile)
            }
            urlSubUnzip = f.absolutePath
            val bis = BufferedInputStream(zipFile.getInputStream(entry))
            val bos = BufferedOutputStream(FileOutputStream(f))
            try {
                copyStream(bis, bos)
            } finally {
                bos.close()
                bis.close()
            }
        }
    }

    fun copyStream(inputStream: InputStream, os: OutputStream) {
        val bytes = ByteArray(1024)
        var count: Int
        // Reads up to 1024 bytes per pass until read returns -1; a read or write error is passed
        // on, so the unzip fails instead of keeping a truncated file.
        while (inputStream.read(bytes, 0, 1024).also { count = it } != -1) {
            os.write(bytes, 0, count)
        }
    }

    suspend fun unzipFile(filePath: String, desPath: String) {
        try {
            ZipFile(File(filePath)).use { zfile ->
                val zList = zfile.entries()
                while (zList.hasMoreElements()) {
                    extractSubtitleEntry(zfile, zList.nextElement(), desPath)
                }
            }
        } catch (ignored: Exception) {
            // A failed unzip hands on no file.
            urlSubUnzip = ""
            // Toast must be shown on the main thread, while unzipFile runs on a GlobalScope
            // background dispatcher when started by callUnzipFile.
            withContext(Dispatchers.Main) {
                if (context != null) {
                    Toast.makeText(context, "Unzip sub error", Toast.LENGTH_SHORT).show()
                }
            }
        }
        // urlSubUnzip holds the path of the last file written, so the callback fires when one .srt
        // or .ass entry was extracted; it gets the last such file only.
        if (unzipFileCallback != null && !TextUtils.isEmpty(urlSubUnzip)) {
            unzipFileCallback.onUnzipFinished(File(urlSubUnzip))
        }
    }

    fun callUnzipFile(filePath: String, desPath: String): Job {
        // The job is not tied to any lifecycle; callers must cancel the returned Job themselves.
        return GlobalScope.launch {
            unzipFile(filePath, desPath)
        }
    }

}
