package app.root

object FileMover : RootCommandRunner() {
    // Characters stripped from paths before they are put into a shell command
    private const val PATH_PATTERN = """[^a-zA-Z0-9@/:}{\-_=+.,'"\s]"""

    @Throws(Exception::class)
    fun move(oldPath: String, newPath: String): Boolean {
        // Remount first so mv can write. The returned mount point is switched back to read-only
        // after the move.
        val mountRw = MountRemounter.remount(oldPath, MountRemounter.MODE_RW)
        val cmd = "mv ${quoted(oldPath)} ${quoted(newPath)}"
        return try {
            val result = execOutput(cmd)
            if (mountRw != null) {
                MountRemounter.remount(mountRw, MountRemounter.MODE_RO)
            }
            // The move counts as successful only when mv printed nothing.
            result.isEmpty()
        } catch (exception: Exception) {
            // Any exception, from mv or the read-only remount, yields false. If mv threw, the mount
            // point is still switched back to read-only.
            if (mountRw != null) runCatching { MountRemounter.remount(mountRw, MountRemounter.MODE_RO) }
            false
        }
    }

    /**
     * Removes every character outside the allowed set, e.g. "a;b" becomes "ab".
     */
    fun sanitize(input: String): String? = input.replace(PATH_PATTERN.toRegex(), "")

    // Wraps the sanitized path in single quotes so the shell reads it literally
    private fun quoted(path: String) = "'" + sanitize(path).orEmpty().replace("'", "'\\''") + "'"
}
