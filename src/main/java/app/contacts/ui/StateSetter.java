package app.contacts.ui;

import app.chat.ui.ChatScreensKt;

import app.functions.a_2;

import O4.r_2;

import t0.U_2;

/**
 * Kind picks what is written to state. Kinds 0-4 and 6-8 set null; 5, 14 upward and any negative
 * kind set Boolean.FALSE; 10 sets Boolean.TRUE; 9 and 11 go through ChatScreensKt.setBooleanState
 * with true; 12 and 13 flip the current value.
 */
public final class StateSetter implements a_2 {
    public final int kind;
    public final U_2 state;

    public StateSetter(U_2 state, int kind) {
        this.kind = kind;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                state.setValue(null);
                return r_2.a;
            case 1:
                state.setValue(null);
                return r_2.a;
            case 2:
                state.setValue(null);
                return r_2.a;
            case 3:
                state.setValue(null);
                return r_2.a;
            case 4:
                state.setValue(null);
                return r_2.a;
            case 5:
                state.setValue(Boolean.FALSE);
                return r_2.a;
            case 6:
                state.setValue(null);
                return r_2.a;
            case 7:
                state.setValue(null);
                return r_2.a;
            case 8:
                state.setValue(null);
                return r_2.a;
            case 9:
                ChatScreensKt.setBooleanState(state, true);
                return r_2.a;
            case 10:
                Boolean booleanValue = Boolean.TRUE;
                state.setValue(booleanValue);
                return r_2.a;
            case 11:
                ChatScreensKt.setBooleanState(state, true);
                return r_2.a;
            case 12:
                U_2 mutableState = state;
                // Flipping casts the current value to Boolean, so state must already hold a
                // Boolean here. A null value makes the unboxing throw NullPointerException.
                mutableState.setValue(!((Boolean) mutableState.getValue())
                        .booleanValue());
                return r_2.a;
            case 13:
                U_2 mutableState2 = state;
                mutableState2.setValue(!((Boolean) mutableState2.getValue())
                        .booleanValue());
                return r_2.a;
            case 14:
                state.setValue(Boolean.FALSE);
                return r_2.a;
            case 15:
                state.setValue(Boolean.FALSE);
                return r_2.a;
            case 16:
                state.setValue(Boolean.FALSE);
                return r_2.a;
            case 17:
                state.setValue(Boolean.FALSE);
                return r_2.a;
            default:
                state.setValue(Boolean.FALSE);
                return r_2.a;
        }
    }
}
