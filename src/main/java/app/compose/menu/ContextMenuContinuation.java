/*
 * Holds the resumption state of ChatRoutines.fetchMenu: the last result, the state label and the
 * menu owner. Resuming stores the result, sets the label's sign bit and calls fetchMenu again with
 * this object.
 */
package app.compose.menu;

import app.chat.ui.ChatRoutines;
import kotlin.coroutines.Continuation;
import app.coroutine.ContextualContinuation;
import app.owner.MenuOwner;

public final class ContextMenuContinuation extends ContextualContinuation {
    public Object result;
    public int label;
    public MenuOwner owner;

    public ContextMenuContinuation(Continuation c) {
        super(c);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        this.label |= Integer.MIN_VALUE;
        return ChatRoutines.fetchMenu(null, this);
    }
}
