package app.contacts.ui

import app.chat.ui.LocalizedText
import app.chat.ui.SectionTitle

class InviteSectionHeader(
    val sectionKind: Int,
    val sectionInvites: ArrayList<*>,
) : b5.f_2 {
    /**
     * sectionKind 1 titles received pending invites and 0 titles closed ones. Any other value, 2
     * included, titles sent pending ones.
     */
    override fun b(o: Any?, o1: Any?, o2: Any?): Any? {
        val composer = o1 as t0.o_2
        val changed = (o2 as Number).toInt()
        when (sectionKind) {
            0 -> {
                if ((changed and 0x11) == 16 && composer.C()) {
                    composer.Q()
                } else {
                    // The count is the section size: three closed invites give "Accepted /
                    // declined (3)". Each label is passed with its Slovene text.
                    SectionTitle(
                        LocalizedText.get("Accepted / declined", "Sprejeto / zavrnjeno") + " (${sectionInvites.size})",
                        composer,
                        0
                    )
                }
            }
            1 -> {
                if ((changed and 0x11) == 16 && composer.C()) {
                    composer.Q()
                } else {
                    SectionTitle(
                        LocalizedText.get("Waiting for you", "Čaka na tvoje dejanje") + " (${sectionInvites.size})",
                        composer,
                        0
                    )
                }
            }
            else -> {
                if ((changed and 0x11) == 16 && composer.C()) {
                    composer.Q()
                } else {
                    SectionTitle(
                        LocalizedText.get("Sent – waiting", "Poslano – čaka") + " (${sectionInvites.size})",
                        composer,
                        0
                    )
                }
            }
        }
        return Unit
    }
}
