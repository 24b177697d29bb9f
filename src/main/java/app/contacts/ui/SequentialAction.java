/*
 * Combines two Function0 callbacks into one Function0 whose result is always Unit, discarding
 * whatever either callback returns.
 */
package app.contacts.ui;

import kotlin.jvm.functions.Function0;

import kotlin.Unit;

// Runs the first action, then the second.
public final class SequentialAction implements Function0 {
    public final Function0 first;
    public final Function0 second;
    /**
     * All four branches make the same two calls, so every kind value behaves alike.
     */
    public final int kind;

    public SequentialAction(Function0 first, Function0 second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: {
                // If first throws, second is skipped and the exception reaches the caller.
                first.invoke();
                second.invoke();
                return Unit.INSTANCE;
            }
            case 1: {
                first.invoke();
                second.invoke();
                return Unit.INSTANCE;
            }
            case 2: {
                first.invoke();
                second.invoke();
                return Unit.INSTANCE;
            }
            default: {
                first.invoke();
                second.invoke();
                return Unit.INSTANCE;
            }
        }
    }
}
