/*
 * Writes one fixed change into a MutableState each time it is invoked, with the change chosen by
 * kind as the class comment lists, and returns Unit. One instance can be invoked repeatedly. The
 * kinds that write null, TRUE or FALSE give the same result on every call, while kinds 12 and 13
 * flip the value on each call.
 */
package app.contacts.ui;

import app.chat.ui.MainScreenKt;

import kotlin.jvm.functions.Function0;

import kotlin.Unit;

import androidx.compose.runtime.MutableState;

/**
 * Kind picks what is written to state. Kinds 0-4 and 6-8 set null; 5, 14 upward and any negative
 * kind set Boolean.FALSE; 10 sets Boolean.TRUE; 9 and 11 go through MainScreenKt.setBooleanState
 * with true; 12 and 13 flip the current value.
 */
public final class StateSetter implements Function0 {
    /**
     * Fixed at construction; any value outside 0 to 17 falls to the default branch.
     */
    public final int kind;
    /**
     * Typed as a raw MutableState, so the kinds that write null or a Boolean rely on the holder
     * accepting that value.
     */
    public final MutableState state;

    public StateSetter(MutableState state, int kind) {
        this.kind = kind;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                state.setValue(null);
                return Unit.INSTANCE;
            case 1:
                state.setValue(null);
                return Unit.INSTANCE;
            case 2:
                state.setValue(null);
                return Unit.INSTANCE;
            case 3:
                state.setValue(null);
                return Unit.INSTANCE;
            case 4:
                state.setValue(null);
                return Unit.INSTANCE;
            case 5:
                state.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
            case 6:
                state.setValue(null);
                return Unit.INSTANCE;
            case 7:
                state.setValue(null);
                return Unit.INSTANCE;
            case 8:
                state.setValue(null);
                return Unit.INSTANCE;
            case 9:
                // Unlike kind 10, this does not call setValue directly but goes through
                // MainScreenKt.setBooleanState.
                MainScreenKt.setBooleanState(state, true);
                return Unit.INSTANCE;
            case 10:
                Boolean booleanValue = Boolean.TRUE;
                state.setValue(booleanValue);
                return Unit.INSTANCE;
            case 11:
                MainScreenKt.setBooleanState(state, true);
                return Unit.INSTANCE;
            case 12:
                MutableState mutableState = state;
                // The current value is cast to Boolean and unboxed, so the state must hold a
                // non-null Boolean; null throws NullPointerException. Starting from true, one call
                // writes false and the next writes true again.
                mutableState.setValue(!((Boolean) mutableState.getValue())
                        .booleanValue());
                return Unit.INSTANCE;
            case 13:
                MutableState mutableState2 = state;
                mutableState2.setValue(!((Boolean) mutableState2.getValue())
                        .booleanValue());
                return Unit.INSTANCE;
            case 14:
                state.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
            case 15:
                state.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
            case 16:
                state.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
            case 17:
                state.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
            // Covers negative kinds and every kind from 18 upward.
            default:
                state.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
        }
    }
}
