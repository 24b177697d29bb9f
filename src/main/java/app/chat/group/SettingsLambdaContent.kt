/*
 * Draws the license section of a settings column from state the caller owns, writing back only the
 * copy flag, the name and key fields and the key mask flag. The license status picks the headline,
 * enables the Check button and, together with the mask flag, decides whether the key field shows a
 * placeholder. Save, Check and Clear hand off to the settings view model. The loading flag is only
 * read here: while it is true it disables both text fields and all three buttons, and it swaps the
 * Save label for a spinner.
 */
package app.chat.group

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import app.chat.ui.LocalizedText
import app.chat2.SettingsViewModel
import app.data.session.LicenseStatus
import app.ui.modifier.textFieldStyle

@Composable
fun ColumnScope.LicenseSettingsContent(
    licenseState: State<LicenseStatus>,
    userIdState: MutableState<String>,
    clipboard: ClipboardManager,
    copiedState: MutableState<Boolean>,
    nameInput: MutableState<String>,
    loading: MutableState<Boolean>,
    keyMasked: MutableState<Boolean>,
    keyInput: MutableState<String>,
    expiryText: MutableState<String>,
    errorText: MutableState<String?>,
    host: SettingsViewModel,
) {
    // Read once so every branch below sees the same status snapshot during this pass.
    val ls = licenseState.value
    Text(
        text =
            when {
                // Active is tested before hasKey, so an active license that also has a saved key
                // shows the active line; with neither flag set, the prompt to enter a name and key
                // is shown.
                ls.active -> LocalizedText["License active – full access", "Licenca je aktivna – poln dostop"]
                ls.hasKey -> LocalizedText["License saved – not active", "Licenca je shranjena – ni aktivna"]
                else ->
                    LocalizedText[
                        "No active license – enter licence name and key to unlock IP / TURN",
                        "Ni aktivne licence – vpiši ime licence in ključ za IP / TURN",
                    ]
            },
        style = MaterialTheme.typography.titleSmall,
    )
    Text(
        text = LocalizedText["Your user ID", "Tvoj ID uporabnika"],
        color = MaterialTheme.colorScheme.primary,
        style = MaterialTheme.typography.labelMedium,
    )
    Text(
        text =
            LocalizedText["Assigned by the app. Not a name you type. Share only if someone must add you by ID.", "Določi ga aplikacija. To ni ime, ki ga vpisuješ. Deli ga samo, če te morajo dodati z ID-jem."],
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall,
    )
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20),
        color = MaterialTheme.colorScheme.primaryContainer,
    ) {
        Row(
            modifier = Modifier.padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1 gives the ID all the spare width in the row, which keeps the copy button
            // pinned at the end.
            Text(
                text = userIdState.value,
                modifier = Modifier.weight(1f),
            )
            // Copying sets the flag that turns the icon into a check; nothing here resets it, so
            // the check stays until the caller clears the flag.
            IconButton(
                onClick = {
                    clipboard.setText(AnnotatedString(userIdState.value))
                    copiedState.value = true
                },
            ) {
                // Both icons have no content description, so screen readers announce nothing for
                // this button.
                Icon(
                    imageVector = if (copiedState.value) Icons.Default.Check else Icons.Default.Share,
                    contentDescription = null,
                )
            }
        }
    }
    // Each edit writes straight to the caller's state.
    OutlinedTextField(
        value = nameInput.value,
        onValueChange = { nameInput.value = it },
        modifier = Modifier.fillMaxWidth().textFieldStyle(),
        enabled = !loading.value,
        label = { Text(LocalizedText["License name", "Ime licence"]) },
        singleLine = true,
    )
    // A stored key of an active license is shown masked instead of its text.
    OutlinedTextField(
        value = if (keyMasked.value && ls.active) "********" else keyInput.value,
        onValueChange = {
            keyInput.value = it
            keyMasked.value = false
        },
        modifier = Modifier.fillMaxWidth().textFieldStyle(),
        enabled = !loading.value,
        label = { Text(LocalizedText["License Key", "Klju\u010d licence"]) },
        visualTransformation =
            if (keyMasked.value && ls.active) PasswordVisualTransformation() else VisualTransformation.None,
        singleLine = true,
    )
    // The expiry text is shown exactly as the caller supplies it after the localized label; an
    // empty value leaves only the label.
    Text(
        text = "${LocalizedText["License expires:", "Licenca pote\u010de:"]} ${expiryText.value}",
        color = MaterialTheme.colorScheme.primary,
        style = MaterialTheme.typography.bodyMedium,
    )
    Text(
        text = LocalizedText["To extend your license contact info@licensing.example", "Za podalj\u0161anje licence pi\u0161i na info@licensing.example"],
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall,
    )
    // The text appears only when an error is set; the elvis fallback exists only to satisfy the
    // nullable type.
    if (errorText.value != null) {
        Text(
            text = errorText.value ?: "",
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.bodySmall,
        )
    }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Save passes both inputs and the mask flag to the host. It is enabled when not loading,
        // the name is not blank, and either a key was typed or the key is still masked. Example:
        // name "A" and an empty key enable it while the mask is true; typing in the key field
        // clears the mask, so emptying the key afterwards disables it.
        Button(
            onClick = { host.saveLicense(nameInput.value, keyInput.value, keyMasked.value) },
            enabled =
                !loading.value && !nameInput.value.isBlank() &&
                    (!keyInput.value.isBlank() || keyMasked.value),
        ) {
            if (loading.value) {
                CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
            } else {
                Text(LocalizedText["Save License", "Shrani licenco"])
            }
        }
        // Check also requires the status to report a saved key.
        TextButton(
            onClick = { host.checkLicense() },
            enabled = !loading.value && ls.hasKey,
        ) {
            Text(LocalizedText["Check", "Preveri"])
        }
        // Clear stays enabled whenever nothing is loading, even when no key is saved.
        TextButton(
            onClick = { host.clearLicense() },
            enabled = !loading.value,
        ) {
            Text(LocalizedText["Clear", "Pobri\u0161i"])
        }
    }
    Spacer(Modifier.height(80.dp))
}
