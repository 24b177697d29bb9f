package app.settings;

import android.content.Context;

import app.common.ResultChecks;
import app.continuations.Resumable;
import app.core.VoidValue;
import app.coroutine.VariableArityLambda;
import app.flows.ValueFlow;
import app.functions.BinaryFunction;
import app.locale.LanguageManager;
import app.suspension.SuspendState;
import app.tasks.TaskScope;

/**
 * Coroutine body that applies the stored language to the captured context.
 */
public final class LicenseSyncCoroutine extends VariableArityLambda implements BinaryFunction {
    public final Context $context;

    public LicenseSyncCoroutine(final Context $context, final Resumable continuation) {
        this.$context = $context;
        super(2, continuation);
    }

    @Override
    public final Resumable create(final Resumable continuation, final Object o) {
        return new LicenseSyncCoroutine(this.$context, continuation);
    }

    @Override
    public final Object invoke(final Object o, final Object o2) {
        final LicenseSyncCoroutine licenseSyncCoroutine = (LicenseSyncCoroutine)this.create((Resumable)o2, (TaskScope)o);
        final VoidValue instance = VoidValue.INSTANCE;
        licenseSyncCoroutine.invokeSuspend(instance);
        return instance;
    }

    @Override
    public final Object invokeSuspend(final Object o) {
        final SuspendState suspended = SuspendState.COROUTINE_SUSPENDED;
        ResultChecks.rethrowFailure(o);
        final ValueFlow languageFlow = LanguageManager.language;
        // This runs in one step and never suspends. rethrowFailure runs before the language is
        // applied.
        LanguageManager.applyLanguage(this.$context);
        return VoidValue.INSTANCE;
    }
}
