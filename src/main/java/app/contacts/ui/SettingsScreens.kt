/*
 * Composable sections of the settings screen, each drawn inside a caller's Column: log shipping
 * switches, an app language picker, and security-key locking with a public key dialog. State comes
 * either as MutableState from the caller or as view-model flows collected with collectAsState, so
 * each section recomposes when those values change. Click and toggle callbacks are handler objects
 * built inside remember, keyed on their inputs, so the same instance is reused across
 * recompositions until a key changes. Several are cast to function types, which the unchecked-cast
 * suppression covers.
 */
package app.contacts.ui

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import app.chat2.SettingsViewModel
import app.dialogs.PublicKeyText
import app.chat.ui.LocalizedText
import app.security.PublicKeyConfirmButton
import app.security.SecurityKeyToggle
import app.settings.RecreateAction
import app.settings.PreferenceToggleHandler
import app.settings.PublicKeyDialogTitle
import app.settings.PublicKeyDismissButton
import app.settings.ViewModelActions
import app.ui.pairing.SettingsScreens

@Composable
@Suppress("UNCHECKED_CAST")
internal fun ColumnScope.LogShippingSettings(
    logShippingMode: MutableState<String>,
    viewModel: SettingsViewModel
) {
    // The notice shows for any mode other than the two shipping values, so an unrecognized stored
    // mode reads as off.
    if (logShippingMode.value != "we" && logShippingMode.value != "all") {
    Text(
        LocalizedText.pick(
            "Log shipping is off. Turn one on to send logs to logs.example.",
            "Pošiljanje dnevnika je izklopljeno. Vklopi eno možnost za pošiljanje na logs.example."
        ),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant
    )
    }
    // Mode "we" ships warnings and errors, "all" ships every level.
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(LocalizedText.pick("Send W and E", "Pošlji W in E"), Modifier.weight(1f))
        // The switches compare against fixed strings, so at most one of them is on at a time. The
        // two differ only in the number handed to the shared handler class.
        Switch(
            checked = logShippingMode.value == "we",
            onCheckedChange = remember(viewModel) { PreferenceToggleHandler(viewModel, 2) as (Boolean) -> Unit }
        )
    }
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(LocalizedText.pick("Send all logs (I, W, E)", "Pošlji vse dnevnike (I, W, E)"), Modifier.weight(1f))
        Switch(
            checked = logShippingMode.value == "all",
            onCheckedChange = remember(viewModel) { PreferenceToggleHandler(viewModel, 3) as (Boolean) -> Unit }
        )
    }
}

@Composable
@Suppress("UNCHECKED_CAST")
internal fun ColumnScope.LanguageSettings(
    selectedLanguage: MutableState<String>,
    context: Context
) {
    Text(
        stringResource(2131689573),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant
    )
    // Each tag is paired with its label. A row is selected when its tag equals the caller's
    // selectedLanguage value, so a stored tag outside these three leaves every radio button
    // unselected.
    val languages = listOf(
        "system" to stringResource(2131689574),
        "en" to stringResource(2131689571),
        "sl" to stringResource(2131689572)
    )
    for ((tag, label) in languages) {
        // The row click and the radio click both build a RecreateAction for the same tag, told
        // apart only by the number passed in. Keying remember on the tag gives each row its own
        // instance.
        Row(
            modifier = Modifier.fillMaxWidth()
                .clickable(onClick = remember(context, tag) { RecreateAction(context, 0, tag) as () -> Unit }),
            verticalAlignment = Alignment.CenterVertically
        ) {
            RadioButton(
                selected = selectedLanguage.value == tag,
                onClick = remember(context, tag) { RecreateAction(context, 1, tag) as () -> Unit }
            )
            Text(label, style = MaterialTheme.typography.titleSmall)
        }
    }
}

@Composable
@Suppress("UNCHECKED_CAST")
internal fun ColumnScope.SecurityKeySettings(
    viewModel: SettingsViewModel,
    context: Context
) {
    // Both flows are collected as Compose state, so a change to the lock flag or the status text
    // redraws this section.
    val lockEnabled = viewModel.fidoKeysFlow.collectAsState()
    val lockStatus = viewModel.securityKeyStatus.collectAsState()
    // The security key prompt needs an activity; other contexts pass null.
    val activity = context as? FragmentActivity
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(Modifier.weight(1f)) {
            Text(
                LocalizedText.pick("Lock messages with security key", "Zakleni sporočila s ključem"),
                style = MaterialTheme.typography.titleMedium
            )
            Text(
                LocalizedText.pick(
                    "YubiKey / FIDO2. Unlocking a chat requires the key.",
                    "YubiKey / FIDO2. Odklep klepeta zahteva ključ."
                ),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            val status = lockStatus.value
            // The status line only appears while the view model holds one, and null hides it.
            if (status != null) {
                Text(status, style = MaterialTheme.typography.bodySmall)
            }
        }
        // The handler is also keyed on activity, so it is rebuilt if the context changes between
        // being a FragmentActivity and not being one.
        Switch(
            checked = lockEnabled.value,
            onCheckedChange = remember(activity, viewModel) { SecurityKeyToggle(activity, 10, viewModel) }
        )
    }
    val publicKey = viewModel.pendingUploadFlow.collectAsState()
    // The header's click handler is remembered per view model. It shares its handler class with
    // the dialog's dismiss action and differs only in the number passed in.
    SettingsScreens.ScreenHeader(
        Icons.Filled.Share,
        LocalizedText.pick("Show my public key", "Prikaži moj javni ključ"),
        LocalizedText.pick("Verify this phone against a pairing / invite", "Preveri ta telefon ob vabilu"),
        remember(viewModel) { ViewModelActions(viewModel, 4) as () -> Unit }
    )
    if (publicKey.value != null) {
        // The dialog's visibility depends only on the pending flow's value. It stays on screen
        // until that flow emits null, whatever the dismiss callback does locally.
        AlertDialog(
            onDismissRequest = remember(viewModel) { ViewModelActions(viewModel, 5) as () -> Unit },
            confirmButton = { PublicKeyConfirmButton(context, publicKey, viewModel) },
            dismissButton = { PublicKeyDismissButton(viewModel) },
            title = { PublicKeyDialogTitle() },
            text = { PublicKeyText(publicKey) }
        )
    }
}
