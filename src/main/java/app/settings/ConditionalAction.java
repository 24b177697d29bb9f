package app.settings;

import app.core.VoidValue;
import app.functions.NullaryFunction;
import app.runtime.WritableState;

/**
 * Guards a NullaryFunction behind a boolean state. The guard is checked on every call.
 */
public final class ConditionalAction implements NullaryFunction {
    public final int kind;
    public final NullaryFunction action;
    public final WritableState result;
    public final WritableState state;
    public final boolean flag;

    public ConditionalAction(final int kind, final NullaryFunction action, final WritableState state, final WritableState result, final boolean b) {
        this.kind = kind;
        this.flag = b;
        this.action = action;
        this.state = state;
        this.result = result;
    }

    // Every variant behaves alike: while the flag is set and the state is not yet true,
    // the result is raised instead of running the action.
    @Override
    public final Object invoke() {
        final boolean l = this.flag;
        final WritableState state = this.state;
        if (l) {
            // When the flag is set, the state must hold a non-null Boolean, because unboxing null
            // throws NullPointerException. With the flag clear, the state's value is never read.
            if (!(Boolean)state.getValue()) {
                final Boolean value = Boolean.TRUE;
                this.result.setValue(value);
                return VoidValue.INSTANCE;
            }
        }
        this.action.invoke();
        return VoidValue.INSTANCE;
    }
}
