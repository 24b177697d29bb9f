/*
 * Builds scope-free composable slots of the invite screen, with p0 read as the Composer and p1 as
 * changed flags, skipping the group when allowed and otherwise emitting it. The top bar builds its
 * navigation icon from a second instance at index 1, which shares onClick and state, so the icon
 * runs the same action. The shared state is treated as a Boolean flag: the bar's Hidden button
 * sets it true, the close button sets it false, and the small FAB hands it to a StateSetter.
 */
package app.contacts.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.chat.ui.LocalizedText
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import app.chat.ui.setBooleanState

/** Composable content lambdas without a scope, selected by [index]. */
@OptIn(ExperimentalMaterial3Api::class)
internal class InviteScreenLambda(
    private val onClick: () -> Unit,
    private val state: MutableState<*>,
    private val index: Int,
    // The top bar's (index 2) buttons to one's own profile and to pairing by QR or pasted JSON.
    private val openProfile: () -> Unit = {},
    private val openManualConnect: () -> Unit = {},
) : Function2<Any?, Any?, Any?> {

    /**
     * p0 is the Composer and p1 the changed flags. Index 0 builds the FAB column, 1 the navigation
     * icon (settings), 2 the top bar, and any other value the text button.
     */
    override fun invoke(p0: Any?, p1: Any?): Any? {
        when (index) {
            0 -> {
                val composer = p0 as Composer
                val changed = (p1 as Number).toInt()
                // Only changed and 3 == 2 lets a skipping composer skip. For example, changed = 2
                // can skip, while 0, 1 or 3 always re-emit.
                if (changed and 3 == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    composer.emit {
                        Column(horizontalAlignment = Alignment.End) {
                            // remember has no keys here, so the first StateSetter is kept across
                            // recompositions and stays bound to the state given at first
                            // composition. The small button sits above the main one with 12 dp
                            // between them, and both align to the end.
                            val onSmallClick = remember { StateSetter(state, 9) }
                            FloatingActionButton(
                                onClick = onSmallClick as () -> Unit,
                                modifier = Modifier.padding(bottom = 12.dp),
                                containerColor = MaterialTheme.colorScheme.secondaryContainer,
                                content = DialogContents.NewGroupIconScreen as @Composable () -> Unit,
                            )
                            // The main button runs onClick directly and leaves the shared state
                            // untouched.
                            FloatingActionButton(
                                onClick = onClick,
                                content = DialogContents.AddContactIconScreen as @Composable () -> Unit,
                            )
                        }
                    }
                }
                return Unit
            }
            1 -> {
                val composer = p0 as Composer
                val changed = (p1 as Number).toInt()
                if (changed and 3 == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    composer.emit {
                        // The action is rebuilt when onClick changes.
                        val action = remember(onClick) { onClick }
                        IconButton(
                            onClick = action,
                            content = DialogContents.SettingsIconScreen as @Composable () -> Unit,
                        )
                    }
                }
                return Unit
            }
            2 -> {
                val composer = p0 as Composer
                val changed = (p1 as Number).toInt()
                if (changed and 3 == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    composer.emit {
                        // Actions appear in the order Hidden, Profile, Pair by QR. Hidden writes
                        // true into state through a cast to MutableState<Boolean>, so the caller's
                        // state is expected to hold a Boolean.
                        TopAppBar(
                            title = DialogContents.GroupSettingsScreen as @Composable () -> Unit,
                            navigationIcon = rememberComposableLambda(
                                -990066244,
                                true,
                                InviteScreenLambda(onClick, state, 1),
                            ) as @Composable () -> Unit,
                            actions = {
                                // The hidden chats list.
                                IconButton({ setBooleanState(state as MutableState<Boolean>, true) }) {
                                    Text(LocalizedText.pick("Hidden", "Skriti"))
                                }
                                TextButton(onClick = openProfile) {
                                    Text(LocalizedText.pick("Profile", "Profil"))
                                }
                                TextButton(onClick = openManualConnect) {
                                    Text(LocalizedText.pick("Pair by QR", "Seznani s QR"))
                                }
                            },
                        )
                    }
                }
                return Unit
            }
            else -> {
                val composer = p0 as Composer
                val changed = (p1 as Number).toInt()
                if (changed and 3 == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    composer.emit {
                        // Like the navigation action, this is keyed only on onClick: it closes
                        // what state holds open, then acts.
                        val action = remember(onClick) {
                            {
                                // The flag is cleared before onClick runs, so anything onClick
                                // does sees it already false, and it stays cleared even if onClick
                                // throws.
                                setBooleanState(state as MutableState<Boolean>, false)
                                onClick()
                            }
                        }
                        // The button's label comes from ActionButtonContent.close, a RowScope
                        // composable.
                        TextButton(
                            onClick = action,
                            content = ActionButtonContent.close as @Composable RowScope.() -> Unit,
                        )
                    }
                }
                return Unit
            }
        }
    }
}
