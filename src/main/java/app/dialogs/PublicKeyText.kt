package app.dialogs

import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

/** The own public key in the public-key dialog; selectable so that it can be compared. */
@Composable
fun PublicKeyText(publicKey: State<String?>) {
    SelectionContainer {
        Text(publicKey.value.orEmpty(), style = MaterialTheme.typography.bodySmall)
    }
}
