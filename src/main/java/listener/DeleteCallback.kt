/*
 * Declares one callback method, onDeleted, with no arguments or result.
 */
package listener

interface DeleteCallback {
    fun onDeleted()
}
