/*
 * A single-method listener, usable as a lambda, handed the chosen Language.
 */
package callback

import com.bravato.apt.model.Language

fun interface LanguageSelectListener {
    fun onLanguageSelected(language: Language)
}
