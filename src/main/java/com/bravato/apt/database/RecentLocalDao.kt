/*
 * Keeps recently played local videos in one SQLite table, one row per video id, and reads them
 * back as RecentLocal objects. Callers pass an open database to each method and must have run
 * createTable on it first. The UNIQUE video id column lets saveRecent replace an old row. The
 * AUTOINCREMENT row id gives the recency order that recentLocals sorts by. Every query that builds
 * objects goes through readRecents, which closes the cursor it is given.
 */
package com.bravato.apt.database

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.bravato.apt.model.RecentLocal

class RecentLocalDao {

    val tableName: String = "sky_table_recent_local"

    object Column {
        const val ID: String = "id_recent"
        const val VideoId: String = "video_id"
        const val Name: String = "name"
        const val Path: String = "path"
        const val Size: String = "size"
        const val CurrentPos: String = "current_pos"
        const val Duration: String = "duration"
    }

    /**
     * UNIQUE on the video id is what lets a replacing insert find the old row. Position, size and
     * duration are stored as text, the way RecentLocal holds them.
     */
    fun createTable(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE $tableName(${Column.ID} INTEGER PRIMARY KEY AUTOINCREMENT,${Column.VideoId} TEXT UNIQUE," +
                "${Column.Name} TEXT,${Column.Path} TEXT,${Column.Size} TEXT,${Column.CurrentPos} TEXT,${Column.Duration} TEXT )"
        )
    }

    /** Saving a video again replaces its row, which then counts as the newest. */
    fun saveRecent(recent: RecentLocal, db: SQLiteDatabase) {
        val values = ContentValues()
        values.put(Column.VideoId, recent.id)
        values.put(Column.Name, recent.name)
        values.put(Column.Path, recent.path)
        values.put(Column.Size, recent.size)
        values.put(Column.CurrentPos, recent.currentPos)
        values.put(Column.Duration, recent.duration)
        // CONFLICT_REPLACE deletes any row with the same video id and inserts a fresh one, which
        // takes a new, higher row id.
        db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /**
     * Returns the number of rows for this video id, which is 0 or 1 because of the UNIQUE column;
     * the value is never null.
     */
    fun containsRecent(videoId: String, db: SQLiteDatabase): Int? {
        val cursor = db.rawQuery("select * from $tableName where ${Column.VideoId}=?", arrayOf(videoId))
        val count = cursor.count
        cursor.close()
        return count
    }

    /** Newest first. */
    fun recentLocals(db: SQLiteDatabase): ArrayList<RecentLocal>? =
        readRecents(db.rawQuery("select * from $tableName ORDER BY ${Column.ID} DESC", null))

    /**
     * Gives the row id of the video's entry, or null when it has none. A higher id means the video
     * was saved more recently.
     */
    fun lastRecentLocalId(videoId: String, db: SQLiteDatabase): Long? {
        val cursor = db.rawQuery("select ${Column.ID} from $tableName where ${Column.VideoId}=?", arrayOf(videoId))
        val id = if (cursor.moveToFirst()) cursor.getLong(0) else null
        cursor.close()
        return id
    }

    /**
     * At most one row can match, so firstOrNull yields that row or null.
     */
    fun getRecent(videoId: String, db: SQLiteDatabase): RecentLocal? =
        readRecents(db.rawQuery("select * from $tableName where ${Column.VideoId}=?", arrayOf(videoId))).firstOrNull()

    /**
     * True when a row was removed; false for a video id with no entry.
     */
    fun deleteRecent(videoId: String, db: SQLiteDatabase): Boolean =
        db.delete(tableName, "${Column.VideoId}=?", arrayOf(videoId)) > 0

    /**
     * Reads the columns by name and closes the cursor; isSelected and bitmap keep their defaults,
     * false and null.
     */
    private fun readRecents(cursor: Cursor): ArrayList<RecentLocal> {
        val recents = ArrayList<RecentLocal>()
        while (cursor.moveToNext()) {
            val recent = RecentLocal()
            recent.id = cursor.getString(cursor.getColumnIndexOrThrow(Column.VideoId))
            recent.name = cursor.getString(cursor.getColumnIndexOrThrow(Column.Name))
            recent.path = cursor.getString(cursor.getColumnIndexOrThrow(Column.Path))
            recent.size = cursor.getString(cursor.getColumnIndexOrThrow(Column.Size))
            recent.currentPos = cursor.getString(cursor.getColumnIndexOrThrow(Column.CurrentPos))
            recent.duration = cursor.getString(cursor.getColumnIndexOrThrow(Column.Duration))
            recents.add(recent)
        }
        cursor.close()
        return recents
    }

    /**
     * Shared instance, read lazily through the companion's instance property.
     */
    private object SingletonHolder {
        val instance: RecentLocalDao = RecentLocalDao()
    }

    companion object {
        val instance: RecentLocalDao by lazy {
            SingletonHolder.instance
        }
    }
}
