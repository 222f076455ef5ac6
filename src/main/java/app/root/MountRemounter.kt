package app.root

import android.os.Build

object MountRemounter : RootCommandRunner() {
    const val MODE_RW = "RW"
    const val MODE_RO = "RO"

    // Finds the longest mount point that contains path and, if it is mounted
    // read-only, remounts it read-write; returns the remounted point or null
    private fun findRwMountPoint(path: String): String? {
        var point: String? = null
        var type: String? = null
        var flags: String? = null

        // Each line is split on single spaces and read by column position: four fields are needed,
        // six from Android N on.
        execOutput("mount").forEach {
            var split = it.split(" ")

            var point2 = split[1]
            var type2 = split[2]
            var flags2 = split[3]

            // The columns of the mount output shift from Android N on
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                point2 = split[2]
                type2 = split[4]
                flags2 = split[5]
            }

            if (path.startsWith(point2)) {
                // Keeps the longest matching prefix. For /system/app/x both / and /system match,
                // and /system wins. A null point counts as length 0.
                if (point2.length > point?.length ?: "".length) {
                    point = point2
                    type = type2
                    flags = flags2
                }
            }
        }
        return when {
            // If nothing matched, or the mount is already rw, there is nothing to restore later,
            // so null is returned.
            point == null || type == null || flags == null || flags!!.contains("rw") -> null
            flags!!.contains("ro") -> {
                if (execOutput("mount -o rw,remount $point").isEmpty()) point else null
            }
            else -> null
        }
    }

    @Throws(Exception::class)
    fun remount(path: String, operation: String): String? = when (operation) {
        MODE_RW -> findRwMountPoint(path)
        MODE_RO -> {
            // The path goes in single quotes, and each embedded ' becomes '\'' so the shell reads
            // it literally.
            exec("umount -r '${path.replace("'", "'\\''")}'")
            null
        }
        else -> null
    }
}
