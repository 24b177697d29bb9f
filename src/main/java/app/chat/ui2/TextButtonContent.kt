/*
 * Supplies the content lambdas for text buttons. Each instance holds a selector, and invoke maps
 * it to a pair of English and Slovenian labels. Selector 5 is the one case drawn in the theme's
 * error colour. The companion keeps one shared instance for each selector from 0 to 14, and
 * several of them produce the same label. Both drawing helpers return early when the composer
 * reports that the group can be skipped.
 */
package app.chat.ui2

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import app.chat.ui.LocalizedText

/**
 * Содержимое кнопок `TextButton`: локализованная подпись, выбираемая по [selector].
 */
class TextButtonContent(@JvmField val selector: Int) :
    (RowScope, Composer, Int) -> Unit {
    override fun invoke(scope: RowScope, composer: Composer, changed: Int) {
        // Selectors outside 0 to 13 fall to the else branch and show the OK label. This includes
        // 14, used by OK_2, and any negative value.
        when (this.selector) {
            0 -> textButton(scope, composer, changed, "OK", "V redu")
            1 -> textButton(scope, composer, changed, "Save", "Shrani")
            2 -> textButton(scope, composer, changed, "Close", "Zapri")
            3 -> textButton(scope, composer, changed, "Cancel", "Prekliči")
            4 -> textButton(scope, composer, changed, "Reply", "Odgovori")
            5 -> deleteButton(scope, composer, changed)
            // These four selectors share one label, and 8, 12 and 13 repeat the Cancel label of 3.
            // Each one is still a separate instance.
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

    /**
     * The mask 0x11 keeps bits 0 and 4, and only the result 16 allows the skip. For example,
     * changed = 0x10 skips when composer.skipping is true, while 0x11 or 0x01 always draws the
     * label.
     */
    private fun textButton(scope: RowScope, composer: Composer, changed: Int, en: String, sl: String) {
        // Пропуск рекомпозиции, если входные данные не менялись
        if ((changed and 0x11) == 16 && composer.skipping) {
            // Skipping to the group end and returning leaves the content emitted earlier in place
            // instead of emitting it again.
            composer.skipToGroupEnd()
            return
        }
        // Only the label, chosen by LocalizedText.of from the English and Slovenian strings, is
        // passed. The other arguments keep their defaults.
        composer.emit { Text(LocalizedText.of(en, sl)) }
    }

    /**
     * Uses the same skip check as textButton, so both helpers handle changed in the same way.
     */
    private fun deleteButton(scope: RowScope, composer: Composer, changed: Int) {
        if ((changed and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        // Differs from textButton in the colour, the error colour of the theme.
        composer.emit { Text(LocalizedText.of("Delete", "Izbriši"), color = MaterialTheme.colorScheme.error) }
    }

    /**
     * Each instance holds only its selector, so one object per selector can be reused by every
     * button that shows that content.
     */
    companion object {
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
