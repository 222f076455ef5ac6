/*
 * Reads and writes settings in the default SharedPreferences by key. The runtime type of the
 * default or value picks the typed getter or putter. With a null context, get returns the default
 * and put does nothing.
 */
package prefs

import android.content.Context
import android.preference.PreferenceManager

/** The app's settings, kept in its default SharedPreferences. The default's type picks the getter. */
class PreferenceHelper {
    companion object {
        /**
         * PreferenceManager from android.preference is deprecated, and this keeps the warning
         * quiet.
         */
        @Suppress("DEPRECATION")
        private fun prefs(context: Context) = PreferenceManager.getDefaultSharedPreferences(context)

        fun get(context: Context?, key: String, default: Any): Any {
            val prefs = context?.let { prefs(it) } ?: return default
            // A stored value of a different type than the default makes the typed getter throw
            // ClassCastException. Any type not listed is stored through toString, so it reads back
            // as a String.
            return when (default) {
                is Boolean -> prefs.getBoolean(key, default)
                is Int -> prefs.getInt(key, default)
                is Float -> prefs.getFloat(key, default)
                is Long -> prefs.getLong(key, default)
                else -> prefs.getString(key, default.toString()) ?: default
            }
        }

        fun put(context: Context?, key: String, value: Any) {
            val editor = prefs(context ?: return).edit()
            when (value) {
                is Boolean -> editor.putBoolean(key, value)
                is Int -> editor.putInt(key, value)
                is Float -> editor.putFloat(key, value)
                is Long -> editor.putLong(key, value)
                else -> editor.putString(key, value.toString())
            }
            // apply writes to disk in the background, but reads in this process see the new value
            // at once.
            editor.apply()
        }
    }
}
