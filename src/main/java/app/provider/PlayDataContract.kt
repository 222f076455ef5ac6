/*
 * Holds three content URIs, one per provider authority, all ending in the same base path. It also
 * holds one shared set of column keys for a playback record: play and subtitle links, IMDb id,
 * title, year, cover, season and episode counters, durations, referer and cookie.
 */
package app.provider

import android.net.Uri

object PlayDataContract {
    private const val AUTHORITY_FILMPLUS = "com.guideplus.co.DataPlayProvider"
    private const val AUTHORITY_NOVA = "com.bionic.gemini.DataPlayProvider"
    private const val AUTHORITY_BEE = "com.busydev.audiocutter.DataPlayProvider"
    private const val BASE_PATH = "content_play"
    /**
     * The three URIs differ only in authority, so a caller chooses which provider to address by
     * picking a URI while reusing the same keys below.
     */
    val CONTENT_URI_FILMPLUS: Uri =
        Uri.parse("content://$AUTHORITY_FILMPLUS/$BASE_PATH")
    val CONTENT_URI_NOVATV: Uri =
        Uri.parse("content://$AUTHORITY_NOVA/$BASE_PATH")
    val CONTENT_URI_BEE: Uri =
        Uri.parse("content://$AUTHORITY_BEE/$BASE_PATH")
    const val MOVIE_ID = "movieID"
    const val URL_PLAY = "urlPlay"
    const val IMDB_ID = "imdbId"
    const val SUB_URL = "subUrl"
    const val SUB_ENCODING = "subEncoding"
    /**
     * Same string as AnimeDataContract.REFERER, so both contracts name the referer column alike.
     */
    const val REFERER = "referer"
    const val INDEX_LANGUAGE = "indexLanguage"
    const val NAME = "name"
    const val YEAR = "year"
    const val COVER = "cover"
    const val EPISODE_ID = "episode_id"
    const val CURRENT_EPISODE = "currentEpisode"
    const val COUNT_EPISODE = "count_episode"
    const val CURRENT_DURATION = "currentDuration"
    const val THUMBNAIL = "thumbnail"
    const val TYPE = "type"
    const val CURRENT_SEASON = "currentSeason"
    const val COUNT_SEASON = "count_season"
    const val COUNT_DURATION = "countDuration"
    const val COOKIE = "cookie"
}
