/*
 * Clears a flag and resets two related state holders, in two families. Variants 0 and 1 run
 * identical code through ChatScreensKt, setting valueState to x_2.K and resultState to TRUE.
 * Variant 2 and any higher number run MainScreenKt code that nulls valueState and sets resultState
 * to "".
 */
package app.chat.group;

import app.chat.ui.ChatScreensKt;
import app.chat.ui.MainScreenKt;

import P4.x_2;

import t0.U_2;

public final class ResetAction implements b5.a_2 {
    public final int variant;
    public final U_2 flagState;
    public final U_2 valueState;
    public final U_2 resultState;

    public ResetAction(U_2 mutableState, U_2 mutableState2, U_2 mutableState3, int variant) {
        this.variant = variant;
        this.flagState = mutableState;
        this.valueState = mutableState2;
        this.resultState = mutableState3;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                // The flag goes false first, before the other two holders change, in every
                // variant.
                ChatScreensKt.setBooleanState(this.flagState, false);
                this.valueState.setValue(x_2.K);
                this.resultState.setValue(Boolean.TRUE);
                return O4.r_2.a;
            case 1:
                ChatScreensKt.setBooleanState(this.flagState, false);
                this.valueState.setValue(x_2.K);
                this.resultState.setValue(Boolean.TRUE);
                return O4.r_2.a;
            case 2:
                MainScreenKt.setBooleanState(this.flagState, false);
                this.valueState.setValue(null);
                // Any variant above 2 falls into the default case below, which repeats these same
                // three steps.
                this.resultState.setValue("");
                return O4.r_2.a;
            default:
                MainScreenKt.setBooleanState(this.flagState, false);
                this.valueState.setValue(null);
                this.resultState.setValue("");
                return O4.r_2.a;
        }
    }
}
