/*
 * Draws a three-line notes header: a title, a lock icon with a fixed resource label, and a status
 * line. The status comes from authentication, connection and permission state. Values are read
 * from the passed MutableState holders, so writing to any of them recomposes the panel.
 */
package app.chat.ui2

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.chat.ui.LocalizedText
import app.util.StringUtils
import app.transport.ConnectionState
import chat.model.Contact

@Composable
fun DeviceNotesPanel(
    ownNotes: Boolean,
    deviceName: String,
    hasPermissions: Boolean,
    profile: MutableState<Contact?>,
    authenticated: MutableState<Boolean>,
    status: MutableState<ConnectionState>,
) {
    Column {
        Text(
            if (ownNotes) {
                // For the user's own notes the title is one of two fixed language variants chosen
                // by LocalizedText.pick, and the profile and device name are ignored.
                LocalizedText.pick("My notes", "Moje beleške")
            } else {
                // Uses the contact's display name; when profile or its name is null, it falls back
                // to the device name passed through StringUtils.truncate with 12 as the limit.
                profile.value?.displayName ?: StringUtils.truncate(12, deviceName)
            },
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                Icons.Filled.Lock,
                null,
                Modifier.size(12.dp),
                tint = MaterialTheme.colorScheme.primary,
            )
            Spacer(Modifier.width(4.dp))
            Text(
                stringResource(2131689550),
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.labelSmall,
            )
        }
        // Branch order matters: Locked comes first, so an unauthenticated but ready connection
        // still reads Locked, and the permission warning shows only when the user is authenticated
        // and the connection is not ready.
        Text(
            when {
                !authenticated.value -> "🔒 Locked – authenticate to read"
                status.value.isReady -> "● Connected via ${status.value.quality ?: "data channel"}"
                !hasPermissions -> "⚠ Grant Bluetooth + Location"
                else -> "○ ${status.value.detail ?: "Down"}"
            },
            color = when {
                status.value.isReady -> MaterialTheme.colorScheme.primary
                !hasPermissions -> MaterialTheme.colorScheme.error
                else -> MaterialTheme.colorScheme.onSurfaceVariant
            },
            style = MaterialTheme.typography.labelSmall,
        )
    }
}
