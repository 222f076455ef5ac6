package com.bravato.apt.model

/** What a subtitle search asks for. mType 1 is an episode (season and episode set). */
class MovieInfo {
    var from: String? = null
    var title: String = ""
    var mType: Int = 0
    /** A missing IMDb id (null) is kept as empty, which means a search by title. */
    var imdbId: String = ""
        private set
    var year: String? = null
    var languageId: String = ""
    var countryName: String? = null
    var season: Int = 0
    var episode: Int = 0

    fun setImdbId(imdbId: String?) {
        this.imdbId = imdbId.orEmpty()
    }
}
