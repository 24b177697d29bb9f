/*
 * Supplies the bodies of several composable slots from one class, where index picks the branch and
 * captured holds the one value that branch needs. invoke reads p1 as the Composer and p2 as
 * changed flags; p0 is read only by the last branch, as PaddingValues. Each branch either skips
 * its group or emits its content, and every branch returns Unit.
 */
package app.contacts.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import app.chat.ui.LocalizedText
import app.chat2.SettingsViewModel

/** Composable content lambdas taking a scope, selected by [index]. */
internal class InviteContentLambda(
    private val captured: Any?,
    private val index: Int,
) : Function3<Any?, Any?, Any?, Any?> {

    /**
     * captured is cast differently in each branch, so the index must match what was passed: a ()
     * -> Unit for 0, a String for 1, a SettingsViewModel for 2, and a non-null composable
     * ColumnScope lambda for any other index. A mismatch throws when that cast is reached.
     */
    override fun invoke(p0: Any?, p1: Any?, p2: Any?): Any? {
        when (index) {
            0 -> {
                val composer = p1 as Composer
                val changed = (p2 as Number).toInt()
                // The group is skipped only when the masked flags equal 16 and the composer is
                // skipping. For example, changed = 16 gives 16 and 0x11 = 16, so it may skip,
                // while changed = 17 masks to 17 and the button is emitted again.
                if (changed and 0x11 == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    composer.emit {
                        IconButton(onClick = captured as () -> Unit) {
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back")
                        }
                    }
                }
                return Unit
            }
            1 -> {
                val composer = p1 as Composer
                val changed = (p2 as Number).toInt()
                if (changed and 0x11 == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    composer.emit {
                    // The label above is always shown, and the lines below it depend on the
                    // captured username.
                    Column(Modifier.padding(horizontal = 14.dp, vertical = 12.dp)) {
                        Text(
                            text = LocalizedText.text(
                                "Your invite username",
                                "Tvoje uporabni\u0161ko ime za povabila",
                            ),
                            color = MaterialTheme.colorScheme.primary,
                            style = MaterialTheme.typography.labelMedium,
                        )
                        val username = captured as String
                        // A username of three or more characters is shown in quotes, while a
                        // shorter one such as "ab" gets the Settings prompt instead.
                        if (username.length >= 3) {
                            // The text is the localized prefix, a space, and the username in
                            // double quotes, so abc ends the sentence as "abc".
                            Text(
                                text = LocalizedText.text(
                                    "Your invite username is",
                                    "Tvoje uporabni\u0161ko ime za povabila je",
                                ) + " \"" + username + "\"",
                                style = MaterialTheme.typography.titleMedium,
                            )
                            Text(
                                text = LocalizedText.text(
                                    "Others use this username to invite you. Display name is only for the chat list.",
                                    "Drugi te povabijo s tem imenom. Prikazno ime je samo za seznam.",
                                ),
                                color = MaterialTheme.colorScheme.onSecondaryContainer,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        } else {
                            Text(
                                text = "Not set yet \u2014 open Settings \u2192 My profile and choose a username.",
                                style = MaterialTheme.typography.bodyMedium,
                            )
                            Text(
                                text = "Picture is optional. Username is required for alias invites.",
                                color = MaterialTheme.colorScheme.onSecondaryContainer,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                    }
                    }
                }
                return Unit
            }
            2 -> {
                val composer = p1 as Composer
                val changed = (p2 as Number).toInt()
                if (changed and 0x11 == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    composer.emit {
                    // The label follows PackageManager.canRequestPackageInstalls() on the
                    // repository's context. While installs may not be requested, it asks the user
                    // to allow them first. The check runs only when this content composes.
                    Text(
                        text = if (!(captured as SettingsViewModel).appUpdateRepository.context.packageManager.canRequestPackageInstalls()) {
                            "Allow installs, then tap again"
                        } else {
                            "Install update"
                        },
                    )
                    }
                }
                return Unit
            }
            else -> {
                // The outer padding is applied before verticalScroll, so it stays fixed, while the
                // inner 16 dp padding scrolls with the content.
                val padding = p0 as PaddingValues
                val composer = p1 as Composer
                var changed = (p2 as Number).toInt()
                // When the caller sets neither bit of 6, the composer is asked whether padding
                // changed, and 4 (changed) or 2 (unchanged) is added.
                if (changed and 6 == 0) {
                    changed = changed or (if (composer.changed(padding)) 4 else 2)
                }
                // With changed = 16 and unchanged padding, 16 or 2 = 18, and 18 and 0x13 = 18, so
                // the group can skip. With changed padding, the value is 20, which masks to 16, so
                // the column is rebuilt.
                if (changed and 0x13 == 18 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    composer.emit {
                    Column(
                        modifier = Modifier.fillMaxSize().padding(padding)
                            .verticalScroll(rememberScrollState()).padding(16.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        // The caller's content runs inside this Column's scope and so gets the 12
                        // dp spacing between items. The !! throws when captured is null.
                        captured!!.asComposable<@Composable ColumnScope.() -> Unit>().invoke(this)
                        // Leaves room below the content
                        Spacer(Modifier.height(160.dp))
                    }
                    }
                }
                return Unit
            }
        }
    }
}
