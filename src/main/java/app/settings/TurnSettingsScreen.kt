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
import q0.u1_2

// Read-only overview of the TURN relays; the switches only show their state and are disabled.
class TurnSettingsScreen(
    val primaryEnabled: Boolean,
    val secondaryEnabled: Boolean,
    val activeServer: MutableState<String>
) : (ColumnScope, Composer, Int) -> Unit {
    override fun invoke(p1: ColumnScope, p2: Composer, p3: Int) {
        // Content is skipped only when bit 4 of p3 is set, bit 0 is clear and the composer reports
        // skipping; otherwise every row is emitted again.
        if ((p3 and 17) == 16 && p2.skipping) {
            p2.skipToGroupEnd()
        } else {
            // This text is fixed and does not follow primaryEnabled or secondaryEnabled.
            Text(
                text = "TURN relay is locked to turn2.relay.example after a successful test. Signaling / WebSocket is unchanged.",
                color = u1_2.i(p2).s,
                style = u1_2.j(p2).l
            )
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // Weight 1f gives the labels all leftover width, so the switch sits at the row's
                // end.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = "turn.relay.example",
                        style = u1_2.j(p2).i
                    )
                    Text(
                        text = "Primary TURN (TCP 3478 / TLS 5349)",
                        color = u1_2.i(p2).s,
                        style = u1_2.j(p2).l
                    )
                }
                // With enabled false and an empty handler, a tap never changes primaryEnabled; the
                // switch only mirrors it.
                Switch(
                    checked = primaryEnabled,
                    onCheckedChange = {},
                    enabled = false
                )
            }
            u1_2.d(null, 0f, 0L, p2, 0)
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = "turn2.relay.example",
                        style = u1_2.j(p2).i
                    )
                    Text(
                        text = "Secondary TURN for connection tests",
                        color = u1_2.i(p2).s,
                        style = u1_2.j(p2).l
                    )
                }
                Switch(
                    checked = secondaryEnabled,
                    onCheckedChange = {},
                    enabled = false
                )
            }
            // Reading activeServer.value here makes this line update whenever that state changes.
            Text(
                text = "Active: ${activeServer.value}",
                color = u1_2.i(p2).a,
                style = u1_2.j(p2).l
            )
        }
    }
}
