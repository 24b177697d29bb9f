package app.contacts.ui;

import app.chat2.InvitesViewModel;

import app.functions.a_2;
import app.functions.e_2;

import O4.r_2;

import q0.u1_2;

import t0.l_2;
import t0.o_2;

/**
 * Kind 0 emits a button whose action is ViewModelAction kind 1, which starts the JoinGroupJob. Any
 * other kind emits one with ViewModelAction kind 2, which declines the invite.
 */
public final class PinActionButtons implements e_2 {
    public final int kind;
    public final InvitesViewModel viewModel;

    public PinActionButtons(InvitesViewModel viewModel, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        switch (kind) {
            case 0:
                o_2 composer = (o_2) p0;
                int i = ((Number) p1).intValue();
                if ((i & 3) != 2 || !composer.C()) {
                    composer.V(-455140443);
                    InvitesViewModel viewModel2 = viewModel;
                    boolean changed = composer.h(
                            viewModel2);
                    Object next = composer.L();
                    // The action is reused across passes while the view model is unchanged. It is
                    // created again when the view model changes or the slot holds l_2.a.
                    if (changed || next == l_2.a) {
                        next = new ViewModelAction(viewModel2,
                                1);
                        composer.f0(next);
                    }
                    a_2 action = (a_2) next;
                    // p(false) follows the V call above and comes before u1_2.g, so the button
                    // call itself sits outside that pair.
                    composer.p(false);
                    u1_2.g(action, null, false,
                            null, null, null, null, null,
                            null, ComposableKeys.joinContent,
                            composer, 805306368, 510);
                } else {
                    composer.Q();
                }
                return r_2.a;
            default:
                o_2 composer2 = (o_2) p0;
                int j = ((Number) p1).intValue();
                if ((j & 3) != 2 || !composer2.C()) {
                    composer2.V(-455134234);
                    InvitesViewModel viewModel3 = viewModel;
                    boolean changed2 = composer2.h(
                            viewModel3);
                    Object next2 = composer2.L();
                    if (changed2 || next2 == l_2.a) {
                        next2 = new ViewModelAction(viewModel3,
                                2);
                        composer2.f0(next2);
                    }
                    a_2 action2 = (a_2) next2;
                    composer2.p(false);
                    u1_2.g(action2, null, false,
                            null, null, null, null, null,
                            null, ComposableKeys.declineContent,
                            composer2, 805306368, 510);
                } else {
                    composer2.Q();
                }
                return r_2.a;
        }
    }
}
