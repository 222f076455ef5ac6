/*
 * Has the same two position callbacks as listener.VideoItemListener.
 */
package listeners

interface ItemClickListener {
    fun onItemClick(position: Int)

    fun onItemLongClick(position: Int)
}
