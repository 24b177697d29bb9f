package app.invite

import app.functions.f_2
import c0.W_2
import app.chat.ui.LocalizedText
import q0.V1_2
import t0.o_2

class InviteButtons(@JvmField val index: Int) : f_2<W_2, o_2, Int, Unit> {

    override fun b(scope: W_2, composer: o_2, changed: Int) {
        // Nothing to emit when the inputs are unchanged and the composer lets this group be skipped.
        if ((changed and 0x11) == 16 && composer.C()) {
            composer.Q()
            return
        }
        // Indexes 0 to 2 show fixed English labels, while 3 and above pick a localized pair, so
        // any index outside 0 to 3 renders Decline.
        when (index) {

            0 -> V1_2.b("Copy my User ID",       null, 0L,0L,null,null,null,0L,null,null,0L,0,false,0,0,null,null,composer, 6, 0, 131070)
            1 -> V1_2.b("Send invite (ID or username)", null, 0L,0L,null,null,null,0L,null,null,0L,0,false,0,0,null,null,composer, 6, 0, 131070)
            2 -> V1_2.b("Send LAN IP invite",    null, 0L,0L,null,null,null,0L,null,null,0L,0,false,0,0,null,null,composer, 6, 0, 131070)
            // Localized labels pass 0 where the fixed labels pass 6; keep that argument matched
            // when adding entries.
            3 -> V1_2.b(LocalizedText.pick("Accept",  "Sprejmi"),    null, 0L,0L,null,null,null,0L,null,null,0L,0,false,0,0,null,null,composer, 0, 0, 131070)
            else -> V1_2.b(LocalizedText.pick("Decline", "Zavrni"),     null, 0L,0L,null,null,null,0L,null,null,0L,0,false,0,0,null,null,composer, 0, 0, 131070)
        }
    }
    companion object {
        @JvmField val COPY_USER_ID     = InviteButtons(0)
        @JvmField val SEND_INVITE      = InviteButtons(1)
        @JvmField val SEND_LAN_INVITE  = InviteButtons(2)
        @JvmField val ACCEPT           = InviteButtons(3)
        @JvmField val DECLINE          = InviteButtons(4)
    }
}
