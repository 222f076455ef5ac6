/*
 * Stores the videos of each playlist in one SQLite table, one row per video per playlist, and
 * reads them back as PlaylistItem objects. Every method takes an open SQLiteDatabase from its
 * caller, so the caller owns opening, closing and any transaction. createTable must have run on
 * that database before any other call. Reads use rawQuery with bound arguments and pass the cursor
 * to readItems, which walks it and closes it. Rows are matched by playlist id and video id; the
 * row's own id only orders results and is never read back into an item.
 */
package com.bravato.apt.database

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.bravato.apt.model.PlaylistItem

class PlaylistItemDao {

    /**
     * Every query and statement here builds its SQL from this name, so a new name points all of
     * them at a different table.
     */
    val tableName: String = "sky_table_playlist_item"

    object Column {
        const val ID: String = "id_item"
        const val PlayListId: String = "id_playlist"
        const val VideoId: String = "video_id"
        const val VideoName: String = "video_name"
        const val VideoPath: String = "video_path"
        const val VideoSize: String = "video_size"
    }

    /**
     * Plain CREATE TABLE with no IF NOT EXISTS, so running it on a database that already has the
     * table throws. The AUTOINCREMENT id records insertion order, which the one-argument playlist
     * query sorts by.
     */
    fun createTable(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE $tableName(${Column.ID} INTEGER PRIMARY KEY AUTOINCREMENT,${Column.PlayListId} INTEGER," +
                "${Column.VideoId} TEXT,${Column.VideoName} TEXT,${Column.VideoPath} TEXT,${Column.VideoSize} TEXT )"
        )
    }

    /**
     * Nothing here checks for duplicates, so the same video can be inserted twice into one
     * playlist; callers that want one row per video check first.
     */
    fun addPlaylistItem(item: PlaylistItem, db: SQLiteDatabase) {
        val values = ContentValues()
        values.put(Column.PlayListId, item.playListId)
        values.put(Column.VideoId, item.videoId)
        values.put(Column.VideoName, item.videoName)
        values.put(Column.VideoPath, item.videoPath)
        values.put(Column.VideoSize, item.videoSize)
        db.insert(tableName, null, values)
    }

    /**
     * True if the video sits in any playlist at all; for example, rows in two playlists give a
     * count of 2 and true.
     */
    fun containsVideo(videoId: String, db: SQLiteDatabase): Boolean = countVideoEntries(videoId, db) > 0

    /**
     * Loads the matching rows only to test emptiness; an unknown playlist id or video id gives
     * false.
     */
    fun containsItem(playListId: Int, videoId: String, db: SQLiteDatabase): Boolean =
        getPlaylistItemsById(playListId, videoId, db).isNotEmpty()

    /**
     * Returns the number of rows deleted: 0 if the video was not in that playlist, and more than 1
     * if it had been added there twice. Rows for the same video in other playlists stay.
     */
    fun removeItemFromPlaylist(playListId: Int, videoId: String, db: SQLiteDatabase): Int =
        db.delete(tableName, "${Column.PlayListId}=? AND ${Column.VideoId}=?", arrayOf(playListId.toString(), videoId))

    /**
     * Counts matching rows across all playlists through the cursor's count without reading them.
     */
    fun countVideoEntries(videoId: String, db: SQLiteDatabase): Int {
        val cursor = db.rawQuery("select * from $tableName where ${Column.VideoId}=?", arrayOf(videoId))
        val count = cursor.count
        cursor.close()
        return count
    }

    /**
     * One playlist's items in the order they were added, by ascending row id; an unknown id gives
     * an empty list.
     */
    fun getPlaylistItemsById(playListId: Int, db: SQLiteDatabase): ArrayList<PlaylistItem> =
        readItems(db.rawQuery("select * from $tableName where ${Column.PlayListId}=? ORDER BY ${Column.ID}", arrayOf(playListId.toString())))

    /**
     * Same name as the overload above but also filters on video id and has no ORDER BY, so the
     * order is whatever SQLite returns.
     */
    fun getPlaylistItemsById(playListId: Int, videoId: String, db: SQLiteDatabase): ArrayList<PlaylistItem> =
        readItems(
            db.rawQuery(
                "select * from $tableName where ${Column.PlayListId}=? AND ${Column.VideoId}=?",
                arrayOf(playListId.toString(), videoId)
            )
        )

    /**
     * Matches on video id alone, so the new name and path apply in every playlist holding the
     * video; playlist id and size are left as they were.
     */
    fun updatePlaylistItem(name: String, path: String, videoId: String, db: SQLiteDatabase) {
        val values = ContentValues()
        values.put(Column.VideoName, name)
        values.put(Column.VideoPath, path)
        db.update(tableName, values, "${Column.VideoId}=?", arrayOf(videoId))
    }

    /**
     * Columns are looked up by name, so their order in the SELECT does not matter. The cursor is
     * closed here, so callers must not use it afterwards, and thumb stays null on every item.
     */
    private fun readItems(cursor: Cursor): ArrayList<PlaylistItem> {
        val items = ArrayList<PlaylistItem>()
        while (cursor.moveToNext()) {
            items.add(
                PlaylistItem(
                    cursor.getInt(cursor.getColumnIndexOrThrow(Column.PlayListId)),
                    cursor.getString(cursor.getColumnIndexOrThrow(Column.VideoId)),
                    cursor.getString(cursor.getColumnIndexOrThrow(Column.VideoName)),
                    cursor.getString(cursor.getColumnIndexOrThrow(Column.VideoPath)),
                    cursor.getString(cursor.getColumnIndexOrThrow(Column.VideoSize)),
                )
            )
        }
        cursor.close()
        return items
    }

    /**
     * Holds the single shared instance; the companion's lazy property reads it on first access.
     */
    private object SingletonHolder {
        val instance: PlaylistItemDao = PlaylistItemDao()
    }

    companion object {
        val instance: PlaylistItemDao by lazy {
            SingletonHolder.instance
        }
    }
}
