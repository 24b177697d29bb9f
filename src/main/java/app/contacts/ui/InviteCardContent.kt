/*
 * Draws one list card whose three untyped inputs are cast according to cardKind. Kind 0 is the
 * update banner: title must be an AppUpdateInfo, subtitle a no-argument callback and icon a
 * ChatListViewModel, which is the order InviteListContent passes them in. An input of the wrong
 * type throws a ClassCastException when the card composes. Any other kind draws a ListItem with a
 * headline, a supporting line and a leading icon.
 */
package app.contacts.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.unit.dp
import androidx.compose.ui.graphics.vector.ImageVector
import app.chat2.ChatListViewModel
import app.update.AppUpdateInfo

class InviteCardContent(
    val title: Any?,
    val subtitle: Any?,
    val icon: Any?,
    val cardKind: Int,
) : (Any?, Any?, Any?) -> Any? {
    override fun invoke(o: Any?, o1: Any?, o2: Any?): Any? {
        val composer = o1 as Composer
        val changed = (o2 as Number).toInt()
        when (cardKind) {
            0 -> {
                // Skips only when the masked flags equal 16 and the composer is skipping. Any
                // other value composes the card.
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    composer.emit {
                        val containerColor = MaterialTheme.colorScheme.primaryContainer
                        val viewModel = icon as ChatListViewModel
                        val update = title as AppUpdateInfo
                        val onDismiss = subtitle as () -> Unit
                        // The surface fills the row width and takes the primary container colour
                        // of the current theme.
                        Surface(
                            Modifier.fillMaxWidth(), color = containerColor,
                            content = {
                                // As app.pairing.ScreenLambda kind 7: the message, the update button, then hide.
                                androidx.compose.foundation.layout.Row(
                                    Modifier.padding(12.dp, 6.dp, 4.dp, 6.dp),
                                    verticalAlignment = androidx.compose.ui.Alignment.CenterVertically,
                                ) {
                                    // The version name sits between "Update " and " available".
                                    // Weight 1f gives the text all the width left after the two
                                    // buttons, which pushes them to the end of the row.
                                    Text("Update " + update.versionName + " available", Modifier.weight(1f))
                                    // This button runs the callback that was passed in as
                                    // subtitle.
                                    androidx.compose.material3.TextButton(onClick = onDismiss, content = ComposableKeys.updateButtonContent)
                                    // This button runs UpdateBannerAction kind 4 with the view
                                    // model.
                                    androidx.compose.material3.TextButton(
                                        onClick = app.banner.UpdateBannerAction(viewModel, 4),
                                        content = ComposableKeys.dismissUpdateButtonContent,
                                    )
                                }
                            }
                        )
                    }
                }
            }
            else -> {
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // Any other kind needs two Strings and an ImageVector.
                    composer.emit {
                        val image = icon as ImageVector
                        // Each slot casts its input when it composes, so a title or subtitle that
                        // is not a String throws at that point. The icon gets a null content
                        // description.
                        ListItem(
                            headlineContent = { Text(title as String) },
                            supportingContent = { Text(subtitle as String) },
                            leadingContent = { Icon(image, null) },
                        )
                    }
                }
            }
        }
        return Unit
    }
}
