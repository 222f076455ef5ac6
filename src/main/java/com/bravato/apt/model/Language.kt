package com.bravato.apt.model

/** A subtitle language: its name as shown, its ISO 639-2 code and its country. */
class Language(val name: String, val lang_code_3: String, val country: String) {
    override fun toString(): String = name
}
