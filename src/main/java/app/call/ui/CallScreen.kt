/*
 * Collects the controller's state and draws nothing while the phase is IDLE, so the screen
 * vanishes as soon as endCall resets it. Otherwise each button calls the controller directly, and
 * the mute and speaker labels come from CallControlContent reading a remembered holder of the
 * latest state.
 */
package app.call.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import app.call.CallStatus
import app.chat.ui.LocalizedText

/**
 * The call over the app's routes while the controller's phase is not IDLE: the peer, the status,
 * Answer and Decline while an incoming call rings, else Hang up, and the mute and speaker buttons
 * (CallControlContent 0 and 1).
 */
@Composable
fun CallScreen(vm: CallViewModel = hiltViewModel()) {
    val ui by vm.calls.ui.collectAsState()
    if (ui.phase == CallStatus.IDLE) return
    // Kept across recompositions and overwritten with the newest state on each one, so
    // CallControlContent reads current values through a holder that keeps its identity.
    val state = remember { mutableStateOf<Any?>(ui) }
    state.value = ui
    Surface(Modifier.fillMaxSize()) {
        Column(Modifier.padding(24.dp), Arrangement.spacedBy(16.dp), Alignment.CenterHorizontally) {
            Text(ui.name, style = MaterialTheme.typography.headlineMedium)
            Text(ui.status)
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Answer and Decline appear only for an incoming ring; an outgoing ring or a
                // connected call gets Hang up.
                if (ui.phase == CallStatus.RINGING && !ui.outgoing) {
                    Button(onClick = vm.calls::answer) { Text("Answer") }
                    // Decline is hangUp, so the caller gets a call_hangup and the log row reads as
                    // a missed call, since connectedAt is still 0.
                    Button(onClick = vm.calls::hangUp) { Text(LocalizedText.pick("Decline", "Zavrni")) }
                } else {
                    Button(onClick = vm.calls::hangUp) { Text("Hang up") }
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // 0 and 1 pick the mute and the speaker content; applyTriple draws it inside the
                // button's row scope.
                Button(onClick = vm.calls::toggleMute) { CallControlContent(state, 0).applyTriple(this) }
                Button(onClick = vm.calls::toggleSpeaker) { CallControlContent(state, 1).applyTriple(this) }
            }
        }
    }
}
