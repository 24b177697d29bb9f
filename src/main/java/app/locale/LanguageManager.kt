package app.locale

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import kotlinx.coroutines.flow.MutableStateFlow
import java.util.Locale

/**
 * The app's language choice: "system" (the phone's language), "en" or "sl". The choice is kept in
 * prefs `app_language`; MainActivity.attachBaseContext puts it in force when an activity is made.
 */
object LanguageManager {
    private const val PREFS = "app_language"
    private const val KEY_LANGUAGE = "language"
    const val SYSTEM = "system"

    /** The stored choice, as last read or set. */
    @JvmField
    val language = MutableStateFlow(SYSTEM)

    @JvmStatic
    fun getLanguage(context: Context): String {
        val tag = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(KEY_LANGUAGE, SYSTEM) ?: SYSTEM
        language.value = tag
        return tag
    }

    /** The locale of the choice; "system" gives the phone's own first locale. */
    @JvmStatic
    fun getLocale(context: Context): Locale {
        val tag = getLanguage(context)
        return if (tag == SYSTEM) Resources.getSystem().configuration.locales.get(0)
        else Locale.forLanguageTag(tag)
    }

    /** Stores the choice; the caller recreates the activity so that it takes effect. */
    @JvmStatic
    fun setLanguage(context: Context, tag: String) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString(KEY_LANGUAGE, tag).commit()
        language.value = tag
    }

    /** Makes the stored language the default locale and the locale of [context]'s resources. */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun applyLanguage(context: Context) {
        val locale = getLocale(context)
        Locale.setDefault(locale)
        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)
        context.resources.updateConfiguration(config, context.resources.displayMetrics)
    }

    @JvmStatic
    fun isSlovene(context: Context): Boolean = getLocale(context).language == "sl"
}
