/*
 * Draws a read-only status panel for two TURN relays inside a column. It shows a note, then one
 * row per relay with its host, a description and a switch, a divider between the rows, and a
 * closing line naming the active server. The switch positions come from the two constructor flags,
 * which change only with a new instance. The active server comes from a MutableState read during
 * composition, so changing that state redraws the line.
 */
package app.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme

// Read-only overview of the TURN relays; the switches only show their state and are disabled.
class TurnSettingsScreen(
    val primaryEnabled: Boolean,
    val secondaryEnabled: Boolean,
    val activeServer: MutableState<String>
) : (ColumnScope, Composer, Int) -> Unit {
    override fun invoke(p1: ColumnScope, p2: Composer, p3: Int) {
        // If the masked change flags match and the composer is skipping, the earlier output is
        // kept instead of emitting the panel again.
        if ((p3 and 17) == 16 && p2.skipping) {
            p2.skipToGroupEnd()
        } else p2.emit {
            Text(
                text = "TURN relay is locked to turn2.relay.example after a successful test. Signaling / WebSocket is unchanged.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) gives the text column all the width the switch does not need, which
                // pushes the switch to the row's end.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = "turn.relay.example",
                        style = MaterialTheme.typography.titleSmall
                    )
                    Text(
                        text = "Primary TURN (TCP 3478 / TLS 5349)",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                // It is disabled and has an empty handler, so taps never change it; it only
                // mirrors primaryEnabled.
                Switch(
                    checked = primaryEnabled,
                    onCheckedChange = {},
                    enabled = false
                )
            }
            HorizontalDivider()
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = "turn2.relay.example",
                        style = MaterialTheme.typography.titleSmall
                    )
                    Text(
                        text = "Secondary TURN for connection tests",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                // It mirrors secondaryEnabled the same way, so neither relay can be toggled from
                // this panel.
                Switch(
                    checked = secondaryEnabled,
                    onCheckedChange = {},
                    enabled = false
                )
            }
            // Reading activeServer.value here ties this text to the state, so setting it to
            // another host name updates the line on the next recomposition.
            Text(
                text = "Active: ${activeServer.value}",
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}
