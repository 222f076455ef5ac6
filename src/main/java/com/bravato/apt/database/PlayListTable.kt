/*
 * Stores playlists in a SQLite table with an auto-increment id, a name and an insertion time, and
 * offers create, rename, delete, lookup and list operations on a database the caller passes in.
 * One shared instance is reached through the companion's lazy instance. The add, rename and both
 * delete methods close the database handed to them, so the caller must open a new handle before
 * the next call. The contains methods and getAllPlayLists leave it open.
 */
package com.bravato.apt.database

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.bravato.apt.model.PlayList

class PlayListTable {


    val tableName: String = "sky_table_playlist"

    object Column {
        const val ID: String = "id_playlist"
        const val TimeStamp: String = "time_stamp"
        const val Name: String = "name_playlist"
    }


    fun createTable(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE "
                + tableName
                + "(id_playlist INTEGER PRIMARY KEY AUTOINCREMENT,time_stamp TEXT,name_playlist TEXT )"
             )
    }

    fun addPlayList(name: String, db: SQLiteDatabase) {
        val contentValues = ContentValues()
        contentValues.put(Column.Name, name)
        // Timestamp stored in seconds
        contentValues.put(Column.TimeStamp, System.currentTimeMillis() / 1000L)
        db.insert(tableName, null, contentValues)
        db.close()
    }
    fun renamePlayList(name: String, id: Int, db: SQLiteDatabase) {
        val values = ContentValues()
        values.put(Column.Name, name)
        // Only the name changes, so the playlist keeps its original timestamp and its place in the
        // getAllPlayLists order.
        db.update(tableName, values, Column.ID + "=" + id, null)
        db.close()
    }
    fun containsName(name: String, db: SQLiteDatabase): Boolean {
        val query = "select * from $tableName where ${Column.Name}=?"
        val cursor = db.rawQuery(query, arrayOf(name))
        val res = cursor.count > 0
        cursor.close()
        return res
    }

    fun containsId(id: Int, db: SQLiteDatabase): Boolean {
        val query = "select * from $tableName where ${Column.ID}=$id"
        val cursor = db.rawQuery(query, null)
        val res = cursor.count > 0
        cursor.close()
        return res
    }

    fun deletePlayList(playListId: Int, db: SQLiteDatabase): Int {
        val res = db.delete(tableName, Column.ID + "=" + playListId, null)
        db.close()
        return res
    }

    fun deleteRecord(name: String, db: SQLiteDatabase): Boolean {
        // Removes every row with exactly this name, so duplicates go together. The method returns
        // true if at least one row was deleted.
        val res = db.delete(tableName, "${Column.Name}=?", arrayOf(name))
        db.close()
        return res > 0
    }

    fun getAllPlayLists(db: SQLiteDatabase): ArrayList<PlayList> {
        val selectQuery = "select * from $tableName ORDER BY ${Column.TimeStamp} DESC"
        val cursor = db.rawQuery(selectQuery, null)
        return try {
            val returnList: ArrayList<PlayList> = readPlayLists(cursor)
            cursor.close()
            returnList
        } catch (e: NullPointerException) {
            ArrayList()
        }
    }
    private fun readPlayLists(cursor: Cursor): ArrayList<PlayList> {
        val returnList = ArrayList<PlayList>()
        // An empty table skips the loop and yields an empty list.
        if (cursor.count > 0) {
            if (cursor.moveToFirst()) {
                do {
                    val id = cursor.getInt(cursor.getColumnIndexOrThrow(Column.ID))
                    val name: String = cursor.getString(cursor.getColumnIndexOrThrow(Column.Name))
                    val timeStamp: String = cursor.getString(cursor.getColumnIndexOrThrow(Column.TimeStamp))
                    val playList = PlayList()
                    playList.setName(name)
                    playList.setPlayListId(id)
                    playList.setTimeStamp(timeStamp)
                    returnList.add(playList)
                } while (cursor.moveToNext())
            }
        }
        return returnList
    }

    private object SingletonHolder {
        val instance: PlayListTable = PlayListTable()
    }

    companion object {
        /**
         * The lazy delegate waits to touch SingletonHolder until first access and, by default,
         * synchronizes that first read.
         */
        val instance: PlayListTable by lazy {
            SingletonHolder.instance
        }
    }
}
