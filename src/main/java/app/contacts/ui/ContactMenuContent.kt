/*
 * Builds the dropdown items for one chat invite, with all four click callbacks fixed at
 * construction. After the skip check, items are emitted in a fixed order: accept, decline, note
 * and remove. The invite's direction, status and group id decide which items appear. Remove always
 * appears.
 */
package app.contacts.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composer
import chat.model.ChatInvite

/**
 * All fields are fixed at construction, so a different invite or callback needs a new instance.
 */
class ContactMenuContent(@JvmField val request: ChatInvite, @JvmField val acceptAction: () -> Unit, @JvmField val declineAction: () -> Unit, @JvmField val noteAction: () -> Unit, @JvmField val removeAction: () -> Unit) :
  (ColumnScope?, Composer, Int) -> Unit {
  override fun invoke(scope: ColumnScope?, composer: Composer, changed: Int) {
                        // This uses the same rule as ActionButtonContent: it skips only when bit 0
                        // is clear, bit 4 is set and the composer is skipping.
                        if ((changed and 17) == 16 && composer.skipping) {
                            composer.skipToGroupEnd()
                            return
                        }
                        composer.emit {
                            // Accept / decline only for pending invites that were received.
                            // Exact, case-sensitive match on both strings. Any other direction or
                            // status hides accept and decline.
                            if (request.direction == "RECEIVED" && request.status == "PENDING") {
                                DropdownMenuItem(ComposableKeys.acceptLabel, acceptAction)
                                DropdownMenuItem(ComposableKeys.declineLabel, declineAction)
                            }
                            // Copying the property to a local lets the null check smart-cast it
                            // for isBlank. A null, empty or whitespace-only group id hides the
                            // note item.
                            val groupId = request.groupId
                            if (groupId != null && !groupId.isBlank()) {
                                DropdownMenuItem(ComposableKeys.noteLabel, noteAction)
                            }
                            DropdownMenuItem(ComposableKeys.removeLabel, removeAction)
                        }
                    }

}
