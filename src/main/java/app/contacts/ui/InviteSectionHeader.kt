/*
 * Draws the title of one invite section, chosen by sectionKind. Kind 0 is for answered invites,
 * kind 1 for invites waiting on the user, and any other value for sent invites still waiting. Each
 * title is a label pair run through LocalizedText.get, followed by the section's invite count in
 * parentheses.
 */
package app.contacts.ui

import androidx.compose.runtime.Composer
import app.chat.ui.LocalizedText
import app.chat.ui.SectionTitle

class InviteSectionHeader(
    val sectionKind: Int,
    val sectionInvites: ArrayList<*>,
) : (Any?, Any?, Any?) -> Any? {
    override fun invoke(o: Any?, o1: Any?, o2: Any?): Any? {
        val composer = o1 as Composer
        val changed = (o2 as Number).toInt()
        when (sectionKind) {
            0 -> {
                // Each branch skips when the masked flags equal 16 and the composer is skipping,
                // and otherwise draws its title.
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    composer.emit {
                        // With three invites, the count part reads " (3)" and is appended after
                        // the label text.
                        SectionTitle(
                            LocalizedText.get("Accepted / declined", "Sprejeto / zavrnjeno") + " (${sectionInvites.size})"
                        )
                    }
                }
            }
            1 -> {
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    composer.emit {
                        SectionTitle(
                            LocalizedText.get("Waiting for you", "Čaka na tvoje dejanje") + " (${sectionInvites.size})"
                        )
                    }
                }
            }
            else -> {
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    composer.emit {
                        SectionTitle(
                            LocalizedText.get("Sent – waiting", "Poslano – čaka") + " (${sectionInvites.size})"
                        )
                    }
                }
            }
        }
        return Unit
    }
}
