package app.contacts.ui;

import app.chat.ui.ChatScreensKt;

import app.functions.a_2;
import app.functions.e_2;

import chat.model.ChatInvite;

import O4.r_2;

import t0.d_2;
import t0.o_2;

/**
 * Holds every argument of ChatScreensKt.PairingRequestCard so the card can be invoked again later
 * with the same values. Only the composer comes from the caller at call time.
 */
public final class PinMenuContent implements e_2 {
    public final ChatInvite state;
    public final boolean pinned;
    public final a_2 onPinAction;
    public final a_2 onUnpinAction;
    public final a_2 onEditAction;
    public final a_2 onShareAction;
    public final a_2 onDeleteAction;
    public final a_2 onHideAction;
    public final a_2 onDismissAction;
    public final int changedBits;

    public PinMenuContent(ChatInvite state,
            boolean pinned,
            a_2 onPinAction,
            a_2 onUnpinAction,
            a_2 onEditAction,
            a_2 onShareAction,
            a_2 onDeleteAction,
            a_2 onHideAction,
            a_2 onDismissAction,
            int changedBits) {
        this.state = state;
        this.pinned = pinned;
        this.onPinAction = onPinAction;
        this.onUnpinAction = onUnpinAction;
        this.onEditAction = onEditAction;
        this.onShareAction = onShareAction;
        this.onDeleteAction = onDeleteAction;
        this.onHideAction = onHideAction;
        this.onDismissAction = onDismissAction;
        this.changedBits = changedBits;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        o_2 composer2 = (o_2) composer;
        ((Integer) changed).intValue();
        // The changed argument is not read. changedBits reaches d_2.X with its lowest bit set, so
        // 4 becomes 5 and 5 stays 5.
        ChatScreensKt.PairingRequestCard(this.state, this.pinned, this.onPinAction, this.onUnpinAction, this.onEditAction, this.onShareAction, this.onDeleteAction, this.onHideAction, this.onDismissAction, composer2, d_2.X(this.changedBits | 1));
        return r_2.a;
    }
}
