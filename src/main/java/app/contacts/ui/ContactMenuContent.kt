package app.contacts.ui

import app.functions.NullaryFunction
import app.functions.TernaryFunction
import chat.model.ChatInvite
import layout.ColumnScope
import material.MenuComposables
import runtime.Composer
import strings.StringUtils

/**
 * Dropdown menu items for one invite. The callbacks are passed straight to the items, and nothing
 * here runs them.
 */
class ContactMenuContent(@JvmField val request: ChatInvite, @JvmField val acceptAction: NullaryFunction<Unit>, @JvmField val declineAction: NullaryFunction<Unit>, @JvmField val noteAction: NullaryFunction<Unit>, @JvmField val removeAction: NullaryFunction<Unit>) :
  TernaryFunction<ColumnScope?, Composer, Int, Unit> {
  /**
   * Remove is always shown. Accept, decline and note depend on the invite's fields.
   */
  override fun applyTriple(scope: ColumnScope?, composer: Composer, changed: Int) {
                        if ((changed and 17) == 16 && composer.skipping) {
                            composer.skipToGroupEnd()
                            return
                        }
                        // Accept / decline only for pending invites that were received
                        composer.startReplaceGroup(-846085921)
                        // Exact, case-sensitive match on both strings. Any other direction or
                        // status hides accept and decline.
                        if (request.direction == "RECEIVED" && request.status == "PENDING") {
                            MenuComposables.DropdownMenuItem(ComposableKeys.acceptLabel, acceptAction, null, null, null, false, null, null, null, composer, 6, 508)
                            MenuComposables.DropdownMenuItem(ComposableKeys.declineLabel, declineAction, null, null, null, false, null, null, null, composer, 6, 508)
                        }
                        // Each conditional block sits in its own replace group so items can appear
                        // or vanish without disturbing the rest of the menu's composition.
                        composer.end(false)
                        composer.startReplaceGroup(-846071855)
                        val groupId = request.groupId
                        // A null, empty or whitespace-only group id hides the note item.
                        if (groupId != null && !StringUtils.isBlank(groupId)) {
                            MenuComposables.DropdownMenuItem(ComposableKeys.noteLabel, noteAction, null, null, null, false, null, null, null, composer, 6, 508)
                        }
                        composer.end(false)
                        MenuComposables.DropdownMenuItem(ComposableKeys.removeLabel, removeAction, null, null, null, false, null, null, null, composer, 6, 508)
                    }

}
