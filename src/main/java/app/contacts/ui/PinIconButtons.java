package app.contacts.ui;

import app.chat2.ChatListViewModel;

import app.functions.a_2;
import app.functions.e_2;

import O4.r_2;

import q0.u1_2;

import t0.U_2;
import t0.l_2;
import t0.o_2;

/**
 * Kind picks which of three buttons is emitted: 0 uses itemActionContent, 1 uses
 * itemAlternateActionContent, and anything else uses itemExtraActionContent. All three build a
 * ContactsActions for the click.
 */
public final class PinIconButtons implements e_2 {
    public final int kind;
    public final ChatListViewModel item;
    public final U_2 menuOpen;

    public PinIconButtons(ChatListViewModel item, U_2 menuOpen, int kind) {
        this.kind = kind;
        this.item = item;
        this.menuOpen = menuOpen;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        switch (kind) {
            case 0: {
                o_2 composer2 = (o_2) composer;
                int i = ((Number) changed).intValue();
                // Content is emitted unless the low two bits of changed equal 2 and composer2.C()
                // is true. For example, 6 & 3 is 2, so C() decides, while 5 & 3 is 1 and always
                // renders.
                if ((i & 3) != 2 || !composer2.C()) {
                    composer2.V(1472640814);
                    ChatListViewModel item2 = item;
                    boolean itemChanged = composer2.h(item2);
                    Object next = composer2.L();
                    // The stored ContactsActions is rebuilt only when item changed or the slot
                    // holds l_2.a. A change of menuOpen alone keeps the old one.
                    if (itemChanged || next == l_2.a) {
                        // Kind 0 passes menuOpen first, while kinds 1 and 2 pass item first plus
                        // their kind, so the argument order differs between branches.
                        next = new ContactsActions(menuOpen, item2);
                        composer2.f0(next);
                    }
                    a_2 action = (a_2) next;
                    composer2.p(false);
                    u1_2.g(action, null, false, null,
                            null, null, null, null, null,
                            ComposableKeys.itemActionContent,
                            composer2, 805306368, 510);
                } else {
                    composer2.Q();
                }
                return r_2.a;
            }
            case 1: {
                o_2 composer2 = (o_2) composer;
                int i = ((Number) changed).intValue();
                if ((i & 3) != 2 || !composer2.C()) {
                    composer2.V(1472688188);
                    ChatListViewModel item2 = item;
                    boolean itemChanged = composer2.h(item2);
                    Object next = composer2.L();
                    if (itemChanged || next == l_2.a) {
                        next = new ContactsActions(item2, menuOpen, 1);
                        composer2.f0(next);
                    }
                    a_2 action = (a_2) next;
                    composer2.p(false);
                    u1_2.g(action, null, false, null,
                            null, null, null, null, null,
                            ComposableKeys.itemAlternateActionContent,
                            composer2, 805306368, 510);
                } else {
                    composer2.Q();
                }
                return r_2.a;
            }
            default: {
                o_2 composer2 = (o_2) composer;
                int i = ((Number) changed).intValue();
                if ((i & 3) != 2 || !composer2.C()) {
                    composer2.V(1472719358);
                    ChatListViewModel item2 = item;
                    boolean itemChanged = composer2.h(item2);
                    Object next = composer2.L();
                    if (itemChanged || next == l_2.a) {
                        next = new ContactsActions(item2, menuOpen, 2);
                        composer2.f0(next);
                    }
                    a_2 action = (a_2) next;
                    composer2.p(false);
                    u1_2.g(action, null, false, null,
                            null, null, null, null, null,
                            ComposableKeys.itemExtraActionContent,
                            composer2, 805306368, 510);
                } else {
                    composer2.Q();
                }
                return r_2.a;
            }
        }
    }
}
