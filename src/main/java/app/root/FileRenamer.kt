/*
 * Renames a file in its own directory. It uses File.renameTo when the parent is writable, falls
 * back to a root mv through FileMover when root is allowed, and otherwise returns false.
 */
package app.root

import java.io.File
import kotlin.jvm.JvmStatic

object FileRenamer {
    @JvmStatic
    @Throws(Exception::class)
    fun rename(f: File, name: String, root: Boolean): Boolean {
        // A file with no parent, such as a bare relative name, cannot be renamed here and yields
        // false.
        val parentPath = f.parent ?: return false
        val pf = f.parentFile ?: return false
        val newPath = "$parentPath/$name"

        return when {
            pf.canWrite() -> f.renameTo(File(newPath))
            root -> FileMover.move(f.path, newPath)
            else -> false
        }
    }
}
