package app.chat.ui2

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import app.chat.ui.LocalizedText
import q0.V1_2
import q0.X_2
import q0.Z_2

/**
 * Содержимое кнопок `TextButton`: локализованная подпись, выбираемая по [selector].
 */
class TextButtonContent(@JvmField val selector: Int) :
    (RowScope, Composer, Int) -> Unit {
    override fun invoke(scope: RowScope, composer: Composer, changed: Int) {
        when (this.selector) {
            0 -> textButton(scope, composer, changed, "OK", "V redu")
            1 -> textButton(scope, composer, changed, "Save", "Shrani")
            2 -> textButton(scope, composer, changed, "Close", "Zapri")
            3 -> textButton(scope, composer, changed, "Cancel", "Prekliči")
            4 -> textButton(scope, composer, changed, "Reply", "Odgovori")
            5 -> deleteButton(scope, composer, changed)
            // Selectors 6, 7, 9 and 11 share one label. Selectors 3, 8, 12 and 13 share another.
            // Unknown selectors fall back to OK.
            6, 7, 9, 11 -> textButton(
                scope,
                composer,
                changed,
                "Save to Downloads",
                "Shrani v Prenosi",
            )
            8, 12, 13 -> textButton(scope, composer, changed, "Cancel", "Prekliči")
            10 -> textButton(scope, composer, changed, "Send", "Pošlji")
            else -> textButton(scope, composer, changed, "OK", "V redu")
        }
    }

    private fun textButton(scope: RowScope, composer: Composer, changed: Int, en: String, sl: String) {
        // Пропуск рекомпозиции, если входные данные не менялись
        if ((changed and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        // Only the label, chosen by LocalizedText.of from the English and Slovenian strings, is
        // passed. The other arguments are zero, null or false.
        V1_2.b(
            LocalizedText.of(en, sl), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0,
            0, null, null, composer, 0, 0, 131070,
        )
    }

    private fun deleteButton(scope: RowScope, composer: Composer, changed: Int) {
        if ((changed and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        // Differs from textButton in the third argument, taken from field w of the value consumed
        // from Z_2.a, and in the last argument.
        V1_2.b(
            LocalizedText.of("Delete", "Izbriši"), null, (composer.consume(Z_2.a) as X_2).w, 0L, null, null, null, 0L,
            null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131066,
        )
    }

    companion object {
        /**
         * These shared instances must keep the selector numbers matched in invoke. Renumbering one
         * changes the label it shows.
         */
        @JvmField val OK = TextButtonContent(0)
        @JvmField val SAVE = TextButtonContent(1)
        @JvmField val CLOSE = TextButtonContent(2)
        @JvmField val CANCEL = TextButtonContent(3)
        @JvmField val REPLY = TextButtonContent(4)
        @JvmField val DELETE = TextButtonContent(5)
        @JvmField val SAVE_TO_DOWNLOADS = TextButtonContent(6)
        @JvmField val SAVE_TO_DOWNLOADS_2 = TextButtonContent(7)
        @JvmField val CANCEL_2 = TextButtonContent(8)
        @JvmField val SAVE_TO_DOWNLOADS_3 = TextButtonContent(9)
        @JvmField val SEND = TextButtonContent(10)
        @JvmField val SAVE_TO_DOWNLOADS_4 = TextButtonContent(11)
        @JvmField val CANCEL_3 = TextButtonContent(12)
        @JvmField val CANCEL_4 = TextButtonContent(13)
        @JvmField val OK_2 = TextButtonContent(14)
    }
}
