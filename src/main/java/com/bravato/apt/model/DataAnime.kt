package com.bravato.apt.model

/** An anime episode that com.tea.anime hands the player. */
class DataAnime {
    var animeId: Long = 0
    var linkPlay: String? = null
    var name: String? = null
    var year: Int = 0
    var thumb: String? = null
    var currentEpisode: Int = 0
    var countEpisode: Int = 0
    var currentPosition: Long = 0
    var type: String? = null
}
