package app.chat.ui

import java.util.Locale

/**
 * Picks between the English and the Slovenian form of a text, by the language in force
 * (MainActivity makes the chosen language the default locale). The callers use several names for
 * the one choice.
 */
object LocalizedText {
    @JvmStatic
    fun pick(en: String, sl: String): String = if (Locale.getDefault().language == "sl") sl else en

    @JvmStatic operator fun get(en: String, sl: String) = pick(en, sl)
    @JvmStatic fun of(en: String, sl: String) = pick(en, sl)
    @JvmStatic fun select(en: String, sl: String) = pick(en, sl)
    @JvmStatic fun localize(en: String, sl: String) = pick(en, sl)
    @JvmStatic fun localized(en: String, sl: String) = pick(en, sl)
    @JvmStatic fun text(en: String, sl: String) = pick(en, sl)
    @JvmStatic fun compose(en: String, sl: String) = pick(en, sl)
}
