/*
 * Reports a chosen colour by position, and a changed alpha value.
 */
package callback

interface ColorSelectListener {
    fun onColorSelected(position: Int)

    fun onAlphaChanged(progress: Float)
}
