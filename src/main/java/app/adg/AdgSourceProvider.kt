package app.adg

import android.content.SharedPreferences
import cache.HttpLogger
import java.util.UUID

/**
 * A stable per-install source string: read from the preferences, made and saved on first use.
 * Null without preferences.
 */
object AdgSourceProvider {
    private const val KEY = "adg_source"

    @Synchronized
    fun adgSource(preferences: SharedPreferences?, logger: HttpLogger): String? {
        val prefs = preferences ?: return null
        return prefs.getString(KEY, null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString(KEY, it).apply()
            logger.debug("AdgSource", "new adg source")
        }
    }
}
