/*
 * Stores playlists, their items and recently played video entries in one SQLite database through
 * the SQLiteOpenHelper lifecycle. Each public method opens a readable or writable handle from the
 * helper and passes it to one of three DAO singletons: PlayListTable, PlaylistItemDao or
 * RecentLocalDao. The read methods that return lists wrap the DAO call in beginTransaction and
 * endTransaction. Only the recent-entry methods that close it call db.close(); the rest leave the
 * handle open for the helper to reuse.
 */
package com.bravato.apt.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.bravato.apt.model.PlayList
import com.bravato.apt.model.PlaylistItem
import com.bravato.apt.model.RecentLocal

/**
 * The name and version go to SQLiteOpenHelper, which calls onCreate for a new file and onUpgrade
 * only when DATABASE_VERSION is raised above the stored version.
 */
class PlayerDatabaseHelper(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
  companion object {
    private const val DATABASE_VERSION = 1
    private const val DATABASE_NAME = "Super_Sky_Player"
  }

  /**
   * Set once in init to the app's data directory plus "/databases/".
   */
  private var DB_PATH: String? = null
  private var mContext: Context? = null

  init {
    this.DB_PATH = context.applicationInfo.dataDir + "/databases/"
    this.mContext = context
  }

  fun renamePlayList(name: String, idPlayList: Int) {
    val db = this.writableDatabase
    PlayListTable.instance.renamePlayList(name,
        idPlayList, db)
  }

  fun addPlaylistItem(item: PlaylistItem) {
    val db = this.writableDatabase
    PlaylistItemDao.instance.addPlaylistItem(item,  db)
  }

  /**
   * A null recent skips the write, but the database is still closed.
   */
  fun saveRecent(recent: RecentLocal?) {
    val db = this.writableDatabase
    if(recent != null) {
      RecentLocalDao.instance.saveRecent(recent,  db)
    }
    db.close()
  }

  fun addPlayList(name: String) {
    val db = this.writableDatabase
    PlayListTable.instance.addPlayList(name,  db)
  }

  fun containsVideo(videoId: String): Boolean {
    val db = this.writableDatabase
    return PlaylistItemDao.instance.containsVideo(videoId, db)
  }

  fun isItemInPlaylist(playListId: Int, videoId: String): Boolean {
    val db = this.writableDatabase
    return PlaylistItemDao.instance.containsItem(playListId, videoId,  db)
  }

  /**
   * Counts by loading every item of the playlist and taking the list size, so a playlist with 3
   * rows returns 3.
   */
  fun getItemCountInPlaylist(playListId: Int) : Int{
    val db = this.writableDatabase
    return PlaylistItemDao.instance.getPlaylistItemsById(playListId, db).size
  }

  /**
   * Passes through the Int that the DAO returns.
   */
  fun removeItemFromPlaylist(playListId: Int, videoId: String): Int {
    val db = this.writableDatabase
    return PlaylistItemDao.instance.removeItemFromPlaylist(playListId, videoId, db)
  }


  fun getVideoAddedCount(videoId: String) : Int{
    val db = this.writableDatabase
    return PlaylistItemDao.instance.countVideoEntries(videoId, db)
  }

  /**
   * The writable database is opened even when videoId is null.
   */
  fun containsRecent(videoId: String?): Int? {
    val db = this.writableDatabase
    // Returns null without querying when videoId is null.
    return videoId?.let { RecentLocalDao.instance.containsRecent(it, db) }
  }


  fun getPlaylistItemsById(playListId: Int): ArrayList<PlaylistItem> {
    val db = this.readableDatabase
    // The transaction is ended without setTransactionSuccessful, so nothing inside it is
    // committed.
    db.beginTransaction()
    val items = PlaylistItemDao.instance.getPlaylistItemsById(playListId, db)
    db.endTransaction()
    return items
  }

  fun getPlaylistItemsById(playListId: Int, videoId: String): ArrayList<PlaylistItem> {
    val db = this.readableDatabase
    db.beginTransaction()
    val items = PlaylistItemDao.instance.getPlaylistItemsById(playListId, videoId, db)
    db.endTransaction()
    return items
  }

  fun getAllPlaylists(): ArrayList<PlayList> {
    val db = this.readableDatabase
    db.beginTransaction()
    val playlists = PlayListTable.instance.getAllPlayLists(db)
    db.endTransaction()
    return playlists
  }

  fun getAllRecentLocals(): ArrayList<RecentLocal> {
    val db = this.readableDatabase
    db.beginTransaction()
    // The !! throws NullPointerException if the DAO returns null instead of a list.
    val recentList: ArrayList<RecentLocal> = RecentLocalDao.instance.recentLocals(db)!!
    db.endTransaction()
    return recentList
  }

  override fun onCreate(db: SQLiteDatabase?) {
    // A null database creates no tables. Otherwise the recent, playlist and playlist-item tables
    // are created in that order.
    if (db != null) {
      RecentLocalDao.instance.createTable(db)
      PlayListTable.instance.createTable(db)
      PlaylistItemDao.instance.createTable(db)
    }
  }

  override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    // An upgrade drops all three tables, discarding their rows, and then rebuilds them through
    // onCreate.
    db.execSQL("DROP TABLE IF EXISTS ${RecentLocalDao.instance.tableName}")
    db.execSQL("DROP TABLE IF EXISTS ${PlayListTable.instance.tableName}")
    db.execSQL("DROP TABLE IF EXISTS ${PlaylistItemDao.instance.tableName}")
    onCreate(db)
  }

  fun getLastInsertId(videoId: String?): Long {
    val db = this.readableDatabase
    // A null videoId, or a null result from the DAO, throws NullPointerException here.
    val lastInsertedRecentLocalId = videoId?.let { RecentLocalDao.instance.lastRecentLocalId(it, db) }!!
    db.close()
    return lastInsertedRecentLocalId
  }

  fun getRecentIfAvailable(videoId: String?): RecentLocal? {
    val db = this.readableDatabase
    // Returns null without querying when videoId is null.
    val matchingRecentLocal = videoId?.let { RecentLocalDao.instance.getRecent(it, db) }
    db.close()
    return matchingRecentLocal
  }

  fun deletePlaylist(name: String): Boolean {
    val db = this.writableDatabase
    // Deletes by name and returns the DAO's Boolean unchanged.
    return PlayListTable.instance.deleteRecord(name,  db)
  }

  fun deletePlaylistById(id: Int): Boolean {
    val db = this.writableDatabase
    // Converts the DAO's count to a Boolean: 1 gives true and 0 gives false.
    return PlayListTable.instance.deletePlayList(id,  db) > 0
  }

  fun deleteRecent(videoId: String?): Boolean {
    val db = this.writableDatabase
    val isRecentDeleted =
      videoId?.let { RecentLocalDao.instance.deleteRecent(it, db) }?: false
    db.close()
    return isRecentDeleted
  }

  /** The position (ms) a video was left at, 0 when it has no recent entry. */
  fun getVideoPosition(videoId: String): Long =
    getRecentIfAvailable(videoId)?.currentPos?.toLongOrNull() ?: 0L

  fun updatePlaylistItem(
    name: String,
    path: String,
    videoId: String,
  ) {
    val db = this.writableDatabase
    // Arguments are passed in the order name, path, videoId.
    PlaylistItemDao.instance.updatePlaylistItem(name,
        path, videoId, db)
  }

}
