package app.contacts.ui

import app.actions.SelectGroupAction
import app.chat2.ChatListViewModel
import chat.model.ChatGroup

class ChatMenuHost(
    val hostChat: ChatGroup,
    val onMenuAction: b5.c_2,
    val hostListState: ChatListViewModel,
    val menuState: t0.U_2,
    val expanded: t0.U_2,
    val pinned: t0.U_2,
    val muted: t0.U_2,
    val menuTarget: t0.U_2,
) : b5.e_2 {
    /**
     * Draws the menu button plus a dropdown that is open only for the chat whose id menuState
     * holds.
     */
    override fun invoke(o: Any?, o1: Any?): Any? {
        val composer = o as t0.o_2
        if (((o1 as Number).toInt() and 3) == 2 && composer.C()) {
            composer.Q()
        } else {
            // Emits the box layout node that holds the menu button and its dropdown
            val modifier = F0.n_2.K
            val measurePolicy = c0.p_2.e(F0.b_2.K, false)
            val compoundKey = composer.P
            val locals = composer.m()
            val materialized = F0.a_2.d(modifier, composer)
            val constructor = e1.j.b
            composer.Z()
            if (composer.O) {
                composer.l(constructor)
            } else {
                composer.i0()
            }
            t0.d_2.T(e1.j.f, measurePolicy, composer)
            t0.d_2.T(e1.j.e, locals, composer)
            val setKeyHash = e1.j.g
            if (composer.O || composer.L() != compoundKey) {
                A.t_2.p(compoundKey, composer, compoundKey, setKeyHash)
            }
            t0.d_2.T(e1.j.d, materialized, composer)

            val empty = t0.l_2.a
            composer.V(-762711442)
            val chatChanged = composer.f(hostChat)
            var openMenu = composer.L()
            // Rebuilt when hostChat changes, so the button always acts on the current chat.
            if (chatChanged || openMenu === empty) {
                openMenu = SelectGroupAction(hostChat, 6, menuState)
                composer.f0(openMenu)
            }
            composer.p(false)
            q0.u1_2.e(openMenu as b5.a_2, null, false, null, null, ComposableKeys.menuIcon, composer, 196608, 30)

            // menuState holds at most one chat id, so at most one host shows its dropdown. A null
            // value leaves every dropdown closed.
            val isExpanded = (menuState.value as String?) == hostChat.id
            composer.V(-762699634)
            var dismiss = composer.L()
            // This action is built once with no input check, so it keeps the menuState passed on
            // first use.
            if (dismiss === empty) {
                dismiss = DismissMenuAction(menuState, 1)
                composer.f0(dismiss)
            }
            composer.p(false)
            // menuState is also passed to ChatMenuContent as its listState, the same state that
            // decides isExpanded.
            q0.m_2.a(
                isExpanded, dismiss as b5.a_2, null, 0L, null, null, null, 0L, 0.0F, 0.0F, null,
                B0.h_2.b(-265182282, ChatMenuContent(hostChat, onMenuAction, hostListState, expanded, menuState, pinned, muted, menuTarget), composer),
                composer, 48, 48
            )
            composer.p(true)
        }
        return Unit
    }
}
