/*
 * Holds the content URI and the column keys for playback records kept by a content provider at one
 * fixed authority. A record covers the play and subtitle links, title, year, thumbnail, episode
 * and position fields. The URI is parsed once from the authority and base path, and the keys are
 * plain string constants.
 */
package app.provider

import android.net.Uri

object AnimeDataContract {
    private const val AUTHORITY_ANIME = "com.tea.anime.DataPlayProvider"
    private const val BASE_PATH = "content_play"
    val CONTENT_URI_ANIME: Uri =
        Uri.parse("content://$AUTHORITY_ANIME/$BASE_PATH")
    const val ANIME_ID = "anime_id"
    const val ANIME_LINK_PLAY = "anime_link_play"
    const val ANIME_LINK_SUBTITLE = "anime_link_subtitle"
    const val ANIME_NAME = "anime_name"
    const val ANIME_YEAR = "anime_year"
    const val ANIME_THUMB = "anime_thumb"
    const val ANIME_EPISODE_CURRENT = "anime_episode_current"
    const val ANIME_EPISODE_COUNT = "anime_episode_count"
    const val ANIME_CURRENT_POSITION = "anime_current_position"
    const val ANIME_TYPE = "anime_type"
    const val REFERER = "referer"
}
