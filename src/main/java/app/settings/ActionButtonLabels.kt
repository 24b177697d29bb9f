/*
 * Supplies the text of action buttons as reusable content for a button's row. Each instance holds
 * a fixed index, and invoking it emits a Text whose wording is picked by that index from a table
 * of English and Slovenian pairs passed to LocalizedText.localized. The companion builds one
 * shared instance per button, so callers hand over a ready object instead of writing their own
 * lambda.
 */
package app.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import app.chat.ui.LocalizedText

// Label content of a button; the index picks the English / Slovenian text.
class ActionButtonLabels(
    val index: Int
) : (RowScope, Composer, Int) -> Unit {
    override fun invoke(p1: RowScope, p2: Composer, p3: Int) {
        // When the masked change flags in p3 match and the composer reports skipping, the earlier
        // output is kept and the group is jumped over; otherwise the label is emitted again.
        if ((p3 and 17) == 16 && p2.skipping) {
            p2.skipToGroupEnd()
        } else {
            p2.emit { Text(
                text = when (index) {
                    0 -> LocalizedText.localized("Save", "Shrani")
                    1 -> LocalizedText.localized("Discard", "Zavrzi")
                    2 -> LocalizedText.localized("Change picture", "Zamenjaj sliko")
                    3 -> LocalizedText.localized("Rotate 90°", "Zavrti 90°")
                    4 -> LocalizedText.localized("Remove picture", "Odstrani sliko")
                    5 -> LocalizedText.localized("Refresh", "Osveži")
                    6 -> LocalizedText.localized("Close", "Zapri")
                    7 -> LocalizedText.localized("Refresh", "Osveži")
                    8 -> LocalizedText.localized("Close", "Zapri")
                    9 -> LocalizedText.localized("Remove", "Odstrani")
                    10 -> LocalizedText.localized("Debug", "Razhroščevanje")
                    11 -> LocalizedText.localized("User guide", "Navodila za uporabo")
                    12 -> LocalizedText.localized("Refresh", "Osveži")
                    13 -> LocalizedText.localized("Clear", "Počisti")
                    14 -> LocalizedText.localized("Open app battery settings", "Odpri nastavitve baterije")
                    15 -> LocalizedText.localized("Copy", "Kopiraj")
                    else -> LocalizedText.localized("Close", "Zapri")
                }
            ) }
        }
    }

    companion object {
        @JvmField val saveButton = ActionButtonLabels(0)
        @JvmField val discardButton = ActionButtonLabels(1)
        @JvmField val changePictureButton = ActionButtonLabels(2)
        @JvmField val rotateButton = ActionButtonLabels(3)
        @JvmField val removePictureButton = ActionButtonLabels(4)
        @JvmField val refreshButton = ActionButtonLabels(5)
        @JvmField val closeButton = ActionButtonLabels(6)
        @JvmField val reloadButton = ActionButtonLabels(7)
        @JvmField val dismissButton = ActionButtonLabels(8)
        @JvmField val removeButton = ActionButtonLabels(9)
        @JvmField val debugButton = ActionButtonLabels(10)
        @JvmField val userGuideButton = ActionButtonLabels(11)
        @JvmField val retryButton = ActionButtonLabels(12)
        @JvmField val clearButton = ActionButtonLabels(13)
        @JvmField val batterySettingsButton = ActionButtonLabels(14)
        @JvmField val copyButton = ActionButtonLabels(15)
        @JvmField val defaultCloseButton = ActionButtonLabels(16)
    }
}
