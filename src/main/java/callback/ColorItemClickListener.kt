/*
 * Colour cell events: onItemClick for taps, onItemSelected for focus.
 */
package callback

interface ColorItemClickListener {
    fun onItemClick(position: Int)

    fun onItemSelected(position: Int)
}
