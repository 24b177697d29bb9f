package app.contacts.ui;

import app.chat2.InvitesViewModel;

import app.functions.a_2;
import app.functions.e_2;

import chat.model.ChatInvite;

import O4.r_2;

import q0.u1_2;

import t0.O_2;
import t0.U_2;
import t0.l_2;
import t0.o_2;

/**
 * Kind 0 always emits one button: pinned gives InviteActions kind 0, and unpinned gives
 * StateSetter kind 6, which sets menuOpen to null. Other kinds emit a button only when pinned,
 * using InviteActions kind 1.
 */
public final class PinToggleButton implements e_2 {
    public final boolean pinned;
    public final InvitesViewModel viewModel;
    public final ChatInvite item;
    public final U_2 menuOpen;
    public final int kind;

    public PinToggleButton(boolean pinned,
            InvitesViewModel viewModel,
            ChatInvite item,
            U_2 menuOpen,
            int kind) {
        this.kind = kind;
        this.pinned = pinned;
        this.viewModel = viewModel;
        this.item = item;
        this.menuOpen = menuOpen;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        switch (kind) {
            case 0: {
                o_2 composer2 = (o_2) composer;
                int i = ((Number) changed).intValue();
                if ((i & 3) != 2 || !composer2.C()) {
                    O_2 empty = l_2.a;
                    U_2 openState = menuOpen;
                    if (pinned) {
                        // These two V calls are matched by the two p(false) calls in this branch:
                        // the inner one after the lookup, the outer one after u1_2.g.
                        composer2.V(-1223157655);
                        composer2.V(-455097415);
                        InvitesViewModel viewModel2 = viewModel;
                        // The single | makes both h and f run on every pass, even when the first
                        // already reports a change.
                        boolean anyChanged = composer2.h(
                                viewModel2) | composer2.f(
                                item);
                        Object next = composer2
                                .L();
                        if (anyChanged || next == empty) {
                            next = new InviteActions(viewModel2,
                                    item, openState, 0);
                            composer2.f0(next);
                        }
                        a_2 action = (a_2) next;
                        composer2.p(false);
                        u1_2.g(action, null, false,
                                null, null, null, null, null,
                                null, ComposableKeys.inviteActionContent,
                                composer2, 805306368, 510);
                        composer2.p(false);
                    } else {
                        composer2.V(-1222936873);
                        composer2.V(-455090287);
                        Object next2 = composer2
                                .L();
                        // Only the l_2.a check guards this slot, so the first StateSetter stays in
                        // use even if menuOpen is a different state later.
                        if (next2 == empty) {
                            next2 = new StateSetter(
                                    openState,
                                    6);
                            composer2.f0(next2);
                        }
                        a_2 action2 = (a_2) next2;
                        composer2.p(false);
                        u1_2.g(action2, null, false,
                                null, null, null, null, null,
                                null, ComposableKeys.dismissContent,
                                composer2, 805306374, 510);
                        composer2.p(false);
                    }
                } else {
                    composer2.Q();
                }
                return r_2.a;
            }
            default: {
                o_2 composer2 = (o_2) composer;
                int j = ((Number) changed).intValue();
                if ((j & 3) != 2 || !composer2.C()) {
                    // When not pinned, this branch emits nothing and opens no V group.
                    if (pinned) {
                        composer2.V(
                                -455084198);
                        InvitesViewModel viewModel3 = viewModel;
                        boolean anyChanged2 = composer2.h(
                                viewModel3) | composer2.f(
                                item);
                        Object next3 = composer2
                                .L();
                        if (anyChanged2 || next3 == l_2.a) {
                            next3 = new InviteActions(viewModel3,
                                    item, menuOpen, 1);
                            composer2.f0(next3);
                        }
                        a_2 action3 = (a_2) next3;
                        composer2.p(false);
                        u1_2.g(action3, null, false,
                                null, null, null, null, null,
                                null, ComposableKeys.inviteAlternateActionContent,
                                composer2, 805306368, 510);
                    }
                } else {
                    composer2.Q();
                }
                return r_2.a;
            }
        }
    }
}
