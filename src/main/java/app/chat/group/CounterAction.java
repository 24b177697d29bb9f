/*
 * Backs a two-mode handler whose invoke reads and writes four shared state holders. Variant 0
 * closes a flag, copies the current group's title into the target state and raises the done flag.
 * Any other variant treats the same holders as a tap counter, with the source holding the last tap
 * time in milliseconds and the target holding the running count.
 */
package app.chat.group;

import app.chat.ui.ChatScreensKt;

import chat.model.ChatGroup;

import t0.U_2;

public final class CounterAction implements b5.a_2 {
    public final int variant;
    public final U_2 flagState;
    public final U_2 sourceState;
    public final U_2 targetState;
    public final U_2 doneState;

    public CounterAction(U_2 mutableState, U_2 mutableState2, U_2 mutableState3, U_2 mutableState4, int variant) {
        this.variant = variant;
        this.flagState = mutableState;
        this.sourceState = mutableState2;
        this.targetState = mutableState3;
        this.doneState = mutableState4;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                // Null group or null title falls back to "", so the target state always receives a
                // non-null string.
                ChatScreensKt.setBooleanState(this.flagState, false);
                ChatGroup value = (ChatGroup) this.sourceState.getValue();
                String str;
                if (value == null || (str = value.title) == null) {
                    str = "";
                }
                this.targetState.setValue(str);
                this.doneState.setValue(Boolean.TRUE);
                return O4.r_2.a;
            default:
                // In this branch sourceState must hold a Number (read as a millisecond timestamp)
                // and targetState an Integer count; other types fail at the casts.
                this.flagState.setValue(Boolean.FALSE);
                long currentTimeMillis = System.currentTimeMillis();
                long longValue = currentTimeMillis - ((Number) this.sourceState.getValue()).longValue();
                U_2 mutableState2 = this.targetState;
                // Counts taps made within two seconds of the previous one; the seventh sets the done flag.
                if (longValue < 2000) {
                    mutableState2.setValue(Integer.valueOf(((Number) mutableState2.getValue()).intValue() + 1));
                } else {
                    // A gap of 2000 ms or more restarts the count at 1. If sourceState holds 0,
                    // the first tap sees a huge gap and also starts at 1.
                    mutableState2.setValue(1);
                }
                this.sourceState.setValue(Long.valueOf(currentTimeMillis));
                // Taps at 0, 300, 600, 900, 1200, 1500 and 1800 ms reach 7. The count is zeroed
                // before done is set, so an eighth quick tap starts over from 1.
                if (((Number) mutableState2.getValue()).intValue() >= 7) {
                    mutableState2.setValue(0);
                    this.doneState.setValue(Boolean.TRUE);
                }
                return O4.r_2.a;
        }
    }
}
