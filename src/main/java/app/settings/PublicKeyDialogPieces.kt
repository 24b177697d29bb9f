package app.settings

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import app.chat.ui.LocalizedText
import app.chat2.SettingsViewModel

/** Title of the "Show my public key" dialog. */
@Composable
fun PublicKeyDialogTitle() {
    Text(LocalizedText.pick("My public key", "Moj javni ključ"))
}

/** Close of the public-key dialog (ViewModelActions kind 5). */
@Composable
@Suppress("UNCHECKED_CAST")
fun PublicKeyDismissButton(viewModel: SettingsViewModel) {
    TextButton(
        onClick = remember(viewModel) { ViewModelActions(viewModel, 5) as () -> Unit },
        content = ActionButtonLabels.closeButton.asComposable()
    )
}
