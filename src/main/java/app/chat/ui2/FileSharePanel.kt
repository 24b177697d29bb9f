/*
 * Collects what goes with a shared file. For images it shows an optional comment field bound to
 * caller-owned state, and for other kinds a fixed notice about encryption and size. A separate
 * helper returns a callback that stores the picked bytes and name into two states. A dialog button
 * wraps both passed states in a DialogStateAction.
 */
package app.chat.ui2

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import app.chat.common.CommonContent
import app.data.files.ContentType
import app.chat.ui.LocalizedText

@Composable
fun FileSharePanel(
    comment: MutableState<String>,
    kind: MutableState<ContentType>,
) {
    Column {
        // Only IMAGE shows the comment field; every other ContentType falls through to the notice
        // and leaves the comment state unchanged.
        when (kind.value) {
            ContentType.IMAGE -> {
                // Comment
                Text(LocalizedText("Optional comment", "Komentar (neobvezno)"))
                // Each edit is written straight back into comment, so the caller holds the text
                // and still sees it after this field leaves the composition.
                OutlinedTextField(
                    value = comment.value,
                    onValueChange = { comment.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = ChatScreenContent.commentPlaceholder,
                )
            }

            else -> {
                Text("The file will be encrypted and sent over the data channel (max 30 MB).")
            }
        }
    }
}

/** Stores the bytes and the name of a picked file. */
fun filePickedHandler(
    fileBytes: MutableState<ByteArray?>,
    fileName: MutableState<String?>,
): (ByteArray, String) -> Unit = { bytes, name ->
    fileBytes.value = bytes
    fileName.value = name
}

@Composable
fun FileShareDialogButton(
    firstState: MutableState<*>,
    secondState: MutableState<*>,
) {
    // remember has no keys here, so the action built from the first pair of states and 2 is kept
    // across recompositions.
    TextButton(
        onClick = remember { DialogStateAction(firstState, secondState, 2) },
        content = CommonContent.buttonContent,
    )
}
