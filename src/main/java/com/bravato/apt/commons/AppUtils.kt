/*
 * Gathers stateless helpers in a companion object: device checks, file checks, MediaStore queries
 * for videos and thumbnails, formatting of times, sizes and dates, and database updates that keep
 * recents and playlists in step after a rename or a delete. On API 30 and up, the write and delete
 * paths hand a system request to an ActivityResultLauncher and finish later in the caller's result
 * handling, while older APIs act at once. loadVideos fills the id, size and time fields that the
 * thumbnail and size helpers later read back.
 */
package com.bravato.apt.commons

import android.app.Activity
import android.app.UiModeManager
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Process
import android.provider.MediaStore
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Size
import android.view.View
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.fragment.app.FragmentActivity
import com.bravato.apt.R
import com.bravato.apt.database.PlayerDatabaseHelper
import com.bravato.apt.model.Language
import com.bravato.apt.model.PlaylistItem
import com.bravato.apt.model.Video
import java.io.File
import java.io.FileInputStream
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import listener.DeleteCallback

class AppUtils {
    companion object {
        /**
         * Matches backslash, slash, colon, star, question mark, double quote, angle brackets,
         * pipe, and the control characters below space; any one of them makes a name invalid.
         */
        private val INVALID_NAME_CHARS = Regex("[\\\\/:*?\"<>|\\x00-\\x1F]")

        fun isTv(context: Context): Boolean {
            // A null service counts as not a TV.
            val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager?
            return uiModeManager?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
        }

        /** Tablets (smallest width 600dp and up) and TVs get the drawer home screen. */
        fun isTablet(context: Context): Boolean =
            context.resources.configuration.smallestScreenWidthDp >= 600 || isTv(context)

        /** A zip file starts with the local file header signature "PK\3\4". */
        @JvmStatic
        fun isZipFile(file: File): Boolean {
            // Directories, missing files and files shorter than four bytes cannot hold the
            // signature.
            if (!file.isFile || file.length() < 4) return false
            val header = ByteArray(4)
            FileInputStream(file).use { it.read(header) }
            return header[0] == 'P'.code.toByte() && header[1] == 'K'.code.toByte() &&
                header[2] == 3.toByte() && header[3] == 4.toByte()
        }

        /** The subtitle languages: display name, ISO 639-2 code, and the name subtitle sites use. */
        fun getLanguages(context: Context): ArrayList<Language> {
            // The two arrays are read in step, with code i belonging to name i, so the codes array
            // must be at least as long as the names array.
            val names = context.resources.getStringArray(R.array.subtitle_languages)
            val codes = context.resources.getStringArray(R.array.subtitle_language_codes)
            val languages = ArrayList<Language>()
            for (i in names.indices) {
                // The third field drops a parenthesised suffix, so "Portuguese (Brazil)" gives
                // "Portuguese"; a name without " (" stays whole.
                languages.add(Language(names[i], codes[i], names[i].substringBefore(" (")))
            }
            return languages
        }

        /**
         * For a content Uri it returns the DATA column, or else the DISPLAY_NAME column, which is
         * only a bare file name. Failing both, it returns the Uri's path, or its full string when
         * the Uri has no path.
         */
        fun getFilePath(context: Context, uri: Uri): String {
            if (uri.scheme == "content") {
                try {
                    // A null cursor, or one with no rows, falls through to the Uri fallback.
                    context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                        if (cursor.moveToFirst()) {
                            for (column in arrayOf(MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME)) {
                                val index = cursor.getColumnIndex(column)
                                // Because use is inline, this return leaves getFilePath itself,
                                // and the cursor is still closed.
                                if (index >= 0 && cursor.getString(index) != null) return cursor.getString(index)
                            }
                        }
                    }
                } catch (e: Exception) {
                    // fall back to the Uri itself
                }
            }
            return uri.path ?: uri.toString()
        }

        fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

        fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

        /** Signed time, as seek labels show it: "+01:05", "-00:10", "+1:02:03". */
        fun formatTime(ms: Int): String {
            // Zero counts as positive, so 0 ms shows as "+00:00".
            val sign = if (ms < 0) "-" else "+"
            // Widened to Long before abs, because abs(Int.MIN_VALUE) stays negative as an Int.
            val totalSeconds = Math.abs(ms.toLong()) / 1000
            // For example, 3 723 000 ms gives 3723 s, which is 1 hour, 2 minutes and 3 seconds,
            // shown as "+1:02:03"; hours are not padded.
            val hours = totalSeconds / 3600
            val minutes = totalSeconds % 3600 / 60
            val seconds = totalSeconds % 60
            return if (hours > 0) {
                String.format(Locale.US, "%s%d:%02d:%02d", sign, hours, minutes, seconds)
            } else {
                // Under an hour, minutes pad to two digits: 65 000 ms gives "+01:05".
                String.format(Locale.US, "%s%02d:%02d", sign, minutes, seconds)
            }
        }

