package app.contacts.ui

import app.chat2.ChatListViewModel
import app.pairing.ScreenLambda
import app.rtc.DeferredAction
import chat.model.ChatGroup

class ChatMenuContent(
    val chat: ChatGroup,
    val onSelect: b5.c_2,
    val chatListViewModel: ChatListViewModel,
    val expandedState: t0.U_2,
    val listState: t0.U_2,
    val onPin: t0.U_2,
    val onMute: t0.U_2,
    val menuTarget: t0.U_2,
) : b5.f_2 {
    /**
     * All four entries follow one pattern: the stored action is reused and rebuilt only when its
     * checked inputs report a change or the stored value is t0.l_2.a.
     */
    override fun b(o: Any?, o1: Any?, o2: Any?): Any? {
        val composer = o1 as t0.o_2
        val changed = (o2 as Number).toInt()
        if ((changed and 0x11) == 16 && composer.C()) {
            composer.Q()
        } else {
            val empty = t0.l_2.a

            val openLabel = ComposableKeys.menuLabelKey
            composer.V(354799959)
            val selectChanged = composer.f(onSelect) or composer.f(chat)
            var rememberedAction1 = composer.L()
            // listState is captured but not checked, so this action keeps its first listState
            // until onSelect or chat changes.
            if (selectChanged || rememberedAction1 === empty) {
                rememberedAction1 = ScreenLambda(onSelect, chat, listState)
                composer.f0(rememberedAction1)
            }
            composer.p(false)
            q0.m_2.b(openLabel, rememberedAction1 as b5.a_2, null, null, null, false, null, null, null, composer, 6, 508)

            // ChatMenuLabel kind 1 reads expandedState as a set of "g:"-prefixed ids, so that
            // state must keep this shape.
            val pinLabel = B0.h_2.b(1390998223, ChatMenuLabel(chat, expandedState, 1), composer)
            composer.V(354830548)
            // The view model is compared with composer.h, the other inputs with composer.f.
            val pinChanged = composer.h(chatListViewModel) or composer.f(chat) or composer.f(expandedState)
            var rememberedAction2 = composer.L()
            if (pinChanged || rememberedAction2 === empty) {
                rememberedAction2 = DeferredAction(chatListViewModel, chat, listState, expandedState, 1)
                composer.f0(rememberedAction2)
            }
            composer.p(false)
            q0.m_2.b(pinLabel, rememberedAction2 as b5.a_2, null, null, null, false, null, null, null, composer, 6, 508)

            val muteLabel = ComposableKeys.muteKey
            composer.V(354852905)
            // Only a change of chat rebuilds this action. New listState, onPin or onMute instances
            // are not picked up until then.
            val muteChanged = composer.f(chat)
            var rememberedAction3 = composer.L()
            if (muteChanged || rememberedAction3 === empty) {
                rememberedAction3 = DeferredAction(chat, listState, onPin, onMute, 2)
                composer.f0(rememberedAction3)
            }
            composer.p(false)
            q0.m_2.b(muteLabel, rememberedAction3 as b5.a_2, null, null, null, false, null, null, null, composer, 6, 508)

            val unpinLabel = ComposableKeys.unpinKey
            composer.V(354869819)
            // Only chat is checked, so a new menuTarget takes effect only after chat changes.
            val unpinChanged = composer.f(chat)
            var rememberedAction4 = composer.L()
            if (unpinChanged || rememberedAction4 === empty) {
                rememberedAction4 = ScreenLambda(chat, listState, menuTarget, 2)
                composer.f0(rememberedAction4)
            }
            composer.p(false)
            q0.m_2.b(unpinLabel, rememberedAction4 as b5.a_2, null, null, null, false, null, null, null, composer, 6, 508)
        }
        return Unit
    }
}
