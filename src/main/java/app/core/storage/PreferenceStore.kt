/*
 * Wraps one private SharedPreferences file as a process-wide singleton. getInstance returns null
 * until init has run, and writes use apply, so they are saved asynchronously.
 */
package app.core.storage

import android.content.Context

class PreferenceStore private constructor(context: Context) {
    private val preferences = context.getSharedPreferences("app", Context.MODE_PRIVATE)

    fun getString(key: String, default: String): String? = preferences.getString(key, default)

    fun putString(key: String, value: String) = preferences.edit().putString(key, value).apply()

    companion object {
        const val MESSAGES_KEY = "messages"
        private var instance: PreferenceStore? = null

        // Calling init again replaces the existing instance.
        fun init(context: Context) = run { instance = PreferenceStore(context) }

        fun getInstance() = instance
    }
}
