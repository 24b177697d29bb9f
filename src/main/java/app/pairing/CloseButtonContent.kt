/*
 * Supplies the close button's white label, with LocalizedText.pick choosing between the two given
 * translations.
 */
package app.pairing

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import app.chat.ui.LocalizedText
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
fun RowScope.CloseButtonContent() {
    Text(
        LocalizedText.pick("Close", "Zapri"),
        color = Color.White,
    )
}
