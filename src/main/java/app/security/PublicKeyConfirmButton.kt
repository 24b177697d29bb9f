/*
 * A Compose TextButton for the public-key dialog. On click it copies the shown key to the system
 * clipboard under the label "public key", then sets viewModel.pendingUpload to null.
 */
package app.security

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import app.chat2.SettingsViewModel
import app.settings.ActionButtonLabels
import app.settings.asComposable

/** The public-key dialog's Copy: puts the shown key on the clipboard and closes the dialog. */
@Composable
fun PublicKeyConfirmButton(context: Context, publicKey: State<String?>, viewModel: SettingsViewModel) {
    // A null key is copied as an empty string rather than skipped, and the clipboard write comes
    // before pendingUpload is cleared.
    TextButton(onClick = {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("public key", publicKey.value.orEmpty()))
        viewModel.pendingUpload.value = null
    }, content = ActionButtonLabels.copyButton.asComposable())
}