        /** "https://host[:port]" of a URL, "" when it has no host. */
        fun getDomain(url: String): String {
            val uri = Uri.parse(url)
            return if (uri.scheme == null || uri.host.isNullOrEmpty()) "" else "${uri.scheme}://${uri.encodedAuthority}"
        }

        /** Makes each given phrase of the text view's text a link that runs its listener. */
        fun setClickableText(context: Context, textView: TextView, vararg links: Pair<String, View.OnClickListener>) {
            val text = SpannableString(textView.text)
            for ((phrase, listener) in links) {
                // Only the first occurrence of each phrase becomes a link; a phrase missing from
                // the text is skipped.
                val start = text.indexOf(phrase)
                if (start < 0) continue
                text.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        listener.onClick(widget)
                    }
                }, start, start + phrase.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            // Without LinkMovementMethod the spans are drawn but taps do not reach them.
            textView.movementMethod = LinkMovementMethod.getInstance()
            textView.setText(text, TextView.BufferType.SPANNABLE)
        }

        /** The system's thumbnail of the video with this MediaStore id, or null. */
        fun loadThumbnail(context: Context, id: String): Bitmap? {
            // An id that is not a number yields null without any query.
            val videoId = id.toLongOrNull() ?: return null
            val uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoId)
            return try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // From API Q the resolver is asked for a 320x180 thumbnail; older APIs use the
                    // MINI_KIND thumbnail.
                    context.contentResolver.loadThumbnail(uri, Size(320, 180), null)
                } else {
                    @Suppress("DEPRECATION")
                    MediaStore.Video.Thumbnails.getThumbnail(context.contentResolver, videoId, MediaStore.Video.Thumbnails.MINI_KIND, null)
                }
            } catch (e: Exception) {
                null
            }
        }

        /**
         * The lookup goes by the item's video id, so an item whose id is not numeric gets no
         * thumbnail.
         */
        fun getThumbnail(context: Context, item: PlaylistItem): Bitmap? = loadThumbnail(context, item.videoId)

        /**
         * A Video without an id gets no thumbnail.
         */
        fun loadBitmap(context: Context, video: Video): Bitmap? = video.id?.let { loadThumbnail(context, it) }

        /**
         * True when the app may already write the item; otherwise asks the system through the
         * launcher (API 30+) and returns false: the launcher's result then does the rename.
         */
        fun requestWritePermission(
            activity: Activity,
            uri: Uri,
            position: Int,
            name: String,
            launcher: ActivityResultLauncher<IntentSenderRequest>,
        ): Boolean {
            // Below API 30 there is no write request to make, so the item is reported as writable
            // without any check.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return true
            if (activity.checkUriPermission(uri, Process.myPid(), Process.myUid(), Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                == PackageManager.PERMISSION_GRANTED
            ) return true
            val request = MediaStore.createWriteRequest(activity.contentResolver, listOf(uri))
            launcher.launch(IntentSenderRequest.Builder(request.intentSender).build())
            return false
        }

        /** True when the release name names that episode: S01E05, 1x05, E05, Ep 5, Episode 5. */
        fun isEpisodeMatch(releaseName: String, episode: Int): Boolean =
            Regex("(?i)(?:\\d+x|e|ep|episode)[ ._-]?0*$episode(?!\\d)").containsMatchIn(releaseName)

        /** The device's videos from MediaStore whose files exist, newest first. */
        fun loadVideos(context: Context): ArrayList<Video>? {
            val projection = arrayOf(
                MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.WIDTH, MediaStore.Video.Media.HEIGHT
            )
            // The query itself sorts by DATE_ADDED, newest first; a null cursor returns null
            // rather than an empty list.
            val cursor = context.contentResolver.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                MediaStore.Video.Media.DATE_ADDED + " DESC"
            ) ?: return null
            val videos = ArrayList<Video>()
            cursor.use {
                while (it.moveToNext()) {
                    // Columns are read by their index in projection (0 id, 1 name, 2 path, 3 size,
                    // 4 date added, 5 duration, 6 width, 7 height), so reordering projection
                    // breaks these reads.
                    val path = it.getString(2) ?: continue
                    val file = File(path)
                    // Rows with a null DATA value, or whose file no longer exists, are skipped.
                    if (!file.exists()) continue
                    val video = Video()
                    video.id = it.getLong(0).toString()
                    video.name = it.getString(1) ?: file.name
                    video.path = path
                    video.parentPath = file.parent
                    // A missing size or date falls back to the file's length or its last-modified
                    // time; the time is turned from milliseconds into seconds to match DATE_ADDED.
                    video.size = (if (it.isNull(3)) file.length() else it.getLong(3)).toString()
                    video.date = (if (it.isNull(4)) file.lastModified() / 1000 else it.getLong(4)).toString()
                    video.duration = it.getLong(5).toString()
                    video.width = it.getInt(6)
                    video.resolution = "${it.getInt(6)}x${it.getInt(7)}"
                    video.format = file.extension
                    // Reuses formatTime and strips its plus sign, so a duration of 65 000 ms gives
                    // "01:05".
                    video.time = formatTime(it.getLong(5).toInt()).replace("+", "")
                    // An .srt file with the same base name in the same folder, for example
                    // movie.srt beside movie.mp4, becomes the subtitle path; otherwise the path is
                    // null.
                    video.subPath = File(file.parent, file.nameWithoutExtension + ".srt").takeIf { sub -> sub.exists() }?.path
                    videos.add(video)
                }
            }
            return videos
        }

        fun formatSize(size: Long): String {
            // Sizes under 1024 bytes stay whole, with no decimals.
            if (size < 1024) return "$size B"
            val units = arrayOf("KB", "MB", "GB", "TB")
            var value = size / 1024.0
            var unit = 0
            // Divides by 1024 until the value is below 1024 or the unit is TB; for example, 1 572
            // 864 gives 1536 KB and then 1.5 MB. Past TB the value keeps growing instead.
            while (value >= 1024 && unit < units.size - 1) {
                value /= 1024
                unit++
            }
            // The pattern "#.##" gives at most two decimals and drops trailing zeros, so 2.0
            // prints as "2"; the default locale's decimal separator is used.
            return DecimalFormat("#.##").format(value) + " " + units[unit]
        }

        /** A MediaStore date (seconds) as day/month/year hour:minute. */
        fun formatDate(seconds: Long): String =
            SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US).format(Date(seconds * 1000))

        /**
         * The 255 limit counts UTF-16 chars, not bytes; "." and ".." are refused as names of
         * directory entries.
         */
        fun isValidFileName(name: String): Boolean =
            name.isNotBlank() && name != "." && name != ".." && name.length <= 255 && !INVALID_NAME_CHARS.containsMatchIn(name)

        /** After a rename: the video's recent entry takes the new name and path. */
        fun updateVideoName(context: Context, video: Video, title: String, path: String) {
            // A new helper is made on each call; only an existing recent row for the video's id is
            // rewritten, and none is created.
            val db = PlayerDatabaseHelper(context)
            db.getRecentIfAvailable(video.id)?.let {
                it.name = title
                it.path = path
                db.saveRecent(it)
            }
        }

        /** After a rename: the video's playlist entries take the new name and path. */
        fun updateVideoPath(context: Context, video: Video, title: String, path: String) {
            // Skipped when the video has no id; updatePlaylistItem receives the title, path and id
            // in that order.
            video.id?.let { PlayerDatabaseHelper(context).updatePlaylistItem(title, path, it) }
        }

        /** After the file was deleted: its recent entry goes. */
        fun deleteVideoRecent(context: Context, video: Video) {
            PlayerDatabaseHelper(context).deleteRecent(video.id)
        }

        /** After the file was deleted: it leaves every playlist. */
        fun removeVideoFromPlaylists(context: Context, video: Video) {
            // With no id there is nothing to match, so the playlists are left alone.
            val id = video.id ?: return
            val db = PlayerDatabaseHelper(context)
            for (playList in db.getAllPlaylists()) {
                db.removeItemFromPlaylist(playList.playListId, id)
            }
        }

        /**
         * Deletes the video. From API 30 the system asks the user first through the launcher, whose
         * result the caller handles; before that it is deleted at once and the callback runs.
         */
        fun deleteVideoFromStore(uri: Uri, activity: FragmentActivity, launcher: ActivityResultLauncher<IntentSenderRequest>, callback: DeleteCallback) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val request = MediaStore.createDeleteRequest(activity.contentResolver, listOf(uri))
                launcher.launch(IntentSenderRequest.Builder(request.intentSender).build())
            } else if (activity.contentResolver.delete(uri, null, null) > 0) {
                callback.onDeleted()
            }
        }
    }
}
