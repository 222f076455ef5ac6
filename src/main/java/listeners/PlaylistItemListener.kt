/*
 * Declares two position callbacks, one for a click and one for a menu.
 */
package listeners

interface PlaylistItemListener {
    fun onItemClicked(position: Int)

    fun onItemMenu(position: Int)
}
