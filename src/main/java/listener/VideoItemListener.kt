/*
 * Declares click and long-click callbacks, each given only a position.
 */
package listener

interface VideoItemListener {
    fun onItemClick(position: Int)

    fun onItemLongClick(position: Int)
}
