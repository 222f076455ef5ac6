package com.bravato.apt.commons

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.preference.PreferenceManager
import android.util.Log
import androidx.annotation.NonNull
import androidx.documentfile.provider.DocumentFile
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.IOException

class StorageFileHelper {
    companion object {
        private fun notifyMediaScanner(file: File, context: Context) {
            if (file.exists()) {
                context.sendBroadcast(
                    Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", DocumentFile.fromFile(file).uri))
            }

        }

        @SuppressLint("CheckResult")
        fun scanFilesInBackground(@NonNull context: Context, sourceFile: File, targetFile: File) {
            val files = arrayOf(sourceFile, targetFile)
            io.reactivex.Maybe.fromCallable<Void?> {
                // hand all paths to the media scanner at once
                if (files[0].exists())
                    MediaScannerConnection.scanFile(
                        context,
                        Array(files.size) { files[it].path },
                        null,
                        null
                    )

                // and also send a scan broadcast per file
                for (file in files) {
                    notifyMediaScanner(file, context)
                }
                // Returning null makes the Maybe complete empty, so the bare subscribe() receives
                // no item.
                null
            }
                .subscribeOn(Schedulers.io()).subscribe()
        }

        @JvmStatic
        fun toDocumentFile(file: File, checkParentDirExists: Boolean, context: Context): DocumentFile? {
            // On KitKat and earlier, a file-backed DocumentFile is returned without consulting the
            // stored tree.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                return DocumentFile.fromFile(file)
            }
            val root = getStorageRoot(file, context)
            // A file outside every detected root has no document mapping.
            if (root == null) {
                return null
            }

            var realPath = root
            var childPath: String? = null
            var isRoot = false
            try {
                realPath = file.canonicalPath
                if (root == realPath) {
                    isRoot = true
                } else {
                    // a sub file/directory
                    childPath = realPath.substring(root.length + 1 /*+1 to skip the separating slash*/)
                }
            } catch (e: IOException) {
                return null
            }

            // find Uri from shared preference
            val uri = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("TREE", null)?.let { Uri.parse(it) }

            // No stored tree means no document file.
            if (uri == null) return null
            var target: DocumentFile? = DocumentFile.fromTreeUri(context, uri)

            if (!isRoot && childPath != null) {
                for (name in childPath.split("/").toTypedArray()) {
                    // Each segment is looked up by name under the previous result; once a segment
                    // is missing, target becomes null and stays null.
                    target = target?.findFile(name)
                }
            }
            return target
        }

        @JvmStatic
        @TargetApi(Build.VERSION_CODES.KITKAT)
        fun getStorageRoot(file: File, context: Context): String? {
            val roots = getExternalStorageRoots(context)
            try {
                for (root in roots) {
                    // Roots are tried in the order getExternalStorageRoots returns them, and the
                    // first one that is a string prefix of the canonical path is returned.
                    if (file.canonicalPath.startsWith(root)) return root
                }
            } catch (e: IOException) {
                // bad path, ignore error
            }
            return null
        }

        @JvmStatic
        @TargetApi(Build.VERSION_CODES.KITKAT)
        private fun getExternalStorageRoots(context: Context): Array<String> {
            val roots: MutableList<String> = ArrayList()
            for (file in context.getExternalFilesDirs("external")) {
                // Skipping the primary app dir leaves only secondary volumes as roots.
                if (file == null || file == context.getExternalFilesDir("external")) continue
                val index = file.absolutePath.indexOf("/Android/data")
                if (index < 0) {
                    Log.e("xxx", "xxx Unexpected external file dir: " + file.absolutePath)
                    continue
                }
                // For example, "/storage/sd/Android/data/pkg/files/external" is cut to
                // "/storage/sd".
                var path = file.absolutePath.substring(0, index)
                try {
                    path = File(path).canonicalPath
                } catch (e: IOException) {
                    // Keep non-canonical path.
                }
                roots.add(path)
            }
            if (roots.isEmpty()) roots.add("/storage/sdcard1") //We can not resolve external root, so we add a default.
            return roots.toTypedArray()
        }
    }
}
