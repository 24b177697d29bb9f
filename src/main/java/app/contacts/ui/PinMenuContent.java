/*
 * Wraps a single call to ChatScreensKt.PairingRequestCard as a Function2 that takes a Composer and
 * a change value. The constructor captures the invite, the pinned flag, seven callbacks and the
 * caller's change bits. invoke forwards them unchanged and in that order, along with the Composer
 * it receives.
 */
package app.contacts.ui;

import app.chat.ui.ChatScreensKt;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import chat.model.ChatInvite;

import kotlin.Unit;

import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.Composer;

public final class PinMenuContent implements Function2 {
    /**
     * Passed first to PairingRequestCard; this class does not inspect it.
     */
    public final ChatInvite state;
    public final boolean pinned;
    public final Function0 onPinAction;
    public final Function0 onUnpinAction;
    public final Function0 onEditAction;
    public final Function0 onShareAction;
    public final Function0 onDeleteAction;
    public final Function0 onHideAction;
    public final Function0 onDismissAction;
    /**
     * Change bits recorded at construction. These bits, not the change value passed to invoke,
     * decide what PairingRequestCard is told has changed.
     */
    public final int changedBits;

    public PinMenuContent(ChatInvite state,
            boolean pinned,
            Function0 onPinAction,
            Function0 onUnpinAction,
            Function0 onEditAction,
            Function0 onShareAction,
            Function0 onDeleteAction,
            Function0 onHideAction,
            Function0 onDismissAction,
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
        // Throws ClassCastException if anything other than a Composer is passed.
        Composer composer2 = (Composer) composer;
        ((Integer) changed).intValue();
        // The changed argument is not read. changedBits reaches updateChangedFlags with its lowest bit set, so
        // 4 becomes 5 and 5 stays 5.
        ChatScreensKt.PairingRequestCard(this.state, this.pinned, this.onPinAction, this.onUnpinAction, this.onEditAction, this.onShareAction, this.onDeleteAction, this.onHideAction, this.onDismissAction, composer2, RecomposeScopeImplKt.updateChangedFlags(this.changedBits | 1));
        return Unit.INSTANCE;
    }
}
