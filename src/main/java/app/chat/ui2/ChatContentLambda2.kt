/*
 * Supplies many small Compose contents from one class type: each instance is built with a shared
 * MutableState and a fixed caseIndex, and invoke draws only the branch for that index. Branches
 * cast state.value to the type they need (String, String?, Boolean, Contact? or ChatGroup?), so
 * the caller must pair each caseIndex with a state of the matching type, or the cast throws.
 * Callbacks are built inside the branches with remember and wrap the same state with their own
 * index. Text edits go back through TextChangeHandler, so a caseIndex here and the index it passes
 * there decide together how typed text is stored.
 */
package app.chat.ui2

import R3.D2_2
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardCapitalization
import app.chat.group.IconSymbols
import app.chat.ui.LocalizedText
import app.chat.ui.StringResources
import app.contacts.ui.ComposableKeys
import app.contacts.ui.StateSetter
import app.settings.ThemeKeys
import chat.model.ChatGroup
import chat.model.Contact
import q0.g1
import q0.u1_2

// Several small composable contents share this class; caseIndex picks the one to draw.
internal class ChatContentLambda2(
    private val state: MutableState<Any?>,
    private val caseIndex: Int,
) : (Composer, Int) -> Unit {
    @Composable
    override fun invoke(
        composer: Composer,
        changed: Int,
    ) {
        // caseIndex never changes for an instance, so it always draws the same branch, and any
        // index outside 0..27, negatives included, falls to the else branch.
        when (caseIndex) {
            // remember with no key builds the callback on first composition and reuses it on
            // recomposition at this call site.
            0 -> u1_2.g(
                onClick = remember { StateResetLambda(state, 5) },
                content = ComposableSingletons.confirmButtonLabel,
            )
            // state must hold a non-null String here; the two arguments are the same prompt in two
            // languages.
            1 -> Text(
                text = LocalizedText.text("Send ${state.value as String}?", "Pošlji ${state.value as String}?"),
            )
            // The tint follows the current text: "hi" gives primary, while "" or "   " are blank
            // and give onSurfaceVariant.
            2 -> Icon(
                imageVector = D2_2.a(),
                contentDescription = StringResources.stringResource(R.string.chat_send),
                tint =
                    if (!(state.value as String).isBlank()) {
                        MaterialTheme.colorScheme.primary
                    } else {
                        MaterialTheme.colorScheme.onSurfaceVariant
                    },
            )
            // Here state is a Boolean: true shows the search hint and false asks to unlock first.
            3 -> Text(
                text = if (state.value as Boolean) "Search in this chat (decrypted only)…" else "Unlock chat to search decrypted text",
            )
            4 -> u1_2.g(
                onClick = remember { StateResetLambda(state, 9) },
                content = ComposableSingletons.dismissButtonLabel,
            )
            // state is cast to String?, so null is allowed and shows an empty string.
            5 -> Text(
                text = (state.value as String?) ?: "",
            )
            6 -> u1_2.g(
                onClick = remember { StateResetLambda(state, 10) },
                content = ComposableSingletons.closeButtonLabel,
            )
            // Unlike the other callbacks, this one is keyed on state, so it is rebuilt if a
            // different state object reaches this call site.
            7 -> u1_2.g(
                onClick = remember(state) { StateResetLambda(state, 11) },
                content = ComposableSingletons.okButtonLabel,
            )
            8 -> u1_2.g(
                onClick = remember { StateResetLambda(state, 18) },
                content = IconSymbols.confirmLabel,
            )
            9 -> u1_2.g(
                onClick = remember { StateResetLambda(state, 19) },
                content = IconSymbols.dismissLabel,
            )
            // TextChangeHandler index 3 falls to its else branch, so every edit is stored
            // unchanged, with no length limit.
            10 ->
                g1.a(
                    value = state.value as String,
                    onValueChange = remember { TextChangeHandler(state, 3) },
                    modifier = Modifier.fillMaxWidth(),
                    label = IconSymbols.inputFieldLabel,
                    singleLine = true,
                )
            11 -> u1_2.g(
                onClick = remember { StateResetLambda(state, 20) },
                content = IconSymbols.saveLabel,
            )
            12 -> u1_2.g(
                onClick = remember { StateResetLambda(state, 21) },
                content = IconSymbols.doneLabel,
            )
            // Same Boolean pattern as case 3, with group wording.
            13 -> Text(
                text = if (state.value as Boolean) "Search in this group (decrypted only)…" else "Unlock group to search",
            )
            // true asks for a message; false says reading is locked but sending still works.
            14 -> Text(
                text = if (state.value as Boolean) "Message" else "Unlock to read · you can still send",
            )
            15 -> u1_2.g(
                onClick = remember { StateResetLambda(state, 24) },
                content = IconSymbols.cancelLabel,
            )
            // TextChangeHandler index 7 caps the comment at 200 characters: an edit reaching 201
            // is dropped and the field keeps its earlier text.
            16 -> Column {
                Text(
                    text = LocalizedText.text("Optional comment", "Komentar (neobvezno)"),
                )
                g1.a(
                    value = state.value as String,
                    onValueChange = remember { TextChangeHandler(state, 7) },
                    modifier = Modifier.fillMaxWidth(),
                    keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Sentences),
                )
            }
            17 -> u1_2.g(
                onClick = remember { StateSetter(state, 2) },
                content = ComposableKeys.confirmLabel,
            )
            // Index 8 hits TextChangeHandler's else branch, so the text is stored as typed.
            18 ->
                g1.a(
                    value = state.value as String,
                    onValueChange = remember { TextChangeHandler(state, 8) },
                    modifier = Modifier.fillMaxWidth(),
                    label = ComposableKeys.inputFieldLabel,
                    singleLine = true,
                )
            19 -> u1_2.g(
                onClick = remember { StateSetter(state, 3) },
                content = ComposableKeys.dismissLabel,
            )
            20 -> u1_2.g(
                onClick = remember { StateSetter(state, 4) },
                content = ComposableKeys.cancelLabel,
            )
            // A null contact still renders, with empty quotes, e.g. Remove "".
            21 -> {
                var selectedText: String
                selectedText = LocalizedText.text("Remove", "Odstrani")
                Text(text = "$selectedText \"${(state.value as Contact?)?.displayName ?: ""}\"?")
            }
            22 -> u1_2.g(
                onClick = remember { StateSetter(state, 5) },
                content = ComposableKeys.closeLabel,
            )
            23 -> u1_2.g(
                onClick = remember { StateSetter(state, 7) },
                content = ComposableKeys.saveLabel,
            )
            // Index 10 also stores the text unchanged.
            24 ->
                g1.a(
                    value = state.value as String,
                    onValueChange = remember { TextChangeHandler(state, 10) },
                    modifier = Modifier.fillMaxWidth(),
                    label = ComposableKeys.editFieldLabel,
                    singleLine = true,
                )
            25 -> u1_2.g(
                onClick = remember { StateSetter(state, 8) },
                content = ComposableKeys.doneLabel,
            )
            // A null group gives Delete "" and its messages on this phone?.
            26 -> Text(
                text = "Delete \"${(state.value as ChatGroup?)?.title ?: ""}\" and its messages on this phone?",
            )
            // Same null handling as case 5, drawn in the smaller bodySmall style.
            27 -> Text(
                text = (state.value as String?) ?: "",
                style = MaterialTheme.typography.bodySmall,
            )
            else -> u1_2.g(
                onClick = remember { StateSetter(state, 17) },
                content = ThemeKeys.dismissLabel,
            )
        }
    }
}
