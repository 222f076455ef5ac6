/*
 * Runs shell commands as root through libsu. exec throws unless the main shell has root, and
 * execOutput also throws on exit codes 1 to 127, otherwise returning the stdout lines.
 */
package app.root

import com.topjohnwu.superuser.Shell

/**
 * Wrapper on libsu functions.
 */
open class RootCommandRunner {

    @Throws(Exception::class)
    fun exec(cmd: String): Shell.Result {
        if (!Shell.getShell().isRoot) {
            throw Exception()
        }
        return Shell.su(cmd).exec()
    }

    @Throws(Exception::class)
    fun execOutput(cmd: String): List<String> {
        val result = exec(cmd)
        // Only codes 1..127 count as failure, so 0, negatives and codes above 127, such as 130,
        // still return the output.
        val failed = result.code in 1..127
        val errorCode = if (failed) result.code else -1
        val out = result.out
        if (failed) {
            throw Exception("$cmd , error code - $errorCode")
        }
        return out
    }
}
