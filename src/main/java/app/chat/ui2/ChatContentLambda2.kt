package app.chat.ui2

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextButton
import androidx.compose.ui.res.stringResource
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardCapitalization
import app.chat.group.IconSymbols
import app.chat.ui.LocalizedText
import app.contacts.ui.ComposableKeys
import app.contacts.ui.StateSetter
import app.settings.ThemeKeys
import chat.model.ChatGroup
import chat.model.Contact

// Several small composable contents share this class; caseIndex picks the one to draw.
internal class ChatContentLambda2(
    private val state: MutableState<Any?>,
    private val caseIndex: Int,
) {
    @Composable
    operator fun invoke() {
        // Each branch casts state.value to the type it expects, so the state must hold that type
        // for this index or the cast throws; only some branches accept null.
        when (caseIndex) {
            0 -> TextButton(
                onClick = remember { StateResetLambda(state, 5) },
                content = ComposableSingletons.okButtonLambda.asRowContent(),
            )
            // Takes two language variants of the prompt; a null or non-String state fails the
            // cast.
            1 -> Text(
                text = LocalizedText.text("Send ${state.value as String}?", "Pošlji ${state.value as String}?"),
            )
            // The tint switches to primary only when the draft has a non-whitespace character, so
            // "  " still shows onSurfaceVariant.
            2 -> Icon(
                imageVector = Icons.AutoMirrored.Filled.Send,
                contentDescription = stringResource(si.privarex.securechat.R.string.chat_send),
                tint =
                    if (!(state.value as String).isBlank()) {
                        MaterialTheme.colorScheme.primary
                    } else {
                        MaterialTheme.colorScheme.onSurfaceVariant
                    },
            )
            // The Boolean state picks the unlocked prompt when true and the locked one when false.
            3 -> Text(
                text = if (state.value as Boolean) "Search in this chat (decrypted only)…" else "Unlock chat to search decrypted text",
            )
            4 -> TextButton(
                onClick = remember { StateResetLambda(state, 9) },
                content = ComposableSingletons.cancelButtonLambda.asRowContent(),
            )
            // A null state shows an empty line instead of throwing.
            5 -> Text(
                text = (state.value as String?) ?: "",
            )
            6 -> TextButton(
                onClick = remember { StateResetLambda(state, 10) },
                content = ComposableSingletons.closeButtonLambda.asRowContent(),
            )
            // Unlike its neighbours, this handler is rebuilt when a different state object is
            // passed.
            7 -> TextButton(
                onClick = remember(state) { StateResetLambda(state, 11) },
                content = ComposableSingletons.okAltButtonLambda.asRowContent(),
            )
            8 -> TextButton(
                onClick = remember { StateResetLambda(state, 18) },
                content = IconSymbols.confirmLabel.asRowContent(),
            )
            9 -> TextButton(
                onClick = remember { StateResetLambda(state, 19) },
                content = IconSymbols.dismissLabel.asRowContent(),
            )
            // Edits go through TextChangeHandler case 3, which stores every value unchanged.
            10 ->
                OutlinedTextField(
                    value = state.value as String,
                    onValueChange = remember { TextChangeHandler(state, 3) },
                    modifier = Modifier.fillMaxWidth(),
                    label = IconSymbols.inputFieldLabel.asContent(),
                    singleLine = true,
                )
            11 -> TextButton(
                onClick = remember { StateResetLambda(state, 20) },
                content = IconSymbols.saveLabel.asRowContent(),
            )
            12 -> TextButton(
                onClick = remember { StateResetLambda(state, 21) },
                content = IconSymbols.doneLabel.asRowContent(),
            )
            13 -> Text(
                text = if (state.value as Boolean) "Search in this group (decrypted only)…" else "Unlock group to search",
            )
            14 -> Text(
                text = if (state.value as Boolean) "Message" else "Unlock to read · you can still send",
            )
            15 -> TextButton(
                onClick = remember { StateResetLambda(state, 24) },
                content = IconSymbols.cancelLabel.asRowContent(),
            )
            // The comment field has no single-line flag, so it may wrap across lines.
            16 -> Column {
                Text(
                    text = LocalizedText.text("Optional comment", "Komentar (neobvezno)"),
                )
                OutlinedTextField(
                    value = state.value as String,
                    onValueChange = remember { TextChangeHandler(state, 7) },
                    modifier = Modifier.fillMaxWidth(),
                    keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Sentences),
                )
            }
            17 -> TextButton(
                onClick = remember { StateSetter(state, 2) },
                content = ComposableKeys.confirmLabel.asRowContent(),
            )
            18 ->
                OutlinedTextField(
                    value = state.value as String,
                    onValueChange = remember { TextChangeHandler(state, 8) },
                    modifier = Modifier.fillMaxWidth(),
                    label = ComposableKeys.inputFieldLabel.asContent(),
                    singleLine = true,
                )
            19 -> TextButton(
                onClick = remember { StateSetter(state, 3) },
                content = ComposableKeys.dismissLabel.asRowContent(),
            )
            20 -> TextButton(
                onClick = remember { StateSetter(state, 4) },
                content = ComposableKeys.cancelLabel.asRowContent(),
            )
            21 -> {
                var selectedText: String
                selectedText = LocalizedText.text("Remove", "Odstrani")
                // A null contact still renders, with empty quotes: Remove "" ?.
                Text(text = "$selectedText \"${(state.value as Contact?)?.displayName ?: ""}\"?")
            }
            22 -> TextButton(
                onClick = remember { StateSetter(state, 5) },
                content = ComposableKeys.closeLabel.asRowContent(),
            )
            23 -> TextButton(
                onClick = remember { StateSetter(state, 7) },
                content = ComposableKeys.saveLabel.asRowContent(),
            )
            24 ->
                OutlinedTextField(
                    value = state.value as String,
                    onValueChange = remember { TextChangeHandler(state, 10) },
                    modifier = Modifier.fillMaxWidth(),
                    label = ComposableKeys.editFieldLabel.asContent(),
                    singleLine = true,
                )
            25 -> TextButton(
                onClick = remember { StateSetter(state, 8) },
                content = ComposableKeys.doneLabel.asRowContent(),
            )
            // A null group renders the question with empty quotes.
            26 -> Text(
                text = "Delete \"${(state.value as ChatGroup?)?.title ?: ""}\" and its messages on this phone?",
            )
            // This is the same nullable text as case 5, drawn in the smaller bodySmall style.
            27 -> Text(
                text = (state.value as String?) ?: "",
                style = MaterialTheme.typography.bodySmall,
            )
            else -> TextButton(
                onClick = remember { StateSetter(state, 17) },
                content = ThemeKeys.dismissLabel.asRowContent(),
            )
        }
    }
}
