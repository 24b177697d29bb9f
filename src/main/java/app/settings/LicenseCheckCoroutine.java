/*
 * Reacts to a rejected license. When the LicenseStatus in one state has rejected set, it sets a
 * confirm-delete flag to true and empties the license input. It runs as a single-step coroutine
 * body; invoke makes a fresh copy over the same three states, bound to the given continuation, and
 * runs it at once.
 */
package app.settings;

import app.common.ResultChecks;
import app.continuations.Resumable;
import app.core.VoidValue;
import app.coroutine.VariableArityLambda;
import app.functions.BinaryFunction;
import app.data.session.LicenseStatus;
import app.runtime.WritableState;
import app.suspension.SuspendState;
import app.tasks.TaskScope;

public final class LicenseCheckCoroutine extends VariableArityLambda implements BinaryFunction {
    public final WritableState $confirmDelete$delegate;
    public final WritableState $licenseInput$delegate;
    public final WritableState $licenseState$delegate;

    public LicenseCheckCoroutine(final WritableState $licenseState$delegate, final WritableState $confirmDelete$delegate, final WritableState $licenseInput$delegate, final Resumable continuation) {
        this.$licenseState$delegate = $licenseState$delegate;
        this.$confirmDelete$delegate = $confirmDelete$delegate;
        this.$licenseInput$delegate = $licenseInput$delegate;
        super(2, continuation);
    }

    @Override
    public final Resumable create(final Resumable continuation, final Object o) {
        // The three states are shared between copies, so each run reads and writes the same
        // values.
        return new LicenseCheckCoroutine(this.$licenseState$delegate, this.$confirmDelete$delegate, this.$licenseInput$delegate, continuation);
    }

    @Override
    public final Object invoke(final Object o, final Object o2) {
        final LicenseCheckCoroutine licenseCheckCoroutine = (LicenseCheckCoroutine)this.create((Resumable)o2, (TaskScope)o);
        final VoidValue instance = VoidValue.INSTANCE;
        licenseCheckCoroutine.invokeSuspend(instance);
        return instance;
    }

    @Override
    public final Object invokeSuspend(final Object o) {
        final SuspendState suspended = SuspendState.COROUTINE_SUSPENDED;
        // A failed incoming result is thrown here, so nothing changes on failure.
        ResultChecks.rethrowFailure(o);
        // When rejected is false, both other states are left as they are. The input is cleared
        // only together with raising the confirm-delete flag.
        if (((LicenseStatus)this.$licenseState$delegate.getValue()).rejected) {
            this.$confirmDelete$delegate.setValue(Boolean.TRUE);
            this.$licenseInput$delegate.setValue("");
        }
        return VoidValue.INSTANCE;
    }
}
