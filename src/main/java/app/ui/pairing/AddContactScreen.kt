/*
 * Shows the contact-adding form, driven by PairingViewModel. Five view-model flows are collected
 * as Compose state, and every button hands its action back to the view model. When
 * connectedContact becomes non-null, the effect calls onConnected with it. The two text fields
 * keep their text in remembered states that the invite click handlers read. The accept and decline
 * buttons appear only while an IP invite or a signalled invite is waiting.
 */
package app.ui.pairing

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.viewModelScope
import app.chat.ui.LocalizedText
import app.chat2.AcceptInviteJob
import app.chat2.PairingViewModel
import app.invite.InviteButtons
import app.invite.InviteClickHandler
import kotlinx.coroutines.launch

/**
 * Adding a contact (route `pairing`): one's own user id to copy, an invite by user id or username
 * over signalling, an IP invite on port 38479, and the answer to an invite that waits. Once a
 * contact is connected, onConnected opens its conversation.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AddContactScreen(
    onBack: () -> Unit,
    onConnected: (String) -> Unit,
    vm: PairingViewModel = hiltViewModel()
) {
    val status by vm.status.collectAsState()
    val localPeerId by vm.localPeerId.collectAsState()
    // An IP invite waiting for an answer (errorState), or an invite that came by signalling.
    val ipInvite by vm.errorState.collectAsState()
    val pendingInvite by vm.pendingInvite.collectAsState()
    val connected by vm.connectedContact.collectAsState()
    val clipboard = LocalClipboardManager.current

    // InviteClickHandler reads the text of these states when its button is pressed.
    val target = remember { mutableStateOf("") }
    // Remembered, so the typed text survives recomposition but is lost when the screen leaves
    // composition.
    val address = remember { mutableStateOf("") }

    // Keyed on the contact, so onConnected runs once for each new non-null value and not on every
    // recomposition.
    LaunchedEffect(connected) {
        connected?.let { onConnected(it) }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(LocalizedText.pick("Add contact", "Dodaj stik")) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                    }
                }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .padding(16.dp)
                .fillMaxSize()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text(status)

            // The IP invite is answered first; a signalled invite gets the same two buttons.
            if (ipInvite != null || pendingInvite != null) {
                // Read at composition. With both invites waiting, both buttons act on the IP
                // invite, and the signalled invite is answered only after the IP invite is gone.
                val ip = ipInvite != null
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // Launched in viewModelScope, so accepting goes on if the screen is left while
                    // it runs. The content is cast from InviteButtons and must hold a RowScope
                    // composable lambda, or composition throws ClassCastException.
                    Button(
                        onClick = { vm.viewModelScope.launch { if (ip) vm.acceptIpInvite() else AcceptInviteJob(vm).run() } },
                        content = InviteButtons.ACCEPT as @Composable RowScope.() -> Unit
                    )
                    // Decline calls the view model directly, with no coroutine.
                    OutlinedButton(
                        onClick = { if (ip) vm.declineIpInvite() else vm.declineInvite() },
                        content = InviteButtons.DECLINE as @Composable RowScope.() -> Unit
                    )
                }
            }

            Text(localPeerId)
            // Copies the id as it was read at the last recomposition.
            OutlinedButton(
                onClick = { clipboard.setText(AnnotatedString(localPeerId)) },
                content = InviteButtons.COPY_USER_ID as @Composable RowScope.() -> Unit
            )

            OutlinedTextField(
                value = target.value,
                onValueChange = { target.value = it },
                label = { Text(LocalizedText.pick("User ID or username", "ID ali uporabniško ime")) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
            // A new handler is built on each recomposition, but it gets the MutableState itself,
            // so it reads the text at click time rather than at composition. The IP field below
            // uses the same class with another last argument.
            Button(
                onClick = InviteClickHandler(vm, target, 0),
                modifier = Modifier.fillMaxWidth(),
                content = InviteButtons.SEND_INVITE as @Composable RowScope.() -> Unit
            )

            OutlinedTextField(
                value = address.value,
                onValueChange = { address.value = it },
                label = { Text(LocalizedText.pick("IP address", "IP naslov")) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
            // Reads the address state, so the invite goes to whatever text the IP field holds when
            // pressed.
            Button(
                onClick = InviteClickHandler(vm, address, 1),
                modifier = Modifier.fillMaxWidth(),
                content = InviteButtons.SEND_LAN_INVITE as @Composable RowScope.() -> Unit
            )
        }
    }
}
