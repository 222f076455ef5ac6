/*
 * save copies the DataPlayer's fields and the source type into one ContentValues on an IO
 * coroutine, then writes it through the content resolver to RecentPlayerProvider.CONTENT_URI. An
 * update matched on movie id and source type comes first, and an insert follows only when the
 * update changed no row. cancel stops only the coroutine of the latest save.
 */
package com.bravato.apt.task

import android.content.ContentValues
import android.content.Context
import com.bravato.apt.model.DataPlayer
import com.bravato.apt.recent_movie_provider.RecentPlayerProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Saves a partner app's item, with its position, into RecentPlayerProvider's table in the
 * background: one row per movie and source type (kept in default_data), updated when it exists.
 */
class RecentPlayerSaver(var sourceType: String, var dataPlayer: DataPlayer, var context: Context) {
    private var job: Job? = null

    fun save() {
        job = CoroutineScope(Dispatchers.IO).launch {
            val values = ContentValues()
            values.put("movieID", dataPlayer.mMovieId)
            values.put("name", dataPlayer.name)
            values.put("year", dataPlayer.year)
            values.put("cover", dataPlayer.cover)
            values.put("episode_id", dataPlayer.episode_id)
            values.put("currentEpisode", dataPlayer.currentEpisode)
            values.put("count_episode", dataPlayer.count_episode)
            values.put("currentDuration", dataPlayer.currentDuration)
            values.put("thumbnail", dataPlayer.thumbnail)
            values.put("type", dataPlayer.type)
            // The source type is stored in default_data, the column that the lookup below matches
            // together with movieID.
            values.put("default_data", sourceType)
            values.put("currentSeason", dataPlayer.currentSeason)
            values.put("count_season", dataPlayer.count_season)
            values.put("countDuration", dataPlayer.countDuration)
            val where = "movieID=? AND default_data=?"
            val args = arrayOf(dataPlayer.mMovieId ?: "", sourceType)
            val resolver = context.contentResolver
            // update returns the number of rows it changed; zero means no row exists yet for this
            // pair, so the same values are inserted as a new row.
            if (resolver.update(RecentPlayerProvider.CONTENT_URI, values, where, args) == 0) {
                resolver.insert(RecentPlayerProvider.CONTENT_URI, values)
            }
        }
    }

    fun cancel() {
        job?.cancel()
    }
}
