package com.bravato.apt.model

/** The anime row kept in RecentAnimeProvider's table. */
class RecentAnime {
    var animeId: Long = 0
    var name: String? = null
    var year: Int = 0
    var thumb: String? = null
    var currentEpisode: Int = 0
    var countEpisode: Int = 0
    var currentPosition: Long = 0
    var type: String? = null
}
