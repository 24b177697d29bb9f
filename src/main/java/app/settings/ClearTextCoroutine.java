/*
 * Clears a text state held in a WritableState. A caller invokes it with a scope and a
 * continuation; invoke builds a fresh copy that shares the same state and runs its body at once.
 * The body finishes in one step without suspending and returns VoidValue.
 */
package app.settings;

import app.common.ResultChecks;
import app.continuations.Resumable;
import app.core.VoidValue;
import app.coroutine.VariableArityLambda;
import app.functions.BinaryFunction;
import app.runtime.WritableState;
import app.suspension.SuspendState;
import app.tasks.TaskScope;

public final class ClearTextCoroutine extends VariableArityLambda implements BinaryFunction {
    public final WritableState $textState$delegate;

    public ClearTextCoroutine(final WritableState textState$delegate, final Resumable continuation) {
        super(2, continuation);
        this.$textState$delegate = textState$delegate;
    }

    @Override
    public final Resumable create(final Resumable continuation, final Object o) {
        // Each run gets its own instance bound to the new continuation but the same
        // $textState$delegate, so every copy clears one shared state. The second argument is
        // ignored.
        return new ClearTextCoroutine(this.$textState$delegate, continuation);
    }

    @Override
    public final Object invoke(final Object o, final Object o2) {
        final ClearTextCoroutine clearTextCoroutine = (ClearTextCoroutine)this.create((Resumable)o2, (TaskScope)o);
        final VoidValue instance = VoidValue.INSTANCE;
        clearTextCoroutine.invokeSuspend(instance);
        return instance;
    }

    @Override
    public final Object invokeSuspend(final Object o) {
        final SuspendState suspended = SuspendState.COROUTINE_SUSPENDED;
        // A failed incoming result is thrown here before the state is touched, so on failure the
        // text stays as it was.
        ResultChecks.rethrowFailure(o);
        this.$textState$delegate.setValue("");
        return VoidValue.INSTANCE;
    }
}
