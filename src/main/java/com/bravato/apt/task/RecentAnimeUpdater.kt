/*
 * Copies the fields of a DataAnime into a RecentAnime, writes them through the RecentAnimeProvider
 * content URI as the row whose default_data matches a fixed value, and then broadcasts a refresh
 * intent to another app's receiver. publishRecentAnime is the entry point and calls
 * saveRecentAnime. That method calls sendRefreshBroadcast only when the update changed at least
 * one row or the insert returned a URI. release does nothing.
 */
package com.bravato.apt.task

import android.content.ComponentName
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import com.bravato.apt.model.DataAnime
import com.bravato.apt.model.RecentAnime
import com.bravato.apt.recent_movie_provider.RecentAnimeProvider

/**
 * dataAnime is read only when publishRecentAnime runs, so it can be changed between calls; while
 * it is null a call writes nothing.
 */
class RecentAnimeUpdater(var dataAnime: DataAnime?, var context: Context) {

    private fun saveRecentAnime(item: RecentAnime) {
        // Every save selects and writes the same default_data value, so later saves overwrite the
        // matching rows instead of adding new ones.
        val where = "default_data=?"
        val whereArgs = arrayOf("1112")
        val uriRecent = RecentAnimeProvider.CONTENT_URI
        // The query runs before the write only to choose between update and insert; a null cursor
        // leads to the insert path.
        val cursor = context.contentResolver.query(uriRecent, null, where, whereArgs, null)
        val values = ContentValues()
        values.put("anime_id", item.animeId)
        values.put("anime_name", item.name)
        values.put("anime_year", item.year)
        values.put("anime_thumb", item.thumb)
        values.put("anime_episode_current", item.currentEpisode)
        values.put("anime_episode_count", item.countEpisode)
        values.put("anime_current_position", item.currentPosition)
        values.put("anime_type", item.type)
        // Storing the same value that the selection uses lets the next save find this row and
        // update it.
        values.put("default_data", "1112")
        // An update is used when that row exists and an insert otherwise; the cursor is only
        // checked for its count and closed at the end.
        if (cursor != null && cursor.count > 0) {
            val result = context.contentResolver.update(uriRecent, values, where, whereArgs)
            if (result > 0) {
                sendRefreshBroadcast()
            }
        } else {
            val rowInsert = context.contentResolver.insert(uriRecent, values)
            if (rowInsert != null) {
                sendRefreshBroadcast()
            }
        }
        cursor?.close()
    }

    private fun sendRefreshBroadcast() {
        val intent = Intent()
        // Setting a component makes this an explicit intent, delivered only to that receiver class
        // in the named package.
        intent.component = ComponentName(
            "com.tea.anime",
            "com.tea.anime.receiver.ReceiverUpdateRecent"
        )
        intent.setAction("skyplayer_refresh_recent_tea_anime")
        context.sendBroadcast(intent)
    }

    fun publishRecentAnime(){
        if (dataAnime != null) {
            val recentItem = RecentAnime()
            // The !! calls rely on the null check above, and dataAnime is read again on each line
            // because it is a var.
            recentItem.animeId = dataAnime!!.animeId
            recentItem.name = dataAnime!!.name
            recentItem.year = dataAnime!!.year
            recentItem.thumb = dataAnime!!.thumb
            recentItem.currentEpisode = dataAnime!!.currentEpisode
            recentItem.countEpisode = dataAnime!!.countEpisode
            recentItem.currentPosition = dataAnime!!.currentPosition
            recentItem.type = dataAnime!!.type
            saveRecentAnime(recentItem)
        }
    }

    fun release(){

    }
}
